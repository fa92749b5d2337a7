/*
 * Phone version of the search popover: it shows a phone-style popover over the whole main view,
 * ignoring where it was asked to pop up from. It also scrolls the horizontal column strip so the
 * picked jingle's column comes into view.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.model.SearchModel;
import com.seltaren.ijinglelibrary.widget.PopoverViewPhone;
import com.seltaren.ijinglelibrary.widget.SnappingScrollViewH;

public class SearchManagerPhone extends SearchManager {

    public SearchManagerPhone(Activity mActivity) {
        super(mActivity);
    }

    /**
     * popUpFromCenter is not read; the phone popover always opens over iJingleMain, and touching
     * outside its content does not close it.
     */
    @Override
    public View createPopOver(boolean popUpFromCenter) {
        ViewGroup mainview = (ViewGroup) mActivity
                .findViewById(R.id.iJingleMain);

        mPopOverDialog = new PopoverViewPhone(mActivity,
                R.layout.popup_body_action0, R.layout.popup_main_search);
        mPopOverDialog.showPopoverFromRectInViewGroup(mainview, true);

        mPopOverDialog.setTitle("Search");
        mPopOverDialog.setListener(null);
        mPopOverDialog.setCancelText("Close");
        mPopOverDialog.setCloseOnRootTouch(false);
        return mPopOverDialog.getRootView();
    }

    @Override
    protected void scrollTo(SearchModel item) {
        // Adds nothing to the base scroll.
        super.scrollTo(item);
    }

    /**
     * Scrolls only when the item's column is left of the current position or more than one beyond
     * it. With the strip at 3, column 4 stays put, while 5 or 2 is scrolled to.
     */
    @Override
    protected void scrollHorizontal(SearchModel item) {
        final int itemCol = ColumnOrder.getColumnPos(item.getColumn());
        final SnappingScrollViewH horizontalScrool = (SnappingScrollViewH) mActivity
                .findViewById(R.id.horizontalScrollView1);
        final int scrollPos = horizontalScrool.getCurrentPos();
        Handler handler = new Handler();
        // The current position is read now, but the comparison and scroll run in a later message
        // on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (itemCol > scrollPos + 1) {
                    horizontalScrool.scrollToPos(itemCol);
                } else if (itemCol < scrollPos) {
                    horizontalScrool.scrollToPos(itemCol);
                }
            }
        });
    }
}
