/*
 * Phone countdown: it shows the tracked player's time to cue-out in a text view, refreshed every
 * 100 ms by a looping task on the handler. When the tracked media player stops or throws,
 * FindNextPlayer switches to the playing player with the most time left, or shows zero. The loop
 * ends once nothing plays and the activity is finishing or no players are active.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.FontTextView;

public class Time_LeftPhone extends Time_Left {

    private FontTextView timeLeftTxt;

    public Time_LeftPhone(Activity mActivity, PlayersListManager managePlayers) {
        super(mActivity, managePlayers);
        timeLeftTxt = (FontTextView) mActivity.findViewById(R.id.time_left_timer);
    }

    @Override
    public void setTime() {
        // Guard so repeated calls from checkMaxTime do not start a second loop.
        if (!time_started) {
            time_started = true;
            final Runnable task = new Runnable() {
                public void run() {
                    boolean playing = false;
                    try {
                        if (mp.isPlaying()) {
                            // Clamped at zero so a position past the cue-out never shows a
                            // negative time.
                            long curr_time = Math.max(mPlayerDuration - mp.getCurrentPosition(), 0);
                            utils.getProgressPercentage(mp.getCurrentPosition(),
                                    mp.getDuration());

                            String time = Utilities.milisecondsToTime(curr_time,
                                    5);
                            // The text is set only when the formatted value changes, avoiding a
                            // redraw on each tick.
                            if (!time.equals(timeLeftTxt.getText().toString())) {
                                timeLeftTxt.setText(time);
                            }
                            playing = true;
                        } else {
                            FindNextPlayer();
                        }
                    } catch (Exception e) {
                        // Covers a null or released media player as well, by choosing a new one.
                        FindNextPlayer();
                    }

                    // playing is true only when the tracked player was playing this tick; the loop
                    // stops on a non-playing tick if the activity is finishing or no players are
                    // active, and time_started is reset so setTime can start it again.
                    if ((mActivity.isFinishing()
                            || managePlayers.getActivePlayers().size() < 1) && !playing) {
                        time_started = false;
                    } else {
                        mHandler.postDelayed(this, 100);
                    }
                }
            };
            mHandler.postDelayed(task, 0);
        }
    }

    /**
     * Picks the playing player with the most time left. Time left is measured to the player's
     * cue-out. Ties keep the earlier index, and players that throw are skipped.
     */
    @Override
    public void FindNextPlayer() {
        if (players != null) {
            int pos = 0;
            int maxTime = 0;
            for (int i = 0; i < players.length; i++) {
                try {
                    MediaPlayer mpTime = players[i].getCurrentMediaPlayer();
                    int time = players[i].getCueSettings().getCueOutTime(mpTime.getDuration())
                            - mpTime.getCurrentPosition();
                    if (time > maxTime && mpTime.isPlaying()) {
                        maxTime = time;
                        pos = i;
                    }
                } catch (Exception e) {

                }
            }
            // maxTime stays 0 unless some playing player has time left above zero, so case 0 means
            // none is left and the display is reset.
            switch (maxTime) {
                case 0:
                    mCurrentMinutes = 0;
                    mCurrentSeconds = 0;
                    timeLeftTxt.setText("00:00:00.0");
                    break;
                default:

                    mp = players[pos].getCurrentMediaPlayer();

                    mPlayer = players[pos];
                    // The countdown target is then the player's cue-out time, the same measure
                    // used for the choice.
                    mPlayerDuration = mPlayer.getCueSettings().getCueOutTime(mp.getDuration());
                    Log.v("Player found in switch", Integer.toString(pos));
                    break;
            }
        }
    }
}
