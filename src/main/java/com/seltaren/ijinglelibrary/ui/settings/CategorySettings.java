/*
 * Drives the category panel of the library settings screen. It loads categories from DBHandler
 * into a ListView, inserts a synthetic Purchases row at index 1, and rebuilds the list after each
 * add, edit or delete. Selecting a row loads that category's audio into a ManageCategoryFiles
 * panel. Changes are reported to the CategorySettingsInteface listener, whose category lists leave
 * out the Purchases row. The add and edit popovers share the selected_color field with addCategory
 * and updateCategory, so a popup must set it before saving, and init must run before createList
 * and initListeners because both read what init creates.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.CategorySettingsAdapter;
import com.seltaren.ijinglelibrary.engine.CommonMethods;
import com.seltaren.ijinglelibrary.engine.Dropbox;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.interfaces.CategorySettingsAdapterInteface;
import com.seltaren.ijinglelibrary.interfaces.CategorySettingsInteface;
import com.seltaren.ijinglelibrary.interfaces.DropboxInterface;
import com.seltaren.ijinglelibrary.interfaces.ManageAudioFilesInterface;
import com.seltaren.ijinglelibrary.interfaces.PermissionListener;
import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.DropboxFileModel;
import com.seltaren.ijinglelibrary.model.ItemsBg;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.DialogUtils;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.MyPopOver;
import com.seltaren.ijinglelibrary.widget.PopoverView;

import java.util.ArrayList;

public class CategorySettings implements PermissionListener{
    /**
     * Index of the first row in items; rows 0 and 1 cannot be deleted.
     */
    public static final int DEFAULT_CATEGORY = 0;
    protected ViewGroup content;
    /**
     * Index of the chosen swatch, used both as a child index in colors and as an index into
     * ItemsBg.items; the popups set it and addCategory and updateCategory read it.
     */
    protected int selected_color=0;
    protected LinearLayout colors;
	public ImageView addCategory,deleteCategory;
	MyPopOver quickAction;
	/**
	 * Edge length in pixels of the phone toolbar buttons; it stays 30 until resizeBtn overwrites
	 * it.
	 */
	public static int catBtnsSize= 30;
	public ManageCategoryFiles manageAudioFiles;
    
	/**
	 * Relays audio-panel changes to the outer listener.
	 */
	private ManageAudioFilesInterface managerAudioFilesListener = new ManageAudioFilesInterface(){
		@Override
		public void onNewListCreated(ArrayList<JingleSound> items) {
			mlistener.onAudioListChange(items);
			
		}

		@Override
		public void onReorderList(ArrayList<JingleSound> items, int position) {
            // Ignores the passed list and reloads the audio from DBHandler for the given position
            // before forwarding it.
            ArrayList<JingleSound> i = DBHandler.getCategoryAudio(position);
			mlistener.onreorderList(i);
		}};

	/**
	 * Categories shown in the list, with the Purchases row at index 1; every createList call
	 * replaces this list.
	 */
	protected ArrayList<Category> items;
	private ListView list;
	CategorySettingsAdapter adapter;
	protected Activity mActivity;
	private CategorySettingsInteface mlistener;
    
    private DropboxScreen dropbox;
    
    public CategorySettings(Activity mActivity, CategorySettingsInteface listener, Dropbox dbx){
    	this.mlistener = listener;
    	this.dropbox = new DropboxScreen(dropboxListener,mActivity,dbx);
		this.mActivity = mActivity;
	}

	/**
	 * Looks up the toolbar views and builds the tablet or phone audio panel; must run before
	 * createList, which hands manageAudioFiles to the adapter.
	 */
	public void init() {
		content = (ViewGroup) mActivity.findViewById(R.id.notelist2);
		addCategory = (ImageView)mActivity.findViewById(R.id.add_category);
		deleteCategory = (ImageView)mActivity.findViewById(R.id.edit_category);
		
		if(UserUtils.isTablet){	
			manageAudioFiles = new ManageCategoryFiles(mActivity,this,managerAudioFilesListener);
		}else{
			manageAudioFiles = new ManageCategoryFilesPhone(mActivity,this,managerAudioFilesListener);
		}
		setFooterText();
		if(!UserUtils.isTablet){
			resizeBtn();
		}
		
	}

	/**
	 * Splits the width left after padding on both sides into six equal square buttons, e.g. a 720
	 * px screen with 24 px padding gives (720 - 48) / 6 = 112 px per button.
	 */
	private void resizeBtn() {
		int layoutPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.settings_padding);
		int btnSize = (Constants.screenWidth  - layoutPadding*2)/6;
		catBtnsSize = btnSize;
		
		resizeView(addCategory, btnSize, btnSize);
		resizeView(deleteCategory, btnSize, btnSize);
		
		View remove =mActivity.findViewById(R.id.remove);
		resizeView(remove, btnSize, btnSize);
		
		View selectAll = mActivity.findViewById(R.id.selectAll);
		resizeView(selectAll, btnSize, btnSize);
		
		View edit = mActivity.findViewById(R.id.edit_audio);
		resizeView(edit, btnSize, btnSize);

		View move = mActivity.findViewById(R.id.move);
		resizeView(move, btnSize, btnSize);
		
		View library = mActivity.findViewById(R.id.library);
		resizeView(library, btnSize, btnSize);
		
		View dropbox = mActivity.findViewById(R.id.dropbox_open);
		resizeView(dropbox, btnSize, btnSize);
	}

	/**
	 * Each view must sit in a RelativeLayout, or the layout-params cast fails with
	 * ClassCastException.
	 */
	private void resizeView(View v, int height, int width) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
		params.width = width;
		params.height = height;
		
		v.setLayoutParams(params);
		
	}
    
	public void initListeners(){
		addCategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAddPopup(v);
				
			}
		});
		
		deleteCategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(adapter!=null)
					deleteCategory(adapter.getSelectedPos());
			}
		});
		// The click handler casts the activity to ijingleProMain to start the import chooser, so
		// the activity must be of that type.
		View dropboxOpen = mActivity.findViewById(R.id.dropbox_open); 
		dropboxOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ijingleProMain)mActivity).startChooserForImport(true);
			}
		});
		
		// The button is made visible only when the Dropbox purchase is enabled; otherwise the
		// layout's own visibility is kept.
		if(Purchases.isDropboxEnable())
			dropboxOpen.setVisibility(View.VISIBLE);
		
		dropbox.initListeners(mActivity);
		
		
	}
	
    /**
     * Rebuilds items and a fresh adapter from the database, so any earlier selection is lost
     * unless the caller restores it.
     */
    public void createList(){
    	list = (ListView) mActivity.findViewById(R.id.listView1);
        items = DBHandler.getAllCategories();
        // Needs at least one stored category, or inserting at index 1 throws
        // IndexOutOfBoundsException.
        items.add(1,createPurchasesCat());
        adapter = new CategorySettingsAdapter(mActivity, items,manageAudioFiles,adapterListener);
		list.setAdapter(adapter);
        // Scrolls to the Purchases row at index 1.
        list.setSelection(DEFAULT_CATEGORY+1);
    }

    /**
     * Fixed negative id marking the synthetic Purchases row, which never comes from the database.
     */
    public static final int PURCHASES_CAT_ID = -2;
    static final String PURCHASES_CAT_NAME = "Purchases";
    
	/**
	 * The Purchases row takes its sounds from DBHandler.getJingleShopAudio rather than from a
	 * stored category.
	 */
	public Category createPurchasesCat() {
		Category cat = new Category();
		cat.setBg(ItemsBg.white.getId());
		cat.setName(PURCHASES_CAT_NAME);
		cat.setID(PURCHASES_CAT_ID);
	
		cat.setSound(DBHandler.getJingleShopAudio());
				
		return cat;
	} 


	/**
     * Adds a category with the given name and the selected color,
     * then rebuilds the list keeping the current selection.
     */
	public void addCategory(String name) {
		
		DBHandler.add(name, ItemsBg.items[selected_color].getId());
		// createList replaces the adapter, so the selected index is saved first and restored
		// afterwards.
		int temp = adapter.getSelectedPos();
		createList();
		adapter.setSelectedPos(temp);
		setFooterText();
		mlistener.onCategoryListUpdate(getCategories());
		
	}
	
	/**
	 * Unlike addCategory(String), this neither restores the selection nor notifies the listener;
	 * it only rebuilds the list and returns the new row id.
	 */
	public long addCategory(String name, int bgId) {
		Long categoryId = DBHandler.addAndReturnId(name, bgId);
		createList();
		setFooterText();
		
		return categoryId;
	}

    /**
     *  called when the remove category button is pressed
     * logic for removing a category is being called.
     */
	public void deleteCategory(int pos) {
		if(pos==-1)
			return;
		Category item = items.get(pos);
		// Rows 0 and 1 are refused even when empty, as is any category that still holds sounds.
		if(item.getAllSounds().size()>0 || pos == 0 || pos == 1){
			DialogUtils.showAlertDialog("Delete category", "Only empty categories can be removed with the exception of the Trunk and Purchases.", mActivity);
		}else{
			DBHandler.deleteCategory(item.getID());
			createList();
			setFooterText();
			// After a delete the old index may point at a different row, so the selection falls
			// back to the first row.
			setDefaultCategorySelected();	
			mlistener.onCategoryDeleted(getCategories(),item);
		}
		
	}
	
	/**
	 * Saves the name with the colour in selected_color, which openEditPopup set from this
	 * category's bg.
	 */
	protected void updateCategory(int pos,String name) {
		int temp = adapter.getSelectedPos();
		Category category = items.get(pos);
		DBHandler.updateCategory(category.getID(), name,ItemsBg.items[selected_color].getId());
		createList();
		adapter.setSelectedPos(temp);
		mlistener.onCategoryListUpdate(getCategories());
	}

	/**
	 * Restores the previously selected row after rebuilding and reports that index to the
	 * listener.
	 */
	public void refreshList(int currentPos) {
		final int old_pos = adapter.getSelectedPos();
		createList();
		adapter.setSelectedPos(old_pos);
		setFooterText();
		mlistener.onListRefresh(old_pos);
	}

    /**
     * The fottor is the bar that is visible at the bottom of the library view.
     * the footor holds the count for all both the categories and total audio files stored.
     */
	public void setFooterText() {
		if(UserUtils.isTablet){
			TextView category_nr = (TextView) mActivity.findViewById(R.id.category_nr); 
			// Shows one less than the number of stored categories.
			category_nr.setText(String.valueOf(DBHandler.getAllCategories().size()-1));
		
			TextView jingles_nr = (TextView) mActivity.findViewById(R.id.jingles_nr); 
			jingles_nr.setText(String.valueOf(DBHandler.getAllAudio().size()));
		}
	}

	/**
	 * Copy of items with index 1 removed, so listeners never see the Purchases row; items must
	 * hold at least two rows.
	 */
	public ArrayList<Category> getCategories() {
		ArrayList<Category> res = new ArrayList<Category>(items);
		res.remove(1);
		return res;
	}
	
	public int getSelectedPostion(){
		return adapter.getSelectedPos();
	}

	/**
	 * Shows the edit popup for the category at the given position.
	 * Opened by a long press on a category row.
	 */
	
	public void openEditPopup(final int position,View anchor) {
		final PopoverView editPopup = new PopoverView(mActivity, R.layout.popup_body_action,
				R.layout.popup_add_category);
		
		// The popup is the suggested width and half the screen height.
		editPopup.setContentSizeForViewInPopover(new Point(CommonMethods.getPopupSuggesteWidth(), Constants.screenHeight/2));

		editPopup.showPopoverFromRectInViewGroup(content,
				 PopoverView.getFrameForView(anchor),
                15, true);

		editPopup.setTitle("Edit");

		final EditText name = (EditText) editPopup.getRootView().findViewById(R.id.editText1);
		name.setText(items.get(position).getName());
		name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // Returning true consumes every editor action, but only IME_ACTION_DONE saves.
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
		editPopup.setDelegate(popDelegateListener);
		
		colors = (LinearLayout)editPopup.getContentView().findViewById(R.id.colors);
		// The category's bg value doubles as the swatch child index, so it must be below the
		// swatch count.
		selected_color = items.get(position).getBg();
		colors.getChildAt(selected_color).setSelected(true);
		for(int i=0;i<colors.getChildCount();i++){
			View view = colors.getChildAt(i);
			// Each swatch's id is overwritten with its index so the click handler can read the
			// choice back through getId.
			view.setId(i);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selected_color = v.getId();
					// Clears every swatch before marking the clicked one, keeping a single
					// selection.
					for(int j=0;j<colors.getChildCount();j++)
						colors.getChildAt(j).setSelected(false);
					
					v.setSelected(true);
					
				}
			});
		}
	}	      
	
     /**
     *  called when add category button is clicked
     * logic for adding a new category is being called.
     * creates the popover and all its logic 
     */
    public void openAddPopup(View anchor) {
    	// Each add starts from the first colour, matching the preselected first swatch.
    	selected_color = 0;
		final PopoverView editPopup = new PopoverView(mActivity, R.layout.popup_body_action,
				R.layout.popup_add_category);
		
		editPopup.setContentSizeForViewInPopover(new Point(CommonMethods.getPopupSuggesteWidth(), Constants.screenHeight/2));
		
		
		editPopup.showPopoverFromRectInViewGroup(content,
				 PopoverView.getFrameForView(anchor),
				15, true);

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
			// Guards onDone so one popup adds its category at most once.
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
		editPopup.setDelegate(popDelegateListener);
		
		colors = (LinearLayout)editPopup.getContentView().findViewById(R.id.colors);
		colors.getChildAt(0).setSelected(true);
		for(int i=0;i<colors.getChildCount();i++){
			View view = colors.getChildAt(i);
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
    
    /**
     * Shared by both popups; closes the keyboard after any dismissal.
     */
    private PopoverView.PopoverViewDelegate popDelegateListener = new PopoverView.PopoverViewDelegate() {

		@Override
		public void popoverViewWillShow(PopoverView view) {
		}

		@Override
		public void popoverViewWillDismiss(PopoverView view) {
		}

		@Override
		public void popoverViewDidShow(PopoverView view) {

		}

		@Override
		public void popoverViewDidDismiss(PopoverView view) {
			Utilities.closeKeyBoard(mActivity);

		}
	};

    /**
     * Marks the first category as selected and loads its audio files.
     */
    public void setDefaultCategorySelected(){
    	if(adapter!=null){
	    	adapter.setSelectedPos(0);
	    	// Loads the audio panel with the first category's sounds, looked up by that category's
	    	// ID.
	    	manageAudioFiles.createList(items.get(DEFAULT_CATEGORY).getID());	
    	}
    }
    
    private CategorySettingsAdapterInteface adapterListener = new CategorySettingsAdapterInteface() {
		
		@Override
		public void onCategorySelected(int pos) {
			// Loads the audio panel for the tapped row position, then tells the listener.
			manageAudioFiles.createList(pos);
			mlistener.onCategorySelected(pos);
		}

		@Override
		public void onCategoryLongPress(int pos, View v) {
			openEditPopup(pos,v);
		}
	};
	public ViewGroup getContentView(){
		return content;
	}

	public Category getCategory(int pos) {
		return items.get(pos);
	}

	public void searchJingle(ArrayList<JingleSound> items) {
		manageAudioFiles.searchList(items);
	}
	private DropboxInterface dropboxListener = new DropboxInterface() {
		
		@Override
		public void onImport(ArrayList<JingleSound> importedList, ArrayList<DropboxFileModel> mFailToImportList) {
			// Imported files are reported together with the currently selected row; the list of
			// failed files is not forwarded.
			mlistener.onFilesImported(importedList,adapter.getSelectedPos());
		}
		
		@Override
		public boolean fileExist(String name,  String version) {
			return DBHandler.fileExist(name,version); 
		}

		@Override
		public void onClose() {
			
		}

	};

	public void openDropbox() {

		Log.e("category settings","open dropbox");
		dropbox.open(mActivity);

	}

	public void onDropboxResult(){

	}
		
	

	public void closeDropbox() {
		dropbox.close(mActivity);
	}


	public boolean isDropboxOpen() {
		return dropbox.isOpened();
	}

	public boolean isSoundPlaying(int id) {
		return mlistener.isSoundPlaying(id);
	}

	public void showConfirmPopup(View anchor, String message, int type, BackgroundPlayback.ConfimPopupInterface listener) {
		mlistener.showConfirmPopup(anchor, message, type, listener);
		
	}

    public final static int REQUEST_CODE = 1;


    @Override
    public void permissionReturned(boolean approved, int requestCode) {
    	// Forwards permission results to the Dropbox screen when one exists.
    	if(dropbox!=null)
    		dropbox.permissionReturned(approved, requestCode);
    }
}
