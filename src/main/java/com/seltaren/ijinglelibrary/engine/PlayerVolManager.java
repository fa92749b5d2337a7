/*
 * Fades a player's volume in steps of one on a 0–100 scale, driven by a repeating MyTimer, and
 * applies the same pan-scaled volume to both the current and background media players. fadeIn
 * steps up to the player's max volume and fadeOut steps down to a given minimum. Each sets
 * Player.State and calls OnVolChangeInterface callbacks from the timer thread. The step interval
 * is the fade duration divided by a volume count. Every fade cancels the previous timer first, so
 * one manager runs one fade at a time.
 */
package com.seltaren.ijinglelibrary.engine;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.custom.MyTimer;
import com.seltaren.ijinglelibrary.model.Player;

import java.util.TimerTask;

public class PlayerVolManager {
	// *********************************************
	public static final String STATE_PLAYING = "Playing";
	public static final String STATE_FADE_IN = "Fade in";
	public static final String STATE_READY = "Ready";
	public static final String STATE_FADING_OUT = "Fading out";
	
	/**
	 * Fade length in milliseconds; PlayerFc also uses it as the window for fade and crossfade
	 * transitions.
	 */
	public static int DEFAULT_FADE_DURATION = 2000;
	// *********************************************

	private final static float FLOAT_VOLUME_MAX = 1;
	private final static float FLOAT_VOLUME_MIN = 0;

	public int INT_VOLUME_MAX = 100;
	public int INT_VOLUME_MIN = 0;

	/**
	 * Current volume in steps from 0 to 100. It is read from the media player when a fade starts
	 * and changed only by updateVolume.
	 */
	private int iVol;

	/**
	 * A timer exists from construction, so cancelRunningTimer works before the first fade.
	 */
	private MyTimer mTimer = new MyTimer(true);
	private Player mPlayer;
	/**
	 * Pan percentages from 0 to 100 that scale each channel in updateVolume.
	 */
	private float mPanLeft = 100;
	private float mPanRight = 100;
	private boolean mIsInitialized = false;
	
	public static interface OnVolChangeInterface {
		public void onStart(Player mPlayer);
		public void onFinish(Player mPlayer);
		public void onUpdate(Player mPlayer);
		public void onIngnore(Player mPlayer);
	}

	public PlayerVolManager(Player player) {
		mPlayer = player;
	}

	public void setPan(int left, int right) {
		mPanLeft = left;
		mPanRight = right;
	}
	
	public void fadeIn(final OnVolChangeInterface listener, int duration) {
		// The fade starts from the media player's present volume, so it goes up from wherever it
		// is rather than from zero.
		iVol = this.mPlayer.getCurrentMediaPlayer().getVol();
 
		mPlayer.state = Player.State.FADING_IN;
		
		final int max = mPlayer.getMaxVolume();

		if (max == 0) {
			// A max volume of 0 means there is nothing to fade up to; no timer is started and
			// onIngnore is called.
			if (listener != null) listener.onIngnore(mPlayer);
		} else {
			if (listener != null) listener.onStart(mPlayer);
		
			TimerTask timerTask = new TimerTask() {
				
				@Override
				public void run() {
					try{
						updateVolume(1, INT_VOLUME_MAX);
						
						if (listener != null) listener.onUpdate(mPlayer);
						
						// The interval is based on max, not on the steps left, e.g. max 80 and
						// 2000 ms give 25 ms per step, so a fade starting at 40 ends after about
						// 1000 ms.
						if (iVol >= max) {
							mPlayer.state = Player.State.PLAYING;

							cancelRunningTimer();
							if (listener != null) listener.onFinish(mPlayer);
						}
						
					} catch(Exception e) {
						cancelRunningTimer();
					}
				}
			};

			int delay = getDelayDuration(duration, mPlayer.getMaxVolume());
			cancelRunningTimer();
			
			mTimer = new MyTimer();
			mTimer.schedule(timerTask, delay, delay);
		}
	}

	public void fadeInFrom_0(OnVolChangeInterface l, int duration){
		// The volume is set to zero first, so the fade runs the full range up to max.
		mPlayer.getCurrentMediaPlayer().setVolume(0, 0, 0);
		fadeIn(l, duration);
	}
	
	public OnVolChangeInterface defaultFadeInListener = new OnVolChangeInterface() {
		private TextView status;
		private Handler handler;

		@Override
		public void onUpdate(Player mPlayer) { }
		
		@Override
		public void onStart(Player mPlayer) { 
			// The status label and Handler are captured only if the view is visible. onFinish runs
			// on the timer thread, so it posts the text change through that Handler.
			if(mPlayer.isPlayerViewVisible()){
				status =(TextView) mPlayer.view.findViewById(R.id.status);
				status.setText(STATE_FADE_IN);
				handler = new Handler();
			}
		}
		
		@Override
		public void onIngnore(Player mPlayer) { }
		
		@Override
		public void onFinish(Player mPlayer) { 
			if(status != null){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						status.setText(STATE_PLAYING);
					}
				});
			}
			
		}
	};
	
	public void fadeOut(final OnVolChangeInterface listener, final int minVol, final int fadeDuration, final int finalState) {
		Log.d("IJIGLE", "player state: " + mPlayer.state);
		// Repeated calls while already fading out or ready are ignored, so a running fade is not
		// restarted.
		switch (mPlayer.state) {
		case Player.State.READY:
		case Player.State.FADING_OUT:
			break;
		default:
			Log.d("IJIGLE", "player state: " + mPlayer.state);
			mPlayer.state = Player.State.FADING_OUT;

			// A zero-length fade skips onStart, so the default listener leaves the status text
			// unchanged.
			if(fadeDuration > 0 && listener != null) listener.onStart(mPlayer);

			TimerTask timerTask = new TimerTask() {
				
				@Override
				public void run() {
					try{
						updateVolume(-1, minVol);
						
						if (listener != null) listener.onUpdate(mPlayer);
						
						if(iVol <= minVol)
						{
								cancelRunningTimer();

								mPlayer.state = finalState;

								if (listener != null) 
									listener.onFinish(mPlayer);	
						}
						
					} catch(Exception e) {
						// On any failure the player is still moved to finalState, so it does not
						// stay in FADING_OUT.
						mPlayer.state = finalState;
						cancelRunningTimer();
					}
				}
			};
			
			cancelRunningTimer();
			iVol = this.mPlayer.getCurrentMediaPlayer().getVol();
			// The interval uses the start volume, e.g. volume 100 over 2000 ms gives 20 ms per
			// step; a non-zero minVol therefore ends sooner than fadeDuration.
			int delay = getDelayDuration(fadeDuration, iVol);
			
			mTimer = new MyTimer();
			mTimer.schedule(timerTask, delay, delay);
			// The fade timer is also handed to the player as its ducking timer.
			mPlayer.setDuckingTimer(mTimer);
		}
	}
	
	public OnVolChangeInterface defaultFadeOutListener = new OnVolChangeInterface() {
		private Handler handler;
		private TextView status;

		@Override
		public void onUpdate(Player mPlayer) { }
		
		@Override
		public void onStart(Player mPlayer) { 
			if(mPlayer.isPlayerViewVisible()){
				handler = new Handler();
				status =(TextView) mPlayer.view.findViewById(R.id.status);
				status.setText(STATE_FADING_OUT);
			}
			
			PlayerVolManager.this.mPlayer.isEnding();
		}
		
		@Override
		public void onIngnore(Player mPlayer) { }
		
		@Override
		public void onFinish(Player mPlayer) { 
			MediaPlayer mp = mPlayer.getCurrentMediaPlayer();

			// At the end of a fade a playing media player is paused and the player stopped; a
			// paused player is stopped as well.
			if(mp.isPlaying()){
				mp.pause();
				mPlayer.stop();
			} else if (mPlayer.isPaused()){
				mPlayer.stop();
			}

			if(status != null)
				handler.post(new Runnable() {
					@Override
					public void run() {
						status.setText(STATE_READY);
					}
				});
		}

	};
	
	  private void updateVolume(int change, int escVal) {
	        // Example: iVol 50 with pan left 100 and right 60 gives channel volumes 0.5 and 0.3,
	        // and the integer 50 is passed along.
	        iVol = iVol + change;
	        
	        if (iVol < INT_VOLUME_MIN) {
	        	iVol = INT_VOLUME_MIN;
	        }else if (iVol > INT_VOLUME_MAX) {
				iVol = INT_VOLUME_MAX;
			}
	        
	        float fVolume = (float) iVol/INT_VOLUME_MAX;
	        
	        if (fVolume < FLOAT_VOLUME_MIN) {
	        	fVolume = FLOAT_VOLUME_MIN;
	        } else if (fVolume > FLOAT_VOLUME_MAX) {
	        	fVolume = FLOAT_VOLUME_MAX;
	        }
	        try{
	        	float leftVol = mPanLeft * fVolume/100;
	        	float rigthVol = mPanRight * fVolume/100;
	        	
				mPlayer.getCurrentMediaPlayer().setVolume(leftVol, rigthVol, iVol);
				mPlayer.getBackgroundMediaPlayer().setVolume(leftVol, rigthVol, iVol);
	        } catch (Exception e) {
	        	// On failure iVol jumps to the fade's target, which for fadeOut meets the end
	        	// check on the same tick.
	        	iVol = escVal;
	        	Log.e("IJIGLE updateVolume", e.toString());
	        }
	    }

	  private int getDelayDuration(int fadeDuration, int volume) {
	        // Milliseconds per one-step change. A volume of 0 or less, or a quotient of 0, gives 1
	        // ms, e.g. 2000/100 = 20 but 50/100 falls back to 1.
	        int delay = 1;
	        if (volume > 0) {
	        	delay = fadeDuration / volume;
	        	if (delay == 0) {
					delay = 1;
				}
	        }
			return delay;
		}
	  
	  private void cancelRunningTimer() {
			// Purge drops the cancelled tasks from the timer's queue.
			mTimer.cancel();
			mTimer.purge();
		}
}
