/*
 * Tablet variant of the ducking editor with two button rows: presetsBtnsList toggles a preset for
 * the player, and secondList picks the preset to edit. Both rows skip child 0, so button i stands
 * for preset i-1, matching the inherited mPreset_offset of 1. Switching the edited preset first
 * saves a pending title edit, then loads the new preset into the bars.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.DuckingPresets;
import com.seltaren.ijinglelibrary.utils.Utilities;

public class DuckingTablet extends Ducking{

	private LinearLayout secondList;
	
	public DuckingTablet(ijingleProMain activity){
		super(activity);
		secondList= (LinearLayout)mView.findViewById(R.id.buttons_layout2);
	}
	
	
	@Override
	public void initListeners(){
	super.initListeners();	
	// Runs after super.initListeners so that presetTitle and the bars exist when preset 0 is
	// loaded.
	setPresetToEdit(0);
	}
	 
	@Override
	protected void initDuckingPresets() {
		int temp=presetsBtnsList.getChildCount();
		for (int i=1; i<temp; i++) {
			final Button view=(Button)presetsBtnsList.getChildAt(i);
			view.setId(i);
			
				view.setOnClickListener(onPresetSelected);
				
				final Button view2=(Button)secondList.getChildAt(i);
				view2.setId(i);
				
				view2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Button id i maps to preset i-1, so id 2 edits preset 1.
						setPresetToEdit(v.getId()-1);
					}
				});
				
				DuckingPresets preset=DuckingSettings.getInstance().getDuckingPreset(i-1);
			
				if(preset!=null){
						view.setText(preset.getPresetName());
						view2.setText(preset.getPresetName());
				}
		}
	}
		
	@Override
	protected void setPresetToEdit(int tag) {
		
		int temp=secondList.getChildCount();
		for (int i=1; i<temp; i++) {
				secondList.getChildAt(i).setSelected(false);
		}
		// Highlights only the chosen preset's button in the edit row.
		secondList.getChildAt(tag+1).setSelected(true);
		
		
		String old_text=presetTitle.getText().toString();
		
		// Saves the pending name under the old selectedPosToEdit before it changes; saving after
		// the change would rename the newly chosen preset.
		if( nameEdited){
			saveEditCatName(selectedPosToEdit,old_text);
		}
		selectedPosToEdit=tag;
		updatePresents();
	}

	@Override
	public void onNameChange(int pos, String name){
		super.onNameChange(pos, name);
		
		// Keeps the edit-row button in step with the toggle row, using the same +1 child offset.
		Button btn2 =(Button) secondList.getChildAt(pos+1);
		btn2.setText(name);
		
	}
	
	@Override
	public void showInfoDialog(View view,String tag) {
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
		
		// Anchors the popup at the tapped info view.
		Utilities.showSimplePopOver(view.getContext(),message,view,title);
		
	}


	@Override
	public void refreshDuckingPresets() {
	
		DuckingSettings.getInstance().getPresetsFromDB(new DuckingSettings.LoadingSettingsInterface(){
			@Override
			public void onFinish() {
					
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setPresetToEdit(0);
						
						int temp=presetsBtnsList.getChildCount();
						// Child i in both rows shows preset i minus mPreset_offset.
						for (int i=mPreset_offset; i<temp; i++) {
							final Button view=(Button)presetsBtnsList.getChildAt(i);
							final Button view2=(Button)secondList.getChildAt(i);
							DuckingPresets preset=DuckingSettings.getInstance().getDuckingPreset(i-mPreset_offset);
							if(preset!=null){
									view.setText(preset.getPresetName());
									view2.setText(preset.getPresetName());
							}
							
						}
					}
				});
			}
		});	
	
	}

	
}
