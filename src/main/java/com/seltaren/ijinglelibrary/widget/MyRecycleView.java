/*
 * A RecyclerView that, once a vertical scroll comes to rest, smooth-scrolls so the list lines up
 * on a multiple of the player height from PlayerConst. An inner scroll listener adds every dy to a
 * running pixel offset. When scrolling goes idle, it rounds that offset to an item index and
 * scrolls by the difference. The same offset gives the top item index, and callers can keep a
 * separate stored position. Multi-finger gestures are not intercepted, so they reach the children.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.seltaren.ijinglelibrary.engine.PlayerConst;

public class MyRecycleView extends RecyclerView {

    private ScrollListener mScrollListener;
    private int mFirstItemPos = 0;

    public MyRecycleView(Context context) {
        super(context);
        init();
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScrollListener = new ScrollListener();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Attaching the listener after the adapter and zeroing the offset makes counting restart
        // from the top for each new adapter.
        super.setAdapter(adapter);
        setOnScrollListener(mScrollListener);
        mScrollListener.resetScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning false for two or more pointers leaves those events to the children instead of
        // letting the list start a scroll.
        return e.getPointerCount() > 1 ? false : super.onInterceptTouchEvent(e);
    }

    private class ScrollListener extends OnScrollListener {

        private float mAllPixels;
        private int mItemPos = 0;

        public void resetScroll() {
            mAllPixels = 0f;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            synchronized (this) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    calculatePositionAndScroll(recyclerView);
                }
            }
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only vertical movement is summed and dx is ignored, so the offset assumes a vertical
            // list.
            mAllPixels += dy;
        }

        private void calculatePositionAndScroll(RecyclerView recyclerView) {

            if (mAllPixels <= 0) return;

            int h = PlayerConst.getInstance().getPlayerHeight();

            // With h = 200, an offset of 450 px gives 2.25, which rounds to 2, and 520 px gives
            // 2.6, which rounds to 3.
            int expectedPosition = Math.round(mAllPixels / h);
            // With 10 items, any index of 8 or more is lowered by one, so 9 becomes 8.
            if (expectedPosition >= recyclerView.getAdapter().getItemCount() - 2) {
                expectedPosition--;
            } else if (expectedPosition == -1) {
                expectedPosition = 0;
            }
            scrollListToPosition(recyclerView, expectedPosition);
        }

        private void scrollListToPosition(RecyclerView recyclerView, int expectedPosition) {
            int h = PlayerConst.getInstance().getPlayerHeight();

            float targetScrollPos = expectedPosition * h;
            // This is the signed distance to the snap point: index 2 with h = 200 and an offset of
            // 450 gives -50, scrolling back 50 px. Those scroll steps arrive through onScrolled,
            // so the offset settles at 400.
            float missingPx = targetScrollPos - mAllPixels;
            if (missingPx != 0) {
                recyclerView.smoothScrollBy(0, (int) missingPx);
            }

            mItemPos = expectedPosition;
        }

        public int getTopItemPos(){

            int h = PlayerConst.getInstance().getPlayerHeight();
            // The rounding matches calculatePositionAndScroll but without the end-of-list
            // adjustment.
            int expectedPosition = Math.round(mAllPixels / h);
            if(expectedPosition == -1){
                expectedPosition = 0;
            }
            return expectedPosition;
        }
    };

    /**
     * Kept apart from the scroll offset and returned unchanged by getStoredItemPos.
     */
    public void storeFirstItemPos(int itemPos){
        mFirstItemPos = itemPos;
    }

    public int getStoredItemPos(){
        return mFirstItemPos;
    }

    public int getTopItemPos(){
        return mScrollListener.getTopItemPos();
    }
}
