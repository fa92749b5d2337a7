/*
 * Phone-layout screen for managing the jingles of one category: it wires the move, remove, edit
 * and select-all buttons, opens the move, rename and delete popovers inside the notelist2
 * container, and slides between the category list panel and the jingle panel. The constructor
 * installs a refreshButtonsStateTask that sets each button's enabled and selected state from the
 * adapter. onOpenList writes to the title and color views that initListeners looks up, so
 * initListeners must run before any list is opened.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.MoveJingleAdapter;
import com.seltaren.ijinglelibrary.interfaces.AdapterOnClickListener;
import com.seltaren.ijinglelibrary.interfaces.ManageAudioFilesInterface;
import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.ItemsBg;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.PopoverView;
import com.seltaren.ijinglelibrary.widget.PopoverViewPhone;

import java.util.ArrayList;

public class ManageCategoryFilesPhone extends ManageCategoryFiles {

	/**
	 * categoriesView and jingle are the two panels swapped by showCategories and showAudioFiles;
	 * all four views stay null until initListeners runs.
	 */
	private View categoriesView, jingle, categoryColor;
	private TextView categoryName;

	public ManageCategoryFilesPhone(Activity mActivity,
			CategorySettings categorySettings,
			ManageAudioFilesInterface listener) {
		super(mActivity, categorySettings, listener);
		initRefreshListener();
	}

	@Override
	public void initListeners() {
		move.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				createMovePopOver();
				move.setSelected(true);
			}
		});

		remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				createDeletePopOver();
				remove.setSelected(true);
			}
		});

		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Edit toggles: while edit is selected a second tap leaves edit mode, otherwise it
				// enters it.
				if (edit.isSelected()) {
					exitListEditMode();
				} else {
					editList();
				}
			}

		});

		selectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The select-all button's own selected state decides the direction, so taps
				// alternate between selecting and deselecting every adapter row.
				if (v.isSelected()) {
					v.setSelected(false);
					audioAdapter.deselectAll();
				} else {
					v.setSelected(true);
					audioAdapter.selectAll();
				}

			}

		});
		View closeCategory = mActivity.findViewById(R.id.categoty_close);
		closeCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCategories();
			}
		});

		categoriesView = mActivity.findViewById(R.id.settings_categories);
		jingle = mActivity.findViewById(R.id.settings_jingle);
		categoryColor = mActivity.findViewById(R.id.category_color);
		categoryName = (TextView) mActivity.findViewById(R.id.cat);

	}

	@Override
	public void onOpenList() {
		super.onOpenList();
		showAudioFiles();
		String title = "";
		int bg = 0;
		// Category -2 is not read from the database and gets a fixed "Purchases" title with a
		// white strip; any other id is fetched through DBHandler, and its stored bg value indexes
		// ItemsBg.items for the color.
		switch (selected_category) {
		case -2:
			title = "Purchases";
			bg = ItemsBg.white.getcolor();
			break;

		default:
			Category cat = DBHandler.getCategory(selected_category);
			title = cat.getName();
			bg = ItemsBg.items[cat.getBg()].getcolor();
			break;
		}
		categoryName.setText(title);

		categoryColor.setBackgroundColor(bg);
	}

	@Override
	protected void createMovePopOver() {
		final PopoverViewPhone popover = new PopoverViewPhone(mActivity,
				R.layout.popup_body_action0, R.layout.popup_move);

		ViewGroup content = (ViewGroup) mActivity.findViewById(R.id.notelist2);

		popover.showPopoverFromRectInViewGroup(content, true);
		popover.setTitle("Move jingle");
		View root = popover.getRootView();
		ListView list = (ListView) root.findViewById(R.id.listView1);
		categories = DBHandler.getAllCategories();
		adapter = new MoveJingleAdapter(mActivity, categories);
		list.setAdapter(adapter);
		// Pre-checks the row one before the settings' selected position, clamped at zero: selected
		// position 3 checks row 2, while positions 0 and 1 both check row 0.
		adapter.setCheckPosition(Math.max(0,
				categorySettings.getSelectedPostion() - 1));
		adapter.setOnItemClickListener(new AdapterOnClickListener() {

			@Override
			public void onItemClick(View v, int pos) {
				adapter.setCheckPosition(pos);
			}
		});

		popover.setListener(new PopoverView.PopupListener() {

			@Override
			public void onDone() {
				popover.dissmissPopover(true);

				// A non-empty list from checkPlayingIjingles routes the move through
				// showConfirmMove with those jingles; only an empty list moves straight to the
				// checked category.
				ArrayList<JingleSound> jingles = checkPlayingIjingles();
				if (jingles.size() > 0) {
					showConfirmMove(jingles);
				} else {
					moveJingle(adapter.getCheckPostion());
				}

			}

			@Override
			public void onCancel() {
				popover.dissmissPopover(true);

			}
		});
		popover.setDelegate(new PopoverView.PopoverViewDelegate() {

			@Override
			public void popoverViewWillShow(PopoverView view) {
			}

			@Override
			public void popoverViewDidShow(PopoverView view) {
			}

			@Override
			public void popoverViewWillDismiss(PopoverView view) {
			}

			// Clearing move's selected state on dismissal covers both Done and Cancel, which
			// reverses the setSelected(true) done when the button opened this popover.
			@Override
			public void popoverViewDidDismiss(PopoverView view) {
				move.setSelected(false);
			}
		});

	}

	@Override
	protected void createEditPopOver(final int pos, View v) {
		final PopoverViewPhone popover = new PopoverViewPhone(mActivity,
				R.layout.popup_body_action, R.layout.popup_edit_name);
		ViewGroup content = (ViewGroup) mActivity.findViewById(R.id.notelist2);
		popover.showPopoverFromRectInViewGroup(content, true);
		popover.setTitle("Rename");
		View root = popover.getRootView();
		final EditText name = (EditText) root.findViewById(R.id.editText1);
		name.setText(audioAdapter.getItem(pos).getTitle());

		TextView path = (TextView) root.findViewById(R.id.textView3);
		// The file path is shown with a "file:/" prefix in front of the stored path.
		path.setText("file:/" +audioAdapter.getItem(pos).getPath());

		popover.setListener(new PopoverView.PopupListener() {

			@Override
			public void onDone() {

				// The row is read again at pos when Done is pressed, so the rename applies to
				// whatever item the adapter holds at that position then.
				editJingleName(audioAdapter.getItem(pos).getId(),
						name.getText().toString());
				Utilities.closeKeyBoard(mActivity);
				popover.dissmissPopover(false);
			}

			@Override
			public void onCancel() {
				popover.dissmissPopover(false);
				Utilities.closeKeyBoard(mActivity);

			}
		});

	}

	@Override
	protected void createDeletePopOver() {
		final PopoverViewPhone popover = new PopoverViewPhone(mActivity,
				R.layout.popup_body_action, R.layout.popover_message);
		ViewGroup content = (ViewGroup) mActivity.findViewById(R.id.notelist2);
		popover.showPopoverFromRectInViewGroup(content, true);
		popover.setTitle("Delete jingles");
		popover.setDone("Delete");
		View root = popover.getRootView();
		TextView message = (TextView) root.findViewById(R.id.textView1);
		message.setText(mActivity.getString(R.string.popup_delete));

		popover.setListener(new PopoverView.PopupListener() {

			@Override
			public void onDone() {
				popover.dissmissPopover(true);
				// With no delegate on this popover, remove's selected state is cleared by hand in
				// both onDone and onCancel.
				remove.setSelected(false);
				final ArrayList<JingleSound> affectedJingles = checkPlayingIjingles();
				if (affectedJingles.size() > 0) {
					// Mirrors the move flow: a non-empty list goes to showConfirmDelete with
					// remove as the anchor, otherwise the selection is deleted at once.
					showConfirmDelete(remove, affectedJingles);
				} else {
					deleteJingle();
				}
			}

			@Override
			public void onCancel() {
				popover.dissmissPopover(true);
				remove.setSelected(false);

			}
		});
	}

	private void showCategories() {
		Settings.startAnimation(jingle, categoriesView);
	}

	private void showAudioFiles() {
		Settings.startAnimation(categoriesView, jingle);

	}

	/**
	 * Only builds and stores the runnable; the code that runs refreshButtonsStateTask lies outside
	 * this class.
	 */
	private void initRefreshListener() {
		refreshButtonsStateTask = new Runnable() {
			@Override
			public void run() {
				// Does nothing until an adapter exists, because every check below reads adapter
				// state.
				if (audioAdapter != null) {
					// Edit is disabled for an empty list and for category id 1, whatever the list
					// holds.
					if (items.size() < 1
							|| selected_category == 1) {
						edit.setEnabled(false);
					} else {
						edit.setEnabled(true);
					}
					// Edit mode keeps edit shown as selected and disables move, remove and
					// select-all so they cannot act during editing.
					if (audioAdapter.isInEditMode()) {
						edit.setSelected(true);
						move.setEnabled(false);
						remove.setEnabled(false);
						selectAll.setEnabled(false);
					} else {
						// Move and remove need at least one selected file or the adapter's
						// select_all flag, and the select-all button's selected state follows the
						// same test.
						if (audioAdapter.getSelectedFiles().size() <= 0
								&& !audioAdapter.select_all) {
							remove.setEnabled(false);
							move.setEnabled(false);
							selectAll.setSelected(false);
						} else {
							remove.setEnabled(true);
							move.setEnabled(true);
							selectAll.setSelected(true);
						}
					}
				}

			}
		};

	}

}
