/*
 * Drives the on-screen state of a jingle player row and reacts to taps and two-finger gestures on
 * it. Static helpers fill a player's view from its Player model: loop markers and overlay placed
 * by scaling times to the progress width, the ducking icon, the source badge, the total time, and
 * a title that scrolls when it is too wide. Instance methods rely on the PlayersListManager and
 * ijingleProMain activity given to the constructor. onPlayerClick picks play, stop, resume or loop
 * exit. setMpLooping starts a 10 ms poller that marks the player LOOPING and jumps back before the
 * loop end. checkExitTime starts the next player or fades out near the cue-out point. Two-finger
 * fader gesture state sits in static fields shared by all instances.
 */
package com.seltaren.ijinglelibrary.engine;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.custom.MyMediaPlayer;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.DuckingPresets;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.LoopPresets;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.model.PlayerViewTag;
import com.seltaren.ijinglelibrary.ui.main.AutoplayManager;
import com.seltaren.ijinglelibrary.ui.main.FadersManager;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.LoopIndicator;
import com.seltaren.ijinglelibrary.widget.ProgressOverlayView;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerFc {

	//############ VARIABLES ###############################
	Utilities utils = new Utilities();
	public static final int FADE_IN_DURATION = 100;
	PlayersListManager listener;
	Paint paint = new Paint();
	/**
	 * Milliseconds before the loop end at which the loop poller jumps back to the loop start, so
	 * the jump is made before playback reaches the end point.
	 */
	public static final int LOOP_PRE_STARTING_POINT = 120;
	/**
	 * Minimum upward travel, in pixels, of the second finger before faders are shown; the downward
	 * move that hides them has no such threshold.
	 */
	private static final int SLIDE_THRESHOLD = 10;
	/**
	 * Alpha given to icons and labels of features that Purchases reports as not enabled.
	 */
	public static float INACTIVE_ICONS_ALPHA = 0.3f;
	private FadersManager faderManager;
	/**
	 * Length in milliseconds of one pass of the scrolling title.
	 */
	private static final int TITLE_ANIM_DURATION = 12000;
	ijingleProMain mainActivity;
	Activity mActivity;
	Handler handler = new Handler();
	
	/**
	 * Static, so every instance shares one gesture state. secondFingerDownY is the Y of the last
	 * second-finger down, and pointerUp lets only one fader action happen per two-finger gesture.
	 */
	private static float secondFingerDownY = -1;
	private static boolean pointerUp =true;

	//############ METHODS ###############################

	public PlayerFc(PlayersListManager listerner, Activity mActivity) {
		listener = listerner;
		this.mActivity = mActivity;
		// The activity passed in must be an ijingleProMain, or this cast throws.
		this.mainActivity = (ijingleProMain) mActivity;
		// The fader manager is read once here and used by handleTouch for every later gesture.
		faderManager = mainActivity.getFaderManager();
	}


	//############ OPTIONS ################################
	public static void setPlayerLooping(Player player){
		// With looping on, loop markers are shown and the title scrolls; with looping off, markers
		// and loop time are hidden and the title is static.
		View mView = player.view;
		JingleSound mSound = player.sound;
		
		boolean animTitle = false;
		
		//In case looping is ON 
		if(player.looping.isLooping()){
			animTitle = true;
			addLoppingIndicatiors(mView, player);
		} else {
			addLoopProgressBar(mView, false);
			//In case looping is OFF 
			((TextView) mView.findViewById(R.id.loop_time)).setVisibility(View.INVISIBLE);
		}
		
		setTitleAnimation(animTitle, mView, mSound.getTitle());
	}
	
	public static void setPlayerDucking(Player player){
		ImageView duckOn = ((ImageView) player.view.findViewById(R.id.duck_on));
		
		//In case it is not showing at start it means it has no ducking so it is invisible
		if(player.getDockingPresetPos()>=0){
			duckOn.setVisibility(View.VISIBLE);
			
			// Ducking that is set but not purchased keeps the icon visible but dimmed.
			if(!Purchases.isDuckingEnabled()) duckOn.setAlpha(INACTIVE_ICONS_ALPHA);
		} else {
			duckOn.setVisibility(View.INVISIBLE);
		}
	}
	
	public static void setPlayerTime(Player player){
		Utilities utils = new Utilities();
		JingleSound jingle = player.sound;
		
		TextView play_time = (TextView) player.view.findViewById(R.id.curr_time);

		long duration = jingle.getDuration();
		// The shown total is the cue window, not the file length: e.g. duration 30000, cue-in 2000
		// and cue-out 28000 give 26000 ms after the slash.
		long totalTime = player.getCueSettings().getCueOutTime(duration) - player.getCueSettings().getCueInTime();

		// Elapsed time starts at 00:00 in black, and the total follows in white; the non-breaking
		// space keeps the slash next to the total.
		Spanned htmlText = Html.fromHtml("<font color=\"black\">00:00</font> <font color=\"white\">/&nbsp;"
				+ utils.milliSecondsToTimer(totalTime) + "</font>");
		play_time.setText(htmlText);
	}
	
	public static void setPlayerSource(ImageView source, JingleSound jingle){
		// SOURCE_NONE removes the badge from layout; a source value not listed here leaves the
		// image view as it was.
		switch(jingle.getSource()){
			case JingleSound.SOURCE_NONE:
				source.setVisibility(View.GONE);
				break;
			case JingleSound.SOURCE_DROPBOX:
				source.setImageResource(R.drawable.dropbox_player_drawable);
				source.setVisibility(View.VISIBLE);
				break;
			case JingleSound.SOURCE_JINGLE_SHOP:
				source.setImageResource(R.drawable.jingle_shop_player_drawable);
				source.setVisibility(View.VISIBLE);
				break;
			case JingleSound.SOURCE_CLOUD:
				source.setImageResource(R.drawable.cloud_player_drawable);
				source.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	public static void addLoppingIndicatiors(View mView, Player mPlayer){
		LoopPresets loop = mPlayer.getLoopSets();

		// Without the looping purchase only a blank, dimmed loop-time label is shown, with no
		// markers.
		if(!Purchases.isLoopingEnabled()){
			showInactiveLoopTime(mView, loop);
		} else {
			Utilities utils = new Utilities();
			TextView time_left = (TextView) mView.findViewById(R.id.loop_time);
			
			time_left.setVisibility(View.VISIBLE);
			// Shows the loop length as a countdown, e.g. start 5000 and end 9000 show "-" plus the
			// formatted 4000 ms.
			time_left.setText("-" + utils.milliSecondsToTimer(loop.getLoopEndPoint() - loop.getLoopStartPoint()));
			
			addLoopProgressBar(mView, true);
    		
	    	int temp = mPlayer.getCueSettings().getCueOutTime(mPlayer.sound.getDuration()) - mPlayer.getCueSettings().getCueInTime();
			// Marker positions are offsets from cue-in scaled to the cue window, e.g. a 20000 ms
			// window, loop start 5000 ms after cue-in and a 400 px bar give 100 px.
			float startPos = getIndicatorPos(loop.getLoopStartPoint() - mPlayer.getCueSettings().getCueInTime(), temp);
			float endPos = getIndicatorPos(loop.getLoopEndPoint() - mPlayer.getCueSettings().getCueInTime(), temp);
			
			//Loop A
			LoopIndicator loopStart = (LoopIndicator) mView.findViewById(R.id.loop_S);
			// The start marker's label sits at the top and the end marker's at the bottom, so the
			// two labels do not overlap.
			setLoopInd(loopStart, loop,  loop.getLoopStartPoint() - mPlayer.getCueSettings().getCueInTime(), startPos, Gravity.TOP);

			//Loop Z
			LoopIndicator loopEnd = (LoopIndicator) mView.findViewById(R.id.loop_E);
			setLoopInd(loopEnd, loop,  loop.getLoopEndPoint() - mPlayer.getCueSettings().getCueInTime(), endPos, Gravity.BOTTOM);

			//BG
			ProgressOverlayView overlayBg = (ProgressOverlayView) mView.findViewById(R.id.overlayBg);
			overlayBg.setFirstPoint(startPos);
			overlayBg.setSecondPoint(endPos);
			
			// This must come after addLoopProgressBar, which has just made the status text visible
			// on phones; it is hidden again while loop markers are shown.
			if(!UserUtils.isTablet) ((TextView) mView.findViewById(R.id.status)).setVisibility(View.INVISIBLE);
   		}
	}
    
    private static void addLoopProgressBar(View mView, boolean showLoop){
		ViewGroup playerProgress = (ViewGroup) mView.findViewById(R.id.player_progress);
		
		View loopS = playerProgress.findViewById(R.id.loop_S);
		View loopE = playerProgress.findViewById(R.id.loop_E);
		View loopOverlay = playerProgress.findViewById(R.id.overlayBg);
		
		if(showLoop){
			loopS.setVisibility(View.VISIBLE);
			loopE.setVisibility(View.VISIBLE);
			loopOverlay.setVisibility(View.VISIBLE);
		} else {
			loopS.setVisibility(View.GONE);
			loopE.setVisibility(View.INVISIBLE);
			loopOverlay.setVisibility(View.GONE);
		}
		
	    // On phones the status text is made visible whatever showLoop is; callers that show loops
	    // hide it afterwards.
	    if(!UserUtils.isTablet) { 
	    	TextView status = (TextView) mView.findViewById(R.id.status);
	    	status.setVisibility(View.VISIBLE);
	    }
    }
	
	private static void showInactiveLoopTime(View mView, LoopPresets loop){
		TextView time_left = (TextView) mView.findViewById(R.id.loop_time);
		time_left.setVisibility(View.VISIBLE);
		// The loop length is not shown: the text is cleared and only the dimmed, transparent label
		// remains.
		time_left.setText("");
		time_left.setBackgroundColor(Color.TRANSPARENT);
		time_left.setAlpha(INACTIVE_ICONS_ALPHA);
	}
    
    private static void setLoopInd(LoopIndicator loopInd, LoopPresets loop, int milisec, float pos, int gravity){
    	loopInd.setIndicatorPos(pos);
    	loopInd.setText(milisec);
    	loopInd.setGravity(gravity);
    }
	
	public static void setTitleAnimation(boolean animated, View view, String text){
		TextView title = (TextView) view.findViewById(R.id.sound_title);		
		// A scrolling title is kept to one line with a wide max width, so the doubled text from
		// animateTitle is neither wrapped nor cut. A static title stops any animation, is limited
		// to the progress width and may wrap to two lines.
		if(animated){
			title.setLines(1);
			title.setMaxWidth(2000);

			animateTitle(title, text);
		} else {
			title.clearAnimation();
			((HorizontalScrollView) view.findViewById(R.id.horizontalScrollView1)).setEnabled(false);
			title.setMaxWidth(PlayerConst.getInstance().getProgressWidth());
			title.setLines(2);
			title.setText(text);
		}
	}
	
    public void setMpLooping(int pos) {
		// Cancels any earlier poller and seeks the background player to the loop start. It clamps
		// the loop end and, only when the loop has length, turns on looping in both media players
		// and starts a poller every 10 ms. The timer is kept in loopingTask so stopLooping and the
		// next call can cancel it.
		final Player mPlayer = listener.getPlayer(pos);
        final MediaPlayer mp = mPlayer.getCurrentMediaPlayer();
        final MediaPlayer secondMp = mPlayer.getBackgroundMediaPlayer();
        
        final LoopPresets loop = mPlayer.getLoopSets();
        // A timer left from an earlier start, e.g. before a pause, is cancelled so only one polls.
        if(mPlayer.loopingTask != null)
        	mPlayer.loopingTask.cancel();
        secondMp.seekTo(loop.getLoopStartPoint());
        final View mView = mPlayer.view;
        final Animation blinkView = AnimationUtils.loadAnimation(mActivity, R.anim.player_blink);
        
        // Keeps the loop end at least 60 ms before the file end, e.g. duration 30000 limits it to
        // 29940.
        int temp = mp.getDuration()- 60;
        if(loop.getLoopEndPoint() > temp)
        	loop.setLoopEndPos(temp);

        final TextView time_left = (TextView) mView.findViewById(R.id.loop_time);
        
        if(loop.getLoopStartPoint() != loop.getLoopEndPoint()) {
            mp.setLooping(true);
            secondMp.setLooping(true);
        	//loop animation
           final Timer timer = new Timer();
           timer.schedule(new TimerTask() {
            	boolean run = true;
                public void run() {
                	if(run)
                	{
                		try{                	
                			final MediaPlayer mMp = mPlayer.getCurrentMediaPlayer();
                			
                			// While the player is paused or stopped the tick does nothing, but the
                			// timer keeps running.
                			if (mMp.isPlaying())
                			{
                				//stops looping for auto playing tracks
                				if(AutoplayManager.isAutoPlaying(mPlayer.column_nr)){
                					stopLooping(mPlayer);
                					return;
                				} 
                				
                				switch(mPlayer.state){
	                				case Player.State.LOOPING:
	                						// In LOOPING state, e.g. with loop end 9000, any
	                						// position past 8880 triggers player.loop back to the
	                						// loop start.
	                						if(mMp.getCurrentPosition() > loop.getLoopEndPoint() - LOOP_PRE_STARTING_POINT)
	                							mPlayer.loop(mActivity, loop.getLoopStartPoint());
	                						break;

	                				default:

	                					// In any other state, the first tick past the loop start
	                					// makes the label blink and switches to LOOPING, so later
	                					// ticks take the branch above.
	                					if(mMp.getCurrentPosition() > loop.getLoopStartPoint())
	                					{
                        					//blink the time
                        					time_left.post(new Runnable() {
                        						@Override
                        						public void run() {
                        							time_left.startAnimation(blinkView);
                        						}
                        					});
                        					mPlayer.state = Player.State.LOOPING;
	                					}
	                				break;
                				}
                			}

                		} catch(Exception e){
                 			// Any failure, such as calling a media player that is in a bad state,
                 			// stops this poller for good.
                 			timer.cancel();
                			Log.v("Thread is running ","player looping");
                		}
                	}
                }            

            }, 0, 10);
            
            mPlayer.loopingTask = timer;
        }
    }
    
	public static void animateTitle(TextView title, String text) {
		// If the text plus one space is wider than the progress bar, it is written twice, five
		// spaces apart. It is then slid left by the width of text plus five spaces, linearly over
		// 12 s, repeating forever. At the end of each pass the second copy sits where the first
		// began, so each restart lines up with the last frame.
		float realLenght = title.getPaint().measureText(text + " ");
		float lenght = title.getPaint().measureText(text + "     ");
		
		String newTitle = text;

		if (realLenght > PlayerConst.getInstance().getProgressWidth()) {
			newTitle = text + "     " + text;
			title.setText(newTitle);
			
			Animation slideLeft = new TranslateAnimation(0.0f, -lenght, 0.0f , 0.0f);
			slideLeft.setDuration(TITLE_ANIM_DURATION);
			slideLeft.setRepeatCount(Animation.INFINITE);
			slideLeft.setInterpolator(new LinearInterpolator());

			title.startAnimation(slideLeft);
		} else {
			title.setText(newTitle);
		}

	}
	
	public void onPlayerClick(View v, int position){
		// A null media player means the player was never started, so a tap plays it. While
		// playing, a tap ends a loop but keeps playback going, or else stops. While paused, the
		// TouchSettings option picks stop, resume, or resume followed by stop. In any other case a
		// tap plays and selects the view.
		final MyMediaPlayer mp = listener.getMediaPlayer(position);
		final Player mPlayer = listener.getPlayer(position);
		
		//very first time clicked
		if(mp == null)
			listener.play(position, mPlayer, true);
		else {
			try{
				if(mp.isPlaying())
				{
					if(mPlayer.state == Player.State.LOOPING){
						stopLooping(mPlayer);
					} else {
						listener.stop(mp, position, v, true);
					}
				} else if(mPlayer.isPaused()){
					
					switch (TouchSettings.getSelectedOption()) {
					case TouchSettings.stop_play:
						listener.stop(mp, position, v, true);
						break;
					case TouchSettings.pause:
						listener.resume(mPlayer);
						break;
					default:
						listener.resume(mPlayer);
						listener.stop(mp, position, v, true);
						break;	
					}
						
				} else {
					listener.play(position, mPlayer, true);
					v.setSelected(true);
				}
			} catch(Exception e){
        		// If a media player call throws, the tap falls back to starting playback.
        		listener.play(position, mPlayer, true);
        	}
		}
	}
	
    public void stopLooping(Player player){
		// Requires loopingTask to be set by setMpLooping. The timer is cancelled first, so no
		// later tick can set LOOPING again or jump back after the state is reset to PLAYING.
		player.loopingTask.cancel();
		
		clearLoopAnimation(player);

		player.state = Player.State.PLAYING;
		player.cancelLoop();
		
		player.getMainMp().setLooping(false);
		player.getSecondMp().setLooping(false);
    }
    
    
    //============ 0. PLAYER SOME HELP METHODS ======================

    public void checkExitTime(final Player mPlayer) {
        MyMediaPlayer mediaPlayer = mPlayer.getCurrentMediaPlayer();
        // Time left to the cue-out point, e.g. cue-out 28000 at position 26500 leaves 1500.
        long remainigTime = mPlayer.getCueSettings().getCueOutTime(mediaPlayer.getDuration()) - mediaPlayer.getCurrentPosition();
        
        // At or past cue-out the player is stopped if still playing, and the next one is started.
        if (remainigTime <= 0){
	        if(mPlayer.getCurrentMediaPlayer().isPlaying())
	        	mPlayer.getCurrentMediaPlayer().stop();
			listener.jumpNext(mPlayer);
        } else {
            DuckingPresets dockPreset = mPlayer.getDockingPresets();
            int fadeOutTime = 0;
            switch (TransitionSettings.getSelectedOption()) {
			case TransitionSettings.crossFade:
			case TransitionSettings.fade:
				fadeOutTime = PlayerVolManager.DEFAULT_FADE_DURATION;
				break;
			default:
				break;
			}

            // With fade or crossfade transitions the next player starts inside the last 2000 ms,
            // e.g. 1500 left qualifies, unless the player can't start the next one or ignores
            // global transitions.
            if (fadeOutTime > 0 && remainigTime <= fadeOutTime && mPlayer.canStartNext() && !listener.ignoreGlobalTransition(mPlayer)) {
    			listener.jumpNext(mPlayer);
                if (dockPreset != null) {
                    listener.onDuckingExit(mPlayer);
                }
            } else if (mPlayer.state == Player.State.PLAYING && dockPreset != null && remainigTime <= dockPreset.getExitTime()) {
                mPlayer.getVolManager().fadeOut(mPlayer.getVolManager().defaultFadeOutListener, 0, dockPreset.getExitTime(), Player.State.FADING_OUT);
                listener.onDuckingExit(mPlayer);
            }
        }
    }
    
    public static float getIndicatorPos(int pos, int maxPos) {
		// Float division keeps fractions, e.g. width 400, maxPos 20000 and pos 5000 give 100.
		return (float) PlayerConst.getInstance().getProgressWidth() / maxPos * pos;
	}
    
    public boolean handleTouch(MotionEvent event, Player mPlayer){
	    // Returns true only for two-finger events on a non-empty player with a view. Single-finger
	    // events, null players and empty players return false.
	    int pointerCount = event.getPointerCount();		
		if(mPlayer == null || mPlayer.view == null) return false;
		
		View playerView = mPlayer.view;
		PlayerViewTag tag = (PlayerViewTag) playerView.getTag();
		
		if(!mPlayer.isEmpty()){
			int action = event.getActionMasked();
			//when there are 2 fingers on the screen
			if(pointerCount == 2){
				tag.setTwoFingerTouch(true);
				
				// Do nothing if it is animation is proccesed
				if(faderManager.fadersAnimating[mPlayer.column_nr]) return true;
				
				switch(action) {
					case (MotionEvent.ACTION_POINTER_DOWN):
						
						tag.setXPos(event.getRawX());
						tag.setYPos(event.getRawY());
						// The view-relative Y is kept for the move checks below, while the tag
						// stores raw screen coordinates.
						secondFingerDownY = event.getY();
						pointerUp = true;
						break;

					case (MotionEvent.ACTION_MOVE):
						
						// An upward move of more than 10 px shows hidden faders, and a downward
						// move of any size hides shown ones. Clearing pointerUp blocks further
						// toggles until the next second-finger down.
						if(secondFingerDownY > event.getY() && (secondFingerDownY - event.getY()) > SLIDE_THRESHOLD && pointerUp){
							if(!faderManager.fadersAnimating[mPlayer.column_nr] && !faderManager.fadersShowing[mPlayer.column_nr]){
								pointerUp = false;
								faderManager.playerExits(mPlayer, true);
							}
						} else if(secondFingerDownY < event.getY() && pointerUp){
							
							if(!faderManager.fadersAnimating[mPlayer.column_nr] && faderManager.fadersShowing[mPlayer.column_nr]){
								pointerUp = false;
								faderManager.playerExits(mPlayer, false);
							}
						}
	
						break;

					case (MotionEvent.ACTION_UP):
					    break;
		
					case (MotionEvent.ACTION_CANCEL):
					    break;
		
					case (MotionEvent.ACTION_OUTSIDE):
					    break;
				 }
			} else {
				
				switch(action) {
					case (MotionEvent.ACTION_OUTSIDE):
						
					    break;
		
					case (MotionEvent.ACTION_DOWN):
	
						// A new single-finger touch clears the two-finger flag left on the tag.
						tag.setTwoFingerTouch(false);
					    break;
		
					case (MotionEvent.ACTION_UP):
					    break;
					case (MotionEvent.ACTION_POINTER_DOWN):
						
						break;
				 }
				return false;
			}
		} else return false;
		
	    return true;
    }

    public void clearLoopAnimation(Player player){
    	TextView time_left = (TextView) player.view.findViewById(R.id.loop_time);
		LoopPresets loop = player.getLoopSets();
    	
		// Stops the blink started by the loop poller; with looping purchased, the label goes back
		// to the full loop length.
		time_left.clearAnimation();

		if(Purchases.isLoopingEnabled()){
			time_left.setText("-" + utils.milliSecondsToTimer(loop.getLoopEndPoint() - loop.getLoopStartPoint()));
		}
    }
    
}
