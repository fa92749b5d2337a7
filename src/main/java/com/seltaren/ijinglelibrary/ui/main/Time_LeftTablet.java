/*
 * Drives the tablet countdown for the playing jingle with the most time left. A task repeating
 * every 100 ms reads the tracked media player and writes the remaining time to two text fields and
 * a progress bar. When that player stops or throws, FindNextPlayer switches tracking to the
 * playing player with the most time left before its cue-out point. The tracking state and handler
 * come from the parent class, and the time_started flag keeps setTime from starting a second loop.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.FontTextView;

public class Time_LeftTablet extends Time_Left {
	private FontTextView timeLeftTxt;
	private FontTextView timeLeftMili;
	private ProgressBar progressBar;
	private ImageView stopAll;

	public Time_LeftTablet(Activity mActivity, PlayersListManager managePlayers) {
		super(mActivity, managePlayers);

		timeLeftTxt = (FontTextView) mActivity.findViewById(R.id.time_left_timer);
		timeLeftMili = (FontTextView) mActivity.findViewById(R.id.time_left_timer_mili);
		progressBar = (ProgressBar) mActivity.findViewById(R.id.time_left_progress_bar);

		stopAll = (ImageView) mActivity.findViewById(R.id.stop_all);
		stopAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopAll.setSelected(false); // force deselect
				stopAllPlayers();
			}
		});
	}

	public void checkMaxTime(Player player, Player[] players) {
		super.checkMaxTime(player, players);
		// This runs after the parent check, so the stop-all button shows as selected after every
		// maximum-time check, without looking at what the parent check found.
		stopAll.setSelected(true);
	}

	public void setTime() {
		// Only one polling loop may run at a time. The task clears this flag itself when it stops
		// rescheduling, so a later call can start a fresh loop.
		if (!time_started) {
			time_started = true;

			Runnable task = new Runnable() {
				public void run() {
					boolean playing = false;
					try {
						if (mp.isPlaying()) {
							// Remaining time counts down to the cue-out duration rather than the
							// file's full length. It is clamped at zero, so a player past its
							// cue-out point never shows a negative value.
							long curr_time = Math.max(mPlayerDuration - mp.getCurrentPosition(), 0L);
							int p = utils.getProgressPercentage(mp.getCurrentPosition(), mp.getDuration());

							String time = Utilities.milisecondsToTime(curr_time, 5);
							String t;
							if (!time.equals(timeLeftTxt.getText().toString())) {
								// The formatted string is split: all but its last character go to
								// the main field, and the last character goes to the smaller
								// field.
								t = new String(time.substring(0, time.length() - 1));
								timeLeftTxt.setText(t);
							}
							t = new String(time.substring(time.length() - 1, time.length()));
							timeLeftMili.setText(t);
							progressBar.setProgress(p);

							playing = true;
						} else {
							FindNextPlayer();
						}
					} catch (Exception e) {
						FindNextPlayer();
					}
					// Polling continues while the activity is alive and some player is active, or
					// while this tick still found the tracked player playing. Otherwise the loop
					// ends and clears its flag.
					if ((mActivity.isFinishing() == false && managePlayers.getActivePlayers().size() > 0) ? true : playing) {
						// check every 100 ms
						mHandler.postDelayed(this, 100);
					} else {
						time_started = false;
					}
				}
			};
			mHandler.postDelayed(task, 0);
		}
	}

	public void FindNextPlayer() {
		if (players != null) {
			int pos = 0;
			int maxTime = 0;

			for (int i = 0; i < players.length; i++) {
				try {
					Player p = players[i];
					MediaPlayer mp = p.getCurrentMediaPlayer();
					// Remaining time is measured to each player's cue-out point. A player that
					// throws is skipped, and a player that is not playing or has no time left is
					// never chosen. For example, playing players with 3000 ms and 5000 ms left
					// select the second one.
					int time = p.getCueSettings().getCueOutTime(mp.getDuration()) - mp.getCurrentPosition();
					if (time > maxTime && mp.isPlaying()) {
						pos = i;
						maxTime = time;

					}
				} catch (Exception e) {

				}
			}

			switch (maxTime) {
			// Zero means no playing player had time left, so the display and the stop-all button
			// are reset.
			case 0:
				mCurrentMinutes = 0;
				mCurrentSeconds = 0;
				timeLeftTxt.setText("00:00:00.");
				timeLeftMili.setText("0");
				progressBar.setProgress(0);
				stopAll.setSelected(false);// no players to stop
				break;
			default:
				mPlayer = players[pos];
				mp = mPlayer.getCurrentMediaPlayer();
				mPlayerDuration = mPlayer.getCueSettings().getCueOutTime(mp.getDuration());
				Log.v("Player found in switch", Integer.toString(pos));
				break;
			}
		}
	}

}
