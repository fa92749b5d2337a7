/*
 * Drives the looping panel of the advanced settings screen: a toggle that starts or stops looping,
 * and two sliders that set the loop start and end in milliseconds. Every edit goes through
 * updateProgress, whether it comes from dragging a seek bar, stepping with the buttons or jumping
 * to the current playback position. updateProgress clamps the time between the cue-in and cue-out
 * times held by PlayerSettings and hands it to that object. setLoopProgress works the other way,
 * copying a time into a slider's seek bar, label and stored position. initListeners must run
 * before setPlayer, because setPlayer writes to the sliders and the toggle that initListeners sets
 * up.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.LoopPresets;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.utils.Fonts;
import com.seltaren.ijinglelibrary.utils.Utilities;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Looping {

    /**
     * These values serve as indexes into sliders, sliderTitle and jumpToImg, and as the ids given
     * to each seek bar's parent view, so the switches and the arrays of two both depend on them
     * being 0 and 1.
     */
    public static final int LOOP_START_POINT = 0;
    public static final int LOOP_END_POINT = 1;
    public View startLoop;
    Player mPlayer;
    /**
     * Length of the loaded sound in milliseconds; it stays 0 until setPlayer runs, and seek bar
     * percentages are converted against it.
     */
    public long max_duration;
    PlayerSettings player;
    private View mView;
    private Activity mActivity;
    private String[] sliderTitle = {"START POINT", "END POINT"};
    private int[] jumpToImg = {R.drawable.adv_sets_looping_jump_start_btn, R.drawable.adv_sets_looping_jump_end_btn};
    /**
     * One record per loop point, filled by initSliderListeners; the slots stay null until
     * initListeners has run.
     */
    public mySlider[] sliders = new mySlider[2];
    double step = 1.0;
    Utilities utils = new Utilities();

    public Looping(Activity mActivity, PlayerSettings pl) {

        this.mActivity = mActivity;
        this.player = pl;
        // All views below are looked up inside this container, so it must already be in the
        // activity's layout when the constructor runs.
        mView = mActivity.findViewById(R.id.notelist3);
    }

    public void initListeners() {

        startLoop = mView.findViewById(R.id.start_loop);
        // The toggle's selected state is the looping flag that isLoopOn reports; each tap flips it
        // and tells PlayerSettings to start or stop looping.
        startLoop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    player.stopLooping();
                } else {
                    v.setSelected(true);
                    player.startLooping();
                }
            }
        });

        for (int i = 0; i < 2; i++) {

            // Resolves loop_point_layout1 for the start point and loop_point_layout2 for the end
            // point by name, so the index i becomes the slider's position.
            int resId = mActivity.getResources().getIdentifier("loop_point_layout" + (i + 1), "id", mActivity.getPackageName());


            View v = mView.findViewById(resId);
            initSliderListeners(v, i);

        }

        ImageView info = (ImageView) mView.findViewById(R.id.info_looping);

        info.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showInfoPopOver(v);
            }
        });
    }


    public void initSliderListeners(View view, final int pos) {


        final mySlider slider = new mySlider();
        sliders[pos] = slider;

        TextView title = (TextView) view.findViewById(R.id.slider_title);
        title.setText(sliderTitle[pos]);

        TextView textProgress = (TextView) view.findViewById(R.id.loopPoint);
        slider.progressTime = textProgress;
        textProgress.setTypeface(Fonts.setHelveticaNeueLTStd_Roman(mActivity));
        ImageView jumpTo = (ImageView) view.findViewById(R.id.jump_to);
        jumpTo.setImageResource(jumpToImg[pos]);

        jumpTo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Jumping needs a media player to read the position from; with none loaded, the
                // tap does nothing.
                if (player.mp == null) {
                    return;
                }
                // The current playback position in milliseconds becomes the chosen loop point,
                // still clamped by updateProgress.
                int playerPos = player.mp.getCurrentPosition();
                switch (pos) {


                    case LOOP_START_POINT:

                        try {
                            updateProgress(playerPos, LOOP_START_POINT);


                        } catch (NullPointerException e) {
                        }

                        break;


                    case LOOP_END_POINT:

                        try {
                            updateProgress(playerPos, LOOP_END_POINT);
                        } catch (NullPointerException e) {
                        }


                        break;
                    default:
                        break;


                }

            }
        });


        SeekBar seekBar = (SeekBar) view.findViewById(R.id.looping_seekBar);
        // the parent's id tells which loop point this seekbar controls
        final View parent = (View) seekBar.getParent();
        parent.setId(pos);
        slider.seekBar = seekBar;
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clearing the flag lets setLoopProgress move this seek bar again once the finger
                // lifts.
                slider.isHovered = false;


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //unused

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {


                int parentId = ((View) seekBar.getParent()).getId();

                // Only user drags are handled, because the setProgress calls made by this class
                // report fromUser as false and so never feed back into here.
                if (fromUser == true) {
                    // Marks the slider as dragged, so setLoopProgress leaves its seek bar alone
                    // while the finger is down.
                    slider.isHovered = true;

                    int temp = utils.getValFromPercentage(progress, max_duration);
                    // A drag outside the cue range snaps the thumb back to the nearest cue time:
                    // with cue-in at 1000 ms, a position that maps to 400 ms moves the bar to
                    // cue-in's percentage and uses 1000.
                    if (temp < player.cue_in_time) {

                        int tp = utils.getProgressPercentage(player.cue_in_time, max_duration);
                        seekBar.setProgress(tp);
                        temp = player.cue_in_time;
                    } else if (temp > player.cue_out_time) {

                        int tp = utils.getProgressPercentage(player.cue_out_time, max_duration);
                        seekBar.setProgress(tp);
                        temp = player.cue_out_time;
                    }


                    switch (parentId) {

                        case LOOP_START_POINT:
                            updateProgress(temp, LOOP_START_POINT);
                            break;
                        case LOOP_END_POINT:
                            updateProgress(temp, LOOP_END_POINT);
                            break;
                        default:
                            break;

                    }


                }

            }
        });


        /***********************************

         Handle fast increase button

         **********************************/

        ImageButton fastIncrease = (ImageButton) view.findViewById(R.id.FastIncrease);
        fastIncrease.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A tap moves the point 100 ms; holding the button repeats the step instead.
                IncrementProgressVal(100, slider);
            }
        });

        fastIncrease.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                autoIncrease(100, (ImageButton) v, slider);

                return false;
            }
        });

        /***********************************

         Handle fast decrease button

         **********************************/


        ImageButton fastDecrease = (ImageButton) view.findViewById(R.id.fastDecrease);
        fastDecrease.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                IncrementProgressVal(-100, slider);

            }
        });
        fastDecrease.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                autoIncrease(-100, (ImageButton) v, slider);
                return false;
            }
        });
        /***********************************

         Handle normal Increase button

         **********************************/


        ImageButton increase = (ImageButton) view.findViewById(R.id.increase);
        increase.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                IncrementProgressVal(10, slider);

            }
        });
        increase.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Holding a normal button steps by 1 ms per repeat, while a single tap steps by 10
                // ms.
                autoIncrease(1, (ImageButton) v, slider);
                return false;
            }
        });
        /***********************************

         Handle normal decrease button

         **********************************/

        ImageButton decrease = (ImageButton) view.findViewById(R.id.decrease);
        decrease.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                IncrementProgressVal(-10, slider);
            }
        });
        decrease.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                autoIncrease(-1, (ImageButton) v, slider);
                return false;
            }
        });
        slider.sliderEndTime = (TextView) view.findViewById(R.id.slider_end_time);


    }

    /**
     * Repeats a step every 50 ms for as long as the button stays pressed, and the chain ends at
     * the first check after release. The Handler binds to the calling thread's looper, which is
     * the UI thread the long-click listener runs on.
     */
    public void autoIncrease(final int value, final ImageButton v, final mySlider slider) {

        final Handler handler = new Handler();

        handler.post(new Runnable() {

            @Override
            public void run() {

                if (v.isPressed()) {
                    IncrementProgressVal(value, slider);
                    handler.postDelayed(this, 50);
                }
            }
        });
    }

    public void IncrementProgressVal(int val, mySlider slider) {


        // The parent's id, set in initSliderListeners, tells which loop point to move.
        int loop = ((View) slider.seekBar.getParent()).getId();


        // The step builds on slider.position, which only setLoopProgress writes: a position of
        // 2000 plus a fast step of 100 asks for 2100 before clamping.
        updateProgress((int) (slider.position + val), loop);


    }

    public void setPlayer(final Player player) {


        String time;

        mPlayer = player;
        JingleSound jingle = player.sound;

        LoopPresets loopPresets = player.getLoopSets();
        max_duration = jingle.getDuration();

        try {

            // Both sliders show the same end label, the sound's full length formatted as a timer.
            time = utils.milliSecondsToTimer(max_duration);
            sliders[0].sliderEndTime.setText(time);
            sliders[1].sliderEndTime.setText(time);
        } catch (Exception e) {
            Log.d("number format to string exception", e.toString());
        }

        int loopStart = loopPresets.getLoopStartPoint();
        int loopEnd = loopPresets.getLoopEndPoint();



        // Preset points go through the same clamping as user edits, so a preset outside the cue
        // range is pulled inside it.
        updateProgress(loopStart, LOOP_START_POINT);
        updateProgress(loopEnd, LOOP_END_POINT);
        startLoop.setSelected(loopPresets.isLooping());

        // Restores the looping state saved in the presets, with the toggle above already showing
        // it.
        if (loopPresets.isLooping()) {
            this.player.startLooping();
        }
    }


    public void updateProgress(int time, int loop) {
        Log.e("IJIGLE", "minTime: " + player.cue_in_time + " time: " + time);
        // min holds the time clamped to the cue range: with cue-in 1000 and cue-out 5000, 500
        // becomes 1000, 7000 becomes 5000 and 3000 stays 3000.
        int min = Math.min(Math.max(time, player.cue_in_time), player.cue_out_time);

        // Any loop value other than the two constants is ignored.
        switch (loop) {

            case LOOP_START_POINT:
                player.setLoopStartPos(min);
                break;
            case LOOP_END_POINT:
                player.setLoopEndPos(min);
                break;


            default:
                break;


        }
    }

    public void setLoopProgress(int time, int loop) {

        // The percentage is taken against the current sound's duration read from mPlayer, so
        // setPlayer must have run first.
        int progress = utils.getProgressPercentage(time, mPlayer.sound.getDuration());

        // While the user is dragging, the thumb stays under the finger, but the label and position
        // below are still updated.
        if (!sliders[loop].isHovered) {

            sliders[loop].seekBar.setProgress(progress);

        }
        double test = time / 1000.0;


        // Shows seconds with two decimals, truncated rather than rounded: 1239 ms displays as
        // 1.23s and 500 ms as 0.50s.
        DecimalFormat df = new DecimalFormat("###0.00");

        df.setRoundingMode(RoundingMode.DOWN);

        String t = df.format(test);

        sliders[loop].progressTime.setText(t + "s");


        // Stored as the base the step buttons add to.
        sliders[loop].position = time;
    }

    public boolean isLoopOn() {

        return startLoop.isSelected();
    }

    public void showInfoPopOver(View view) {
        String message = mActivity.getResources().getString(R.string.looping_info);
        Utilities.showSimplePopOver(mActivity, message, view, "LOOPING FUNCTION");
    }

    /**
     * Groups the views and state of one loop-point slider; isHovered is true only while the user
     * is dragging its seek bar.
     */
    public class mySlider {

        public TextView progressTime;
        public TextView sliderEndTime;
        public float position;
        public SeekBar seekBar;
        private boolean isHovered = false;
    }


}
