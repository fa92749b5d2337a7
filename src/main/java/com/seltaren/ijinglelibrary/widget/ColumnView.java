/*
 * A RelativeLayout column that the user drags sideways and that can be animated to a column slot.
 * dispatchTouchEvent resets on each down event. After onInterceptTouchEvent has set
 * allowIntercept, the first moves decide between the X and Y axis. An X drag shifts the view by
 * each delta and hides those moves from the children. Lifting the finger reports the raw x to the
 * OnMoveListener. moveToPosition then animates the column to pos times the player width, tags it
 * with pos, and reports through OnMoveAnimationListener when the animation ends.
 */
package com.seltaren.ijinglelibrary.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.seltaren.ijinglelibrary.engine.PlayerConst;
import com.seltaren.ijinglelibrary.utils.Constants;

/**
 * Column that can be dragged horizontally and animated to a column position
 */

public class ColumnView extends RelativeLayout {

    // /////////////////////////////////////////////////////////////////////////
    // object variables
    // /////////////////////////////////////////////////////////////////////////

    // PUBLIC SECTION
    public static final int ANIMATION_DURATION = 400;

    // PRIVATE SECTION
    private static final int DIRECTION_UNDEFINED = 0;
    private static final int DIRECTION_ON_X = 1;
    private static final int DIRECTION_ON_Y = 2;
    /**
     * Threshold in pixels, for example 20 px when the density is 2.
     */
    private static final float MIN_DISTANCE = 10 * Constants.getDensity();
    private float firstXTouchPos = 0;
    private float firtsYTouchPos = 0;
    private float lastPos = 0;
    /**
     * Once set to DIRECTION_ON_Y it stays there until the next down event, so vertical gestures go
     * to the children untouched.
     */
    private int moveDirection = DIRECTION_UNDEFINED;
    private boolean locked = false;
    private boolean isMoving = false;
    private boolean isAnimating = false;
    /**
     * Set when the framework calls onInterceptTouchEvent during super.dispatchTouchEvent. It is
     * cleared on up and by temporaryLock, and drag handling runs only while it is true.
     */
    private boolean allowIntercept = false;
    private OnMoveListener mListener;

    public ColumnView(Context context) {

        super(context);

    }

    public ColumnView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public ColumnView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean result = true;

        // on ACTION DOWN we always init properties
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            moveDirection = DIRECTION_UNDEFINED;
            isMoving = false;
            firstXTouchPos = ev.getRawX();
            firtsYTouchPos = ev.getRawY();
            // The move that first fixes the X direction does not move the view, so the next delta
            // is measured from the down point: down at 100, direction fixed at 125, next move at
            // 130 gives a 30 px step.
            lastPos = firstXTouchPos;

        } else {

            if (!locked) {

                if (moveDirection != DIRECTION_ON_Y && allowIntercept) {
                    switch (ev.getAction()) {

                        case MotionEvent.ACTION_UP:

                            if (isMoving) {
                                // mListener must be set before a horizontal drag ends, since it is
                                // called here without a check.
                                mListener.onActionUp(this, ev.getRawX());
                            }

                            isMoving = false;
                            // Clearing the flag means the next gesture needs a fresh
                            // onInterceptTouchEvent call before it can drag.
                            allowIntercept = false;
                            break;

                        case MotionEvent.ACTION_MOVE:

                            // define direction (X or Y axe)
                            if (moveDirection == DIRECTION_UNDEFINED) {
                                // The result is ignored; while the direction is still undefined,
                                // the event also falls through to the children.
                                defineMoveDirection(ev);

                                // moving on X
                            } else if (moveDirection == DIRECTION_ON_X) {

                                float distance = ev.getRawX() - lastPos;
                                lastPos = ev.getRawX();
                                move(distance);
                                // Returns without super, so the children never see horizontal drag
                                // moves.
                                return result;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        result = super.dispatchTouchEvent(ev);
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        allowIntercept = true;

        return super.onInterceptTouchEvent(ev);
    }

    public void lock(boolean lock) {

        locked = lock;
    }

    public void temporaryLock() {

        // Stops drag handling for the rest of the current gesture without changing locked.
        allowIntercept = false;
    }

    public boolean isLocked() {

        return locked;
    }

    private boolean defineMoveDirection(MotionEvent ev) {

        boolean isDirectionDefined = true;

        float onX = Math.abs(firstXTouchPos - ev.getRawX());
        float onY = Math.abs(firtsYTouchPos - ev.getRawY());

        // moving on X axe
        if (onX > onY && onX > MIN_DISTANCE) {

            moveDirection = DIRECTION_ON_X;
            isMoving = true;

            // moving on Y axe
        } else if (onY > MIN_DISTANCE) {

            moveDirection = DIRECTION_ON_Y;
            isDirectionDefined = false;

            // undefined
        } else {
            isDirectionDefined = false;
        }

        return isDirectionDefined;
    }

    public void move(float moveDistance) {
        bringToFront();
        animate().setDuration(0);
        // A zero duration makes each step follow the finger. Clearing the listener keeps a drag
        // step from firing the callback left by moveToPosition.
        animate().xBy(moveDistance);
        animate().setListener(null);
    }

    public void moveToPosition(final int pos, final OnMoveAnimationListener listener) {

        isAnimating = true;
        bringToFront();
        // The tag holds the target slot index for later lookup of this column's position.
        setTag(pos);

        // For example, a player width of 300 and pos 2 give a target x of 600.
        float target = PlayerConst.getInstance().getPlayerWidth() * pos;

        animate().setDuration(ANIMATION_DURATION);
        animate().x(target);
        animate().setInterpolator(new AccelerateDecelerateInterpolator());
        animate().setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                isAnimating = false;

                if (listener != null) {
                    listener.onAnimEnd(pos, ColumnView.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                // A cancelled animation clears the flag but does not call the listener.
                isAnimating = false;
            }
        });
    }

    public boolean isMoving() {
        return isMoving;
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    @Override
    public void bringToFront() {

        ViewGroup mParent = (ViewGroup) getParent();
        if (mParent != null) {
            // Reorders only when the view is not already the last child, avoiding a layout pass on
            // every drag step.
            if (mParent.indexOfChild(this) != mParent.getChildCount() - 1) {
                mParent.bringChildToFront(this);
                mParent.requestLayout();
            }
        }
    }

    public interface OnMoveAnimationListener {

        void onAnimEnd(int position, ColumnView view);
    }

    public interface OnMoveListener {

        void onActionUp(ColumnView view, float x);
    }

    public void setOnMoveListener(OnMoveListener listener) {

        mListener = listener;
    }
}
