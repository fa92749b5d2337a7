/*
 * Main activity of the app. In onCreate it shows a splash layout, opens the database and
 * preferences, and starts billing, Facebook, Dropbox and a Backendless product count. On the first
 * window focus it calls loadView, which inflates the real UI, builds every controller and then
 * runs doOnResume. Importing a single jingle runs through several methods that share the mColumn,
 * mPresetToAddJingle and mPosToAddPlayer fields: showImportPopup, then the chooser,
 * onActivityResult, copyFileFromImport, downloadAndAddToCategory and finally jingleAdded. A
 * separate Backendless chain lists backup files, downloads each one and saves it again under a new
 * name.
 */
package com.seltaren.ijinglelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.debug.hv.ViewServer;
import com.android.vending.billing.IInAppBillingService;
import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.files.FileInfo;
import com.backendless.persistence.DataQueryBuilder;
import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.crashreport.ExceptionHandler;
import com.seltaren.ijinglelibrary.engine.Dropbox;
import com.seltaren.ijinglelibrary.engine.FacebookManager;
import com.seltaren.ijinglelibrary.engine.PlayerFc;
import com.seltaren.ijinglelibrary.engine.PlayerVolManager;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.engine.ScreensAnimation;
import com.seltaren.ijinglelibrary.engine.SetPhoneSilentManager;
import com.seltaren.ijinglelibrary.inappbilling.IabHelper;
import com.seltaren.ijinglelibrary.inappbilling.InAppBillingClass;
import com.seltaren.ijinglelibrary.interfaces.IJingleScreenInterface;
import com.seltaren.ijinglelibrary.interfaces.MainInterface;
import com.seltaren.ijinglelibrary.interfaces.ShowSyncInterface;
import com.seltaren.ijinglelibrary.interfaces.StudioClocksInterface;
import com.seltaren.ijinglelibrary.model.ItemsBg;
import com.seltaren.ijinglelibrary.model.JingleColumn;
import com.seltaren.ijinglelibrary.model.JingleShopModel;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.Presets;
import com.seltaren.ijinglelibrary.tasks.DownloadJingleTask;
import com.seltaren.ijinglelibrary.tasks.GetAudioFileTask;
import com.seltaren.ijinglelibrary.tasks.ImportFileTask;
import com.seltaren.ijinglelibrary.ui.Banners;
import com.seltaren.ijinglelibrary.ui.StudioClocks;
import com.seltaren.ijinglelibrary.ui.TutorialClass;
import com.seltaren.ijinglelibrary.ui.advance_settings.AdvanceSettings;
import com.seltaren.ijinglelibrary.ui.main.ButtonController;
import com.seltaren.ijinglelibrary.ui.main.ButtonControllerPhone;
import com.seltaren.ijinglelibrary.ui.main.ButtonControllerTablet;
import com.seltaren.ijinglelibrary.ui.main.ColumnOrder;
import com.seltaren.ijinglelibrary.ui.main.ColumnsPresets;
import com.seltaren.ijinglelibrary.ui.main.ColumnsPresetsPhone;
import com.seltaren.ijinglelibrary.ui.main.ColumnsPresetsTablet;
import com.seltaren.ijinglelibrary.ui.main.FadersManager;
import com.seltaren.ijinglelibrary.ui.main.FadersManagerPhone;
import com.seltaren.ijinglelibrary.ui.main.FadersManagerTablet;
import com.seltaren.ijinglelibrary.ui.main.ResizeMainView;
import com.seltaren.ijinglelibrary.ui.settings.DropboxScreen;
import com.seltaren.ijinglelibrary.ui.settings.JingleShop;
import com.seltaren.ijinglelibrary.ui.settings.Settings;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.DialogUtils;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.utils.Utils;
import com.seltaren.ijinglelibrary.widget.Panel;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ijingleProMain extends Activity implements MainInterface, IJingleScreenInterface, StudioClocksInterface,
		FacebookCallback<LoginResult> {


	/**
	 * Product id passed to the purchase checks for the volume-control add-on.
	 */
	public static final String VOLUME_CONTROL_SKU = "volume_control123456";
	/**
	 * Static, so other classes can read it: true from onResume until onStop.
	 */
	public static boolean isStarted = false;

	private AudioManager mAudioManager;
	public PlayersListManager players;
	public PlayerFc playerFc;
	public ColumnsPresets columnPresets;

	public ButtonController buttonControl;
	public Settings settings;
	private Utilities utils = new Utilities();
	private FadersManager fadersManager;
	private ColumnOrder columnOrdering;
	private Dropbox mDbx;

	/**
	 * Set in onCreate and cleared after the first focus-driven loadView, so later focus changes do
	 * not build the UI twice.
	 */
	public boolean onAppStart = false;

	private StudioClocks studioClocks = new StudioClocks();
	/**
	 * Android delivers activity and permission results before onResume, so those handlers clear
	 * this flag to stop banners from reopening on the resume that follows; onResume then sets it
	 * again.
	 */
	private boolean showBannersOnresume = false;
	/**
	 * Set by SyncFileListener while the database check from onCreate runs, and read later in
	 * doOnResume to decide whether to show the sync popup.
	 */
	private boolean mShowSyncPopup = false;


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Clearing both flags keeps the resume and focus change that follow a system permission
		// dialog from showing banners or rebuilding the view.
		showBannersOnresume = false;
		onAppStart = false;
        // An empty grantResults array means the request was cancelled, and each branch treats it
        // as a denial.
        switch (requestCode) {
            case Constants.getEmailForLastUpdate:
            case Constants.getEmailForBackup:
            case Constants.getEmailForRestore:
            case Constants.getWriteStoragePermissionForDropboxBackup:
            case Constants.getWriteStoragePermissionForDropboxDownload:
            case Constants.getWriteStoragePermissionForPlayStoreBuy:
            case Constants.getWriteStoragePermissionForPlayStoreRestore:
            case Constants.getReadStoragePermissionForImportSelector:
                // These request codes all belong to the settings screens, so only the
                // granted/denied outcome is passed on and Settings decides what to retry.
                boolean granted = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
                settings.permissionReturned(granted, requestCode);
                break;
            case Constants.getReadStorageForImportSingleSong:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This continues showImportPopup: once reading is allowed, the chooser checks
                    // the write permission next.
                    startChooserForImport(false);
                }
                break;
            case Constants.getRecordAudioPermissions:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "For the best experience when using the faders functionality, please grant us " +
                            "permission to record audio", Toast.LENGTH_LONG).show();
                }
                break;
            case Constants.getWriteStorageForImportChooser:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startChooserForImportAfterPermission(true);
                }
                break;
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones show two columns and stay in portrait; only tablets set UserUtils.isTablet, which
		// the rest of the class reads to pick tablet or phone controllers.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			PlayersListManager.NR_VISIBLE_COLUMNS = 2;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			UserUtils.isTablet = true;
		}

		Log.e("ijinglepromain", "is tablet ----" + UserUtils.isTablet);

		if (UserUtils.reportOnEmail) {
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
					this));
		}

		// Only the splash layout is set here; the main UI is inflated later by loadView, after the
		// window has focus.
		setContentView(R.layout.splash_screen);

		getScreenDetails();
		onAppStart = true;
		showBannersOnresume = false;
		loadingAppFromStart = true;
		// The database and SavePref are opened before the billing helper and the rest of onCreate
		// run.
		initDataHadlers();

		inAppBillingClass = new InAppBillingClass(this);

		inAppBillingClass.startInAppBillingConnection();
		// Product ownership stored in preferences is loaded at once, so purchase checks have
		// values before billing answers.
		inAppBillingClass.getUserProductsFromPref();

		Utils.preventDimming(this);
		initiateFacebook();
		showSyncPopOver();
		mDbx = new Dropbox();
		mDbx.buildSession(this);

		settings = new Settings(this);

		DataQueryBuilder dataQuery = DataQueryBuilder.create();

		// The number of shop rows on Backendless is fetched first, and then JingleShop loads
		// products from offset 0 up to that count; on failure nothing is loaded.
		Backendless.Data.of(JingleShopModel.class).getObjectCount(dataQuery,
				new AsyncCallback<Integer>() {

					@Override
					public void handleResponse(Integer response) {
						JingleShop.loadProducts(inAppBillingClass, 0, response);
					}

					@Override
					public void handleFault(BackendlessFault fault) {
					}
				});


		if (UserUtils.enableHierarcyViewer) {
			// Add another window to the ViewServer
			ViewServer.get(this).addWindow(this);
		}

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs once per onCreate. Screens under 4 inches only get a dialog whose OK button closes
		// the activity, so the main UI is never built for them.
		if (onAppStart) {
			if (Utils.isBelow4inch(this)) {
				DialogUtils
						.showConfirmDialog(
								getString(R.string.compatibility_title),
								getString(R.string.compatibility_message),
								this, "OK", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ijingleProMain.this.finish();
									}
								});
			} else {
				loadView();
			}

			onAppStart = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!UserUtils.isInDebug) {
			AppEventsLogger.activateApp(this);
		}

		isStarted = true;
		// Banners are not shown on the first resume after creation; the flag is only armed. Later
		// resumes show them only when the main screen is the visible one.
		if (showBannersOnresume) {
			if ((buttonControl != null
					&& buttonControl.animation.isMainScreenVisible())) {
				Banners.initBanners(this);
			}
		} else {
			showBannersOnresume = true;
		}

		Constants.setSmallTablet(getResources().getBoolean(
				R.bool.small_tablet));
		Constants.setLongTablet(getResources()
				.getBoolean(R.bool.long_tablet));

		// Completes a Dropbox link started from the settings screen once the user comes back to
		// this activity.
		mDbx.finishAuthentication(this);
		if (UserUtils.enableHierarcyViewer) {
			ViewServer.get(this).setFocusedWindow(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStarted = false;
	}

	public void initiateFacebook() {
		// The Facebook SDK and login callback are set up only when log recording is off; otherwise
		// callbackManager stays null, which onActivityResult checks.
		if (!UserUtils.recordLogs) {
			FacebookSdk.sdkInitialize(getApplicationContext());
			callbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(callbackManager, this);
		}
	}

	/**
	 * Restores saved touch and transition options, the header panel state and the fade-out time.
	 * Needs buttonControl, so it only works after createAppControlers.
	 */
	public void getSavedOp() {

		int op = SavePref.getTouchOption();
		buttonControl.setTouchOption(op);

		op = SavePref.getTransitionOp();
		buttonControl.setselectedPos(op);

		final Panel panel = (Panel) findViewById(R.id.topPanel);

		panel.setInterpolator(new LinearInterpolator());

		// If scheduling the panel restore throws, the panel is opened without animation as a
		// fallback.
		try {
			openPanel(panel);
		} catch (Exception e) {
			panel.setOpen(true, false);
			Log.v("Panel Exception", e.toString());
		}

		// Writes the saved fade-out time into the static default used by player volume fades.
		PlayerVolManager.DEFAULT_FADE_DURATION = SavePref.getFadeOutTime();

	}

	public void openPanel(final Panel panel) throws Exception {

		// Posting with zero delay moves setOpen to a later turn of the main thread instead of
		// running it inside the current call.
		Runnable pendingTask = new Runnable() {
			public void run() {
				panel.setOpen(SavePref.getHeaderState(), true);
			}
		};

		Handler handler = new Handler();
		handler.postDelayed(pendingTask, 0);

		// From now on each open or close is saved, and getSavedOp restores it on the next load.
		panel.setOnPanelListener(new Panel.OnPanelListener() {

			@Override
			public void onPanelOpened(Panel panel) {
				SavePref.saveHeaderState(true);
			}

			@Override
			public void onPanelClosed(Panel panel) {
				SavePref.saveHeaderState(false);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		showBannersOnresume = false;
		onAppStart = false;
		// Facebook login results are consumed first; the billing helper then gets the result, and
		// only results it does not handle reach the base class.
		if (callbackManager != null) {
			if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
				return;
			}
		}
		if (!inAppBillingClass.onActivityResult(requestCode, resultCode, data)) {

			super.onActivityResult(requestCode, resultCode, data);
		}
		switch (requestCode) {
			case DropboxScreen.REQUEST_LINK_TO_DBX:
				settings.onActivityResult(requestCode, resultCode, data);
				return;
			// Pro users may import any URI. Others may import media-store audio URIs, or URIs that
			// contain the media provider, the app folder or the primary Music document path. Every
			// other URI opens the go-pro dialog.
			case Constants.getFileFromActivityResult:
				if (data != null && data.getData() != null) {
					if (Purchases.isProVersion()) {
						copyFileFromImport(data.getData());
					} else if (data.getData().toString().contains("external/audio/media")) {
						copyFileFromImport(data.getData());
					} else if (!(data.getData().toString()
							.contains("com.android.providers.media"))
							&& !(data.getData().toString()
							.contains(Constants.LOCAL_APP_FOLDER))
							&& !(data.getData().toString().contains("document/primary:Music"))) {
						DialogUtils.showGoProDialog(this);
					} else {
						copyFileFromImport(data.getData());
					}
				}
				return;
			case InAppBillingClass.BUY_PRODUCT_REQUEST_CODE:
				return;
			// Same check as above, but for an import started from settings: the target category is
			// forced to 1, which sends downloadAndAddToCategory down its settings-list branch.
			// Settings gets the result as well.
			case Constants.getFileFromActivityResultForSettings:
				if (data != null) {

					if (Purchases.isProVersion()) {
						mPresetToAddJingle = 1;
						copyFileFromImport(data.getData());
					} else if (String.valueOf(data.getData())
							.contains("external/audio/media")) {
						mPresetToAddJingle = 1;
						copyFileFromImport(data.getData());
					} else if (data.getData() == null
							|| (!(data.getData().toString()
							.contains("com.android.providers.media"))
							&& !(data.getData().toString()
							.contains(Constants.LOCAL_APP_FOLDER))
							&& !(data.getData().toString().contains("document/primary:Music")))) {
						DialogUtils.showGoProDialog(this);
					} else {
						mPresetToAddJingle = 1;
						copyFileFromImport(data.getData());
					}

				}
				settings.onActivityResult(requestCode, resultCode, data);
				return;
			default:
				settings.onActivityResult(requestCode, resultCode, data);
				return;
		}

	}

	@Override
	protected void onDestroy() {
		// The database is closed and the clock stopped before anything else is torn down.
		DBHandler.close();
		studioClocks.stopClock();
		super.onDestroy();
		if (UserUtils.enableHierarcyViewer) {
			ViewServer.get(this).removeWindow(this);
		}
		// players is null only if loadView never ran, and then none of the controllers below
		// exist, so their teardown is skipped.
		if (players != null) {
			players.stopAllPlayers();
			settings.onDestroy();
			advSettings.OnDestroy();

			inAppBillingClass.closeInAppBillingConnection();

			fadersManager.onDestroy();
			// mService is set only while the billing service connection is live, so unbinding is
			// tried only in that case, and any exception from it is printed and ignored.
			if (mService != null) {
				try {
					unbindService(mServiceConn);
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		studioClocks.saveState();
		if (settings != null) {
			settings.onPause();
		}
		// A banner demo sound would otherwise keep playing while the activity is paused.
		if (Banners.isOpened(this)) {
			Banners.stopDemoSound(this);
		}

	}

	public void showSyncPopOver() {
		// The database check may call SyncFileListener, which only sets a flag; the popup itself
		// waits for doOnResume, because the views do not exist yet.
		utils.checkDataBase(this, false, SyncFileListener);
	}

	public void refreshActivity() {
		getSavedOp();
	}

	/**
	 * Keeps mService in step with the billing service binding: the stub while connected, null
	 * after disconnection.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	ShowSyncInterface SyncFileListener = new ShowSyncInterface() {

		@Override
		public void showPopOver() {
			mShowSyncPopup = true;
		}
	};

	public void onBuyProduct(String purchase) {

	}

	public AdvanceSettings advSettings;
	private InAppBillingClass inAppBillingClass;
	private IInAppBillingService mService;

	public void getScreenDetails() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// On Android 7+ a phone that reports landscape metrics has its sides swapped so the
		// constants stay in portrait terms; e.g. 1920x1080 gives screenWidth 1080 and screenHeight
		// 1920.
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N && !Utils.isTablet(this) && metrics.heightPixels < metrics.widthPixels) {
			Constants.screenWidth = metrics.heightPixels;
			Constants.screenHeight = metrics.widthPixels;
		} else {
			Constants.screenHeight = metrics.heightPixels;
			Constants.screenWidth = metrics.widthPixels;
		}

		Constants.density = getResources().getDisplayMetrics().density;

	}

	/**
	 * Order matters: players must exist before the button controller that receives them, and
	 * playerFc is taken from players. settings.init runs only after these exist.
	 */
	public void createAppControlers() {

		if (UserUtils.isTablet) {
			fadersManager = new FadersManagerTablet(this);
		} else {
			fadersManager = new FadersManagerPhone(this);
		}

		fadersManager.initUi();
		columnOrdering = new ColumnOrder(this);
		players = new PlayersListManager(this);
		playerFc = players.playerFc;
		if (UserUtils.isTablet) {
			buttonControl = new ButtonControllerTablet(this, players);
		} else {
			buttonControl = new ButtonControllerPhone(this, players);
		}
		settings.init();
		advSettings = new AdvanceSettings(this);
		advSettings.OnCreate();
	}

	public void initDataHadlers() {
		DBHandler.init(getApplicationContext());
		DBHandler.open();
		// SavePref is initialised here, before onCreate reads any preference through it.
		SavePref.init(this);

	}

	public void startStudioClocks() {
		if (UserUtils.isTablet) {
			studioClocks.init(
					(ViewGroup) findViewById(R.id.iJingleMain),
					ijingleProMain.this);
			studioClocks.startClocks();
		}
	}

	/**
	 * Runs once, right after createAppControlers inside loadView. It needs players, buttonControl
	 * and settings to exist already.
	 */
	public void doOnResume() {

		if (UserUtils.isTablet) {
			columnPresets = new ColumnsPresetsTablet(this);
		} else {
			columnPresets = new ColumnsPresetsPhone(this);
		}

		players.loadPlayers();
		buttonControl.initListeners();
		buttonControl.initTrasitions();
		getSavedOp();

		columnPresets.init();
		settings.onResume();
		advSettings.OnResume();
		// The sync popup waits 4 seconds so the main layout has settled. On tablets it is anchored
		// to the sync_anchor view; on phones it uses a phone-specific popup.
		if (mShowSyncPopup) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					if (UserUtils.isTablet) {
						View anchor = findViewById(R.id.sync_anchor);
						utils.showSyncPopOver(ijingleProMain.this,
								anchor);
					} else {
						utils.showPhoneSync(ijingleProMain.this);
					}
				}
			}, 4000);

		}
        // The ringtone volume check is skipped when the user has hidden that dialog or on Amazon
        // builds.
        if (!SavePref.isSilentDialogSetToHide() && !Utils.isAmazon()) {
			SetPhoneSilentManager.checkRingtoneVol(mAudioManager, this);
		}
	}

	public boolean isProductsEnabled(String TEST_SKU) {

		return Purchases.isProductEnabled(TEST_SKU);
	}

	@Override
	public void onBackPressed() {
		// call tutorial class to see if back was pressed on the tutorial
		// if tutorial was displayed , the in onBackPressed , it will not
		// execute further
		if (!TutorialClass.onBackPressed(this) && buttonControl != null) {

			if (Banners.isOpened(ijingleProMain.this)) {
				Banners.close(ijingleProMain.this);
			} else {
				switch (buttonControl.animation.getCurrentScreen()) {
					case 0:
						exitAppDialog();
						break;
					case 1:
						settings.onBackPressed();
						break;
					case 2:
						advSettings.onBackPressed();
						break;
				}
			}
		}
	}

	private void exitAppDialog() {
		DialogUtils.showConfirmDialog("Exit", getString(R.string.app_exit_msg), this,
				new DialogUtils.MyDialogInterface() {

					@Override
					public void onOk(Dialog alertDialog) {
						alertDialog.dismiss();
						// Calls the base onBackPressed directly so the activity finishes normally
						// and this override's screen routing is skipped.
						ijingleProMain.super.onBackPressed();
					}

					@Override
					public void onDismiss(Dialog alertDialog) {
					}

					@Override
					public void onCancel(Dialog alertDialog) {
						alertDialog.dismiss();
					}
				}, "Yes", "No");

	}

	public ScreensAnimation getAnimationListener() {
		return buttonControl.animation;
	}

	public Settings getSettingsScreen() {
		return settings;
	}

	public AdvanceSettings getAdvsettingsScreen() {
		return advSettings;
	}

	public IInAppBillingService getInAppBillingService() {
		return mService;
	}

	public IabHelper getIabHelper() {
		return inAppBillingClass.getIabHelper();
	}

	public InAppBillingClass getInAppBillingClass() {
		return inAppBillingClass;
	}

	public void refreshAllColumns() {
		// Reloads every column from 0 to NR_COLUMNS - 1, not just the visible ones.
		for (int i = 0; i < PlayersListManager.NR_COLUMNS; i++) {
			players.loadColumnPlayer(i, false, null);
		}
	}

	public FadersManager getFaderManager() {
		return fadersManager;

	}

	public ColumnsPresets getColumnPresets() {
		return columnPresets;
	}

	public void stopAllColumnPlayers(int columnPos, List<Integer> columnIndex) {
		fadersManager.stopAllPlayers(columnIndex, columnPos);
	}

	public void stopAllColumnPlayersSync(int columnPos) {
		fadersManager.stopAllPlayersSynchronosly(-1, columnPos);
	}

	public void loadView() {

		// The 200 ms delay gives the splash a frame to show before the heavy inflation and
		// controller setup run on the main thread.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewGroup mainView = (ViewGroup) findViewById(R.id.firstLayout);

				LayoutInflater inflater = LayoutInflater
						.from(ijingleProMain.this);
				// The main layout is added on top of the splash inside firstLayout. The splash
				// bitmap is then cleared and the view removed, which frees its image.
				View view = inflater.inflate(R.layout.flip_back, null);
				mainView.addView(view);

				ResizeMainView.resizeMainHeaderViews(mainView);
				ResizeMainView.resizePresetsViews(mainView);
				createAppControlers();
				ImageView splash = (ImageView) findViewById(R.id.splashScreen);
				splash.setImageBitmap(null);
				mainView.removeView(splash);

				// doOnResume and the clocks must come after createAppControlers, because they use
				// the controllers it creates.
				doOnResume();
				startStudioClocks();
			}
		}, 200);
	}

	@Override
	public void onScreenOpen() {

	}

	@Override
	public void onScreenClose() {

	}

	@Override
	public void onScreenVisible(int screen) {
		switch (screen) {
			case ScreensAnimation.SCREEN_SETTINGS:
				settings.onScreenVisible(screen);
				break;
			case ScreensAnimation.SCREEN_ADV_SETTINGS:
				advSettings.onScreenOpen();
				break;
		}
	}

	@Override
	public void onFreeClockClick() {
		// The free clock needs a Facebook login. If the user is not logged in, the login result
		// comes back through onSuccess, onCancel or onError below, and onSuccess runs the same
		// likes check.
		if (!FacebookManager.isLoggedIn()) {
			FacebookManager.login(this);
		} else {
			studioClocks.checkLikes(ijingleProMain.this);
		}

	}

	@Override
	public void onError(FacebookException e) {
		RemoteLogCat.logRemote("OnFacebook Error", e.toString());
	}

	@Override
	public void onSuccess(LoginResult result) {
		Log.d("IJIGLE", result.toString());
		studioClocks.checkLikes(ijingleProMain.this);

	}

	@Override
	public void onCancel() {
		studioClocks.showWarning(this);
	}

	public void onNewPlayerStart() {
		studioClocks.startCounter();
	}

	private boolean loadingAppFromStart = false;

	public void onAppLoadingFinish() {
		// Only the first load after onCreate shows something: the main tutorial if it is due,
		// otherwise the banners.
		if (loadingAppFromStart) {
			if (!TutorialClass.showMainTutorial(this)) {
				Banners.initBanners(this);
			}
			loadingAppFromStart = false;
		}
	}

	public void goToSettings(int screenType) {
		buttonControl.goToSettings(screenType);
	}

	private CallbackManager callbackManager;
	/**
	 * Category that the next imported jingle joins. -1 means a new category must be created first,
	 * and 1 marks an import started from settings.
	 */
	private int mPresetToAddJingle;
	/**
	 * Slot inside the category where the imported jingle is placed.
	 */
	private int mPosToAddPlayer;
	private JingleColumn mColumn;

	public Dropbox getDropbox() {
		return mDbx;
	}

	public ColumnOrder getColumnOrderingManager() {
		return columnOrdering;
	}

	public void setColumnOrderManager(ColumnOrder columnOrder) {
		columnOrdering = columnOrder;
	}

	/**
	 * called when + is clicked for a jingle column
	 *
	 * @param column the column that was clicked
	 */

	public void showImportPopup(JingleColumn column) {

		// A column that already has players adds to its first player's category at the end, e.g.
		// three players give slot 3. An empty column takes the first preset category under
		// MAX_PLAYERS_PER_COLUMN, at its current count. If none qualifies, the value stays -1 and
		// a new category is created later.
		mColumn = column;
		if (mColumn.getPlayers().size() > 0) {
			mPresetToAddJingle = mColumn.getPlayer(0).sound.getCategoryId();
			mPosToAddPlayer = mColumn.getPlayers().size();
		} else {
			mPresetToAddJingle = -1;

			ArrayList<Presets> preset = DBHandler.getPresetForColumn(mColumn
					.getColNr());
			for (int i = 0; i < preset.size(); i++) {
				int count = DBHandler.getCategoryAudioCount(preset.get(i)
						.getCategoryId());
				if (count < PlayersListManager.MAX_PLAYERS_PER_COLUMN) {
					mPresetToAddJingle = preset.get(i).getCategoryId();
					mPosToAddPlayer = count;
					break;
				}
			}
		}
		// If reading storage still needs to be granted, the chooser opens from
		// onRequestPermissionsResult instead of here.
		if (Utils.checkWriteStoragePermission(ijingleProMain.this, Constants.getReadStorageForImportSingleSong)) {
			startChooserForImport(false);
		}
	}

	public void showTrunkForImport() {
		// Opens the trunk list for the column's category. A non-empty column passes its size plus
		// one. An empty column either uses the first category with room (if no free preset slot
		// exists) or passes -1 for a new category at slot 0.
		if (mColumn.getPlayers().size() > 0) {
			buttonControl.getSearchManager().showTrunkList(
					mColumn.getPlayer(0).sound.getCategoryId(),
					mColumn.getPlayers().size() + 1, mColumn.getColNr());

		} else {
			int preset = getPresetAvailableInCol();
			if (preset == -1) {
				ArrayList<Presets> pres = DBHandler.getPresetForColumn(mColumn
						.getColNr());
				for (int i = 0; i < pres.size(); i++) {
					int count = DBHandler.getCategoryAudioCount(pres.get(i)
							.getCategoryId());
					if (count < PlayersListManager.MAX_PLAYERS_PER_COLUMN) {
						mPresetToAddJingle = pres.get(i).getCategoryId();
						mPosToAddPlayer = count;
						buttonControl.getSearchManager().showTrunkList(
								mPresetToAddJingle, 0, mColumn.getColNr());
						break;
					}
				}

			} else {
				mPresetToAddJingle = -1;
				mPosToAddPlayer = 0;
				buttonControl.getSearchManager().showTrunkList(
						mPresetToAddJingle, 0, mColumn.getColNr());
			}
		}
	}

	/**
	 * Returns the first slot from 0 to 2 whose isPresetAvailable check is false, or -1 if all
	 * three pass; e.g. true, false, false gives 1.
	 */
	private int getPresetAvailableInCol() {

		int preset = -1;
		for (int i = 0; i < 3; i++) {
			if (!columnPresets.isPresetAvailable(
					ColumnOrder.getColumnPos(mColumn.getColNr()), i)) {
				preset = i;
				break;
			}
		}

		return preset;
	}

	public void startChooserForImportAfterPermission(boolean fromSettings) {

		List<ActivityInfo> modlist = new ArrayList<>();

		Intent selectIntent;

		selectIntent = new Intent();
		selectIntent.setAction(Intent.ACTION_GET_CONTENT);
		selectIntent.setType("audio/*");

		// Every activity that answers an audio GET_CONTENT request is collected, and the app shows
		// its own picker built from that list instead of the system chooser.
		List<ResolveInfo> resInfos = getPackageManager()
				.queryIntentActivities(selectIntent, 0);
		for (ResolveInfo resInfo : resInfos) {
			modlist.add(resInfo.activityInfo);

		}

		if (!fromSettings) {
			DialogUtils.showImportJinglePopover(this, "Import Jingles", modlist);

		} else {
			DialogUtils.showCloudImporterCategory(this, "Cloud Importer",
					modlist);
		}
	}

	public void startChooserForImport(boolean fromSettings) {

        // Asks for storage permission with the import-chooser code; when it is already granted the
        // picker opens at once.
        if (Utils.checkWriteStoragePermission(ijingleProMain.this, Constants.getWriteStorageForImportChooser)) {
            startChooserForImportAfterPermission(fromSettings);
        }

	}

	public void jingleAdded(JingleSound sound) {

		// For each column/preset pair that uses this category, only a preset that is currently
		// selected in its column is refreshed on screen.
		if (mPresetToAddJingle != -1) {
			ArrayList<Presets> pres = DBHandler.getPreset(mPresetToAddJingle);
			if (pres.size() > 0) {
				for (int i = 0; i < pres.size(); i++) {
					if (columnPresets.isPresetSelected(
							pres.get(i).getColumnPos(),
							pres.get(i).getPresets())) {
						// A first jingle: the column's load may or may not have seen it, so it is
						// loaded again instead of appended.
						if (mPosToAddPlayer == 0) columnPresets.loadCategory(pres.get(i).getColumnPos(), null);
						else players.loadSinglePlayerInColumn(
								pres.get(i).getColumnPos(), mPosToAddPlayer,
								sound);
					}
				}
			}
		}
	}

	public int createNewCategoryForPreset() {
		int preset = -1;
		// Uses the same free-slot search as getPresetAvailableInCol. The new category is named
		// from the column and slot, counting from 1: column index 0 with slot 1 becomes "column1
		// preset2", and it gets a random background.
		for (int i = 0; i < 3; i++) {
			if (!columnPresets.isPresetAvailable(
					ColumnOrder.getColumnPos(mColumn.getColNr()), i)) {
				preset = i;
				break;
			}
		}
		int cat = -1;
		if (preset != -1) {
			String name = "column" + (mColumn.getColNr() + 1) + " preset"
					+ (preset + 1);
			int bg = ItemsBg.getRandomBg();
			long catId = settings.category.addCategory(name, bg);
			columnPresets.setNewCategoryAfterSingleImport(
					ColumnOrder.getColumnPos(mColumn.getColNr()), preset,
					name, (int) catId, bg);
			// The database id is narrowed to int, because columns and presets store category ids
			// as ints. It stays -1 when no slot is free.
			cat = (int) catId;
		} else {
			players.getPlayers();
		}
		// jingleAdded loads the jingle into the columns that use this category.
		mPresetToAddJingle = cat;
		return cat;
	}

	public void copyFileFromImport(final Uri uri) {

		// A resolvable local path is read directly. A null path is treated as a provider stream,
		// whose bytes are first copied into the app folder by ImportFileTask.
		String path = Utils.getPath(this, uri);
		if (path != null) {

			File imgFile = new File(path);
			if (imgFile.exists()) {
				Utils.getMimeType(uri.toString());
				// A file counts as audio if either the content resolver type or the type guessed
				// from the URI's extension contains "audio".
				if ((getContentResolver().getType(uri) != null && getContentResolver()
						.getType(uri).contains("audio"))
						|| (Utils.getMimeType(uri.toString()) != null && Utils
						.getMimeType(uri.toString()).contains("audio"))) {

					// Paths containing dropbox or com.microsoft are tagged as cloud sources;
					// everything else is tagged as a plain local file.
					boolean source = path.contains("dropbox")
							|| path.contains("com.microsoft");

					JingleSound s = GetAudioFileTask.extractMetaData(imgFile,
							source ? JingleSound.SOURCE_CLOUD : JingleSound.SOURCE_NONE);
					// A path that is already in the database is rejected with an error instead of
					// being added a second time.
					if (s != null && DBHandler.fileExist("", s.getPath())) {
						DialogUtils
								.showImportErrorDialog(
										this,
										getResources()
												.getString(
														R.string.single_player_addition_song_already_exists));
					} else if (s != null) {
						downloadAndAddToCategory(s);
					} else {
						DialogUtils.showImportErrorDialog(
								this,
								getResources().getString(
										R.string.import_file_error));
					}
				} else {
					DialogUtils
							.showImportErrorDialog(
									this,
									getResources()
											.getString(
													R.string.single_player_addition_import_audio_only));
				}
			}
		} else {
			String type = getContentResolver().getType(uri);
			// Only the base file name from the provider's column is kept. An MPEG type with no
			// known extension gets ".mp3", e.g. "track" becomes "track.mp3".
			String nameOfFile = fileNameOnly(Utils
					.getGoogleDriveColumn(this, uri, null, null));

			if (Utils.getMimeType(nameOfFile) == null
					&& type != null && type.contains("mpeg")) {
				nameOfFile += ".mp3";
			}

			String p = Constants.LOCAL_APP_FOLDER + "/" + nameOfFile;
			// The duplicate check runs on the path the copy will have in the app folder, before
			// any bytes are copied.
			if (DBHandler.fileExist("", p)) {
				DialogUtils
						.showImportErrorDialog(
								this,
								getResources()
										.getString(
												R.string.single_player_addition_song_already_exists));

				return;
			}
			ImportFileTask importFile = new ImportFileTask(
					new DownloadJingleTask.FileUploadListener() {

						@Override
						public void onFinish(File file) {
							// Runs when ImportFileTask has finished copying the stream into the
							// file it passes here.
							JingleSound s = GetAudioFileTask.extractMetaData(
									file, JingleSound.SOURCE_CLOUD);
							downloadAndAddToCategory(s);
						}

					});

			importFile.execute(new Pair<InputStream, String>(Utils
					.getGoogleDriveInputStream(uri, this), nameOfFile));

		}
	}

	/**
	 * Keeps only the last part of a path, so "a/b/song.mp3" becomes "song.mp3"; a bare "." or ".."
	 * becomes "_" or "__", so the name never points at a folder.
	 */
	private static String fileNameOnly(String name) {
		if (name == null) {
			return null;
		}
		String base = new File(name).getName();
		if (base.equals(".") || base.equals("..")) {
			return base.replace('.', '_');
		}
		return base;
	}

	private void downloadAndAddToCategory(JingleSound s) {
		// The original value is kept because -1 (new category) decides below that the jingle takes
		// slot 0, while an existing category appends after the column's current players.
		int categoryId = mPresetToAddJingle;
		mPresetToAddJingle = (mPresetToAddJingle == -1) ? createNewCategoryForPreset()
				: mPresetToAddJingle;
		if (s != null) {
			// Category 1 is set only by the settings import path. For it, the settings list is
			// refreshed and the file goes through settings.importFiles instead of a column.
			if (mPresetToAddJingle != 1) {
				long id = DBHandler.addAudioAndReturnID(s.getTitle(),
						s.getAlbum(), s.getPath(), s.getLenght(), s.getSource());

				// The sound takes its new database id before it is moved from the trunk into the
				// category at the chosen slot.
				s.setId((int) id);
				mPosToAddPlayer = (categoryId == -1) ? 0 : mColumn.getPlayers()
						.size();
				settings.category.manageAudioFiles
						.moveJingleFromTrunkToCategory(
								mPresetToAddJingle,
								(int) id,
								(categoryId != -1) ? mColumn.getPlayers()
										.size() : 0);
				s.setCategoryId(mPresetToAddJingle);
				final JingleSound sound = s;
				Handler h = new Handler();
				// jingleAdded waits one second so the database move above has finished before the
				// column reloads.
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						jingleAdded(sound);
					}
				}, 1000);

			} else {
				settings.category.refreshList(1);
				ArrayList<JingleSound> tempN = new ArrayList<>();
				tempN.add(s);
				settings.importFiles(tempN, 0);
			}
		}
	}

	public void renameAllBackendlessFiles() {
		String directoryPath = "/backup";
		String namePattern = "*.txt";
		boolean withDirectories = true;
		// Only the first page is read: at most 100 .txt entries under /backup, subfolders
		// included, starting at offset 0.
		int pageSize = 100;
		int offset = 0;

		Backendless.Files.listing(directoryPath, namePattern, withDirectories, pageSize, offset, new AsyncCallback<List<FileInfo>>() {
			@Override
			public void handleResponse(List<FileInfo> response) {

				Iterator<FileInfo> filesIterator = response.iterator();
				while (filesIterator.hasNext()) {
					FileInfo file = filesIterator.next();
					String fileURL = file.getURL();
					String publicFileURL = file.getPublicUrl();
					Date fileCreationDate = new Date(file.getCreatedOn());
					String fileName = file.getName();
					// Only names containing "@" are processed again; all other names are just
					// logged.
					if (fileName.contains("@")) {
						getBackendlessFile(fileName);
					} else {
						Log.e("main", "+++++++++++ " + fileName);
					}
				}


			}

			@Override
			public void handleFault(BackendlessFault fault) {
// an error has occurred, the error code can be retrieved with fault.getCode()
			}
		});
	}

	public void getBackendlessFile(final String fileName) {
		String directoryPath = "/backup";

		// The file name is used as the listing pattern, so only matching entries come back, and an
		// empty result stops here.
		Backendless.Files.listing(directoryPath, fileName, true, new AsyncCallback<List<FileInfo>>() {
			@Override
			public void handleResponse(List<FileInfo> response) {

				Iterator<FileInfo> filesIterator = response.iterator();
				if (response.size() == 0) {

					return;
				}
				while (filesIterator.hasNext()) {
					final FileInfo file = filesIterator.next();
					Date fileCreationDate = new Date(file.getCreatedOn());
					// Each match is downloaded on its own thread, because the HTTP call cannot run
					// on the main thread.
					new Thread() {
						public void run() {
							HttpURLConnection connection = null;
							BufferedReader reader = null;
							try {
								URL downloadURL = new URL(file.getPublicUrl());
								connection = (HttpURLConnection) downloadURL.openConnection();
								connection.setDoInput(true);
								connection.connect();
								InputStream input = connection.getInputStream();
								String result = "";
								String inputLine = "";
								StringBuilder builder = new StringBuilder();
								reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
								while ((inputLine = reader.readLine()) != null) {
									// Lines are joined with spaces rather than newlines, which
									// JSON parsing accepts; bad JSON or a network error is only
									// printed.
									builder.append(inputLine).append(" ");
								}
								result = builder.toString();

								JSONObject jObject = new JSONObject(result);

								putEncodedFileBack(fileName, jObject);

							} catch (IOException ex) {
								ex.printStackTrace();
							} catch (JSONException ex) {

								ex.printStackTrace();
							} finally {
								if (reader != null) {
									try {
										reader.close();
									} catch (IOException ex) {
										ex.printStackTrace();
									}
								}
								if (connection != null) {
									// Reader and connection are closed in finally, so they are
									// released whether the download succeeds or fails.
									connection.disconnect();
								}
							}


						}
					}.start();
				}


			}

			@Override
			public void handleFault(BackendlessFault fault) {
// an error has occurred, the error code can be retrieved with fault.getCode()
			}
		});
	}

	public void putEncodedFileBack(String fileName, JSONObject file) {
		// The name without ".txt" is passed through Utils.encrypt, and the result becomes the new
		// file name, stored as backup/<result>.txt.
		String newFileName = fileName.replace(".txt", "");
		String email = Utils.encrypt(newFileName);
		Log.e("ijingl main", "email is " + newFileName + " enc is " + email);
		byte[] fileContent = file.toString().getBytes();
		String directoryPathEnc = "backup/" + email + ".txt";
		boolean overwriteEnc = true;
		// Overwrites any file already at that path; the source file is left where it is. Success
		// records the current time as the last update date, and a failure is only logged.
		Backendless.Files.saveFile(directoryPathEnc, fileContent, overwriteEnc, new AsyncCallback<String>() {
			@Override
			public void handleResponse(String response) {
				Date d = new Date(System.currentTimeMillis());
				SavePref.setLastUpdateDate(d);
			}

			@Override
			public void handleFault(BackendlessFault fault) {
				Log.e("backup", fault.getCode() + "    " + fault.getMessage());
			}
		});
	}

}
