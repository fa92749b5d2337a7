/*
 * Runs the settings screen. It builds the tab bar and the controller for each tab, imports audio
 * into the database, checks stored audio against the files on disk, and routes activity results,
 * permission results and back presses to the sub-screen that owns them. The constructor picks the
 * shop variant. init() must run next to create the category controller. onResume() then posts a
 * task that, 200 ms later, looks up the views and creates the tabs, presets, video, backup and
 * Dropbox controllers, so those fields stay null until it runs. Imports from the media selector,
 * the shop, category callbacks and activity results all go through importFiles(), which writes the
 * database, stores a summary as the sync text and refreshes the category lists.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.engine.ScreensAnimation;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.inappbilling.Inventory;
import com.seltaren.ijinglelibrary.interfaces.CategorySettingsInteface;
import com.seltaren.ijinglelibrary.interfaces.DropboxBackupInterface;
import com.seltaren.ijinglelibrary.interfaces.IJingleScreenInterface;
import com.seltaren.ijinglelibrary.interfaces.MainInterface;
import com.seltaren.ijinglelibrary.interfaces.PermissionListener;
import com.seltaren.ijinglelibrary.interfaces.SearchViewInterface;
import com.seltaren.ijinglelibrary.interfaces.TabChangesInterface;
import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.SyncResultModel;
import com.seltaren.ijinglelibrary.ui.TabControlers;
import com.seltaren.ijinglelibrary.ui.TutorialClass;
import com.seltaren.ijinglelibrary.ui.main.ColumnOrder;
import com.seltaren.ijinglelibrary.ui.main.ReloadMain;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.DialogUtils;
import com.seltaren.ijinglelibrary.utils.Fonts;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.utils.Utils;

import java.util.ArrayList;

public class Settings extends BackgroundPlayback implements TabChangesInterface,
        IJingleScreenInterface, Backup.BackupListener, DropboxBackupInterface, PermissionListener {

    public VideoController videoController;
    private Activity mActivity;

    public PresetsSettings presets;

    /**
     * Tab indexes. getContentView() also uses these values as child indexes of the content
     * container, so they must match the layout order from 0 to 5.
     */
    private static final int CATEGORY_CONTENT = 0;
    private static final int PRESETS_CONTENT = 1;
    private static final int HELP_CONTENT = 2;
    private static final int BACKUP_CONTENT = 3;
    public static final int JINGLE_SHOP_CONTENT = 4;
    private static final int UPGRADE_CONTENT = 5;
    /**
     * Has no matching child in the content container, so getContentView() returns null for it.
     */
    private static final int PROMO_CONTENT = 10;

    /**
     * Static and mutable. The constructor lowers it to 5 for the pro version, and showShopScreen()
     * reads it to find the last tab.
     */
    public static int TABS_COUNT = 6;

    private SearchAudio search;
    private View back;
    private TextView sync_date;

    private View sync;
    private Utilities utils;

    public MediaSelector mMediaSelector;
    public View settingView;
    public CategorySettings category;
    private Backup backupEngine;
    private DropboxBackup dropboxBackup;
    ijingleProMain main;
    ReloadMain reloadMain;
    public Shop shop;

    /**
     * The shop's download listener always imports into category position 0, not the currently
     * selected category.
     */
    public Settings(final ijingleProMain mActivity) {
        super(mActivity);
        if (Purchases.isProVersion())
            TABS_COUNT = 5;

        this.mActivity = mActivity;
        utils = new Utilities();
        main = mActivity;
        JingleShop.DownloadInterface downloadListener = new JingleShop.DownloadInterface() {
            @Override
            public void onFinish(ArrayList<JingleSound> jingles) {
                importFiles(jingles, 0);
            }
        };
        if (UserUtils.isTablet)
            mJingleShop = new JingleShopTablet(downloadListener, mActivity);
        else
            mJingleShop = new JingleShopPhone(downloadListener, mActivity);

    }

    private JingleShop mJingleShop;

    /**
     * Must run before onResume()'s delayed task, because that task calls category.init() and reads
     * category.adapter.
     */
    public void init() {
        if (UserUtils.isTablet)
            category = new CategorySettings(mActivity, categoryListener, main.getDropbox());
        else
            category = new CategorySettingsPhone(mActivity, categoryListener, main.getDropbox());

        reloadMain = new ReloadMain(mActivity);
        shop = new Shop(main);

        mMediaSelector = new MediaSelector(mActivity);
        mMediaSelector.setOnImportListener(new MediaSelector.MediaSelectorInterface() {
            @Override
            public void onImport(final ArrayList<JingleSound> list) {
                // Posting defers the import to a later pass of the current looper, after the
                // selector's own callback has returned. The target category is read at that time.
                Handler h = new Handler();
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        importFiles(list, category.getSelectedPostion());
                    }
                });

            }
        });


    }

    /**
     * Everything that needs the settings views is posted 200 ms later rather than run now. Fields
     * such as presets, videoController, backupEngine and dropboxBackup are only assigned inside
     * this task.
     */
    public void onResume() {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                settingView = mActivity.findViewById(R.id.notelist2);

                tabsControl = new TabControlers(mActivity, Settings.this, settingView,
                        TABS_COUNT);

                tabsControl.initTabs();

                category.init();
                category.initListeners();
                initListeners();
                // The category list is built and given its default selection only the first time.
                // On later resumes the existing adapter and selection are kept.
                if (category.adapter == null) {
                    category.createList();
                    category.setDefaultCategorySelected();
                }
                refreshSyncDate();

                // When the video tutorial opens, the tab bar animates to the category tab.
                VideoController.VideoControlerInterface listener = new VideoController.VideoControlerInterface() {
                    @Override
                    public void onTutorialOpen() {
                        tabsControl.startAnimation(tabsControl.getTabContent(CATEGORY_CONTENT), CATEGORY_CONTENT);

                    }

                };

                if (UserUtils.isTablet) {
                    presets = new PresetsSettingsTablet(
                            mActivity, category.getCategories());
                    videoController = new VideoControllerTablet(mActivity, listener);
                } else {
                    presets = new PresetsSettingsPhone(
                            mActivity, category.getCategories());
                    videoController = new VideoControllerPhone(mActivity, listener);
                }
                videoController.initUI();

                // Settings itself is passed as the backup listener, so a finished restore comes
                // back through onRestore() and an upload through onUploadFinish().
                backupEngine = new Backup(mActivity, Settings.this, main.getDropbox());

                mJingleShop.initUI(mActivity);

                dropboxBackup = new DropboxBackup(main.getDropbox(), mActivity, Settings.this);
                dropboxBackup.initUIListener(settingView);
                dropboxBackup.checkFiles();
            }
        };

        Handler h = new Handler();
        h.postDelayed(task, 200);
    }

    /**
     * The NullPointerException catch covers controllers that are still null, for example when the
     * delayed onResume task never ran. The remaining steps in the try block are then skipped
     * without notice.
     */
    public void onDestroy() {

        try {
            mJingleShop.releaseMp();
            // A position of -1 clears the highlighted category row.
            category.adapter.setSelectedPos(-1);

            if (backupEngine.isDownloading())
                backupEngine.destroyTasks();

        } catch (NullPointerException e) {
        }


    }

    public void onPause() {
        mJingleShop.onPause();
    }

    /**
     * Only successful results are handled. Cases that return stop here. Codes that reach the
     * extras check are treated as an import, and the request code is used as the category
     * position.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constants.getFileFromActivityResultForSettings:
                    handleFileImport(data);
                    return;
                case Constants.getAccountsOreoBackup:
                    backupEngine.activityResult(Constants.getAccountsOreoBackup);
                    return;
                case Constants.getAccountsOreoRestore:
                    backupEngine.activityResult(Constants.getAccountsOreoRestore);
                    break;
                case Constants.getAccountsOreoLastRestore:
                    backupEngine.activityResult(Constants.getAccountsOreoLastRestore);
                    return;
                case DropboxScreen.REQUEST_LINK_TO_DBX:
                    category.onDropboxResult();
                    category.openDropbox();
                    return;
            }

            // The "result" extra is expected to hold an ArrayList of JingleSound. A missing intent
            // or missing extras skips the import.
            if (data != null && data.getExtras() != null) {
                @SuppressWarnings("unchecked") ArrayList<JingleSound> imported_files = (ArrayList<JingleSound>) data
                        .getExtras().get("result");
                importFiles(imported_files, requestCode);
            }

        }
    }

    public void handleFileImport(Intent data) {
    }

    /**
     * requestCode is used as a category position, not as a request id. It is passed to
     * createList(), setSelectedPos(), getItem() and refreshList(). A null list does nothing.
     */
    public void importFiles(ArrayList<JingleSound> imported_files, int requestCode) {
        if (imported_files != null) {
            String addedText = "", existingText = "";
            int nr_a = 0, nr_b = 0;
            int importedFileNr = imported_files.size();
            for (int i = 0; i < importedFileNr; i++) {
                JingleSound song = imported_files.get(i);

                // A true return from addAudio counts the song as already present. False counts it
                // as newly added. For example, with three songs where one returns true, the
                // summary reads "Files added (2)" and "not added (1)".
                if (DBHandler.addAudio(song.getTitle(), song.getAlbum(), song.getPath(),
                        song.getLenght(),
                        song.getSource())) {
                    existingText += song.getTitle() + "\n";

                    nr_b++;
                } else {
                    addedText += song.getTitle() + "\n";
                    nr_a++;
                }

            }

            // An empty list skips the summary and the popover, but the category lists below are
            // still rebuilt for the given position.
            if (importedFileNr > 0) {
                String finalString = "\nFiles added (" + String.valueOf(nr_a) + ")\n\n"
                        + addedText + "\nFiles already existing in i-jingle - not added ("
                        + String.valueOf(nr_b) + ")\n\n" + existingText;

                // The import summary is stored as the sync text. refreshSyncDate() and the popover
                // then show it.
                DBHandler.updateSyncDate(finalString);
                refreshSyncDate();
                showSyncPopOver(sync);

            }

            category.manageAudioFiles.createList(requestCode);

            category.adapter.setSelectedPos(requestCode);

            // If the position has no category in the adapter, getItem() or getID() throws. That is
            // only logged, and the earlier createList(requestCode) result stays on screen.
            try {
                category.manageAudioFiles.createList((category.adapter.getItem(requestCode)
                        .getID()));
            } catch (Exception e) {
                Log.d("no category selected", "");
            }
            category.refreshList(requestCode);
            tabsControl.showTab(CATEGORY_CONTENT);
            // Rechecks Dropbox file state after the database changed.
            dropboxBackup.checkFiles();

        }
    }


    /**
     * Must run after settingView is assigned, because back, search and library are looked up
     * inside it. sync_date and sync must also be set here before refreshSyncDate() or
     * showSyncPopOver() can use them.
     */
    private void initListeners() {
        sync_date = (TextView) mActivity.findViewById(R.id.sync_date);

        sync = mActivity.findViewById(R.id.sync_button);
        sync.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing null runs a plain orphan check with no Dropbox results.
                sync(null);
            }
        });

        back = settingView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        search = new SearchAudio(searchlistener);
        search.initUI(settingView);
        search.clearFocus();


        mMediaSelector.initUI(mActivity);

        View library = settingView.findViewById(R.id.library);

        library.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When the permission is not yet granted, the selector is opened later from
                // permissionReturned() under the same request code.
                if (Utils.checkWriteStoragePermission(mActivity, Constants.getReadStoragePermissionForImportSelector)) {
                    mMediaSelector.open();
                }
            }
        });


    }

    /**
     * Checks the Dropbox results first: entries whose file exists are reported as imported, and
     * the rest are reported as failed and deleted from the database. It then scans every stored
     * audio row and deletes each one whose file is missing, updating the columns of its category.
     */
    private SyncResultModel sync(ArrayList<JingleSound> dbxImportResult) {
        SyncResultModel rez = new SyncResultModel();
        String text = "";


        if (dbxImportResult == null)
            dbxImportResult = new ArrayList<>();

        for (int i = 0; i < dbxImportResult.size(); i++) {
            JingleSound s = dbxImportResult.get(i);
            if (Utils.isExistentFile(s.getPath()))
                rez.addDbxImportedFile(s);
            else {
                rez.addDbxFailedFile(s);
                DBHandler.deleteAudio(s.getId());

            }
        }
        ArrayList<JingleSound> allJingle = DBHandler.getAllAudio();
        for (int i = 0; i < allJingle.size(); i++) {
            JingleSound s = allJingle.get(i);


            if (!Utils.isExistentFile(s.getPath())) {

                rez.addOrphanedFile(s);

                DBHandler.deleteAudio(s.getId());
                // Keeps the main screen's column for that category in step after a row is removed.
                ReloadMain.CheckColumns(s.getCategoryId(), false);


            }
        }


        // The Dropbox sections appear in the summary only when at least one orphan was found.
        // Otherwise the text is just "No orphaned files removed", even if Dropbox results exist.
        if (rez.foundOrphanedFiles()) {
            if (rez.getDbxImportedFiles().size() > 0)
                text += "Files downloaded from Dropbox (" + rez.getDbxImportedFiles().size()
                        + ")\n\n" + rez.getImportedText() + "\n\n";

            if (rez.getDbxFailedFiles().size() > 0)
                text += "Files which could not be downloaded from Dropbox (" + rez.getDbxFailedFiles().size() + ")\n\n" + rez.getFailedText()
                        + "\n\n";

            text += "Orphaned files removed (" + rez.getOrphanedFiles().size() + ")\n\n" + rez.getOrphanedText();


            category.refreshList(category.getSelectedPostion());
            // Rebuilds the audio list for the selected category so removed rows disappear.
            category.manageAudioFiles.createList(category.getCategory(category.getSelectedPostion()).getID());

        } else

            text = "No orphaned files removed";

        DBHandler.updateSyncDate(text);

        showSyncPopOver(sync);
        dropboxBackup.checkFiles();
        return rez;
    }


    /**
     * On a tablet the popover is anchored to the given view. On a phone a separate sync view is
     * shown and the anchor is not used.
     */
    private void showSyncPopOver(View anchor) {

        if (UserUtils.isTablet)
            utils.showSyncPopOver(mActivity, anchor);
        else
            utils.showPhoneSync(mActivity);

        refreshSyncDate();


    }

    /**
     * Requires initListeners() to have assigned sync_date.
     */
    public void refreshSyncDate() {
        sync_date.setText("Last sync: " + DBHandler.getLastSyncDate());
        sync_date.setTypeface(Fonts.setArial(mActivity));
    }

    /**
     * Assigned only in onResume()'s delayed task.
     */
    private TabControlers tabsControl;

    /**
     * Set by showTab() so the next time the settings screen becomes visible the community prompt
     * is skipped. onScreenVisible() clears it again.
     */
    private boolean mIngnoreTutorial = false;

    @Override
    public void onTabChange(int pos, boolean ignoreAnimation) {

        videoController
                .stopVideo(videoController.current_pos);

        mJingleShop.stopMps();

        switch (pos) {
            case CATEGORY_CONTENT:
                break;

            case PRESETS_CONTENT:
                presets.refreshPresets();
                break;

            case HELP_CONTENT:

                break;

            case BACKUP_CONTENT:
                break;

            default:
                break;
        }
    }

    @Override
    public View getContentView(int position) {
        View view = null;
        ViewGroup contentView = (ViewGroup) settingView
                .findViewById(R.id.content);
        switch (position) {
            case CATEGORY_CONTENT:
                view = contentView.getChildAt(0);
                break;
            case PRESETS_CONTENT:
                view = contentView.getChildAt(1);
                break;
            case HELP_CONTENT:
                view = contentView.getChildAt(2);

                break;
            case BACKUP_CONTENT:
                view = contentView.getChildAt(3);
                break;
            case JINGLE_SHOP_CONTENT:
                view = contentView.getChildAt(4);
                break;
            case UPGRADE_CONTENT:
                view = contentView.getChildAt(5);
                break;
            case PROMO_CONTENT:

                break;
        }

        return view;
    }

    /**
     * Back undoes one thing at a time, in priority order: close the media selector, cancel a shop
     * download, cancel backup downloads, or do nothing while a backup search runs. Only when none
     * apply does it leave the screen.
     */
    public void onBackPressed() {
        if (mMediaSelector.isOpen())
            mMediaSelector.close();
        else if (mJingleShop.isDownloading())
            mJingleShop.cancelDownload(mActivity);
        else if (backupEngine.isDownloading())
            backupEngine.cancelAllDownloads();
        else if (backupEngine.isSearching()) {
            // back is ignored while a backup search is running
        } else {

            // Cancelling a Dropbox upload does not keep the screen open. An open Dropbox panel
            // does: it is closed and the method returns.
            if (dropboxBackup.isUploading()) {
                dropboxBackup.cancel();

            } else if (category.isDropboxOpen()) {
                category.closeDropbox();
                return;
            }
            // Leaving the screen: stop pending work and playback, refresh the main activity and
            // player positions, then let ReloadMain hand the view back.
            backupEngine.cancel(mActivity);

            mJingleShop.stopMps();
            presets.onBack();

            videoController.stopVideo(videoController.current_pos);
            ((MainInterface) mActivity).refreshActivity();

            findNewPlayesPos();


            reloadMain.onBackPress(settingView);
            onScreenClose();
        }
    }

    private SearchViewInterface searchlistener = new SearchViewInterface() {

        @Override
        public void stopSearch() {
        }

        @Override
        public void startSearch() {
        }

        @Override
        public void onNewResult(ArrayList<JingleSound> resultList) {
            category.searchJingle(resultList);
        }

        @Override
        public void onClose() {
            category.manageAudioFiles.recreateAllList();
        }

    };

    /**
     * Callbacks from the category controller. They keep search, presets and the import path in
     * step with category changes.
     */
    private CategorySettingsInteface categoryListener = new CategorySettingsInteface() {

        @Override
        public void onCategorySelected(int category) {
            // Search is enabled only for the category at index 1. The current query is rerun
            // there. Every other category disables search.
            if (category != 1) {
                search.diableSearch();
            } else {
                search.enableSearch();
                search.getResults(search
                        .getQuery());
            }

            Settings.this.category.manageAudioFiles.onOpenList();

        }

        @Override
        public void onMusicLibraryOpen() {

            videoController
                    .stopVideo(videoController.current_pos);

        }

        @Override
        public void onCategoryListUpdate(ArrayList<Category> items) {

            presets.updateList(items);

        }

        @Override
        public void onCategoryDeleted(ArrayList<Category> items, Category affectedCat) {

            presets.deleteFromList(items, affectedCat);

        }

        @Override
        public void onAudioListChange(ArrayList<JingleSound> items) {
            search.setTargetList(items);
        }

        @Override
        public void onreorderList(ArrayList<JingleSound> items) {
            search.setTargetList(items);
        }

        @Override
        public void onFilesImported(final ArrayList<JingleSound> items, final int requestCode) {
            Runnable rn = new Runnable() {
                @Override
                public void run() {
                    importFiles(items, requestCode);
                }
            };

            // Runs the import on the UI thread, because importFiles() updates views.
            mActivity.runOnUiThread(rn);


        }

        @Override
        public void onListRefresh(int selectedCat) {
            // Only a refresh of category 0 reruns the current search query.
            if (selectedCat == 0)
                search.getResults(search.getQuery());

            dropboxBackup.checkFiles();
        }

        @Override
        public boolean isSoundPlaying(int soundId) {

            // A sound counts as playing when at least one active player holds it.
            return getActivePlayers(soundId).size() > 0;
        }

        @Override
        public void showConfirmPopup(View anchor, String title, int type, BackgroundPlayback.ConfimPopupInterface t) {
            if (UserUtils.isTablet)
                showConfirmActionPopup(anchor, title, type, t);
            else
                showConfirmActionPopupPhone(mActivity, title, type, t);
        }

    };

    public TabControlers getTabControler() {
        return tabsControl;
    }

    /**
     * Opens the last tab only when SavePref.getSettingsToturial() is true. That is tab 5 in the
     * free version and tab 4 in the pro version.
     */
    public void showShopScreen() {
        if (SavePref.getSettingsToturial())
            showTab(TABS_COUNT - 1);
    }

    public void showTab(int tab) {
        mIngnoreTutorial = true;
        tabsControl.showTab(tab);
    }

    public void refreshAllPlayers() {
        reloadMain.refreshAll();
    }

    public SearchAudio getSearchEngine() {
        return search;
    }

    @Override
    public void onScreenOpen() {
    }

    @Override
    public void onScreenClose() {
    }

    @Override
    public void onScreenVisible(int screen) {
        // For the settings screen, the community prompt appears only when the tutorial is not
        // being skipped, TutorialClass.showSettingsTutorial() returns false and the community
        // dialog has not been closed before. Because of short-circuiting, the tutorial call is
        // skipped entirely when mIngnoreTutorial is set.
        switch (screen) {
            case ScreensAnimation.SCREEN_SETTINGS:
                if ((!mIngnoreTutorial) && (!TutorialClass.showSettingsTutorial(mActivity)) && (!SavePref.getIJingleCommunity())) {
                    showJoinToIJingle();
                }
                mIngnoreTutorial = false;
                // Replays the current tab's change handling so video and shop players stop and
                // presets reload on entry.
                onTabChange(tabsControl.getCurrentPos(), true);
                onScreenOpen();

                break;
        }
    }

    /**
     * After a restore, stops players in the pro version and rebuilds everything that reads the
     * database: categories, presets, column order, main screen, column presets and ducking
     * presets. sync() then checks the missing Dropbox files and removes orphans.
     */
    @Override
    public void onRestore(ArrayList<JingleSound> dbxMissing) {
        if (Purchases.isProVersion())
            main.players.stopAllPlayers();

        category.createList();
        category.setDefaultCategorySelected();

        presets.refreshPresets();
        presets.updateList(category.getCategories());

        main.getColumnOrderingManager().reorderColumn();
        main.setColumnOrderManager(new ColumnOrder(main.getColumnOrderingManager().getColumnsViews()));

        reloadMain.rebuildAll();

        main.getColumnPresets().refreshAllPresets();
        main.getAdvsettingsScreen().ducking.refreshDuckingPresets();


        sync(dbxMissing);


    }

    @Override
    public void onUploadFinish() {
        category.manageAudioFiles.recreateAllList();

    }

    /**
     * The inventory is forwarded to the shop variant, which uses the stored activity.
     */
    public void onJingleShopListRec(Activity activity, Inventory inv) {
        mJingleShop.getJingleShopItems(inv, mActivity);

    }

    /**
     * onCancel opens the community page. onDismiss records that the dialog was closed, which stops
     * onScreenVisible() from showing it again.
     */
    public void showJoinToIJingle() {

        DialogUtils.showConfirmDialog("i-Jingle Community", mActivity.getString(R.string.join_to_ijingle), mActivity, new DialogUtils.MyDialogInterface() {
            @Override
            public void onOk(Dialog alertDialog) {
                alertDialog.dismiss();
            }

            @Override
            public void onCancel(Dialog alertDialog) {
                Utils.openFbPage(mActivity, "https://www.facebook.com/groups/examplegroup");
                alertDialog.dismiss();
            }

            @Override
            public void onDismiss(Dialog alertDialog) {
                SavePref.closeIJingleCommunityDialog();
            }
        }, "Close", "Join");


    }

    /**
     * Slides exitView out, and only when that animation ends shows enterView, hides exitView and
     * slides enterView in. Both views must share a context to load the animations.
     */
    public static void startAnimation(final View exitView, final View enterView) {
        final Animation slideEnter = AnimationUtils.loadAnimation(exitView.getContext(),
                R.anim.slide_enter);
        final Animation slideExit = AnimationUtils.loadAnimation(exitView.getContext(),
                R.anim.slide_exit);

        exitView.startAnimation(slideExit);
        slideExit.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                enterView.setVisibility(View.VISIBLE);
                exitView.setVisibility(View.GONE);
                enterView.startAnimation(slideEnter);
            }
        });
    }

    @Override
    public void permissionReturned(boolean approved, int requestCode) {
        // Routes each permission result by request code to the controller that asked for it. Each
        // branch also requires that controller to exist, so a result arriving before it is created
        // is dropped.
        if (backupEngine != null && (requestCode == Constants.getEmailForBackup || requestCode == Constants.getEmailForRestore || requestCode == Constants.getEmailForLastUpdate || requestCode == Constants.getWriteStoragePermissionForDropboxBackup))
            backupEngine.permissionReturned(approved, requestCode);
        else if (mJingleShop != null && (requestCode == Constants.getWriteStoragePermissionForPlayStoreBuy
                || requestCode == Constants.getWriteStoragePermissionForPlayStoreRestore))
            mJingleShop.permissionReturned(approved, requestCode);
        else if (category != null && requestCode == Constants.getWriteStoragePermissionForDropboxDownload)
            category.permissionReturned(approved, requestCode);
        else if (mMediaSelector != null && requestCode == Constants.getReadStoragePermissionForImportSelector) {
            // When read permission is granted, the selector that initListeners() could not open is
            // opened now. A refusal shows an error dialog instead.
            if (approved)
                mMediaSelector.open();
            else
                DialogUtils.showConfirmDialog(mActivity.getString(R.string.backup_no_email_title),
                        mActivity.getResources().getString(R.string.import_song_permission_error), mActivity, "Close", null);
        }
    }


}
