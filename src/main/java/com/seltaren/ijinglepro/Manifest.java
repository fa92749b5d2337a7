/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.seltaren.ijinglepro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.seltaren.ijinglepro.permission.C2D_MESSAGE";
    }
}
