/*
 * Drives the A, B and C preset buttons on every column view inside the main_columns container: it
 * wires their click and long-click listeners, sizes the column texts, sets up the lock and
 * autoplay checkboxes, and keeps button selection and availability in line with SavePref and
 * DBHandler. Column views are found by their Integer tag, which is a position; ColumnOrder turns
 * that position into the column number used for storage. A click on an activated, available button
 * goes through setPreset, which selects it, saves it and loads the column player. Subclasses
 * supply the buy, category and autoplay popups, and unlockPresets only acts once init has run.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayerConst;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.interfaces.CreatePlayerViewInterface;
import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.Presets;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.MyAnimationUtils;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.widget.ButtonMultipleStates;
import com.seltaren.ijinglelibrary.widget.ColumnView;

public abstract class ColumnsPresets {
	/**
	 * BUTTON_NONE is the value saved when no preset is selected. The other three values double as
	 * indices into BUTTONS_PRESETS.
	 */
	public static final int BUTTON_NONE = -1;
	public static final int BUTTON_A = 0;
	public static final int BUTTON_B = 1;
	public static final int BUTTON_C = 2;
	/**
	 * Static, so it is shared by every instance. It is set by init and checked by unlockPresets.
	 */
	private static boolean isInitialised = false;

	/**
	 * Gives the order in which setAvailablePresets checks the buttons. isPresetSelected and
	 * isPresetAvailable index this array with presetNr, so a presetNr outside 0..2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] BUTTONS_PRESETS = { BUTTON_A, BUTTON_B,
			BUTTON_C };

	private ViewGroup columnsView;
	protected ijingleProMain mainClass;

	public ColumnsPresets(ijingleProMain main) {
		// Every child of this container is cast to ColumnView, and its tag is cast to Integer, by
		// the methods below.
		columnsView = (ViewGroup) main.findViewById(R.id.main_columns);
		this.mainClass = main;

	}


	public void init() {
		int temp = columnsView.getChildCount();
		// Setting a listener makes the container clickable, so taps on its empty area are consumed
		// here and do nothing.
		columnsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		for (int i = 0; i < temp; i++) {

			ColumnView view = (ColumnView) columnsView.getChildAt(i);

			// Listeners and activation must come first, because setAvailablePresets only updates
			// buttons that are already activated.
			initListeners(view);
			initPresetsState(view);

		}
		isInitialised = true;
	}

	private void initPresetsState(ColumnView view) {
		// Views are keyed by position, while preferences and DB presets are keyed by the column
		// number that ColumnOrder maps the position to.
		int pos = (Integer) view.getTag();
        int columnNr = ColumnOrder.getColumnNrFromPos(pos);
        int btnPreset = SavePref.getColumnPreset(columnNr);

		// Availability is applied after the saved selection. If the saved preset no longer has a
		// DB entry, setButtonAvailable then resets it to BUTTON_NONE.
		setBtnPreset(pos, btnPreset);
		setAvailablePresets(pos);
	}
	/**
	 * Does the same wiring as the start of initListeners, but leaves B and C activation, text
	 * sizing and checkboxes untouched.
	 */
	public void setListeners(ColumnView view)
	{
		View A = getAButton(view);
		View B = getBButton(view);
		View C = getCButton(view);
		
		A.setOnClickListener(onBtnClickListener);
		A.setOnLongClickListener(longClickListener);
		A.setActivated(true);

		B.setOnClickListener(onBtnClickListener);
		B.setOnLongClickListener(longClickListener);

		C.setOnClickListener(onBtnClickListener);
		C.setOnLongClickListener(longClickListener);
	}
	private void initListeners(ColumnView view) {


		View A = getAButton(view);
		View B = getBButton(view);
		View C = getCButton(view);
		
		A.setOnClickListener(onBtnClickListener);
		A.setOnLongClickListener(longClickListener);
		A.setActivated(true);

		B.setOnClickListener(onBtnClickListener);
		B.setOnLongClickListener(longClickListener);

		C.setOnClickListener(onBtnClickListener);
		C.setOnLongClickListener(longClickListener);

		// A is always activated; B and C only when presets are purchased. Clicks on a button that
		// is not activated go to showBuyPro.
		if (Purchases.isPresetsEnabled()) {
			C.setActivated(true);
			B.setActivated(true);
		} else {
			B.setActivated(false);
			C.setActivated(false);
		}
		TextView textProgress = (TextView) view.findViewById(R.id.progress_text);
		TextView percentage = (TextView) view.findViewById(R.id.percentage_column);
		TextView repet_type = (TextView) view.findViewById(R.id.repet_type);

		int plTitleSize = PlayerConst.getInstance().getTimeTxtSize();
		float textSize2;
		float textSize3 ;
		float textSize1;
		float textSize4 ;
		// Divides the progress width to get the width of the progress text. It stays 6 for tablets
		// that are not long.
		float div = 6;
		// All sizes derive from the player's time text size. Example on a phone with plTitleSize
		// 38: textSize1 38/1.6 = 23.75, textSize2 38/1.9 = 20, textSize3 and textSize4 38/1.3 ≈
		// 29.2, div 5.3.
		if (!UserUtils.isTablet) {
			textSize1 = plTitleSize/1.6f;
			textSize2 = plTitleSize /1.9f;
			textSize3 = plTitleSize /1.3f;
			textSize4 = plTitleSize /1.3f;
			div = 5.3f;
		} else if (Constants.isLongTablet()) {
			textSize1 = plTitleSize;
			textSize2 = plTitleSize /1.9f;
			textSize3 = plTitleSize /1.1f;
			textSize4 = plTitleSize /1.5f;
			div = 7f;
		} else {
			textSize1 = plTitleSize/0.9f;
			textSize2 = plTitleSize / 1.8f;
			textSize3 = plTitleSize /1.0f;
			textSize4 = plTitleSize / 1.4f;
		}

		// COMPLEX_UNIT_PX because plTitleSize is used directly as a pixel value.
		textProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);

		TextView cat_name = (TextView) view.findViewById(R.id.category_name);
		cat_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textProgress
				.getLayoutParams();
        params.width = (int) (PlayerConst.getInstance().getProgressWidth() / div);
		// Height is the title size plus one dp in pixels. Example: 38 with density 2 gives 40.
		params.height = (int) (plTitleSize + 1 * Constants.density);
		textProgress.setLayoutParams(params);
		percentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
		repet_type.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4);

		//Locking checkbox
		CheckBox lockBtn;
		lockBtn = ((CheckBox) view.findViewById(R.id.checkBox1));
		int columnNr = ColumnOrder.getColumnNrFromPos((Integer) view.getTag());
		// The lock is only user-controlled on tablets with column ordering purchased. Otherwise
		// the column is forced locked and the checkbox is hidden and made unclickable.
		if (Purchases.isColumnOrderEnabled() && UserUtils.isTablet) {

			boolean loked = SavePref.isLocked(columnNr);
			lockBtn.setChecked(loked);
			view.lock(loked);


			lockBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// The checkbox's grandparent is the ColumnView. The column number is read from
					// its tag when the change happens, so the saved lock follows the current
					// position mapping.
					ColumnView columnView = (ColumnView) (buttonView.getParent().getParent());
					columnView.lock(isChecked);

					int columnNr = ColumnOrder.getColumnNrFromPos((Integer) columnView.getTag());
					SavePref.lockColumn(columnNr, isChecked);
				}
			});
		} else {
			lockBtn.setChecked(true);
			lockBtn.setClickable(false);
			lockBtn.setVisibility(View.INVISIBLE);
			view.lock(true);
		}
		if (Purchases.isProVersion()) {

			initAdditionalPro(view);

		}
	}

	/**
	 * Runs from initListeners and again from refreshAllPresets, replacing the listeners each time.
	 * On a refresh, setChecked runs while the previous listener is still attached, so a changed
	 * state is saved again through onAutoplayCheck.
	 */
	private void initAdditionalPro(ColumnView view) {
		CheckBox autoplayCheck;


		autoplayCheck = ((CheckBox) view.findViewById(R.id.autoplayCheckbox));
		int columnNr = ColumnOrder.getColumnNrFromPos((Integer) view.getTag());
		boolean isAutoplaying = SavePref.isAutoplaySet(columnNr);
		autoplayCheck.setChecked(isAutoplaying);

		View autoplaySettings = view.findViewById(R.id.auplaySettings);

		//Autoplay settings show
		autoplaySettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The settings view's grandparent is the ColumnView, and the subclass popup
				// receives its position.
				ColumnView columnView = (ColumnView) v.getParent().getParent();
				int pos = (Integer) columnView.getTag();
				showAutoplayPopup(v, pos);
			}

		});


		autoplayCheck
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						ColumnView columnView = (ColumnView) (buttonView
								.getParent().getParent());
						onAutoplayCheck(columnView, isChecked);
					}

				});
		// The repeat-mode label is filled in even when autoplay is off; showRepetType then fades
		// it out.
		int repet = AutoplayManager.getAutoplayOp(columnNr);
		setRepetType(repet, view);
		showRepetType(view, isAutoplaying);
	}
	/**
	 * Persists the autoplay flag under the column number and shows or hides the repeat label to
	 * match.
	 */
	private void onAutoplayCheck(ColumnView columnView, boolean isChecked)
	{
		int pos = (Integer) columnView.getTag();
        int colNr = ColumnOrder.getColumnNrFromPos(pos);
		SavePref.setAutoplay(colNr, isChecked);
		showRepetType(columnView, isChecked);
	}

	abstract public void showAutoplayPopup(View clickedBtn, int pos);

	/**
	 * A type other than the three AutoplayManager modes leaves the drawable and text unchanged.
	 */
	protected void setRepetType(int type, View colView) {
		TextView txt = (TextView) colView.findViewById(R.id.repet_type);
        switch (type)
        {
            case AutoplayManager.AUTOPLAY_REPEAT_ALL:
                txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.column_repet, 0, 0,
                        0);
                txt.setText("ALL");
                break;
            case AutoplayManager.AUTOPLAY_REPEAT_FIRST:
                txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.column_repet1, 0, 0,
                        0);
                txt.setText(" ->1");
                break;
            case AutoplayManager.AUTOPLAY_NO_REPEAT:
                txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.column_norepet, 0, 0,
                        0);
                txt.setText("NO");
                break;
        }

		txt.invalidate();
	}

	private void showRepetType(View columnView, boolean isChecked) {
		View repet_type = columnView.findViewById(R.id.repet_type);
		if (isChecked) {
			MyAnimationUtils.fadeInView(repet_type, 0);

		} else {
			MyAnimationUtils.fadeOutView(repet_type, 0);

		}

	}

	/**
	 * Only changes the visible selection; callers such as setPreset do the saving. At most one
	 * button ends up selected, and a btn value outside -1..2 changes nothing.
	 */
	public void setBtnPreset(int colPos, int btn) {


		View columnView = getColumnView(colPos);
		View A = getAButton(columnView);
		View B = getBButton(columnView);
		View C = getCButton(columnView);
		switch (btn) {
		case BUTTON_NONE:
			A.setSelected(false);
			B.setSelected(false);
			C.setSelected(false);
			break;
		case BUTTON_A:
			A.setSelected(true);
			B.setSelected(false);
			C.setSelected(false);
			break;
		case BUTTON_B:
			A.setSelected(false);
			B.setSelected(true);
			C.setSelected(false);
			break;
		case BUTTON_C:
			A.setSelected(false);
			B.setSelected(false);
			C.setSelected(true);
			break;
		}
	}

	/**
	 * Returns null for BUTTON_NONE or any other value that is not one of the three buttons.
	 */
	private View getBtnFromColumn(int colPos, int btn) {


		View colView = getColumnView(colPos);
		ButtonMultipleStates b = null;
		switch (btn) {
		case BUTTON_A:
			b = getAButton(colView);
			break;
		case BUTTON_B:
			b = getBButton(colView);
			break;
		case BUTTON_C:
			b = getCButton(colView);
			break;
		}
		return b;
	}

	/**
	 * A button is available when DBHandler holds a preset for its column number and button.
	 * Without the presets purchase only A is checked. Example with purchase, when only B is
	 * stored: A and C become unavailable and B available, and a selected A is reset to
	 * BUTTON_NONE.
	 */
	public void setAvailablePresets(int colPos) {

		int columnNr = ColumnOrder.getColumnNrFromPos(colPos);
		View view = getColumnView(colPos);

		boolean enable = false;
		if (!Purchases.isPresetsEnabled()) {
			Presets preset = DBHandler.getPreset(columnNr, BUTTON_A);
			if (preset != null) {
				enable = true;
			}
			setButtonAvailable(enable, getAButton(view), colPos);
		} else {
			for (int i = 0; i < BUTTONS_PRESETS.length; i++) {
				enable = false;
				int btn_preset = BUTTONS_PRESETS[i];
				Presets preset = DBHandler.getPreset(columnNr, btn_preset);
				if (preset != null) {
					enable = true;
				}
				ButtonMultipleStates button = null;
				switch (btn_preset) {
				case BUTTON_A:
					button = getAButton(view);
					break;
				case BUTTON_B:
					button = getBButton(view);
					break;
				case BUTTON_C:
					button = getCButton(view);
					break;
				}
				// Buttons that are not activated are skipped, so they keep routing clicks to
				// showBuyPro.
				if(button.isActivated())
					setButtonAvailable(enable, button, colPos);
			}
		}
	

	}

	/**
	 * presetNr is an index into BUTTONS_PRESETS, not a view id.
	 */
	public boolean isPresetSelected(int colPos, int presetNr) {
		View view = getColumnView(colPos);
		ButtonMultipleStates button = null;
		int btn_preset = BUTTONS_PRESETS[presetNr];
		switch (btn_preset) {
		case BUTTON_A:
			button = getAButton(view);
			break;
		case BUTTON_B:
			button = getBButton(view);
			break;
		case BUTTON_C:
			button = getCButton(view);
			break;
		}
		return button.isSelected();
	}

    /**
     * Returns whether the given preset button of the column is available.
     */
	public boolean isPresetAvailable(int colPos, int presetNr) {
		View view = getColumnView(colPos);
		ButtonMultipleStates button = null;
		int btn_preset = BUTTONS_PRESETS[presetNr];
		switch (btn_preset) {
		case BUTTON_A:
			button = getAButton(view);
			break;
		case BUTTON_B:
			button = getBButton(view);
			break;
		case BUTTON_C:
			button = getCButton(view);
			break;
		}
		return button.isAvailable();
	}

	/**
	 * A selected button that loses availability clears both the saved preset and the selection, so
	 * a column never shows a selected preset without a category.
	 */
	private void setButtonAvailable(boolean available,
			ButtonMultipleStates view, int columPos) {
		view.setAvailable(available);
		if (!available && view.isSelected()) {
			SavePref.saveColumnPreset(ColumnOrder.getColumnNrFromPos(columPos), ColumnsPresets.BUTTON_NONE);
			setBtnPreset(columPos, ColumnsPresets.BUTTON_NONE);

		}
	}



	/**
	 * Clicks fall into three cases: a button that is not activated opens the buy prompt, an
	 * unavailable one opens the category chooser, and an available one toggles the preset.
	 */
	private OnClickListener onBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ButtonMultipleStates b = (ButtonMultipleStates) v;

			int id = v.getId();
			//get preset nr user clicked
			int buttonPreset = getPresetById(id);
			//get column position of clicked button
			int colPos = (Integer) getButtonColumnView(v).getTag();

			//if user maybe have not bought presets
			if (!b.isActivated()) {
				showBuyPro(v);

            //if preset not available (no category added) - show select category popup
			} else if (!b.isAvailable()) {
				showSelectCategotyPopup(buttonPreset, b, colPos);
            //if preset availbale - just load category into specified player
			} else {

				// Clicking the selected button deselects it and saves BUTTON_NONE, but setPreset
				// still reloads the column player. In both branches the fader flag for the column
				// number is cleared.
				if (v.isSelected()) {
					setPreset(colPos, BUTTON_NONE, null);
                    mainClass.getFaderManager().fadersShowing[ColumnOrder.getColumnNrFromPos(colPos)]=false;
				} else {
					setPreset(colPos, buttonPreset, null);
                    mainClass.getFaderManager().fadersShowing[ColumnOrder.getColumnNrFromPos(colPos)]=false;
				}
			}
		}
	};
	/**
	 * A long press on an activated button always opens the category chooser, even when a category
	 * is already assigned, so the preset can be reassigned or removed.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			int id = v.getId();
			int buttonPreset = getPresetById(id);
			int colPos = (Integer) getButtonColumnView(v).getTag();
			if (!v.isActivated()) {
				showBuyPro(v);
			} else {
				showSelectCategotyPopup(buttonPreset, (ButtonMultipleStates) v,
						colPos);
			}
			// Returning true consumes the long press, so Android does not also run the click
			// listener when the finger lifts after the popup is shown.
			return true;
		}
	};

	private int getPresetById(int viewId) {
		// Stays BUTTON_NONE for any id other than the three preset buttons.
		int preset = BUTTON_NONE;
		if (viewId == R.id.ButtonA) {
			preset = ColumnsPresets.BUTTON_A;
		} else if (viewId == R.id.ButtonB) {
			preset = ColumnsPresets.BUTTON_B;
		} else if (viewId == R.id.ButtonC) {
			preset = ColumnsPresets.BUTTON_C;
		}
		return preset;
	}

	public ButtonMultipleStates getAButton(View mView) {
		return ((ButtonMultipleStates) mView.findViewById(R.id.ButtonA));
	}

	public ButtonMultipleStates getBButton(View mView) {
		return ((ButtonMultipleStates) mView.findViewById(R.id.ButtonB));
	}

	public ButtonMultipleStates getCButton(View mView) {
		return ((ButtonMultipleStates) mView.findViewById(R.id.ButtonC));

	}

	abstract protected void showBuyPro(View v);

	/**
	 * Passes the position, not the column number, to the players. The listener may be null, as
	 * every setPreset call in this class passes.
	 */
	public void loadCategory(int colPos, CreatePlayerViewInterface listener)
	{
		// Load category to proper channel
		mainClass.players.loadColumnPlayer( colPos, true,listener);

	}
	/**
	 * Activates B and C on every column, then re-reads the preset state so availability is applied
	 * to the newly activated buttons.
	 */
	public void unlockPresets() {
		if (isInitialised) {
			int temp = columnsView.getChildCount();
			for (int i = 0; i < temp; i++) {

				ColumnView view = (ColumnView) columnsView.getChildAt(i);
				View B = getBButton(view);
				View C = getCButton(view);
				C.setActivated(true);
				B.setActivated(true);
				initPresetsState(view);
			}
		}
	}

    /**
     * Linear search over the children by tag. Returns null when no column has that position.
     */
    private ColumnView getColumnView(int pos) {

		for (int i = 0; i < columnsView.getChildCount(); i++) {
			ColumnView childAt = (ColumnView) columnsView.getChildAt(i);
			if (((Integer) childAt.getTag()).intValue() == pos)
				return childAt;
		}

		return null;
	}

    /**
     * Selects the preset button, stores it for the column and loads its category into the column.
     */
	public void setPreset(int colPos, int btnPreset, CreatePlayerViewInterface listener) {

		setBtnPreset(colPos, btnPreset);
		// store last preset in column
		int columnNr = ColumnOrder.getColumnNrFromPos(colPos);
		SavePref.saveColumnPreset(columnNr, btnPreset);


		loadCategory(colPos, listener);
	}

    /**
     * return column view which clickes button belongs to
     */
    private ColumnView getButtonColumnView(View btn) {
        // Preset buttons sit three levels below the ColumnView, one deeper than the checkboxes and
        // the autoplay settings view.
        ColumnView colView2 = (ColumnView) btn.getParent().getParent().getParent();
        return colView2;
    }

    /**
     * Re-initialises all presets and, in the pro version, the autoplay and lock checkboxes.
     */
	public void refreshAllPresets() {

		// Re-applies the saved selection and availability on every column. In the pro version it
		// also re-reads autoplay and the checkbox state of the lock.
		int temp = columnsView.getChildCount();
		for (int i = 0; i < temp; i++) {

			ColumnView view = (ColumnView) columnsView.getChildAt(i);
			initPresetsState(view);
			if (Purchases.isProVersion()) {
				initAdditionalPro(view);
				CheckBox lockBtn;
				lockBtn = ((CheckBox) view.findViewById(R.id.checkBox1));
				int columnNr = ColumnOrder.getColumnNrFromPos((Integer) view
						.getTag());
				boolean loked = SavePref.isLocked(columnNr);
				lockBtn.setChecked(loked);
			}
		}
	}

    /**
     * Add new category to preset - DBHandler add category into proper column. If category == null that preset
     * removes category from Db
     */
    protected void setNewCategory(int colPos, int preset, Category category, View button) {

		// A null category removes the DB entry and clears the selection only if this button was
		// selected. Otherwise the preset is stored and then selected and loaded.
		int columnNr = ColumnOrder.getColumnNrFromPos(colPos);
		if (category == null) {
		    DBHandler.removePreset(columnNr, preset);
		    if (button.isSelected()) {
		        setPreset(colPos, BUTTON_NONE, null);
		    }

		} else {
		    DBHandler.addPreset(columnNr, preset, category.getName(),
		            category.getID(), category.getBg());
		    setPreset(colPos, preset, null);
		}
	}


	/**
	 * Activates the button and marks it available before storing and selecting it, even without
	 * the presets purchase. This keeps setPreset from showing a button that is selected but
	 * unavailable.
	 */
	public void setNewCategoryAfterSingleImport(int colPos, int preset,
			String catName, int catId, int catColor) {
        int columnNr = ColumnOrder.getColumnNrFromPos(colPos);
        View btn = getBtnFromColumn(colPos, preset);
        if (btn != null) {// no button for an unknown preset
            ((ButtonMultipleStates) btn).setActivated(true);
            setButtonAvailable(true,
                    (ButtonMultipleStates) btn, colPos);
        }
        DBHandler.addPreset(columnNr, preset, catName, catId, catColor);
        setPreset(colPos, preset, null);
    }

    /**
     * Subclass hook that opens the category chooser for one preset button of the column at colPos.
     */
    abstract protected void showSelectCategotyPopup(int preset, ButtonMultipleStates button, int colPos);

	public abstract void showNoCategoriesPopup(View view);


}
