/*
 * Builds the phone versions of the preset-column popups: a notice that offers the pro app, a
 * category picker for one preset button, a no-categories notice that leads to settings, and an
 * autoplay mode chooser. Each popup is a PopoverViewPhone shown inside the main layout's root view
 * group. The caller's view only supplies the context and, for autoplay, the column whose repeat
 * icon is updated. Three of the four entry points check the shared mIsPopShown flag and set it
 * before building a popup, so a second tap cannot stack another one. The shared delegate clears
 * the flag when any popup is dismissed. Category changes go to the inherited setNewCategory, and
 * autoplay choices go to AutoplayManager and setRepetType.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.MoveJingleAdapter;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.interfaces.AdapterOnClickListener;
import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.Presets;
import com.seltaren.ijinglelibrary.utils.Utils;
import com.seltaren.ijinglelibrary.widget.ButtonMultipleStates;
import com.seltaren.ijinglelibrary.widget.PopoverView;
import com.seltaren.ijinglelibrary.widget.PopoverViewPhone;

import java.util.ArrayList;

public class ColumnsPresetsPhone extends ColumnsPresets{

	public ColumnsPresetsPhone(ijingleProMain activity) {
		super(activity);
	}
	
	/**
	 * Set to true as soon as a guarded popup starts to be built, before the popover reports that
	 * it has shown. It is cleared only by popupListener on dismissal, so every popup created here
	 * must get that delegate or later popups will never open.
	 */
	private boolean mIsPopShown = false;
	/**
	 * One delegate is shared by every popup in this class, and its only job is to keep mIsPopShown
	 * in step with what is on screen.
	 */
	private PopoverView.PopoverViewDelegate popupListener = new PopoverView.PopoverViewDelegate() {
		
		@Override
		public void popoverViewWillShow(PopoverView view) {
			
		}
		
		@Override
		public void popoverViewDidShow(PopoverView view) {
			mIsPopShown = true;
		}
		
		@Override
		public void popoverViewWillDismiss(PopoverView view) {
			
		}
		
		@Override
		public void popoverViewDidDismiss(PopoverView view) {
			mIsPopShown = false;
		}
	};
	
	/**
	 * Opens a message popup with the presets warning. Done passes the pro package name to
	 * Utils.goToApp and then closes the popup; Close only dismisses it.
	 */
	protected void showBuyPro(View view){
		if (!mIsPopShown){
			mIsPopShown = true;
			PopoverViewPhone popup = new PopoverViewPhone(view.getContext(), R.layout.popup_body_action0,R.layout.popover_message);			
			// The popup is placed in the main layout root rather than next to the tapped view.
			ViewGroup parent = (ViewGroup) mainClass.findViewById(R.id.iJingleMain);
			popup.showPopoverFromRectInViewGroup(parent, true);
			final View root = popup.getRootView();
			popup.setTitle("Presets");
			popup.setDone("Go PRO");
			popup.setCancelText("Close");
			TextView text = ((TextView) root.findViewById(R.id.textView1));
			text.setText(mainClass.getString(R.string.presets_warning));
			popup.setListener(new PopoverView.PopupListener() {
				@Override
				public void onDone() {
					Utils.goToApp(mainClass, "com.seltaren.ijingle");
					popup.dissmissPopover(true);		
				}

				@Override
				public void onCancel() {
					popup.dissmissPopover(true);
				}
			});
			popup.setDelegate(popupListener);
		}
	}
	
	/**
	 * Lets the user check one category, or none, for preset slot preset of the column shown at
	 * colPos. Nothing is stored until Done is pressed, and only if the checked row differs from
	 * the one checked at open.
	 */
	protected void showSelectCategotyPopup(final int preset, final ButtonMultipleStates anchor,
			final int colPos) {
		if (!mIsPopShown){
			mIsPopShown = true;
			ArrayList<Category> categories = DBHandler.getAllCategories();
			// The first entry returned by getAllCategories is dropped, and the picker lists only
			// the rest. If nothing remains, the notice opens instead. mIsPopShown is already true
			// at that point, and the notice's own delegate clears it.
			categories.remove(0);
			if (categories.size() < 1) {
				showNoCategoriesPopup(anchor);
				return;
			}
			
			PopoverViewPhone popup = new PopoverViewPhone(anchor.getContext(),R.layout.popup_body_action0,R.layout.popup_move);
			
			
			ViewGroup parent = (ViewGroup) mainClass.findViewById(R.id.iJingleMain);
			popup.showPopoverFromRectInViewGroup(parent, true);
			popup.setTitle(mainClass.getString(R.string.main_add_category_popup_title));	
			// colPos is a position on screen; the column number from ColumnOrder is what DBHandler
			// and AutoplayManager are keyed by.
			final int  columnNr = ColumnOrder.getColumnNrFromPos(colPos);
			Presets currentPreset = DBHandler.getPreset(columnNr, preset);

			View root = popup.getRootView();
			ListView list = (ListView) root.findViewById(R.id.listView1);
			MoveJingleAdapter adapter = new MoveJingleAdapter(mainClass, categories);
			list.setAdapter(adapter);

			// -1 means no row is checked, which stays the case when no preset is stored for this
			// slot.
			int currentPos = -1;
			if (currentPreset != null) {
				currentPos = adapter.getCategoryPos(currentPreset.getCategoryId());
			}
			
			final int initialPos = currentPos;
			adapter.setCheckPosition(currentPos);

			// Tapping the checked row clears the check, and tapping any other row moves it there,
			// so at most one row is ever checked.
			adapter.setOnItemClickListener(new AdapterOnClickListener() {
				@Override
				public void onItemClick(View view, int pos) {
					if (adapter.getCheckPostion() == pos) {
						adapter.setCheckPosition(-1);
					} else {
						adapter.setCheckPosition(pos);
					}
				}
			});
			
			popup.setListener(new PopoverView.PopupListener() {
				@Override
				public void onDone() {
					popup.dissmissPopover(true);					
					// For example, open with row 2 checked and tap row 2: the check becomes -1,
					// which differs from 2, so the anchor is marked unavailable and setNewCategory
					// runs. Open with nothing checked and press Done untouched: -1 equals -1, and
					// nothing is written.
					if (initialPos != adapter.getCheckPostion()) {
						if (adapter.getCheckPostion() < 0) {
							anchor.setAvailable(false);
						} else {
							anchor.setAvailable(true);
						}
						setNewCategory(colPos, preset,
								(Category) adapter.getItem(adapter.getCheckPostion()), anchor);
					}					
				}
	
				@Override
				public void onCancel() {
					popup.dissmissPopover(true);				
				}
			});
			popup.setDelegate(popupListener);
		}
	}	
	
	/**
	 * This entry point does not check mIsPopShown, but it still installs the delegate, so
	 * dismissing it clears the flag. Done closes the popup and then calls goToSettings(-1).
	 */
	public void showNoCategoriesPopup(View view) {
		PopoverViewPhone popup = new PopoverViewPhone(view.getContext(),R.layout.popup_body_action0,R.layout.popover_message);				
		ViewGroup parent = (ViewGroup) mainClass.findViewById(R.id.iJingleMain);
		popup.showPopoverFromRectInViewGroup(parent, true);
		popup.setTitle(mainClass.getString(R.string.main_add_category_popup_title));		
		popup.setDone("Settings");
		popup.setCancelText("Close");
		final View root = popup.getRootView();
		TextView text = (TextView) root.findViewById(R.id.textView1);
		text.setText(mainClass.getString(R.string.main_add_categoty_popup_text));
		
		popup.setListener(new PopoverView.PopupListener() {
			@Override
			public void onDone() {
				popup.dissmissPopover(true);
				mainClass.goToSettings(-1);
			}
			@Override
			public void onCancel() {
				popup.dissmissPopover(true);
			}
		});
		popup.setDelegate(popupListener);
	}
	
	/**
	 * Shows the three autoplay modes for the column at colPos, with its stored mode preselected. A
	 * tap on a row takes effect at once; there is no Done step.
	 */
	public void showAutoplayPopup(final View view, int colPos) {
		if (!mIsPopShown){
			mIsPopShown = true;
			PopoverViewPhone popup = new PopoverViewPhone(view.getContext(),R.layout.popup_body_action,R.layout.popup_autoplay);		
			ViewGroup parent = (ViewGroup) mainClass.findViewById(R.id.iJingleMain);
			popup.showPopoverFromRectInViewGroup(parent, true);
			popup.setTitle("Autoplay settings");
			// No done/cancel listener is installed for this popup.
			popup.setListener(null);
			popup.setCancelText("Close");
			final int  columnNr = ColumnOrder.getColumnNrFromPos(colPos);

			View root = popup.getRootView();
			
			final View autoplay0 = root.findViewById(R.id.autoplay0);
			final View autoplay1 = root.findViewById(R.id.autoplay1);
			final View autoplayx = root.findViewById(R.id.autoplayx);

			// A stored value that matches none of the three constants leaves every row unselected.
			int selectedPos = AutoplayManager.getAutoplayOp(columnNr);
			switch (selectedPos) {
			case AutoplayManager.AUTOPLAY_REPEAT_ALL:
				autoplay0.setSelected(true);
				break;
			case AutoplayManager.AUTOPLAY_REPEAT_FIRST:
				autoplay1.setSelected(true);
				break;
			case AutoplayManager.AUTOPLAY_NO_REPEAT:
				autoplayx.setSelected(true);
				break;
			}


			// Each row handler selects its own row and clears the other two, so exactly one is
			// highlighted. It then stores the mode for this column number and passes the parent of
			// the view that opened the popup to setRepetType, so the column shows the new mode.
			autoplay0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					clicked.setSelected(true);			
					autoplay1.setSelected(false);
					autoplayx.setSelected(false);
					AutoplayManager.setAutoplayOp(AutoplayManager.AUTOPLAY_REPEAT_ALL, columnNr);
					setRepetType(AutoplayManager.AUTOPLAY_REPEAT_ALL, (View) view.getParent());
				}
			});

			autoplay1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					clicked.setSelected(true);
					autoplay0.setSelected(false);
					autoplayx.setSelected(false);
					AutoplayManager.setAutoplayOp(AutoplayManager.AUTOPLAY_REPEAT_FIRST, columnNr);
					setRepetType(AutoplayManager.AUTOPLAY_REPEAT_FIRST, (View) view.getParent());
				}
			});
			autoplayx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					clicked.setSelected(true);
					autoplay0.setSelected(false);
					autoplay1.setSelected(false);
					AutoplayManager.setAutoplayOp(AutoplayManager.AUTOPLAY_NO_REPEAT, columnNr);
					setRepetType(AutoplayManager.AUTOPLAY_NO_REPEAT, (View) view.getParent());
				}
			});
			popup.setDelegate(popupListener);
		}
	}
}
