/*
 * Phone variant of the category panel that replaces the add and edit popovers with
 * PopoverViewPhone, leaving list handling, saving and Dropbox to CategorySettings. Each popover is
 * shown in the content container without an anchor frame or a set size. No dismiss delegate is
 * attached, so every save and cancel path closes the keyboard itself. The popups still set the
 * inherited selected_color before addCategory or updateCategory reads it.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.Dropbox;
import com.seltaren.ijinglelibrary.interfaces.CategorySettingsInteface;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.PopoverView;
import com.seltaren.ijinglelibrary.widget.PopoverViewPhone;

public class CategorySettingsPhone extends CategorySettings {

	public CategorySettingsPhone(Activity mActivity, CategorySettingsInteface listener, Dropbox dbx) {
		super(mActivity, listener,dbx);
	}


    @Override
    public void openAddPopup(View anchor) {
    	// Reset to the first colour so the preselected first swatch matches what gets saved.
    	selected_color = 0;
		final PopoverViewPhone editPopup = new PopoverViewPhone(mActivity, R.layout.popup_body_action,
				R.layout.popup_add_category);
		// Placed only by its container, without the anchor rectangle the tablet popover uses.
		editPopup.showPopoverFromRectInViewGroup(content,
				true);

		editPopup.setTitle("Add category");

		final EditText catName = ((EditText)editPopup.getContentView().findViewById(R.id.editText1));
		catName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String name = catName.getText().toString();
                    
                    addCategory(name);
                    editPopup.dissmissPopover(true);

					Utilities.closeKeyBoard(mActivity);
                }
                return true;
            }
        });
		
		editPopup.setListener(new PopoverView.PopupListener() {
			// Stops a repeated onDone from adding the same category twice.
			boolean done = false;
			
			@Override
			public void onDone() {
				if(!done){
					done = true;
					String name = catName.getText().toString();
	
					addCategory(name);
					editPopup.dissmissPopover(true);
					Utilities.closeKeyBoard(mActivity);
				}
				
			}

			@Override
			public void onCancel() {
				Utilities.closeKeyBoard(mActivity);
				editPopup.dissmissPopover(true);
			}
		});
		colors = (LinearLayout)editPopup.getContentView().findViewById(R.id.colors);
		colors.getChildAt(0).setSelected(true);
		for(int i=0;i<colors.getChildCount();i++){
			View view = colors.getChildAt(i);
			// Swatch ids are replaced by their index so the click handler recovers the chosen
			// colour with getId.
			view.setId(i);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selected_color = v.getId();
					for(int j=0;j<colors.getChildCount();j++)
						colors.getChildAt(j).setSelected(false);
					
					v.setSelected(true);
					
				}
			});
		}
    }

    @Override
    public void openEditPopup(final int position,View anchor) {
		final PopoverViewPhone editPopup = new PopoverViewPhone(mActivity, R.layout.popup_body_action,
				R.layout.popup_add_category);
		
		
		editPopup.showPopoverFromRectInViewGroup(content,
				true);

		editPopup.setTitle("Edit");

		// Prefills the field with the current name, so a save without edits keeps it.
		final EditText name = (EditText) editPopup.getRootView().findViewById(R.id.editText1);
		name.setText(items.get(position).getName());
		name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // Saves on the keyboard Done action; other editor actions are consumed without
                    // saving.
                    updateCategory(position,name.getText().toString());
                    editPopup.dissmissPopover(false);

					Utilities.closeKeyBoard(mActivity);
                }
                return true;
            }
        });
		
		editPopup.setListener(new PopoverView.PopupListener() {
			
			@Override
			public void onDone() {
				updateCategory(position,name.getText().toString());
				editPopup.dissmissPopover(false);
				Utilities.closeKeyBoard(mActivity);
			}
			
			@Override
			public void onCancel() {
				editPopup.dissmissPopover(true);
				Utilities.closeKeyBoard(mActivity);
			}
		});
		colors = (LinearLayout)editPopup.getContentView().findViewById(R.id.colors);
		// Starts from the category's stored bg, used as the swatch index, so saving without a
		// click keeps its colour.
		selected_color = items.get(position).getBg();
		colors.getChildAt(selected_color).setSelected(true);
		for(int i=0;i<colors.getChildCount();i++){
			View view = colors.getChildAt(i);
			view.setId(i);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selected_color = v.getId();
					// Deselects all swatches before selecting the clicked one.
					for(int j=0;j<colors.getChildCount();j++)
						colors.getChildAt(j).setSelected(false);
					
					v.setSelected(true);
					
				}
			});
		}
	}	      
	
}
