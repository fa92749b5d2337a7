/*
 * Runs the settings panel that lists the jingles of one category. The user can select, rename,
 * move, delete and reorder them, and the toolbar buttons (remove, select all, deselect all, edit,
 * move) stay in step with the selection. The constructor binds the views from the activity and
 * wires the button listeners. createList or recreateAllList then loads jingles from DBHandler into
 * items, and showList or searchList builds a fresh tablet or phone adapter over them. Each change
 * writes through DBHandler, runs ReloadMain.CheckColumns, reloads the list through createList and
 * asks CategorySettings to refresh. Button state is updated by a debounced task that reads the
 * shared fields items, selected_category and audioAdapter.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.AudioListAdapter;
import com.seltaren.ijinglelibrary.adapter.AudioListAdapterPhone;
import com.seltaren.ijinglelibrary.adapter.MoveJingleAdapter;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.interfaces.AdapterOnClickListener;
import com.seltaren.ijinglelibrary.interfaces.ManageAudioFilesInterface;
import com.seltaren.ijinglelibrary.interfaces.SearchViewInterface;
import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.ui.main.ReloadMain;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.DialogUtils;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.MyPopOver;
import com.seltaren.ijinglelibrary.widget.PopoverView;
import com.seltaren.ijinglelibrary.widget.QuickAction;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;

/**
 * The four SearchViewInterface callbacks at the end are empty; search results reach this class
 * only through the public searchList method.
 */
public class ManageCategoryFiles implements SearchViewInterface {
    protected Activity mActivity;
    protected ImageView remove;
    protected ImageView selectAll;
    protected ImageView deselectAll;
    protected ImageView edit;
    protected ImageView move;
    /**
     * Set first by createList. A value of -2 switches loading to the jingle shop query and turns
     * on category labels; the value also gates editing and names the category passed to
     * CheckColumns.
     */
    public int selected_category;
    /**
     * The list the current adapter was built on; the indexes returned by getSelectedPositions
     * point into it, so move, delete and the playing check all depend on items and audioAdapter
     * matching.
     */
    protected ArrayList<JingleSound> items;
    protected AudioListAdapter audioAdapter;
    protected ArrayList<Category> categories;
    protected MoveJingleAdapter adapter;
    /**
     * Bound to the thread that builds this object; it only runs refreshButtonsStateTask.
     */
    Handler handlerButtonsState = new Handler();
    ReloadMain reloadMain;
    protected CategorySettings categorySettings;
    private DragSortListView list;
    /**
     * True only while the jingle shop (-2) is loaded; each new adapter receives it through
     * setShowCategories.
     */
    private boolean mShowCat = false;
    /**
     * Recomputes every toolbar button from the current adapter; it runs only through
     * refreshButtonsState, which delays it by 500 ms.
     */
    protected Runnable refreshButtonsStateTask = new Runnable() {

        @Override
        public void run() {

            // Before the first list is shown there is no adapter, so the buttons keep the states
            // set in initUIElem.
            if (audioAdapter != null) {
                // categories 1 and -2 (jingle shop) cannot be edited
                if (items.size() >= 1
                        && selected_category != 1
                        && selected_category != -2) {
                    edit.setEnabled(true);
                } else {
                    edit.setEnabled(false);
                }
                // Edit mode disables move and remove here, but the selection check below runs
                // afterwards and may enable them again; for example, in edit mode with two files
                // selected, both end up enabled.
                if (audioAdapter.isInEditMode()) {
                    edit.setSelected(true);

                    move.setEnabled(false);
                    remove.setEnabled(false);
                    selectAll.setEnabled(false);
                } else {
                    selectAll.setEnabled(true);
                }

                // The adapter's select_all flag counts as a selection even when getSelectedFiles
                // returns an empty list.
                if (audioAdapter.getSelectedFiles().size() > 0
                        || audioAdapter.select_all) {
                    remove.setEnabled(true);
                    move.setEnabled(true);

                } else {
                    remove.setEnabled(false);
                    move.setEnabled(false);
                }
            }
        }

    };
    private ManageAudioFilesInterface mListener;

    /**
     * initUIElem must run before initListeners, because the listeners are attached to the views
     * that initUIElem looks up.
     */
    public ManageCategoryFiles(Activity activity,
                               CategorySettings categorySettings,
                               ManageAudioFilesInterface manageAudioFilesInterface) {
        mActivity = activity;
        this.categorySettings = categorySettings;
        this.mListener = manageAudioFilesInterface;
        reloadMain = new ReloadMain(mActivity);
        initUIElem();
        initListeners();

    }

    /**
     * Rebuilds the adapter over search results while keeping the current selection. Each selected
     * jingle's path is compared with every result, and each matching index is kept; for example,
     * selected path /a with results [/b, /a] gives selectedPos [1]. A null list is ignored
     * entirely.
     */
    public void searchList(ArrayList<JingleSound> files) {
        if (files != null) {
            ArrayList<Integer> selectedPos = new ArrayList<>();
            // The selection must be read from the old adapter before the field is replaced below.
            if (audioAdapter != null) {
                ArrayList<JingleSound> selectedJingle = audioAdapter.getSelectedFiles();
                for (int j = 0; j < selectedJingle.size(); j++) {

                    JingleSound s = selectedJingle.get(j);
                    String path = s.getPath();
                    for (int k = 0; k < files.size(); k++) {
                        JingleSound s2 = files.get(k);
                        if (path.equals(s2.getPath())) {
                            selectedPos.add(k);
                        }
                    }

                }

            }

            edit.setSelected(false);
            // From here on, move and delete index into the filtered results rather than the full
            // category.
            items = files;
            if (UserUtils.isTablet) {
                audioAdapter = new AudioListAdapter(mActivity, items, this);
            } else {
                audioAdapter = new AudioListAdapterPhone(mActivity, items, this);
            }
            audioAdapter.setShowCategories(mShowCat);
            audioAdapter.setSelectedPos(selectedPos);
            list.setAdapter(audioAdapter);
            refreshButtonsState();

            // The handlers read the audioAdapter field when the click happens, so they always act
            // on the newest adapter.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos,
                                        long id) {
                    audioAdapter.selectFile(pos, v);
                }
            });

            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View v,
                                               int pos, long id) {
                    createEditPopOver(pos, v);
                    // Returning false reports the long click as not consumed.
                    return false;
                }

            });

        }
    }

    /**
     * Loads asynchronously. selected_category changes at once, and the query is chosen from it;
     * the callback turns the cursor into items, closes the cursor, renumbers positions if needed,
     * notifies the listener and shows the list.
     */
    public void createList(final int category_id) {
        selected_category = category_id;

        DBHandler.DataLoaderListener loader = new DBHandler.DataLoaderListener() {
            @Override
            public void onDateLoadFinish(Cursor cursor) {
                items = new ArrayList<JingleSound>();

                // A null or empty cursor leaves items empty, and an empty list is still shown.
                if (cursor != null && cursor.moveToFirst()) {
                    do {

                        JingleSound s = DBHandler.extractAudioDetails(cursor);
                        items.add(s);

                    } while (cursor.moveToNext());
                }
                DBHandler.closeCursor(cursor);
                // If the last row still carries DBHandler's default position, the whole category
                // is renumbered; for example, with three rows, the rows at indexes 2, 1 and 0 get
                // positions 2, 1 and 0.
                if (items.size() > 0
                        && items.get(items.size() - 1).getPosition() == DBHandler
                        .getDefault_pos()) {
                    reorderItems(items, category_id);
                }
                mListener.onNewListCreated(items);
                showList();
            }
        };

        if (selected_category == -2) {
            DBHandler.getJingleShopAudio(loader);
            mShowCat = true;
        } else {
            DBHandler.getCategoryAudio(category_id, loader);
            mShowCat = false;
        }
    }

    /**
     * Gives every jingle its list index as its position, both on the object and in the database
     * for the given category, working from the last index down to 0.
     */
    private void reorderItems(ArrayList<JingleSound> jingleList, int categoryId) {
        for (int i = jingleList.size() - 1; i >= 0; i--) {
            jingleList.get(i).setPosition(i);
            DBHandler.updateAudioToPos(jingleList.get(i).getId(), categoryId, i);
        }

    }

    /**
     * Synchronous counterpart of createList for the current selected_category; it does not run the
     * default-position renumbering.
     */
    public void recreateAllList() {

        if (selected_category == -2) {
            items = DBHandler.getJingleShopAudio();
            mShowCat = true;
        } else {
            items = DBHandler.getCategoryAudio(selected_category);
            mShowCat = false;
        }
        mListener.onNewListCreated(items);
        showList();
    }

    /**
     * Every call builds a new adapter, so any selection and edit mode are dropped and the edit
     * button is unselected.
     */
    public void showList() {

        edit.setSelected(false);
        if (UserUtils.isTablet) {
            audioAdapter = new AudioListAdapter(mActivity, items, this);
        } else {
            audioAdapter = new AudioListAdapterPhone(mActivity, items, this);
        }
        audioAdapter.setShowCategories(mShowCat);
        list.setAdapter(audioAdapter);
        refreshButtonsState();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                                    long id) {
                audioAdapter.selectFile(pos, v);
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int pos, long id) {
                createEditPopOver(pos, v);
                return false;
            }

        });
    }

    public void initListeners() {
        // The move and delete buttons stay highlighted while their popover is open; each popover's
        // dismiss listener clears that state again.
        move.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                createMovePopOver();
                move.setSelected(true);
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                createDeletePopOver();
                remove.setSelected(true);
            }
        });

        // Select all and deselect all act on whichever adapter is current when the button is
        // tapped.
        selectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                audioAdapter.selectAll();
            }
        });
        deselectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                audioAdapter.deselectAll();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The edit button's selected state, set by refreshButtonsStateTask while the
                // adapter is in edit mode, decides whether a tap enters or leaves edit mode.
                if (edit.isSelected()) {
                    exitListEditMode();
                } else {
                    editList();
                }
            }
        });

    }

    /**
     * Shows a category chooser anchored to the move button. The categories field is reloaded from
     * the database each time, and moveJingle later indexes into that same list, so this popover
     * has to run before a move.
     */
    protected void createMovePopOver() {
        final QuickAction quickAction = new QuickAction(mActivity,
                1, R.layout.popup_body_action2,
                R.layout.popup_move);

        quickAction.setAnimStyle(5);

        quickAction.show(move);
        quickAction.setTitle("Move jingle");

        View root = quickAction.getRootView();

        ListView list = (ListView) root.findViewById(R.id.listView1);

        categories = DBHandler.getAllCategories();

        adapter = new MoveJingleAdapter(mActivity, categories);

        list.setAdapter(adapter);

        // Pre-checks the row one above the settings list's selected position, never below 0; a
        // selected position of 0 or 1 gives row 0, and 3 gives row 2.
        adapter.setCheckPosition(Math.max(0,
                categorySettings.getSelectedPostion() - 1));
        adapter.setOnItemClickListener(new AdapterOnClickListener() {

            @Override
            public void onItemClick(View v, int pos) {

                adapter.setCheckPosition(pos);
            }
        });
        quickAction.setOnClickListeners(new QuickAction.PopupListener() {

            @Override
            public void onDone() {
                quickAction.dismiss();
                // If any selected jingle is playing, the move waits for the user's confirmation;
                // otherwise it runs right away with the checked category.
                ArrayList<JingleSound> affectedJingle = checkPlayingIjingles();
                if (affectedJingle.size() > 0) {

                    showConfirmMove(affectedJingle);
                } else {
                    moveJingle(adapter.getCheckPostion());
                }
            }

            @Override
            public void onCancel() {
                quickAction.dismiss();
            }
        });
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                move.setSelected(false);
            }
        });

    }

    /**
     * Same flow as the move popover: a confirmation is needed only when a selected jingle is
     * playing, and dismissing the popover clears the remove button's highlight.
     */
    protected void createDeletePopOver() {
        final MyPopOver quickAction = new MyPopOver(mActivity,
                0);

        quickAction.setAnimStyle(5);
        quickAction.setContentView(mActivity.getString(R.string.popup_delete));
        quickAction.setTitle("Delete jingles");
        quickAction.show(remove);
        quickAction.setDoneButtonText("Delete");

        quickAction.setOnClickListeners(new QuickAction.PopupListener() {

            @Override
            public void onDone() {
                quickAction.dismiss();
                ArrayList<JingleSound> affectedJingles = checkPlayingIjingles();
                if (affectedJingles.size() > 0) {

                    showConfirmDelete(remove, affectedJingles);
                } else {
                    deleteJingle();
                }

            }

            @Override
            public void onCancel() {
                quickAction.dismiss();
            }
        });
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                remove.setSelected(false);
            }
        });
    }

    /**
     * Opens a rename popover on the long-pressed row, sized half the screen width by 200
     * density-scaled pixels (400 px at density 2).
     */
    protected void createEditPopOver(final int pos, View v) {

        final PopoverView PopOverDialog = new PopoverView(mActivity, R.layout.popup_body_action, R.layout.popup_edit_name);

        PopOverDialog.setContentSizeForViewInPopover(new Point(
                Constants.screenWidth / 2, (int) (Constants.density * 200)));
        PopOverDialog.showPopoverFromRectInViewGroup(categorySettings.getContentView(), PopoverView.getFrameForView(v), 15, true);

        final View view = PopOverDialog.getRootView();
        final EditText name = (EditText) view.findViewById(R.id.editText1);
        name.setText(audioAdapter.getItem(pos).getTitle());
        TextView path = (TextView) view.findViewById(R.id.textView3);
        // Shows the stored path with "file:/" put in front of it.
        path.setText("file:/" + audioAdapter.getItem(pos).getPath());

        PopOverDialog.setTitle("Rename");

        PopOverDialog.setListener(new PopoverView.PopupListener() {

            @Override
            public void onDone() {
                // The item is read again at Done time using the position captured when the popover
                // opened.
                editJingleName(audioAdapter.getItem(pos).getId(), name.getText()
                        .toString());
                PopOverDialog.dissmissPopover(false);
            }

            @Override
            public void onCancel() {
                PopOverDialog.dissmissPopover(false);
            }
        });

        PopOverDialog.setDelegate(popDelegateListener);
    }

    /**
     * Only the did-dismiss callback does anything: it hides the soft keyboard after the rename
     * popover closes.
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
     * pos indexes the categories loaded by the last createMovePopOver. Unless pos is 0, the move
     * is refused with an alert when the destination's count plus the selection exceeds
     * MAX_PLAYERS_PER_COLUMN; with a limit of 12, moving 3 into a category of 10 is refused.
     */
    public void moveJingle(int pos) {
        int category_id = categories.get(pos).getID();
        ArrayList<Integer> selected_files = audioAdapter.getSelectedPositions();
        // Runs on the source category before the capacity check, so it runs even when the move is
        // refused.
        ReloadMain.CheckColumns(selected_category, false);
        if (categories.get(pos).getAllSounds().size() + selected_files.size() > PlayersListManager.MAX_PLAYERS_PER_COLUMN
                && pos != 0) {
            String mes = "The destination category contains "
                    + categories.get(pos).getAllSounds().size()
                    + " jingle(s) and you have selected "
                    + selected_files.size()
                    + " jingle(s) to move into this category."
                    + " The maximum capacity of a category is "
                    + PlayersListManager.MAX_PLAYERS_PER_COLUMN
                    + " jingles.";
            DialogUtils.showAlertDialog("Notification", mes, mActivity);

        } else {
            for (int i = 0; i < selected_files.size(); i++) {
                JingleSound file = items.get(selected_files.get(i));

                // Every moved jingle gets the same position, the destination's size when the
                // popover loaded; moving two jingles into a category of four gives both position
                // 4.
                DBHandler.updateAudioToPos(file.getId(), category_id,
                        categories.get(pos).getAllSounds().size());

            }
            ReloadMain.CheckColumns(category_id, true);
            createList(selected_category);
            refreshButtonsState();
            categorySettings.refreshList(selected_category);
        }
    }

    /**
     * Writes the new category and position for one file, then reloads the list for the new
     * category, which also makes it the selected_category. The settings list is refreshed with 1,
     * not with the new category.
     */
    public void moveJingleFromTrunkToCategory(int newCategoryId, int fileId,
                                              int pos) {

        DBHandler.updateAudioToPos(fileId, newCategoryId, pos);
        ReloadMain.CheckColumns(newCategoryId, true);
        createList(newCategoryId);
        categorySettings
                .refreshList(1);

    }

    /**
     * The message is the resource text followed by one playing title per line. Proceeding moves to
     * the category checked in the move popover's adapter, so that popover's state must still be
     * current.
     */
    protected void showConfirmMove(ArrayList<JingleSound> affectedJingles) {
        String message = mActivity
                .getString(R.string.background_playback_move);

        for (int i = 0; i < affectedJingles.size(); i++) {

            message += "\n" + affectedJingles.get(i).getTitle();
        }
        categorySettings.showConfirmPopup(move, message,
                BackgroundPlayback.ACTION_MOVE,
                new BackgroundPlayback.ConfimPopupInterface() {

                    @Override
                    public void onProceed() {

                        moveJingle(adapter.getCheckPostion());

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Returns the selected jingles that CategorySettings reports as playing, in selection order;
     * it returns an empty list when nothing is selected.
     */
    protected ArrayList<JingleSound> checkPlayingIjingles() {

        ArrayList<Integer> selected_files = audioAdapter.getSelectedPositions();
        ArrayList<JingleSound> jinglesPlaying = new ArrayList<>();
        for (int i = 0; i < selected_files.size(); i++) {
            JingleSound file = items.get(selected_files.get(i));
            if (categorySettings.isSoundPlaying(file.getId())) {

                jinglesPlaying.add(file);
            }
        }
        return jinglesPlaying;
    }

    /**
     * Builds the same style of message as showConfirmMove; proceeding deletes the whole selection,
     * not only the playing jingles.
     */
    protected void showConfirmDelete(View anchor,
                                     ArrayList<JingleSound> affectedJingles) {
        String message = mActivity
                .getString(R.string.background_playback_delete);

        for (int i = 0; i < affectedJingles.size(); i++) {

            message += "\n" + affectedJingles.get(i).getTitle();
        }
        categorySettings.showConfirmPopup(anchor, message,
                BackgroundPlayback.ACTION_DELETE,
                new BackgroundPlayback.ConfimPopupInterface() {

                    @Override
                    public void onProceed() {

                        deleteJingle();

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Deletes the database row of each selected jingle. A file on disk is removed only for
     * SOURCE_DROPBOX jingles. Afterwards it checks columns, reloads the list and refreshes the
     * settings list.
     */
    public void deleteJingle() {

        ArrayList<Integer> selected_files = audioAdapter.getSelectedPositions();
        for (int i = 0; i < selected_files.size(); i++) {

            JingleSound file = items.get(selected_files.get(i));
            DBHandler.deleteAudio(file.getId());
            // files with source 1 are owned by the app and removed from disk
            if (file.getSource() == JingleSound.SOURCE_DROPBOX) {
                File f = new File(file.getPath());

                f.delete();
            }
        }
        ReloadMain.CheckColumns(selected_category, false);
        createList(selected_category);
        categorySettings.refreshList(selected_category);

    }

    /**
     * Saves the new title, then reloads the whole category, which also drops any selection.
     */
    public void editJingleName(int id, String newName) {
        DBHandler.updateAudio(id, newName);
        createList(selected_category);

    }

    /**
     * Turns on edit mode and dragging; it does nothing until a list has been shown.
     */
    public void editList() {

        if (audioAdapter != null) {
            audioAdapter.setInEditableMode(true);
            list.setDragEnabled(true);
        }

    }

    /**
     * Turns off dragging and edit mode and unselects the edit button; it also does nothing until a
     * list has been shown.
     */
    public void exitListEditMode() {
        if (audioAdapter != null) {
            edit.setSelected(false);
            audioAdapter.setInEditableMode(false);
            list.setDragEnabled(false);
        }

    }

    public void onOpenList() {

    }

    /**
     * Debounces updates: several calls within 500 ms lead to a single run 500 ms after the last
     * call.
     */
    public void refreshButtonsState() {

        handlerButtonsState.removeCallbacks(refreshButtonsStateTask);
        handlerButtonsState.postDelayed(refreshButtonsStateTask, 500);

    }

    /**
     * Writes each adapter row's current index as that jingle's position, following the order the
     * adapter holds, for example after a drag.
     */
    private Runnable taskUpdatePos = new Runnable() {

        @Override
        public void run() {
            for (int i = 0; i < audioAdapter.getCount(); i++) {
                DBHandler.updateAudioPos(audioAdapter.getItem(i).getId(), i);
            }

        }
    };

    private Handler handler = new Handler();

    /**
     * Removing the pending task first means only one position write is queued at a time. The write
     * is posted rather than run inline, while CheckColumns and onReorderList are called right
     * away.
     */
    public void updateItemPos() {
        try {
            handler.removeCallbacks(taskUpdatePos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.post(taskUpdatePos);
        ReloadMain.CheckColumns(selected_category, false);
        mListener.onReorderList(items, selected_category);
    }

    /**
     * Looks up the toolbar and list views in the activity's layout. remove, edit and move start
     * disabled until refreshButtonsStateTask runs.
     */
    public void initUIElem() {
        remove = (ImageView) mActivity.findViewById(R.id.remove);
        remove.setEnabled(false);
        selectAll = (ImageView) mActivity.findViewById(R.id.selectAll);
        deselectAll = (ImageView) mActivity.findViewById(R.id.unselectAll);
        edit = (ImageView) mActivity.findViewById(R.id.edit_audio);
        edit.setEnabled(false);
        move = (ImageView) mActivity.findViewById(R.id.move);
        move.setEnabled(false);
        list = (DragSortListView) mActivity.findViewById(R.id.list);
    }

    /**
     * startSearch, stopSearch, onClose and onNewResult are left empty.
     */
    @Override
    public void startSearch() {

    }

    @Override
    public void stopSearch() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onNewResult(ArrayList<JingleSound> resultList) {

    }
}
