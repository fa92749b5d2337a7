/*
 * Phone variant of the ducking editor, in which the preset list and the edit form take turns on
 * screen. Preset buttons start at child 0, a tap toggles a preset for the player, and a long press
 * opens that preset in the editor. The close button switches back to the list and hides the
 * keyboard. Info popups open as PopoverViewPhone dialogs inside the notelist3 container.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.DuckingPresets;
import com.seltaren.ijinglelibrary.ui.settings.Settings;
import com.seltaren.ijinglelibrary.utils.Fonts;
import com.seltaren.ijinglelibrary.utils.MyAnimationUtils;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.PopoverViewPhone;

public class DuckingPhone extends Ducking {

	/**
	 * Field initializers run after the Ducking constructor returns, so mView is already set here.
	 */
	private View view1=mView.findViewById(R.id.scrollView1);
	private View view2=mView.findViewById(R.id.edit_layout);
	
	private View mSelectDucking=mView.findViewById(R.id.sel_duck_text);
	
	public DuckingPhone(ijingleProMain activity){
		super(activity);
		// Buttons start at child 0 here, so child index, button id and preset position are all
		// equal.
		mPreset_offset=0;
	}
	
	@Override
	public void initListeners(){
		super.initListeners();
		
		
		View close=mView.findViewById(R.id.close_d);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			showPresetsList();
			Utilities.closeKeyBoard(mActivity);
			}
		});
			
		presetTitle.setTypeface(Fonts.setHelveticaNeueLTStd_Lt(presetTitle.getContext()));
	}
	
	@Override
	protected void initDuckingPresets() {
		int temp=presetsBtnsList.getChildCount();
		for (int i=0; i<temp; i++) {
			final Button view=(Button)presetsBtnsList.getChildAt(i);
			// onPresetSelected and the long-click handler read this id back as the preset
			// position.
			view.setId(i);
			
				view.setOnClickListener(onPresetSelected);
				
				view.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
					setPresetToEdit(v.getId());
						return true;
					}
				});
				
				DuckingPresets preset=DuckingSettings.getInstance().getDuckingPreset(i);
			
				// Presets still loading in the background are null, and their buttons keep the
				// text they had.
				if(preset!=null)
						view.setText(preset.getPresetName());
		}
	}
		
	@Override
	protected void setPresetToEdit(int pos) {
			selectedPosToEdit=pos;
			// Loads the preset into the bars and title before the edit layout is animated in.
			updatePresents();
			Settings.startAnimation(view1,view2);
			mSelectDucking.setVisibility(View.INVISIBLE);
	}

	@Override
	public void refreshDuckingPresets() {
	
		
		// The load runs on a worker thread, so the callback moves to the UI thread before touching
		// views, then opens preset 0 and relabels the buttons.
		DuckingSettings.getInstance().getPresetsFromDB(new DuckingSettings.LoadingSettingsInterface(){
			@Override
			public void onFinish() {
					
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setPresetToEdit(0);
						
						int temp=presetsBtnsList.getChildCount();
						for (int i=0; i<temp; i++) {
							final Button view=(Button)presetsBtnsList.getChildAt(i);
							DuckingPresets preset=DuckingSettings.getInstance().getDuckingPreset(i);
							if(preset!=null)
									view.setText(preset.getPresetName());
							
						}
					}
				});
			}
		});	
	
	}

	private void showPresetsList() {
		
		Settings.startAnimation(view2,view1);
		MyAnimationUtils.fadeInView(mSelectDucking, 300, 300);
	
	}

	@Override
	public void showInfoDialog(View view,String tag) {
			// An id outside 0 to 3 leaves the title and message empty.
			int id=Integer.parseInt(tag);
			String message="",title = "";
		
			switch(id){
			case 0:
				title="DUCKING VOLUME";
				message=view.getContext().getResources().getString(R.string.ducking_info);
				break;
			case 1:
				title="FADE DOWN TIME";
				message=view.getContext().getResources().getString(R.string.fade_in_info);
				break;
			case 2:
				title="FADE UP TIME";
				message=view.getContext().getResources().getString(R.string.fade_out_info);
				break;
			case 3:
				title="EXIT POSITION";
				message=view.getContext().getResources().getString(R.string.exit_info);
				break;
			}
			
			PopoverViewPhone popup = new PopoverViewPhone(view.getContext(), R.layout.popup_body_action0,R.layout.popover_message);
		
			ViewGroup parent=(ViewGroup)mActivity.findViewById(R.id.notelist3);
			popup.showPopoverFromRectInViewGroup(parent,true);    
			
			popup.setTitle(title);
			View root=popup.getRootView();
			
			TextView txt=(TextView)root.findViewById(R.id.textView1);
			txt.setText(message);    
				
	}

}
