/*
 * Helpers for an Android jingle player: they turn millisecond counts into clock-style strings,
 * convert between playback positions and percent or per-mille values, read audio metadata from a
 * Uri into a JingleSound, show sync, message and upgrade popovers, and remove database rows whose
 * audio files are gone. All time formatters split a millisecond count the same way: whole hours by
 * dividing by 3,600,000, then minutes, seconds and hundredths from the remainders. The sync
 * popovers display the summary text that checkDataBase stores through DBHandler.updateSyncDate.
 * The class has no instance fields, so a new Utilities can be created wherever one is needed.
 */
package com.seltaren.ijinglelibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.interfaces.ShowSyncInterface;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.widget.MyPopOver;
import com.seltaren.ijinglelibrary.widget.PopoverView;
import com.seltaren.ijinglelibrary.widget.PopoverViewPhone;
import com.seltaren.ijinglelibrary.widget.QuickAction;

import java.io.File;
import java.util.ArrayList;

public class Utilities {
	
	/**
	 * Values 0 to 6 choose the output layout in milisecondsToTime; any other value reaches its
	 * default branch and yields an empty string.
	 */
	public final static int LEVEL_MILISEC  = 0; 
	public final static int LEVEL_SEC 	   = 1; 
	public final static int LEVEL_MIN	   = 2; 
	public final static int LEVEL_HOURS    = 3; 
	public final static int LEVEL_HOURS_TO_SEC    = 4; 
	public final static int LEVEL_HOURS_TO_DEC_MILI    = 5;
	public final static int LEVEL_HOURS_TO_MINUTES = 6;
	/**
	 * removeExtention cuts titles of 50 or more characters down to exactly 50.
	 */
	public final static int MAX_TITLE_LENGHT = 50;
	
	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * */
    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";
 
        // Convert total duration into time
           int hours = (int)( milliseconds / (1000*60*60));
           // Minutes come from what is left after whole hours are removed, and seconds from what
           // is left after whole minutes. For example, 3,725,000 ms gives 1 hour, 2 minutes and 5
           // seconds, so the result is "1:02:05".
           int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
           int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            // Hours appear only when nonzero, so anything under an hour prints as "MM:SS", e.g.
            // 65,000 ms gives "01:05".
            finalTimerString = hours + ":";
        }
 
        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){ 
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}
        
        String minString = "";
        
        if(minutes < 10){ 
        	minString = "0" + minutes;
        }else{
        	minString = "" + minutes;
        }
        
 
        finalTimerString = finalTimerString + minString + ":" + secondsString;
 
        // return timer string
        return finalTimerString;
    }
    
    /**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds:Hundredths
	 * */
    public String milliSecondsToString(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";
 
        // Convert total duration into time
           int hours = (int)( milliseconds / (1000*60*60));
           int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
           int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
           // Hundredths are the milliseconds within the current second divided by 10, so 1,234 ms
           // gives 23.
           int miliseconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) % 1000 / 10);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }
 
        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){ 
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}
            
        String milisecondsString = "";
        
        if(miliseconds < 10){ 
        	milisecondsString = "0" + miliseconds;
        }else{
        	milisecondsString = "" + miliseconds;}
        
 
        // Minutes are not zero-padded here, so 65,230 ms gives "1:05:23".
        finalTimerString = finalTimerString + minutes + ":" + secondsString + ":" + milisecondsString;
 
        // return timer string
        return finalTimerString;
    }
    
    /**
     * Every field is computed and padded up front, and the switch below only joins the fields that
     * the level asks for.
     */
    public static final String milisecondsToTime(long milliseconds, int level){
        String finalTimerString = "";
        String secondsString = "";
        String minutesString = "";
 
        // Convert total duration into time
           int hours = (int)( milliseconds / (1000*60*60));
           int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
           int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
           int miliseconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) % 1000 / 10);
           
           if(minutes < 10){ 
        	   minutesString = "0" + minutes;
        	   }else{
        		   minutesString = "" + minutes;
        	   }
        
 
        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){ 
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}
            
        
        String milisecondsString = "";
        
        if(miliseconds < 10){ 
        	milisecondsString = "0" + miliseconds;
        }else{
        	milisecondsString = "" + miliseconds;}
        
        // Traced with 3,725,230 ms (1 h, 2 min, 5 s, 23 hundredths): LEVEL_MILISEC gives "23",
        // LEVEL_SEC "05:23", LEVEL_MIN "02:05:23", LEVEL_HOURS "1:02:05:23" and LEVEL_HOURS_TO_SEC
        // "01:02:05". The smaller levels drop the larger units instead of folding them into the
        // first field.
        switch (level) {
		case LEVEL_MILISEC:
			finalTimerString = milisecondsString;
			break;
			
		case LEVEL_SEC:
			finalTimerString = secondsString + ":" + milisecondsString;
			break;
			
		case LEVEL_MIN:
			finalTimerString = minutesString + ":" + secondsString + ":" + milisecondsString;
			break;
			
		case LEVEL_HOURS:
			finalTimerString =  hours + ":" + minutesString + ":" + secondsString + ":" + milisecondsString;
			break;
			
		case LEVEL_HOURS_TO_SEC:
			if(hours < 10){
				finalTimerString =  "0" + hours + ":" + minutesString + ":" + secondsString;
			}else{
				finalTimerString =  hours + ":" + minutesString + ":" + secondsString;
			}
			
			break;
			
		case LEVEL_HOURS_TO_DEC_MILI:
			if(hours < 10){
				// Dividing hundredths by 10 again leaves tenths of a second as one unpadded digit,
				// so 230 ms shows as ".2".
				finalTimerString =  "0" + hours + ":" + minutesString + ":" + secondsString + "." + miliseconds/10;
			}else{
				finalTimerString =  hours + ":" + minutesString + ":" + secondsString + "." + miliseconds/10;
			}
			break;
			
		case LEVEL_HOURS_TO_MINUTES:
			if(hours < 10){
				// For the same 3,725,230 ms this gives "01:02"; hours get a leading zero only when
				// they are below 10.
				finalTimerString =  "0" + hours + ":" + minutesString;
			}else{
				finalTimerString =  hours + ":" + minutesString;
			}
			
			
			break;

		default:
			break;
		}
        
        
        
        // return timer string
        return finalTimerString;
    }
    
    /**
	 * Returns the seconds part of the given time as a two digit string
	 * */
    public String getSecondsLeft(long milliseconds){
        String secondsString = "";
        // This is the seconds within the current minute, not the total seconds: 125,000 ms gives
        // "05".
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        if(seconds < 10){ 
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;
        }
        return secondsString;
    }
    
    /**
	 * Returns the seconds part of the given time
	 * */
    public int getSecondsLeftInt(long milliseconds){
        return (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
    }
    
    /**
	 * Returns the minutes part of the given time as a two digit string
	 * */
    public String getMinutesLeft(long milliseconds){
        String minutesString = "";
        // This is the minutes within the current hour: 3,725,000 ms gives "02".
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        if(minutes < 10){ 
            minutesString = "0" + minutes;
        }else{
            minutesString = "" + minutes;
        }
        return minutesString;
    }
    
    /**
	 * Returns the minutes part of the given time
	 * */
    public int getMinutesLeftInt(long milliseconds){
        return (int)(milliseconds % (1000*60*60)) / (1000*60);
    }
 
    /**
     * Function to get progress percentage
     * @param currentDuration
     * @param totalDuration
     * */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;
 
        long currentSeconds = currentDuration;
        long totalSeconds = totalDuration;
 
        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;
 
        // return percentage
        return percentage.intValue();
    }
    
    public int getProgressPercentage1000(long currentDuration, long totalDuration){
        Double percentage = (double) 0;
 
        long currentSeconds = currentDuration;
        long totalSeconds = totalDuration;
 
        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*1000;
 
        // return percentage
        return percentage.intValue();
    }
    
    /**
     * Function to get a value base on a percentage
     * @param percent
     * @param totalDuration
     * */
    public int getValFromPercentage(int percent, long totalDuration){
        Double currentVal = (double) 0;

        
        long totalSeconds = totalDuration;
 
        // calculating Current
        currentVal =(((double)percent) * totalSeconds)/100;
 
        // return value
        return currentVal.intValue();
    }
    
    public int getValFromPercentage(int percent, long totalDuration, int per){
        Double currentVal = (double) 0;

        
        long totalSeconds = totalDuration;
 
        // calculating Current
        currentVal =(((double)percent) * totalSeconds)/per;
 
        // return value
        return currentVal.intValue();
    }
    
    public int getProgressPercentage(long currentDuration, long totalDuration, int per){
        Double percentage = (double) 0;
 
        long currentSeconds = currentDuration;
        long totalSeconds = totalDuration;
 
        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*per;
 
        // return percentage
        return percentage.intValue();
    }
    
    /**
     * Function to get a value base on a per thousand ratio
     * @param percent
     * @param totalDuration
     * */
    public int getValFromPerThousand(int percent, long totalDuration){
        Double currentVal = (double) 0;

        
        long totalSeconds = totalDuration;
 
        // calculating Current
        currentVal =(((double)percent) * totalSeconds)/1000;
 
        // return value
        return currentVal.intValue();
    }
 
    /**
     * Function to change progress to timer
     * @param progress      -
     * @param totalDuration
     * returns current duration in milliseconds
     * */
    public int progressToTimer(int progress, int totalDuration) {
        // The total is cut to whole seconds first, so the result is always a multiple of 1,000.
        // For example, progress 50 of 5,500 ms becomes 50 percent of 5 s, which is 2.5, truncated
        // to 2, giving 2,000 ms.
        totalDuration = totalDuration/1000;
        int currentDuration = 0;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);
 
        // return current duration in milliseconds
        return currentDuration * 1000;
    }
    
    
    
    /**
     * Content Uris are resolved through MediaStore columns of the first row that the query
     * returns. Other non-null Uris fill only the path and title, and a null Uri returns a
     * JingleSound with nothing set.
     */
    public JingleSound getSongDetails(Uri _uri, Activity mActivity){
    	 String chosenpath = null;
    	 JingleSound single_song= new JingleSound();
		  Log.d("","URI = "+_uri);

		  if(_uri != null && "content".equals(_uri.getScheme())){
		                // The "*" projection asks for all columns, and each value is then found by
		                // its MediaStore column name rather than by position.
		                Cursor cursor = mActivity.getContentResolver().query(_uri, new String[] { "*" } , null, null, null);
		                if (cursor != null) { try {
		                cursor.moveToFirst();
		                String song_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
		                //Remove file extention from the current name
		                song_name = removeExtention(song_name);
		                int song_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
		                String fullpath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
		                String album_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		                int album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
		                String artist_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		                // Duration is read twice: as a string for setLenght and as a long for
		                // setDuration.
		                String song_lenght = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
		                long song_duaration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
		                int artist_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
		                
		                
		                single_song.setTitle(song_name);
		                single_song.setPath(fullpath);
		                single_song.setAlbum(album_name);
		                single_song.setLenght(song_lenght);
		                single_song.setDuration(song_duaration);
		                
		                // Column 0 of the full projection is read only for the log line below.
		                chosenpath = cursor.getString(0);
		                } finally {
		                // The finally block closes the cursor even when reading a column throws.
		                cursor.close();
		                } }
		            }else if (_uri != null){
		                // For non-content Uris no query runs, so album and duration stay unset and
		                // the title is taken from the last path segment.
		                chosenpath = _uri.getPath();
		                single_song.setPath(chosenpath);
		                single_song.setTitle(removeExtention(_uri.getLastPathSegment()));
		                
		            }  
		  
		  Log.d("","Chosen path = "+chosenpath);
		 
		  return single_song;
    }
    
    public static String removeExtention(String name){

        // A null name gives the fixed title "Untitled" instead of throwing.
        if (name == null)
            return "Untitled";

        int posotion = name.lastIndexOf('.');

        // A position of 0 or -1 means a leading dot or no dot, and the whole name is kept, so
        // ".mp3" stays ".mp3". "song.final.mp3" has its last dot at position 10 and becomes
        // "song.final".
        if (posotion <= 0){
        	if(name.length()< Utilities.MAX_TITLE_LENGHT){
        		return name.substring(0, name.length());
        	}else{
        		return name.substring(0, Utilities.MAX_TITLE_LENGHT);
        	}
            
        }else{
        	name = name.substring(0, posotion);
        	if(name.length()< Utilities.MAX_TITLE_LENGHT){
        		return name.substring(0, name.length());
        	}else{
        		return name.substring(0, Utilities.MAX_TITLE_LENGHT);
        	}
        }

          
    }
	
	public void showSyncPopOver(final Activity mActivity, View anchor){
		// The popover is placed inside the activity's R.id.iJingleMain container, so that view
		// must be in the current layout.
		ViewGroup mainview = (ViewGroup) mActivity.findViewById(R.id.iJingleMain); 
		 
		
		PopoverView mPopOverDialog = new PopoverView(mActivity, R.layout.popup_body_action0, R.layout.popover_message);

			// The size comes from the stored screen size when it is known. On a 1280 by 800 screen
			// this gives 492 by 320, and otherwise a fixed 450 by 600 is used.
			if (Constants.screenHeight > 0) {
				mPopOverDialog.setContentSizeForViewInPopover(new Point((int) (Constants.screenWidth /2.6),
						Constants.screenHeight /2 - 80));
			} else {
				mPopOverDialog.setContentSizeForViewInPopover(new Point(450, 600));
			}
			mPopOverDialog.showPopoverFromRectInViewGroup(mainview, PopoverView.getFrameForView(anchor), 1, true);
	
			
			// The message view is looked up and filled only after the popover is shown, through
			// its root view.
			View popOverContent = mPopOverDialog.getRootView();
			
			// This is the summary that checkDataBase last stored through DBHandler.updateSyncDate.
			String lastSync = DBHandler.getLastSyncData();
			TextView text = (TextView) popOverContent.findViewById(R.id.textView1);
			text.setText(  "Last sync summary: " + lastSync);
	
			
			mPopOverDialog.setTitle("Summary");
			mPopOverDialog.setListener(null);
			mPopOverDialog.setCancelText("Done");
		
	}
	
	
	/**
	 * Phone variant: a popup with no anchor and no explicit size, added to the same main
	 * container.
	 */
	public void showPhoneSync(final Activity mActivity){
		
		ViewGroup mainview = (ViewGroup) mActivity.findViewById(R.id.iJingleMain); 
		
		
		
		PopoverViewPhone popup = new PopoverViewPhone(mActivity, R.layout.popup_body_action, R.layout.popover_message);
		popup.showPopoverFromRectInViewGroup(mainview, true);
		TextView message = (TextView) popup.getRootView().findViewById(R.id.textView1);
		
		String lastSync = DBHandler.getLastSyncData();
		
		message.setText(  "Last sync summary: " + lastSync);
		
		popup.setTitle("Summary");
		popup.setCancelText("Done");
		popup.setListener(null);
	}
	
	public static void showSimplePopOver(Context context, String message, View anchor, String title){
		// Both callbacks below only dismiss, and the done button is hidden after show, so Close is
		// the only visible action.
		final MyPopOver quickAction = new MyPopOver(context, 0);
		quickAction.setAnimStyle(5);
        quickAction.setContentView(message);
        quickAction.setTitle(title);
         
        quickAction.show(anchor);
        
        quickAction.getRootView().findViewById(R.id.done).setVisibility(View.INVISIBLE);
        
        quickAction.setCancelButtonText("Close");
        
        
        
       
        quickAction.setOnClickListeners(new QuickAction.PopupListener() {
			@Override
			public void onDone() {
				quickAction.dismiss();
				
			}
			@Override
			public void onCancel() {
				quickAction.dismiss();
			}
		});
	}
	
	public static void showGetProPopover(final Context context){
		final MyPopOver quickAction = new MyPopOver(context, 0);
		quickAction.setAnimStyle(5);
        // The texts come from string resources, except the fixed "Close" label.
        quickAction.setContentView(context.getResources().getString(R.string.single_player_addition_purchase_pro_for_this));
        quickAction.setTitle(context.getResources().getString(R.string.single_player_addition_purchase_pro_for_this_title));
        quickAction.setDoneButtonText(context.getResources().getString(R.string.single_player_addition_purchase_pro_for_this_buy));
        quickAction.setCancelButtonText("Close");
         
        quickAction.setOnClickListeners(new QuickAction.PopupListener() {
			@Override
			public void onDone() {
				quickAction.dismiss();
				// The context is cast to ijingleProMain here and when showing, so a context of any
				// other type throws ClassCastException.
				Utils.goToApp((ijingleProMain)context, "com.seltaren.ijingle");
			}

			@Override
			public void onCancel() {
				quickAction.dismiss();
			}
		});
        quickAction.showInCenter(((ijingleProMain)context).findViewById(R.id.settings_button));
	}
	
	public void checkDataBase(final Activity mActivity, final boolean showAnyway, final ShowSyncInterface listener){
		// The Handler created below binds to the calling thread's Looper, so this Runnable runs
		// later on that same thread, not in the background. The caller must therefore be on a
		// thread that has a Looper.
		final Runnable r = new Runnable() {
		     public void run() {
		    	 boolean flag = false;
					 int counter = 0;
		        // This contains a list of JingleSounds on the DB
		        ArrayList<JingleSound> jingles = DBHandler.getAllAudio();
		        String mText = "";
		        // Loop through the list of files on db,to check which ones
		     // have been deleted from phone
		        for (int i = 0; i < jingles.size(); i++) {
		            // Contain the current file on File format
		            JingleSound fileSound = jingles.get(i);
		            // Transform the current file to java.io.File
		            File file = new File(fileSound.getPath());
		            
		            // Each database entry whose file no longer exists at its stored path is
		            // deleted, and its title is added to the summary text.
		            if (!file.exists()) {
		            	flag = true;
		                // If the file does not exist on the phone remove the entry from
		                // db
		                DBHandler.deleteAudio(fileSound
		                        .getId());
		                mText += fileSound.getTitle()+ "\n";
		                counter ++;
		            }

		        }
		        if(flag){
		        	// With two missing files titled A and B, the stored text is "Ophaned files
		        	// removed(2)\n\nA\nB\n". The listener is called only when at least one entry
		        	// was removed.
		        	DBHandler.updateSyncDate("Ophaned files removed("+String.valueOf(counter)+")" + "\n\n" +mText);
		        	listener.showPopOver();
		        }
		        
		     }
		};
		
		
		final Handler handler = new Handler();
		handler.post(r);
	}
	
	public static final void closeKeyBoard(Activity mActivity){
		// Simply and safely close the soft keypad
		try {
			// Any exception, such as no focused view making getCurrentFocus return null, is caught
			// and only logged.
			InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("utilities", e.toString());
		}
	}
	
	public static int getTranfVolume(int val){
		// Maps 50 to 100 linearly onto 0 to 100, so 75 gives 50. Inputs below 50 give negative
		// results.
		return (int) ((val - 50) /0.5);
	}
	
	public static int getVolPercetange50(int percentage){
		// Integer math truncates, so 75 gives 37.
		return (percentage * 50) /100;
	}
	
	
    public static String removeLastChar(String str) {
        // An empty string is returned unchanged, while a null argument throws on length().
        if (str.length() > 0 ) {
            str = str.substring(0, str.length()-1);
        }
        return str;
    }
}
