/*
 * Drives a two-waveform cue editor: a detailed, scrollable waveform plus a second view that shows
 * the same bitmap scaled, with an overlay marking the scrolled window and secondary start/end
 * markers. The constructor looks up the views, sizes text from the screen height, disables cue-out
 * and sizes the main waveform once its marker indicator is measured. When a bitmap arrives,
 * createWaveForms sets both images and the overlay width on the UI thread. Positions in
 * detailed-waveform pixels are mapped onto the second view by the ratio of the two wave widths;
 * scrolling moves the overlay in proportion to maxPos.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.MyAnimationUtils;
import com.seltaren.ijinglelibrary.widget.MarkerOverlay;
import com.seltaren.ijinglelibrary.widget.MarkerViewIndicator;
import com.seltaren.ijinglelibrary.widget.ScrollViewExt;
import com.seltaren.ijinglelibrary.widget.WaveformCreator;
import com.seltaren.ijinglelibrary.widget.WaveformView;

public class CueControllerTablet extends CueController{

    /**
     * Second waveform view holding the scaled bitmap; its positions are derived from the main
     * view's positions, not from milliseconds directly.
     */
    private WaveformView    mWaveformView2;

    /**
     * Overlay on the second view whose width and position stand for the part of the detailed
     * waveform currently scrolled into view.
     */
    private MarkerOverlay      mWaveformOverlay;
    /**
     * Secondary markers mirroring the start and end cue positions on the second view; they are
     * hidden or shown together with the primary ones.
     */
    private MarkerViewIndicator mSecMarkerStart;
    private MarkerViewIndicator mSecMarkerEnd;

    /**
     * Both groups contain children with the same ids (fastDecrease, decrease, increase,
     * FastIncrease, jump_to), so lookups are always scoped to the group.
     */
    private View mCueInGroup;
    private View mCueOutGroup;


    public CueControllerTablet(Activity activity) {
        super(activity);

        mWaveformView = (WaveformView) activity.findViewById(R.id.waveform);
        mWaveformView2 = (WaveformView) activity.findViewById(R.id.waveform2);
        mWaveformView.setListener(this);


        ImageView imgWaveform = (ImageView) activity.findViewById(R.id.waveformImg);
        mWaveformView.setWaveformImageView(imgWaveform);
        ImageView imgWaform2 = (ImageView) activity.findViewById(R.id.waveformImg2);
        mWaveformView2.setWaveformImageView(imgWaform2);


        mWaveFormCreator = new WaveformCreator();
        mWaveFormCreator.setListener(this);


        mWaveformOverlay = (MarkerOverlay) activity.findViewById(R.id.waveformOverlay);

        mSecMarkerStart = (MarkerViewIndicator) activity.findViewById(R.id.marker_indicator_2);
        mSecMarkerEnd = (MarkerViewIndicator) activity.findViewById(R.id.marker_indicator_end_2);

        final TextView totalTime = (TextView) mActivity.findViewById(R.id.auto_cue_total_time);
        final TextView autoCueStartTimeBg = (TextView) mActivity.findViewById(R.id.auto_cue_start_time_bg);
        final TextView manualCueStartTimeBg = (TextView) mActivity.findViewById(R.id.manual_cue_start_time_bg);
        final TextView autoCueTotalTimeBg = (TextView) mActivity.findViewById(R.id.auto_cue_total_time_bg);

        // Sizes are in pixels from screen height: a 1200 px screen gives 24 px button text with 12
        // px vertical padding and 48 px time labels.
        int textSize = Constants.screenHeight  / 50;
        int textSize2 = Constants.screenHeight  / 25;

        mManualCueBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mManualCueBtn.setPadding(0, textSize / 2, 0, textSize / 2);

        mAutoCueBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mAutoCueBtn.setPadding(0, textSize / 2, 0, textSize / 2);

        mCueInTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
        mCueOutTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
        totalTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);

        autoCueStartTimeBg.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
        manualCueStartTimeBg.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
        autoCueTotalTimeBg.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);


        mCueInGroup = activity.findViewById(R.id.cue_in_layout);
        mCueOutGroup = activity.findViewById(R.id.cue_out_layout);

        // Must run after mCueOutGroup is assigned, because the override looks up buttons inside
        // that group.
        enableCueOut(false);

        // Once the marker indicator is measured, size the waveform relative to it
        final ViewTreeObserver obs = mStartMarkerIndicator.getViewTreeObserver();
        // Height is 0 until the first layout, so the listener returns true and keeps waiting until
        // the indicator has a real height.
        obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int h = mStartMarkerIndicator.getHeight();
                if (h>=1) {

                    // Shrinks the indicator height by a factor of 1/3.4: a height of 68 gives 68 -
                    // 20 = 48 for the waveform.
                    h  = (int) ( ((float)h) - h/3.4);
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mWaveformView.getLayoutParams();
                    rl.height = h;
                    mWaveformView.setLayoutParams(rl);

                    // Removed so the resize happens only once; returning false cancels this draw
                    // so the new height is laid out first.
                    obs.removeOnPreDrawListener(this);


                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Each group is wired separately because their buttons share ids.
        initManualCueButtons(mCueInGroup);
        initManualCueButtons(mCueOutGroup);
        mActivateCueIn.setClickable(false);


        // Waveform
        scroll.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView, int x, int y,
                                        int oldx, int oldy) {
                // Keeps the overlay on the second view in step with horizontal scrolling of the
                // detailed waveform.
                updateOverlayPos(x);
            }
        });


        View parent = mActivity.findViewById(R.id.auto_cue_layout);
        // Horizontal margins are 9.1% of screen width on each side, e.g. 116 px on a 1280 px
        // screen; only the margins change, top and bottom are kept.
        final int m = (int) ((Constants.screenWidth * 9.1)/100) ;
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) parent.getLayoutParams();
        rl.setMargins(m,rl.topMargin,m,rl.bottomMargin);

    }

    @Override
    public void createWaveForms(final Bitmap bmp) {

        // Posted to the UI thread because it changes views and reads measured widths.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run(){

                mWidth = mWaveFormCreator.maxPos();
                mWaveformView.setWaveformImg(bmp);
                mWaveformView2.setScaleWaveformImg(bmp);

                // The ratio is clamped to at least 1, so a waveform narrower than the view gets a
                // full-width overlay; with width 4000 and a view of 800, temp is 5 and the overlay
                // is 160 px.
                float temp = Math.max((float)mWidth / (float)mWaveformView2.getMeasuredWidth(), 1);
                int w = (int)(mWaveformView2.getMeasuredWidth() / temp);
                mWaveformOverlay.setWidth(w);

                // mMaxPos is set before initMarkers runs.
                mMaxPos = mWaveFormCreator.maxPos();
                initMarkers();
            }
        });
    }

    @Override
    public void updateWaveform(int currentPos) {
        try {

            currentPlayerPosition = currentPos;
            setCurrentPlayerPosition(currentPos);

            // Milliseconds become pixels on the detailed waveform, then are scaled to the second
            // view: 2000 px with wave widths 800 and 4000 gives 400.
            int frames = mWaveFormCreator.millisecsToPixels(currentPos);
            mWaveformView.updateWaveform(frames);
            int realPos = (mWaveformView2.getWaveWidth() * frames ) / mWaveformView.getWaveWidth();
            mWaveformView2.updateWaveform(realPos);
            // The progress bar counts in units of 100 ms.
            progressBar.setProgress(currentPos / 100);
            // Auto-scroll centres the playhead unless the user is hovering or the position is
            // locked: frame 2000 with min width 1000 scrolls to 1500.
            if (!scrollViewisHovered && !isWavePosLocked()) {
                scroll.scrollTo(frames - mWaveformView.getMinWidth()/2, 0);

            }
        }catch (NullPointerException | ArithmeticException e){
            // do nothing
        }
    }

    @Override
    protected void showAutoCue(){
        super.showAutoCue();
        // Image 1 marks auto cue and image 2 manual cue; markers are shown only once the main
        // waveform has a width.
        mSecMarkerStart.setImg(1);
        mSecMarkerEnd.setImg(1);

        if(mWaveformView.getWaveWidth() > 0) {
            mSecMarkerStart.show();
            mSecMarkerEnd.show();
        }
    }
    @Override
    protected void showManualCue(){
        super.showManualCue();
        mSecMarkerStart.setImg(2);
        mSecMarkerEnd.setImg(2);

        if(mWaveformView.getWaveWidth() > 0) {
            mSecMarkerStart.show();
            mSecMarkerEnd.show();
        }
    }
    @Override
    protected void showNone(boolean updateCuePos){
        super.showNone(updateCuePos);
        mSecMarkerStart.hide();
        mSecMarkerEnd.hide();
    }




    @Override
    public void updateProgress(final double progress) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fraction in 0..1 becomes a truncated percentage, e.g. 0.456 shows "45%".
                int p = (int)(progress * 100);
                TextView waveform1ProgressPercent = (TextView) mActivity.findViewById(R.id.waveform1_percentage);
                waveform1ProgressPercent.setText(String.valueOf(p) + "%");

                TextView waveform2ProgressPercent = (TextView) mActivity.findViewById(R.id.waveform2_percentage);
                waveform2ProgressPercent.setText(String.valueOf(p) + "%");
            }
        });
    }

    @Override
    public void showProgress(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View waveform1Progress = mActivity.findViewById(R.id.waveform1_progress);
                waveform1Progress.setVisibility(View.VISIBLE);
                View waveform2Progress = mActivity.findViewById(R.id.waveform2_progress);
                waveform2Progress.setVisibility(View.VISIBLE);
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

    public void updateControllersVisibility(boolean visible) {

        // The clickable state of mStartMarker doubles as the current visibility flag, so repeated
        // calls with the same value do nothing.
        if(visible != mStartMarker.isClickable()) {

            Animation an1;
            if (visible) {
                mCueInGroup.setVisibility(View.VISIBLE);
                mCueOutGroup.setVisibility(View.VISIBLE);

                an1 = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
                mStartMarker.setClickable(true);

            } else {
                // Hiding only fades the groups out; their visibility stays VISIBLE.
                an1 = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);

                mStartMarker.setClickable(false);
            }

            // Fill-after keeps the final alpha; the same animation instance runs on both groups.
            an1.setFillAfter(true);
            an1.setDuration(200);
            mCueOutGroup.startAnimation(an1);
            mCueInGroup.startAnimation(an1);
        }
    }


    @Override
    public void hideProgress(){
        // The flag is cleared on the calling thread right away, before the fade is posted.
        mLoadingKeepGoing = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View waveform1Progress = mActivity.findViewById(R.id.waveform1_progress);
                // Only a visible indicator is faded, so a hidden one is not animated again.
                if(waveform1Progress.getVisibility() == View.VISIBLE)
                    MyAnimationUtils.fadeOutView(waveform1Progress, 0);

                View waveform2Progress = mActivity.findViewById(R.id.waveform2_progress);
                if(waveform2Progress.getVisibility() == View.VISIBLE)
                    MyAnimationUtils.fadeOutView(waveform2Progress, 0);
            }
        });
    }

    @Override
    protected void updateStartSecMarker(int startPos) {
        try {
            // Skipped until a waveform exists; a zero main wave width still throws
            // ArithmeticException, which is logged.
            if (mWaveFormCreator.maxPos() != 0) {
                int realPosStart = (mWaveformView2.getWaveWidth() * startPos) / mWaveformView.getWaveWidth();
                mSecMarkerStart.updatePosition(realPosStart, "0");
            }
        } catch (ArithmeticException e) {
            Log.e("IJIGLE CueControllerTablet -> updateSecMarker", e.toString());
        }
    }

    @Override
    protected void updateEndSecMarker(int endpos) {
        try {
            if (mWaveFormCreator.maxPos() != 0) {
                int realPosEnd = (mWaveformView2.getWaveWidth() * endpos) / mWaveformView.getWaveWidth();
                mSecMarkerEnd.updatePosition(realPosEnd, "0");
            }
        } catch (ArithmeticException e) {
            Log.e("IJIGLE CueControllerTablet -> updateSecMarker", e.toString());
        }
    }

    private void updateOverlayPos(int scrollX){
        try {
            // Negative scroll values are clamped to 0; an 800 px overlay area at scroll 1500 with
            // maxPos 4000 moves the overlay to 300.
            int i = (scrollX < 0) ? 0 : scrollX;
            int realPos = (mWaveformOverlay.getMeasuredWidth() * i ) / mWaveFormCreator.maxPos();
            mWaveformOverlay.updatePos(realPos);
        }catch (ArithmeticException e){
            Log.e("IJIGLE CueControllerTablet -> updateOverlayPos", e.toString());

        }
    }

    @Override
    public void clearOldWaveform(){
        super.clearOldWaveform();

        // Resets the second view and shrinks the overlay to 1 px until the next waveform sets its
        // width.
        mWaveformView2.updateWaveform(0);
        mWaveformView2.setWaveformImg(null);
        mWaveformOverlay.setWidth(1);
    }

    @Override
    protected int getMinWidth() {
        // Uses the waveform's grandparent width minus 20 dp: 1000 px at density 2 gives 960.
        View parentView = (View) ((View) mWaveformView.getParent()).getParent();
        int minWidth =  (parentView.getWidth() - (int) (20 * Constants.getDensity()));

        return minWidth;
    }

    @Override
    protected void enableCueIn(boolean enable) {
        super.enableCueIn(enable);

        // The group and each child button are enabled separately; the same pattern is used for
        // cue-out below.
        mCueInGroup.setEnabled(enable);

        View fastD2 = mCueInGroup.findViewById(R.id.fastDecrease);
        fastD2.setEnabled(enable);

        View decrease2 = mCueInGroup.findViewById(R.id.decrease);
        decrease2.setEnabled(enable);

        View increase2 = mCueInGroup.findViewById(R.id.increase);
        increase2.setEnabled(enable);

        View fastI2 = mCueInGroup.findViewById(R.id.FastIncrease);
        fastI2.setEnabled(enable);

        View jumpTo2 = mCueInGroup.findViewById(R.id.jump_to);
        jumpTo2.setEnabled(enable);
    }

    @Override
    protected void enableCueOut(boolean enable) {
        super.enableCueOut(enable);

        mCueOutGroup.setEnabled(enable);

        View fastD = mCueOutGroup.findViewById(R.id.fastDecrease);
        fastD.setEnabled(enable);

        View decrease = mCueOutGroup.findViewById(R.id.decrease);
        decrease.setEnabled(enable);

        View increase = mCueOutGroup.findViewById(R.id.increase);
        increase.setEnabled(enable);

        View fastI = mCueOutGroup.findViewById(R.id.FastIncrease);
        fastI.setEnabled(enable);

        View jumpTo = mCueOutGroup.findViewById(R.id.jump_to);
        jumpTo.setEnabled(enable);
    }

}
