/*
 * List element type whose single method reports whether the entry is a section.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface Item {
    public boolean isSection();
}
