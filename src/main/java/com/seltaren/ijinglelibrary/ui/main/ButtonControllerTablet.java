/*
 * Tablet variant of ButtonController that turns taps on option views into shared settings and
 * stored preferences. setselectedPos and setTouchOption each treat four views as a radio group:
 * they mark one view selected, clear the others, push the matching constant into
 * TransitionSettings or TouchSettings, and then persist the raw index through SavePref. showPopUp
 * opens a QuickAction popup whose label shows the global fade time and whose minus and plus views
 * step that time through the inherited changeFadeTime and onFadeTimeChanged.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayerVolManager;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.engine.TouchSettings;
import com.seltaren.ijinglelibrary.engine.TransitionSettings;
import com.seltaren.ijinglelibrary.widget.QuickAction;

public class ButtonControllerTablet extends ButtonController {
    private View panelHandler;

    public ButtonControllerTablet(Activity mActivity, PlayersListManager l) {
        super(mActivity, l);
        panelHandler = mActivity.findViewById(R.id.panelHandle);
        // The listener returns false, so it consumes no touch events on the panel handle and they
        // continue to the view's other handling.
        panelHandler.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void setselectedPos(int pos) {
        // Index 0 maps to none, 1 to hard, 2 to crossFade and 3 to fade; each case sets exactly
        // one of the four transition views as selected.
        switch (pos) {
            case 0:
                none.setSelected(true);
                hard.setSelected(false);
                c_fade.setSelected(false);
                t_fade.setSelected(false);
                TransitionSettings.setSelectedOption(TransitionSettings.none);
                break;
            case 1:
                hard.setSelected(true);
                none.setSelected(false);
                c_fade.setSelected(false);
                t_fade.setSelected(false);
                TransitionSettings.setSelectedOption(TransitionSettings.hard);
                break;
            case 2:
                none.setSelected(false);
                hard.setSelected(false);
                c_fade.setSelected(true);
                t_fade.setSelected(false);
                TransitionSettings.setSelectedOption(TransitionSettings.crossFade);

                break;
            case 3:
                none.setSelected(false);
                hard.setSelected(false);
                c_fade.setSelected(false);
                t_fade.setSelected(true);
                TransitionSettings.setSelectedOption(TransitionSettings.fade);
                break;
        }

        // The index itself is stored, not the TransitionSettings constant, so the case numbering
        // above is what gets persisted.
        SavePref.saveTransition(pos);

    }

    @Override
    public void setTouchOption(int pos) {
        // The handled indices are 0 for stop_play, 1 for loop, 2 for fade and 4 for pause; each
        // handled case selects one touch view and clears the other three.
        switch (pos) {
            case 0:
                loop.setSelected(false);
                fade.setSelected(false);
                stop_play.setSelected(true);
                pause_play.setSelected(false);
                TouchSettings.setOption(TouchSettings.stop_play);
                break;
            case 1:
                loop.setSelected(true);
                fade.setSelected(false);
                stop_play.setSelected(false);
                pause_play.setSelected(false);
                TouchSettings.setOption(TouchSettings.loop);
                break;
            case 2:
                loop.setSelected(false);
                fade.setSelected(true);
                stop_play.setSelected(false);
                pause_play.setSelected(false);
                TouchSettings.setOption(TouchSettings.fade);
                break;
            case 4:
                loop.setSelected(false);
                fade.setSelected(false);
                stop_play.setSelected(false);
                pause_play.setSelected(true);
                TouchSettings.setOption(TouchSettings.pause);
                break;
        }
        // As with transitions, the index is stored rather than the TouchSettings constant.
        SavePref.saveTouchOption(pos);

    }

    @Override
    protected void showPopUp(final int id, View view) {
        final QuickAction quickAction = new QuickAction(mActivity, 1, R.layout.popup_body, R.layout.popup_global_fade_time);
        quickAction.setTitle(mActivity.getString(R.string.pop_title_global_fade_time));

        quickAction.setAnimStyle(5);

        quickAction.show(view);
        // The label and the two step buttons are looked up inside the popup's own root view, which
        // is available here after show has been called.
        final View root = quickAction.getRootView();
        final TextView time = (TextView) root.findViewById(R.id.textView1);

        // The label is first seeded with the default duration plus an "s" suffix, then the same
        // TextView is handed to onFadeTimeChanged to refresh it.
        time.setText(PlayerVolManager.DEFAULT_FADE_DURATION + "s");
        onFadeTimeChanged(time);

        View minus = root.findViewById(R.id.imageView1);
        View add = root.findViewById(R.id.imageView2);

        minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap steps the fade time by 500 in the units changeFadeTime uses, and the
                // label is refreshed right after so it shows the new value.
                changeFadeTime(-500);
                onFadeTimeChanged(time);
            }
        });

        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeFadeTime(500);
                onFadeTimeChanged(time);
            }
        });

    }


}
