/*
 * Phone version of the cue controller. The constructor binds the waveform view, its image and a
 * WaveformCreator from the activity layout, registers itself as listener on both, sets the cue
 * label strings and starts with cue-in selected. Callbacks that touch views post their work
 * through runOnUiThread, so they can be called from any thread. updateWaveform turns a millisecond
 * position into waveform pixels and scrolls so that the playhead sits centred. The manual cue
 * buttons fade in and out as one group, and mStartMarker's clickable flag records whether they are
 * currently shown.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.utils.MyAnimationUtils;
import com.seltaren.ijinglelibrary.widget.WaveformCreator;
import com.seltaren.ijinglelibrary.widget.WaveformView;

public class CueControllerPhone extends CueController {

    private TextView mSetCueText;

    public CueControllerPhone(Activity activity) {
        super(activity);

        mWaveformView = (WaveformView) activity.findViewById(R.id.waveform);
        mWaveformView.setListener(this);

        ImageView imgWaveform = (ImageView) activity.findViewById(R.id.waveformImg);
        mWaveformView.setWaveformImageView(imgWaveform);


        mWaveFormCreator = new WaveformCreator();
        mWaveFormCreator.setListener(this);

        mSetCueText = (TextView) activity.findViewById(R.id.set_cue_text);


        AUTO_CUE_IN_TXT = "AUTO CUE IN POINT   ";
        AUTO_CUE_OUT_TXT = "AUTO CUE OUT POINT";
        MANUAL_CUE_IN_TXT = "MANUAL CUE IN POINT";
        MANUAL_CUE_OUT_TXT = "MANUAL CUE OUT POINT";
        // Must stay after the lookup of mSetCueText, because the phone override writes to that
        // view.
        enableCueIn(true);
    }


    @Override
    public void initListeners() {
        // Lets the base class wire its listeners first, then adds the manual cue buttons found
        // under auto_cue_layout.
        super.initListeners();
        View parent = mActivity.findViewById(R.id.auto_cue_layout);
        initManualCueButtons(parent);
    }

    @Override
    public void createWaveForms(final Bitmap bmp) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // mWidth and mMaxPos both come from the creator's maxPos. initMarkers runs only
                // after mMaxPos is set.
                mWidth = mWaveFormCreator.maxPos();
                mWaveformView.setWaveformImg(bmp);
                float totalTimeScale = (float) mWidth / (float) (scroll.getMeasuredWidth());
                float maxScroll = (totalTimeScale < 1) ? 1 : totalTimeScale;
                mMaxPos = mWaveFormCreator.maxPos();
                initMarkers();
            }
        });

    }

    @Override
    public void updateWaveform(int currentPos) {
        // Example: currentPos 5000 ms sets the progress bar to 50, since it counts in 100 ms
        // steps. If that maps to 800 pixels with a minimum width of 400, the view scrolls to 600,
        // which centres the playhead. A NullPointerException or ArithmeticException, for example
        // before the waveform exists, is silently ignored.
        try {
            currentPlayerPosition = currentPos;
            setCurrentPlayerPosition(currentPos);
            final int frames = mWaveFormCreator
                    .millisecsToPixels(currentPos);
            mWaveformView.updateWaveform(frames);
            progressBar.setProgress(currentPos / 100);

            if (!scrollViewisHovered && !isWavePosLocked()) {
                scroll.scrollTo(frames - mWaveformView.getMinWidth() / 2, 0);
            }
        } catch (NullPointerException e) {

        } catch (ArithmeticException e) {

        }
    }

    @Override
    public void updateProgress(final double progress) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // progress is scaled to a whole-number percent and truncated. For example, 0.425
                // shows as "42%".
                int p = (int) (progress * 100);
                TextView waveform1ProgressPercent = (TextView) mActivity.findViewById(R.id.waveform1_percentage);
                waveform1ProgressPercent.setText(String.valueOf(p) + "%");
            }
        });
    }

    @Override
    public void showProgress() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                mActivity.findViewById(R.id.waveform1_progress).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void hideManualCueBtns() {
        updateControllersVisibility(false);
    }

    @Override
    protected void showManualCueBtns() {
        updateControllersVisibility(true);
    }

    @Override
    public void hideProgress() {
        // The loading flag is cleared at once on the calling thread. The fade-out runs only if the
        // progress view is still visible, so repeated calls do not fade it twice.
        mLoadingKeepGoing = false;
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                View waveform1Progress = mActivity.findViewById(R.id.waveform1_progress);
                if (waveform1Progress.getVisibility() == View.VISIBLE) {
                    MyAnimationUtils.fadeOutView(waveform1Progress, 0);
                }
            }
        });
    }

    @Override
    protected int getMinWidth() {
        // The minimum width is taken from the waveform view's grandparent container.
        View parentView = (View) ((View) mWaveformView.getParent()).getParent();
        int minWidth = parentView.getWidth();
        return minWidth;
    }

    public void updateControllersVisibility(boolean show) {
        // mStartMarker's clickable flag mirrors whether the buttons are shown. A request for the
        // state already in place returns early without starting another fade.
        if (show == mStartMarker.isClickable()) {
            return;
        }
        View parentView = mActivity.findViewById(R.id.auto_cue_layout);
        Animation anim;

        if (show) {
            anim = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
            mStartMarker.setClickable(true);
        } else {
            anim = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
            mStartMarker.setClickable(false);
        }
        // A single fade animation is shared by every control and started once at the end.
        // setFillAfter keeps the faded-out state after it ends. The labels and cue toggles are
        // only animated, while the step and jump buttons are also enabled or disabled.
        anim.setFillAfter(true);
        anim.setDuration(200);
        View fastDecrease = parentView.findViewById(R.id.decrease);
        fastDecrease.setAnimation(anim);
        fastDecrease.setEnabled(show);

        fastDecrease = parentView.findViewById(R.id.fastDecrease);
        fastDecrease.setAnimation(anim);
        fastDecrease.setEnabled(show);

        View fastIncrease = parentView.findViewById(R.id.FastIncrease);
        fastIncrease.setAnimation(anim);
        fastIncrease.setEnabled(show);

        fastIncrease = parentView.findViewById(R.id.increase);
        fastIncrease.setAnimation(anim);
        fastIncrease.setEnabled(show);

        fastIncrease = parentView.findViewById(R.id.textView1);
        fastIncrease.setAnimation(anim);

        fastIncrease = parentView.findViewById(R.id.set_cue_text);
        fastIncrease.setAnimation(anim);

        fastIncrease = parentView.findViewById(R.id.jump_to);
        fastIncrease.setAnimation(anim);
        fastIncrease.setEnabled(show);


        mActivateCueIn.setAnimation(anim);

        mActivateCueOut.setAnimation(anim);
        anim.start();
    }


    /**
     * The phone layout has no seconds markers, so both of these updates do nothing.
     */
    @Override
    protected void updateStartSecMarker(int msecs) {
    }

    @Override
    protected void updateEndSecMarker(int msecs) {
    }

    @Override
    protected void enableCueIn(boolean enabled) {
        super.enableCueIn(enabled);
        // The toggle's selected state follows enabled, but the prompt text changes only when
        // cue-in is being enabled. The cue-out method below works the same way.
        mActivateCueIn.setSelected(enabled);
        if (enabled) {
            mSetCueText.setText("SET CUE IN");
        }
    }

    @Override
    protected void enableCueOut(boolean enabled) {
        super.enableCueOut(enabled);
        mActivateCueOut.setSelected(enabled);
        if (enabled) {
            mSetCueText.setText("SET CUE OUT");
        }
    }
}
