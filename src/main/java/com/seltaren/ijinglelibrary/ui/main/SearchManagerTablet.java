/*
 * Tablet version of the search popover: it sizes the popover from the screen and shows it anchored
 * to the search button, or from the center when asked. Horizontal scrolling is left as a no-op.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.model.SearchModel;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.widget.PopoverView;

public class SearchManagerTablet extends SearchManager{

    public SearchManagerTablet(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public View createPopOver(boolean popUpFromCenter) {
        ViewGroup mainview = (ViewGroup) mActivity.findViewById(R.id.iJingleMain);
        View anchor = mActivity.findViewById(R.id.search_btn);

        mPopOverDialog = new PopoverView(mActivity,
                R.layout.popup_body_action0, R.layout.popup_main_search);
        // A known screen height gives a half-width, full-height popover; otherwise it falls back
        // to a fixed 450 by 600 size.
        if (Constants.screenHeight > 0) {
            mPopOverDialog.setContentSizeForViewInPopover(new Point(
                    (Constants.screenWidth / 2),
                    Constants.screenHeight));
        } else {
            mPopOverDialog.setContentSizeForViewInPopover(new Point(450, 600));
        }
        // Search mode anchors to the search button with direction 1; trunk mode centers on
        // middleView.
        if (!popUpFromCenter) {
            mPopOverDialog
                    .showPopoverFromRectInViewGroup(
                            mainview,
                            PopoverView.getFrameForView(anchor),
                            1,
                            true);
        } else {
            View middleView = mActivity.findViewById(R.id.middleView);
            mPopOverDialog.showPopoverFromRectInCenter(mainview,
                    PopoverView.getFrameForView(middleView), true);
        }
        View popOverContent = mPopOverDialog.getRootView();
        mPopOverDialog.setTitle("Search");
        mPopOverDialog.setListener(null);
        mPopOverDialog.setCancelText("Close");
        return popOverContent;
    }

    /**
     * Empty on tablets: no horizontal scroll is done after a search pick.
     */
    @Override
    protected void scrollHorizontal(SearchModel item) {

    }

}
