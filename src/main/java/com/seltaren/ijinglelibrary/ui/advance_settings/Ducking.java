/*
 * Drives the ducking editor panel, where four seekbars hold the ducking percent, fade-in time,
 * fade-out time and an inverted exit time for the preset at selectedPosToEdit. Each bar has a text
 * label, +/- buttons, press-and-hold repeat and a double-tap default. Subclasses wire the preset
 * buttons, choose which preset is edited and show the info popups. initListeners must run before
 * setPlayer or any save, because those use presetTitle and the bar tags set there. Releasing a
 * drag and pressing +/- both end in saveDockPreset, which updates the database, the shared
 * DuckingSettings array and the current player.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.DuckingPresets;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.utils.Fonts;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.MyCustomSeekBar;

import java.util.Locale;

public abstract class Ducking {
	/**
	 * Upper end of the exit bar, which stores EXIT_MAX_TIME minus the exit time, so progress 1500
	 * means an exit time of 500 ms.
	 */
	public final static int EXIT_MAX_TIME=2000;
	protected ijingleProMain mActivity;
	protected View mView;
	/**
	 * Child index of the first of the four value rows in presetSet; the +/- buttons carry their
	 * child index as tag, and subtracting this gives row 0 to 3.
	 */
	protected static int child_offset =2;//base offset to read interface elements
	
	MyCustomSeekBar dockSeekbar; // ducking percent value
	MyCustomSeekBar fadeInSeekBar;
	MyCustomSeekBar fadeOutSeekBar;
	MyCustomSeekBar exitSeekBar;
	protected LinearLayout presetsBtnsList;
	TextView dockText;
	TextView fadeInText;
	TextView fadeOutText;
	TextView exitTimeText;
	EditText presetTitle;
	/**
	 * Preset position, not child index, that the bars and title currently edit and that
	 * saveDockPreset writes to.
	 */
	protected int selectedPosToEdit=0;
	/**
	 * Set when the title is clicked and cleared by saveEditCatName; DuckingTablet checks it to
	 * save a pending name before switching presets.
	 */
	protected boolean nameEdited=false;
 
	private Player mPlayer;
	/**
	 * Tags for the four bars; the listeners unbox getTag(), so every bar using them needs one of
	 * these tags.
	 */
	public static final int idDock=100,idFadeIn=101,idFadeOut=102,idExit=103;

	private Handler handler=new Handler();// Handler for press an hold event 
	Utilities u=new Utilities();
	
	//advance seek listener for seekbar drag changes
	SeekBar.OnSeekBarChangeListener myListener=new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Saving only on release keeps a drag from writing the preset at every step.
			saveDockPreset();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			int t = (Integer) seekBar.getTag();

			switch(t){
			case idDock:
				dockText.setText(progress+"%");
				break;
			case idFadeIn:
				// Fade times are milliseconds shown as seconds with one decimal, so 1500 shows as
				// "1.5s".
				String val=String.format(Locale.UK, "%.1f",progress/1000f);
				fadeInText.setText(val+"s");
				break;
			case idFadeOut:
				val=String.format(Locale.UK, "%.1f",progress/1000f);
				fadeOutText.setText(val+"s");
				break;
			case idExit:
				// The exit label is a negative offset, so progress 1500 gives temp_val 500 and
				// "-0.5s", and progress 0 gives "-2.0s".
				int temp_val=EXIT_MAX_TIME-progress;
				val=String.format(Locale.UK, "%.1f",-temp_val/1000f);
				exitTimeText.setText(val+"s");
				break;	
			}

		}
	};
	
	
	//---------------------------------------------------------------------------------
	private boolean ignoreGlobalSettings = true;
	/**
	 * Double-tap sets a default of 30 %, 500 ms fades, or exit progress 1500, which saveDockPreset
	 * stores as exit time 500. Only setProgress is called, so the label follows through
	 * onProgressChanged.
	 */
	private MyCustomSeekBar.MyGestureListener gestureListener=new  MyCustomSeekBar.MyGestureListener() {
				
		@Override
		public void onDoubleTap(SeekBar seekbar, float xPos, float yPos) {
			
					int t = (Integer) seekbar.getTag();
					
					switch(t){
					case idDock:
						seekbar.setProgress(30);
					break;
					case idFadeIn:
						seekbar.setProgress(500);
						break;
					case idFadeOut:
						seekbar.setProgress(500);
						break;
					case idExit:
						seekbar.setProgress(1500);
						break;
					}
				}
			};
	//--------------------------------------------------------------
	protected int mPreset_offset=1;
	
	// select or deselect the player's ducking preset
	protected View.OnClickListener onPresetSelected=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// initDuckingPresets sets each button id to its child index, so subtracting
			// mPreset_offset gives the preset position; with offset 1, child 3 maps to preset 2.
			int position=v.getId()-mPreset_offset;
			// Tapping the selected preset again clears it, and -1 is stored on the player and in
			// the database.
			if(v.isSelected()){
				deselectPlayerPreset(position,v);
				if(mPlayer!=null){
					mPlayer.setDockingPresetPos(-1);
					DBHandler.updatePlayerDock(-1,mPlayer.sound.getId(),mPlayer.column_nr);
				}
			}
			else{
				if(mPlayer!=null){
					mPlayer.setDockingPresetPos(position);
					DBHandler.updatePlayerDock(position,mPlayer.sound.getId(),mPlayer.column_nr);
				}
				// Goes through setPlayerPreset so every other button is deselected.
				setPlayerPreset(position);
			}
		}
	};
	//---------------------------------------------------------------------
	public Ducking(ijingleProMain activity){
		mActivity=activity;
		mView=activity.findViewById(R.id.notelist3);
		presetsBtnsList=(LinearLayout)mView.findViewById(R.id.buttons_layout);
		dockSeekbar=(MyCustomSeekBar)mView.findViewById(R.id.seekBar04);
		fadeInSeekBar=(MyCustomSeekBar)mView.findViewById(R.id.SeekBar03);
		fadeOutSeekBar=(MyCustomSeekBar)mView.findViewById(R.id.SeekBar02);
		exitSeekBar=(MyCustomSeekBar)mView.findViewById(R.id.SeekBar01);
		// Replaces the shared DuckingSettings and starts a background load with no callback, so
		// presets read soon after may still be null.
		DuckingSettings.initInstance();
		DuckingSettings.getInstance().getPresetsFromDB(null);
	}
	
	public void initListeners(){

		//set listeners
		//get names of presets and set Listeners
		initDuckingPresets();
		presetTitle=(EditText)mView.findViewById(R.id.preset_name);
		
		presetTitle.setTypeface(Fonts.setHelveticaLTStd_Bold(mActivity));
			// Preset 0 may not be loaded yet, hence the null check.
			DuckingPresets preset0=DuckingSettings.getInstance().getDuckingPreset(0);
			if(preset0!=null)
				{
				presetTitle.setText(preset0.getPresetName());
				}
		
		
			presetTitle.setOnEditorActionListener(new TextView.OnEditorActionListener(){

					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
							u.closeKeyBoard(mActivity);
				
							// Moving focus to the dock bar makes the title lose focus, and the
							// focus listener below then saves the name.
							presetTitle.clearFocus();
							dockSeekbar.requestFocus();
				        	
				        	return true;
				        }
						return false;
					}

				});
			
			
			presetTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
				
						// The keyboard closes 200 ms later, while the name is saved at once under
						// the preset being edited.
						Handler h=new Handler();
						h.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Utilities.closeKeyBoard(mActivity);
							}
						}, 200);
				
						saveEditCatName(selectedPosToEdit,presetTitle.getText().toString());
					}
				}
			});	
		
			presetTitle.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				nameEdited=true;	
				}
			});		
					
		
		dockText=(TextView)mView.findViewById(R.id.dockText);
		dockSeekbar.setTag(idDock);
		
		fadeInText=(TextView)mView.findViewById(R.id.fadeInText);
		fadeInSeekBar.setTag(idFadeIn);
		
		fadeOutText=(TextView)mView.findViewById(R.id.fadeOutText);
		fadeOutSeekBar.setTag(idFadeOut);
		
		exitTimeText=(TextView)mView.findViewById(R.id.exitText);
		exitSeekBar.setTag(idExit);
		
		dockSeekbar.setOnSeekBarChangeListener(myListener);
		fadeInSeekBar.setOnSeekBarChangeListener(myListener);
		fadeOutSeekBar.setOnSeekBarChangeListener(myListener);
		exitSeekBar.setOnSeekBarChangeListener(myListener);

		dockSeekbar.setGestureListener(gestureListener);
		fadeInSeekBar.setGestureListener(gestureListener);
		fadeOutSeekBar.setGestureListener(gestureListener);
		exitSeekBar.setGestureListener(gestureListener);
		
		initAddButtons();
	
		CheckBox ignoreCheckBox=(CheckBox)mView.findViewById(R.id.checkBox1);
		ignoreCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Kept in memory for saveDockPreset and stored in preferences so that setPlayer can
			// restore it.
			ignoreGlobalSettings=isChecked;
			SavePref.setIgnoreGlobalSettings(isChecked);
			}
		});
	}

public void setPlayer(Player p){	
	// setChecked fires the listener above only when the state changes, and that writes the same
	// value back.
	ignoreGlobalSettings=SavePref.isIgnoreGlobalSettingsOn();
	CheckBox ignoreCheckBox=(CheckBox)mView.findViewById(R.id.checkBox1);	
	ignoreCheckBox.setChecked(ignoreGlobalSettings);
		mPlayer=p;
		int pos=mPlayer.getDockingPresetPos();
		setPlayerPreset(pos);
		presetTitle.setEnabled(true);
}

/**
 * Selects only the child at pos plus mPreset_offset and deselects the rest from mPreset_offset on.
 * With offset 1 and pos -1, target 0 lies before the loop start, so no button ends up selected.
 */
protected void setPlayerPreset(int pos) {
	pos=pos+mPreset_offset;
	int temp=presetsBtnsList.getChildCount();
	for (int i=mPreset_offset; i<temp; i++) {
		View view=presetsBtnsList.getChildAt(i);
			if(i==pos)
				view.setSelected(true);
			else
				view.setSelected(false);
	}	
}

/**
 * The parameter shadows the mView field, and only the given button changes.
 */
public void deselectPlayerPreset(int pos,View mView) {
	mView.setSelected(false);
	if(mPlayer!=null)
		mPlayer.setDockingPresetPos(-1);
}

// change preset Name
public void onNameChange(int pos, String name){
	pos=pos+mPreset_offset;	
	// The button is found by child index, so the offset is added, while the preset keeps the raw
	// position.
	Button btn1 = (Button)presetsBtnsList.getChildAt(pos);
		btn1.setText(name);
		DuckingSettings.getInstance().getDuckingPreset(pos-mPreset_offset).setName(name);
}

public void saveDockPreset(){
	
	Handler handler2=new Handler();
	// Runs 50 ms later on this thread's looper and reads the bars then, so each repeated tap posts
	// a save of the values current at that moment.
	handler2.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			int dockVal=dockSeekbar.getProgress();
			int fadeInVal=fadeInSeekBar.getProgress();
			int fadeOutVal= fadeOutSeekBar.getProgress();

			// Converts the inverted exit bar back, so progress 1500 is stored as 500.
			int exitVal=EXIT_MAX_TIME-exitSeekBar.getProgress();
			DBHandler.updateDockingPreset(selectedPosToEdit,dockVal, fadeInVal, fadeOutVal, exitVal,ignoreGlobalSettings);		
			
			DuckingPresets item=DuckingSettings.getInstance().getDuckingPreset(selectedPosToEdit);
			item.setDock(dockVal);
			item.setFadeIn(fadeInVal);
			item.setFadeOut(fadeOutVal);
			item.setExitTime(exitVal);
			
			mPlayer.setDockingPresets(item);
		}
	}, 50);

}

public void initAddButtons(){

	ViewGroup presetSettings =(ViewGroup)mView.findViewById(R.id.presetSet);
	// Wires four rows, children 2 to 5 with the default offset, which doOnClick maps to dock, fade
	// in, fade out and exit.
	for(int i=child_offset;i<=child_offset+3;i++){
		View root=presetSettings.getChildAt(i);
		ImageButton btn_minus=(ImageButton)root.findViewById(R.id.btn_minus_);
		btn_minus.setTag(i);//ID
		ImageButton btn_add=(ImageButton)root.findViewById(R.id.btn_add_);
		btn_add.setTag(i);//ID

		btn_minus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doOnClick(v,false);		
			}
		});			

		btn_add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doOnClick(v,true);	
			}
		});		
		
		btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				autoIncressVol(v,false);
				// Returning false leaves the long press unconsumed, so the click handler can still
				// run once on release.
				return false;
			}
		});
		
		btn_add.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				autoIncressVol(v,true);
				return false;
			}
		});
		
		final View info=root.findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The info view's tag is a string that the subclasses parse as an int to pick
					// the title and message.
					showInfoDialog(v,(String)v.getTag());
			}
		});
	}	
}
public abstract void showInfoDialog(View v,String tag); 


//add or decrease
public void doOnClick(View v,boolean add){
		// On the dock bar a step is val/100, or 1 percent, and on the others 100 ms. On the exit
		// bar, + raises progress and so lowers the stored exit time by 100 ms.
		int i=(Integer)v.getTag()-child_offset;
		int val;
		if(add)
			val=100;
		else
			val=-100;

		switch(i){
        case 0: dockSeekbar.setProgress(dockSeekbar.getProgress() + val/100); break;
        case 1: fadeInSeekBar.setProgress(fadeInSeekBar.getProgress()+val); break;
        case 2: fadeOutSeekBar.setProgress(fadeOutSeekBar.getProgress()+val); break;
      	case 3: exitSeekBar.setProgress(exitSeekBar.getProgress()+ val); break;
       }
		saveDockPreset();
}

protected abstract void initDuckingPresets();

public abstract void refreshDuckingPresets();
protected abstract void setPresetToEdit(int tag);

public void autoIncressVol(final View v,final boolean add){
	
	Runnable task=new Runnable() {
		
		@Override
		public void run() {
			// The first step runs at once, then the step repeats every 100 ms until the button is
			// no longer pressed.
			if(v.isPressed()){
			doOnClick(v,add);
					handler.postDelayed(this, 100);
			}
			
		}
	};
	handler.post(task);
}


protected void updatePresents() {

	DuckingPresets item=DuckingSettings.getInstance().getDuckingPreset(selectedPosToEdit);
	// setProgress fires onProgressChanged when the value changes, so the labels follow the loaded
	// preset.
	dockSeekbar.setProgress(item.getDock());
	fadeInSeekBar.setProgress(item.getFadeInTime());
	fadeOutSeekBar.setProgress(item.getFadeOutTime());
	exitSeekBar.setProgress(EXIT_MAX_TIME-item.getExitTime());	
	presetTitle.setText(item.getPresetName());
}


public void saveEditCatName(int pos,String name){
	// Saves the name to the database first, then updates the button and in-memory preset through
	// onNameChange, which subclasses extend.
	DBHandler.updateDockingPresetName(pos, name);
	nameEdited=false;
	onNameChange(pos,name);
}
 
}
