/*
 * Screen callbacks for closing, opening, and becoming visible at a position.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface IJingleScreenInterface {

    public void onScreenClose();

    public void onScreenOpen();

    public void onScreenVisible(int position);
}
