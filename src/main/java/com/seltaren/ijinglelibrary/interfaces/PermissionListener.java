/*
 * Delivers a permission result as a granted flag plus the request code.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface PermissionListener {

    public void permissionReturned(boolean isGranted, int permissionCode);
}
