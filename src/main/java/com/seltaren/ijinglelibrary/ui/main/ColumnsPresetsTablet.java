/*
 * Builds the tablet versions of the same preset-column popups, using MyPopOver and QuickAction
 * anchored to the tapped view instead of a popover in the main layout. Choosing a category works
 * the same way as on the phone. The categories from DBHandler, minus the first, fill a
 * single-check list, and a change is passed to setNewCategory only when Done is pressed with a
 * different row checked. Autoplay rows write straight to AutoplayManager and update the column
 * through setRepetType. This class keeps no flag for an open popup, so each call builds a new one.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.view.View;
import android.widget.ListView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.MoveJingleAdapter;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.interfaces.AdapterOnClickListener;
import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.Presets;
import com.seltaren.ijinglelibrary.utils.Utils;
import com.seltaren.ijinglelibrary.widget.ButtonMultipleStates;
import com.seltaren.ijinglelibrary.widget.MyPopOver;
import com.seltaren.ijinglelibrary.widget.QuickAction;

import java.util.ArrayList;

public class ColumnsPresetsTablet extends ColumnsPresets{

	public ColumnsPresetsTablet(ijingleProMain activity) {
		super(activity);
	}
	
	/**
	 * The warning text is set after show(view). Done passes the pro package name to Utils.goToApp
	 * and closes the popup; Close only dismisses it.
	 */
	protected void showBuyPro(View view){		
		final MyPopOver quickAction = new MyPopOver(mainClass, 1);
		quickAction.setAnimStyle(5);
		quickAction.setTitle("Presets");
		quickAction.show(view);
		quickAction.setDoneButtonText("Go PRO");
		quickAction.setCancelButtonText("Close");
		quickAction.setOnClickListeners(new QuickAction.PopupListener() {
			@Override
			public void onDone() {
				Utils.goToApp(mainClass, "com.seltaren.ijingle");
				quickAction.dismiss();
			}
			
			@Override
			public void onCancel() {
				quickAction.dismiss();
			}
		});
		quickAction.setContentView(mainClass.getString(R.string.presets_warning));
	}
	
	/**
	 * Opens a QuickAction picker anchored to the preset button. The same rules apply as on the
	 * phone: the check starts on the stored category or -1, tapping the checked row clears it, and
	 * Done writes only when the check changed.
	 */
	protected void showSelectCategotyPopup(final int preset, final ButtonMultipleStates anchor,
			final int colPos) {
		ArrayList<Category> categories = DBHandler.getAllCategories();
		// The first category is not offered. If no others exist, the no-categories notice is shown
		// and no picker is built.
		categories.remove(0);
		if (categories.size() < 1) {
			showNoCategoriesPopup(anchor);
			return;
		}
		
		final QuickAction quickAction = new QuickAction(anchor.getContext(),1, R.layout.popup_body_action2,R.layout.popup_move);
		quickAction.setAnimStyle(5);
		quickAction.show(anchor);
		quickAction.setTitle(mainClass.getString(R.string.main_add_category_popup_title));
			
		// Stored presets are keyed by the column number that ColumnOrder maps from the on-screen
		// position.
		final int  columnNr = ColumnOrder.getColumnNrFromPos(colPos);
		Presets currentPreset = DBHandler.getPreset(columnNr, preset);

		View root = quickAction.getRootView();
		ListView list = (ListView) root.findViewById(R.id.listView1);
		final MoveJingleAdapter adapter = new MoveJingleAdapter(mainClass, categories);
		list.setAdapter(adapter);

		// This stays -1, meaning no row is checked, when the slot has no stored preset.
		int currentPos = -1;
		if (currentPreset != null) {
			currentPos = adapter.getCategoryPos(currentPreset.getCategoryId());
		}
		
		final int initialPos = currentPos;
		adapter.setCheckPosition(currentPos);

		// Selection toggles, so at most one row is checked at a time.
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
		
		quickAction.setOnClickListeners(new QuickAction.PopupListener() {
			@Override
			public void onDone() {
				quickAction.dismiss();						
				// Comparing with initialPos means pressing Done without a change writes nothing.
				// Otherwise the anchor's availability follows whether any row is still checked,
				// and the checked item goes to setNewCategory.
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
				quickAction.dismiss();
			}
		});
		
	}	
	
	/**
	 * Unlike showBuyPro, this popup gets its text before show(view) is called. Done dismisses it
	 * and opens settings with goToSettings(-1).
	 */
	public void showNoCategoriesPopup(View view) {
		final MyPopOver quickAction = new MyPopOver(mainClass, 0);
		quickAction.setAnimStyle(5);
		quickAction.setContentView(mainClass.getString(R.string.main_add_categoty_popup_text));
		quickAction.setTitle(mainClass.getString(R.string.main_add_category_popup_title));
		quickAction.show(view);
		quickAction.setDoneButtonText("Settings");
		quickAction.setCancelButtonText("Close");
		
		quickAction.setOnClickListeners(new QuickAction.PopupListener() {
			@Override
			public void onDone() {
				quickAction.dismiss();
				mainClass.goToSettings(-1);
			}
			
			@Override
			public void onCancel() {
				quickAction.dismiss();
			}
		});
	}
	
	/**
	 * Each tap on a mode row applies at once. The stored mode for this column decides which row
	 * starts out selected, and an unknown value selects none.
	 */
	public void showAutoplayPopup(final View view, int colPos) {
		final QuickAction quickAction = new QuickAction(view.getContext(),1, R.layout.popup_body,R.layout.popup_autoplay);
		quickAction.setAnimStyle(5);
		quickAction.show(view);
		quickAction.setTitle("   Autoplay settings   ");
		final int  columnNr = ColumnOrder.getColumnNrFromPos(colPos);

		View root = quickAction.getRootView();
		
		final View autoplay0 = root.findViewById(R.id.autoplay0);
		final View autoplay1 = root.findViewById(R.id.autoplay1);
		final View autoplayx = root.findViewById(R.id.autoplayx);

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


		// The handlers keep exactly one row selected, save the mode for the column number, and
		// refresh the repeat state of the tapped view's parent.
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
	}
}
