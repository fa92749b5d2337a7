/*
 * Fader callbacks for cancelling an animation, releasing a touch and going back.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface FadersInterface {
    void cancelAnimation();
    void onActionUp();
    void onBack();
}
