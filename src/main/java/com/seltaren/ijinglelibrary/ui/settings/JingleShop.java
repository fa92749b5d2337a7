/*
 * Runs an in-app jingle store screen: it builds product categories from billing inventory, streams
 * previews through one shared MediaPlayer, and buys, restores and downloads jingle packages.
 * loadProducts pages product records from the Backendless store into static SKU lists and then
 * hands them to the billing class, and getJingleShopItems turns the resulting inventory into the
 * static category map that createJinglesList filters by the search query and sorts. A download
 * request turns each product id into a query, starts the first two and queues the rest, and each
 * found package starts four file downloads. setDownloadProgress counts finished files, starts
 * queued queries as files finish, and reports the imported sounds to the listener once every
 * expected file is counted. The static fields are shared by all instances, and the constructor
 * empties the SKU lists.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.DataQueryBuilder;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.JingleShopJinglesAdapter;
import com.seltaren.ijinglelibrary.engine.AppLoading;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.engine.SingleMediaScanner;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.inappbilling.IabHelper;
import com.seltaren.ijinglelibrary.inappbilling.IabResult;
import com.seltaren.ijinglelibrary.inappbilling.InAppBillingClass;
import com.seltaren.ijinglelibrary.inappbilling.Inventory;
import com.seltaren.ijinglelibrary.inappbilling.Purchase;
import com.seltaren.ijinglelibrary.inappbilling.SkuDetails;
import com.seltaren.ijinglelibrary.interfaces.PermissionListener;
import com.seltaren.ijinglelibrary.model.JingleShopCategory;
import com.seltaren.ijinglelibrary.model.JingleShopModel;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.tasks.DownloadJingleTask;
import com.seltaren.ijinglelibrary.tasks.GetAudioFileTask;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.DialogUtils;
import com.seltaren.ijinglelibrary.utils.Utils;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

public abstract class JingleShop implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, DownloadJingleTask.FileUploadListener, PermissionListener {
	/**
	 * Keyed by category name in insertion order: getJingleShopItems puts "All genres" and
	 * "Purchased" first, then adds genres as the jingles name them.
	 */
	public static LinkedHashMap<String, JingleShopCategory> mCategories = new LinkedHashMap<>();
	/**
	 * Filled page by page by loadProducts; its size is compared with the total count to decide
	 * whether another page is needed.
	 */
	public static List<String> mJingleSku = new ArrayList<>();
    /**
     * Ids whose records are marked free; getJingleShopItems uses it to replace the store price
     * with "FREE".
     */
    public static List<String> mJingleSkuFree = new ArrayList<>();

    public static final String JINGLE_SHOP_ARTIST = "iJingle Music Shop";
	/**
	 * Only inventory SKUs containing this substring become shop items.
	 */
	private static final String KEY_JINGLE_SHOP = "jingle_ims";
	/**
	 * Column name used in the where clause that downloadPackages builds for each id.
	 */
	private static final String KEY_PRODUCT_ID = "productId";
	/**
	 * A package gives four files (full, 15, 30 and 60 seconds), so the expected file count for a
	 * batch is the number of ids times four.
	 */
	private static final int NR_FILES_PER_PACKAGE = 4;

	/**
	 * Read in getJingleShopItems together with mIsCategoriesCreated, so the category list is built
	 * there at most once, and only when the view flag is set.
	 */
	protected static boolean mIsViewCreated = false;
	protected static boolean mIsCategoriesCreated = false;

	/**
	 * These values are saved through SavePref and read back in initUI.
	 */
	private static final int SORT_BY_NAME = 0;
	private static final int SORT_BY_DATE = 1;
	/**
	 * Number of package queries started at once by downloadPackages; the rest wait in mQueueTasks.
	 */
	private static final int TASKS_LIMIT = 2;

	/**
	 * One player for all previews; after releaseMp sets it to null, the play and stop paths skip
	 * it.
	 */
	private MediaPlayer mMp;
    private JingleShopCategory mSelectedCat;
	protected JingleShopJinglesAdapter mAdapter;
    private JingleShopModel mItem;
    private JingleShopJinglesAdapter.ViewHolder mHolder;
    private ListView mJingleList;
	protected SearchView mSearchView;

	private int mSortType = SORT_BY_NAME;

	/**
	 * Names of files still downloading; setDownloadProgress removes each name when its file ends.
	 */
	private ArrayList<String> mRunningDownloads = new ArrayList<>();
	/**
	 * Expected finished files for the batch. Example: 3 ids give 12; if one package is skipped it
	 * drops to 8.
	 */
	private int mTargerDownloadsNumber = 0;
	private int mCompletedDownloads = 0;
	private boolean mIsDownloading = false;
	private boolean mIsCanceled = false;
	/**
	 * Package queries not yet started, polled by setDownloadProgress as running files finish.
	 */
	private Queue<DataQueryBuilder> mQueueTasks = new ArrayDeque<>();
	/**
	 * Sounds read from downloaded files, handed to the listener on finish or cancel.
	 */
	private ArrayList<JingleSound> mImportedJingles = new ArrayList<>();
	/**
	 * An empty query means no filtering in getSearchResults.
	 */
	private String mSearchQuery = "";
	private DownloadInterface mDownloadListener;
	private ijingleProMain mActivity;

	/**
	 * Replaces both static SKU lists so loadProducts starts from empty; when a preview ends, the
	 * completion listener resets the playing row in the adapter.
	 */
	public JingleShop(DownloadInterface listener, ijingleProMain act) {
		mActivity = act;
        mJingleSku = new ArrayList<>();
        mJingleSkuFree = new ArrayList<>();
		mDownloadListener = listener;

		mMp = new MediaPlayer();

		mMp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});

		mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mAdapter != null) {
					mAdapter.resetPlayingView();
				}
			}
		});
	}

	public abstract void createCategoryList(final Activity activity);

	/**
	 * Wires the sort buttons, the restore button and the search box of the shop layout, restores
	 * the saved sort order, finds the list view and then builds the category list.
	 */
	public void initUI(final Activity activity) {
		View parent = activity.findViewById(R.id.jingle_shop);
		final View sortByAlphabet = parent.findViewById(R.id.sort_by_alphabet);
		final View sortByDate = parent.findViewById(R.id.sort_by_date);

		sortByAlphabet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The list is rebuilt only when the order changes, since rebuilding stops any
				// preview; the button states and saved preference are set either way.
				if (mSortType != SORT_BY_NAME) {
					mSortType = SORT_BY_NAME;
					createJinglesList(activity, mSelectedCat);
				}
				sortByAlphabet.setSelected(true);
				sortByDate.setSelected(false);
				SavePref.setJingleShopSort(SORT_BY_NAME);
			}
		});

		sortByDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mSortType != SORT_BY_DATE) {
					mSortType = SORT_BY_DATE;
					createJinglesList(activity, mSelectedCat);
				}
				sortByDate.setSelected(true);
				sortByAlphabet.setSelected(false);
				SavePref.setJingleShopSort(SORT_BY_DATE);
			}
		});

		View restore = activity.findViewById(R.id.restore_jingle_shop);
		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When permission still has to be asked, the restore resumes in permissionReturned
				// with this request code.
				if (Utils.checkWriteStoragePermission(mActivity, Constants.getWriteStoragePermissionForPlayStoreRestore)) {
					restorePurchases(activity);
				}
			}
		});

		mSearchView = (SearchView) parent.findViewById(R.id.searchViewJingleShop);
		mSearchView.setOnCloseListener(this);
		mSearchView.setOnQueryTextListener(this);
		// Finds the SearchView's inner text field by its platform resource name so its text can be
		// made white.
		int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) mSearchView.findViewById(id);
		textView.setTextColor(Color.WHITE);
		mSearchView.clearFocus();

		// A saved value other than the two sort constants leaves the buttons as they are and keeps
		// the default name sort.
		switch (SavePref.getJingleShopSort()) {
			case SORT_BY_NAME: {
				sortByAlphabet.setSelected(true);
				sortByDate.setSelected(false);
				mSortType = SORT_BY_NAME;
				break;
			}
			case SORT_BY_DATE: {
				sortByDate.setSelected(true);
				sortByAlphabet.setSelected(false);
				mSortType = SORT_BY_DATE;
				break;
			}
		}

		mJingleList = (ListView) activity.findViewById(R.id.jingle_shop_list);
		createCategoryList(activity);
	}

	/**
	 * Does nothing for a null category. Otherwise it stops any preview, filters the category's
	 * jingles by the current query, wraps them in a new adapter whose callbacks handle buy, play
	 * and stop, sorts them and installs the adapter; the sort buttons and every search change call
	 * it again.
	 */
	public void createJinglesList(final Activity activity, JingleShopCategory category) {
		if (category != null) {
			stopStreaming();
			mSelectedCat = category;
			ArrayList<JingleShopModel> jingles = getSearchResults(mSearchQuery, category.getJingles());
			if (jingles == null) {
				jingles = new ArrayList<>();
			}
			mAdapter = new JingleShopJinglesAdapter(mActivity, jingles, new JingleShopInterface() {
				// The last row that started a preview, so its spinner can be reset when another
				// row starts.
				private View previewItemView;
				private JingleShopModel previewItem;

				@Override
				public void onBuy(JingleShopModel item, JingleShopJinglesAdapter.ViewHolder holder) {
					mItem = item;
					mHolder = holder;
					// Item and holder are kept in fields first so permissionReturned can resume
					// the purchase after the permission request.
					if (Utils.checkWriteStoragePermission(mActivity, Constants.getWriteStoragePermissionForPlayStoreBuy)) {
						payAndDownloadJingle();
					}
				}

				@Override
				public void onPlay(final JingleShopModel item, int pos, View itemView) {
					// Buffering sets state 1, onPrepared sets 2 and onStop sets 0.
					item.setState(1);
					View loading = itemView.findViewById(R.id.progressBar1);
					View play = itemView.findViewById(R.id.play);
					loading.setVisibility(View.VISIBLE);
					play.setVisibility(View.INVISIBLE);
					playStream(item, new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							item.setState(2);
							// Preparing is asynchronous, so the row is looked up again through the
							// adapter; with no playing holder the stream is stopped and an error
							// is logged.
							JingleShopJinglesAdapter.ViewHolder h = mAdapter.getPlayingHolder();
							if (h == null) {
								stopStreaming();
								Log.e("IJIGLE", "View holder null");
							} else {
								h.loading.setVisibility(View.INVISIBLE);
								h.play.setVisibility(View.VISIBLE);
							}
						}
					});
					// Puts the play button back on the row that previewed before this one.
					if (previewItemView != null) {
						previewItemView.findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
						previewItemView.findViewById(R.id.play).setVisibility(View.VISIBLE);
					}
					previewItemView = itemView;
					previewItem = item;
				}

				@Override
				public void onStop(JingleShopModel item, int pos, View view) {
					// Stop followed by reset leaves the player idle, ready for the next playStream
					// to set a new source.
					item.setState(0);
					if (mMp != null) {
						mMp.stop();
						mMp.reset();
					}
				}
			});
			// Any other sort value leaves the adapter in filter order.
			switch (mSortType) {
				case SORT_BY_NAME: {
					mAdapter.sortByAlphabet();
					break;
				}
				case SORT_BY_DATE: {
					mAdapter.sortByDate();
					break;
				}
                default:
                    break;
            }
			mJingleList.setAdapter(mAdapter);
		}
	}

	/**
	 * Uses mItem and mHolder as set by onBuy. A free item asks for confirmation and then downloads
	 * its id; a paid item goes through the billing purchase, and only a successful result disables
	 * the buy button, marks the item purchased and downloads it.
	 */
	private void payAndDownloadJingle() {
        if (mItem.isFree()) {
            DialogUtils.showConfirmDialog(mItem.getName(), mActivity.getString(R.string.jingle_shop_dialog_message), mActivity,
                new DialogUtils.MyDialogInterface() {
                    @Override
                    public void onOk(Dialog alertDialog) {
                        ArrayList<String> t = new ArrayList<>();
                        t.add(mItem.getProductId());
                        downloadPackages(mActivity, t);
                        alertDialog.dismiss();
                    }

                    @Override
                    public void onDismiss(Dialog alertDialog) {
                    }

                    @Override
                    public void onCancel(Dialog alertDialog) {
                        alertDialog.dismiss();
                    }
                }, "ok", "no");
        } else {
            ijingleProMain a = mActivity;
            a.getInAppBillingClass().buyProduct(mItem.getProductId(), new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(final IabResult result, final Purchase info) {

                    if (result.isSuccess()) {
                        mHolder.buy.setEnabled(false);
                        ArrayList<String> t = new ArrayList<>();
                        t.add(mItem.getProductId());
                        mItem.setPurchased(true);
                        // The id was copied into t above, so the fields can be cleared before the
                        // download starts.
                        mHolder = null;
                        mItem = null;

                        Log.e("ijingle list size ", t.size() + "    and id " + t.get(0));

                        downloadPackages(mActivity, t);
                    }
                }
            });
        }
	}

	/**
	 * Stops and resets the player, sets the item's stream URL and prepares asynchronously; the
	 * wrapping listener starts playback before it calls the caller's listener, and any exception
	 * from setting the source is only printed.
	 */
	private void playStream(final JingleShopModel item, final MediaPlayer.OnPreparedListener l) {
		// Every mMp call stays on the UI thread: prepareAsync buffers in the background and
		// onPrepared comes back on the UI thread, which starts the player.
		if (mMp == null) {
			return;
		}
		if (mMp.isPlaying()) {
			mMp.stop();
		}
		// reset returns the player to idle, which setDataSource needs, also after a stream that
		// completed or was stopped.
		mMp.reset();

		try {
			mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					l.onPrepared(mp);
				}
			});
			mMp.setDataSource(item.getStreamUrl());
			mMp.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops and resets the player when it exists and clears the playing row in the adapter, so the
	 * next preview starts from idle.
	 */
	private void stopStreaming() {
		if (mMp != null && mMp.isPlaying()) {
			mMp.stop();
		}
		if (mMp != null) {
			mMp.reset();
		}
		if (mAdapter != null) {
			mAdapter.resetPlayingView();
		}
	}

	/**
	 * After release the field is null and nothing here creates a new player, so previews no longer
	 * play.
	 */
	public void releaseMp() {
		if (mMp != null) {
			mMp.release();
			mMp = null;
		}
	}

	/**
	 * Queries owned items through billing. On failure it shows the billing message; otherwise it
	 * collects every "All genres" jingle the inventory both describes and owns and downloads them,
	 * or shows a no-jingles message when there are none.
	 */
	private void restorePurchases(final Activity activity) {
		InAppBillingClass inAppBilling = ((ijingleProMain) activity).getInAppBillingClass();
		inAppBilling.restorePurchases(new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if (result.isFailure()) {
					DialogUtils.showAlertDialog(activity.getString(R.string.restore_title), result.getMessage(), activity);
				} else {
					ArrayList<String> purchases = new ArrayList<>();
					// "All genres" exists only after getJingleShopItems has run, so before that
					// the restore finds nothing.
					if (mCategories.containsKey("All genres")) {
						ArrayList<JingleShopModel> allJingles = mCategories.get("All genres").getJingles();
						for (int i = 0; i < allJingles.size(); i++) {
							String sku = allJingles.get(i).getProductId();
							SkuDetails product = inv.getSkuDetails(sku);
							// Only SKUs that have details in this inventory are checked for a
							// purchase.
							if (product != null) {
								if (inv.hasPurchase(sku)) {
									purchases.add(sku);
								}
							}
						}
					}
					if (purchases.size() < 1) {
						DialogUtils.showAlertDialog(activity.getString(R.string.restore_title), activity.getString(R.string.no_jingles_to_restore), activity);
					} else {
						downloadPackages(activity, purchases);
					}
				}
			}
		});
	}

	/**
	 * Fetches product records 100 at a time sorted by name, appends their non-null ids, and calls
	 * itself with the next offset while fewer ids than totalCount are held. Example: totalCount
	 * 250 reads offsets 0, 100 and 200, then 250 is not above 250, so the list goes to billing.
	 */
	public static void loadProducts (final InAppBillingClass inappBilling, final int offset, final int totalCount) {
		DataQueryBuilder dataQuery = DataQueryBuilder.create();
		dataQuery.setPageSize(100);
		dataQuery.setOffset(offset);
		dataQuery.setSortBy("name ASC");
		Backendless.Persistence.of(JingleShopModel.class).find(dataQuery, new AsyncCallback<List<JingleShopModel>>() {
			@Override
			public void handleResponse(List<JingleShopModel> foundContacts) {
				// An empty or null page ends the chain without reaching the billing call; a fault
				// is only logged.
				if (foundContacts != null && foundContacts.size() > 0) {
					for (int i = 0; i < foundContacts.size(); i++) {
						JingleShopModel obj = foundContacts.get(i);
						String skuId = obj.getProductId();
                        boolean isFree = obj.isFree();
						if (skuId != null) {
							mJingleSku.add(skuId);
                            if (isFree) {
                                mJingleSkuFree.add(skuId);
                            }
						}
					}
					if (totalCount > mJingleSku.size()) {
						loadProducts(inappBilling, offset + 100, totalCount);
					} else {
						Log.e("jingle load products", "before inapp billing");
						inappBilling.getShopJingleDetails(mJingleSku);
					}
				}
			}

			@Override
			public void handleFault(BackendlessFault fault) {
				Log.e("ijingle restore backup", fault.getCode() + "   " + fault.getMessage());
			}
		});
	}

	/**
	 * Clears and rebuilds the static category map from the inventory: each shop SKU becomes a
	 * model with store price and text, is added to "All genres", to "Purchased" when owned, and to
	 * each of its own categories.
	 */
	public void getJingleShopItems(Inventory inv, final Activity activity) {
		mCategories.clear();
		JingleShopCategory allGenres = new JingleShopCategory("All genres");
		mCategories.put(allGenres.getName(), allGenres);
		JingleShopCategory purchased = new JingleShopCategory("Purchased");
		mCategories.put(purchased.getName(), purchased);
		for (SkuDetails item : inv.getSkuMap().values()) {
			if (item.getSku().contains(KEY_JINGLE_SHOP)) {
				JingleShopModel jingle = new JingleShopModel();
				String sku = item.getSku();
				jingle.setProductId(sku);
				jingle.setPrice(item.getPrice());
				jingle.setDescription(item.getDescription());
				jingle.setName(item.getTitle());
				jingle.setCurrency(item.getCurrency());
				jingle.setPriceAmount(item.getPriceAmount());
                // Free ids keep the store title but show a zero price labelled "FREE".
                if (mJingleSkuFree.contains(sku)) {
                    jingle.setPriceAmount(0);
                    jingle.setPrice("FREE");
                    jingle.setAsFree();
                }
				if (inv.hasPurchase(sku)) {
					jingle.setPurchased(true);
					purchased.addJingle(jingle);
				}
				allGenres.addJingle(jingle);
				putJingleIntoCategory(jingle);
			}
		}
		// The category list is built here once, and only when the view flag is set; later calls
		// just refill the map.
		if (mIsViewCreated && mIsCategoriesCreated == false) {
			createCategoryList(activity);
		}
		mIsCategoriesCreated = true;
	}

	/**
	 * Returns at once for a null or empty id list. Otherwise it resets the batch counters, shows a
	 * cancellable progress view at 0 and starts one query per id, the first two now and the rest
	 * queued.
	 */
	public void downloadPackages(final Activity activity, ArrayList<String> product_ids) {
		if (product_ids == null || product_ids.size() == 0) {
			return ;
		}
		mIsDownloading = true;
		mIsCanceled = false;
		mRunningDownloads = new ArrayList<>();
		// Example: 3 ids expect 12 finished files.
		mTargerDownloadsNumber = product_ids.size() * NR_FILES_PER_PACKAGE;
		mCompletedDownloads = 0;
		mImportedJingles = new ArrayList<>();
		AppLoading.show(activity.getString(R.string.jingle_shop_download_message), activity);
		AppLoading.setProgress(activity, 0);
		AppLoading.showProgress(activity, true);
		AppLoading.setCancel(activity, 0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDownload(activity);
			}
		});
		for (int i = 0; i < product_ids.size(); i++) {
			String id = product_ids.get(i);
			DataQueryBuilder query = DataQueryBuilder.create();
			// quotes are doubled so the id stays inside the string literal of the where clause
			String escapedId = id == null ? null : id.replace("'", "''");
			query.setWhereClause(KEY_PRODUCT_ID + " = '" + escapedId + "'" );
			// Indexes 0 and 1 run at once; later ones wait for setDownloadProgress to poll them.
			if (i >= TASKS_LIMIT) {
				mQueueTasks.add(query);
			} else {
				runBackendlessQuery(query, activity);
			}
		}
	}

	/**
	 * Does nothing after a cancel. Otherwise it looks up the id's record and starts its four file
	 * downloads from the first match; an empty result or a fault skips the package so the batch
	 * can still finish.
	 */
	public void runBackendlessQuery(DataQueryBuilder query, final Activity activity) {
		if (mIsCanceled == false) {
			Backendless.Persistence.of(JingleShopModel.class).find(query, new AsyncCallback<List<JingleShopModel>>() {
				@Override
				public void handleResponse(List<JingleShopModel> response) {
					if (response != null && response.size() > 0) {
						getFilesFromBackendless(response.get(0), activity);
					} else {
						skipPackage(activity);
					}
				}

				@Override
				public void handleFault(BackendlessFault fault) {
					Log.e("jingle shop", "error when trying to run backendless query: " + fault.getMessage());
					skipPackage(activity);
				}
			});
		}
	}

	/**
	 * Sets the flags so queries not yet run are skipped, clears the queue, hands the sounds
	 * imported so far to the listener and hides the progress view.
	 */
	public void cancelDownload(Activity activity) {
		mIsCanceled = true;
		mIsDownloading = false;
		mQueueTasks.clear();
		for (int i = 0, temp = mRunningDownloads.size(); i < mRunningDownloads.size() && temp < mRunningDownloads.size(); i++) {
		}
		mDownloadListener.onFinish(mImportedJingles);
		AppLoading.hide(activity);
	}

	public boolean isDownloading() {
		return mIsDownloading;
	}

	/**
	 * Adds the jingle to each category it names, creating a category on first use, so one jingle
	 * can sit in several categories.
	 */
	private static void putJingleIntoCategory(JingleShopModel jingle) {
		for (int i = 0; i < jingle.getCategories().size(); i++) {
			String catName = jingle.getCategories().get(i);
			JingleShopCategory cat;
			if (mCategories.containsKey(catName)) {
				cat = mCategories.get(catName);
			} else {
				cat = new JingleShopCategory(catName);
				mCategories.put(catName, cat);
			}
			cat.addJingle(jingle);
		}
	}

	/**
	 * Starts four downloads on the thread pool, one per length, each given its file name and the
	 * matching source from the record. Each name is added to mRunningDownloads so
	 * setDownloadProgress can later remove it.
	 */
	private void getFilesFromBackendless(JingleShopModel jingle, Activity activity) {
		DownloadJingleTask getJingleFull = new DownloadJingleTask(downloadListener(jingle.getName() + " Full.mp3"));
        getJingleFull.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Pair<>(jingle.getName() + " Full.mp3", jingle.getFullSize()));
		mRunningDownloads.add(jingle.getName() + " Full.mp3");

        DownloadJingleTask getJingle15 = new DownloadJingleTask(downloadListener(jingle.getName() + " (15 sec).mp3"));
		getJingle15.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Pair<>(jingle.getName() + " (15 sec).mp3", jingle.getS15sec()));
		mRunningDownloads.add(jingle.getName() + " (15 sec).mp3");

        DownloadJingleTask getJingle30 = new DownloadJingleTask(downloadListener(jingle.getName() + " (30 sec).mp3"));
		getJingle30.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Pair<>(jingle.getName() + " (30 sec).mp3", jingle.getS30sec()));
		mRunningDownloads.add(jingle.getName() + " (30 sec).mp3");

		DownloadJingleTask getJingle60 = new DownloadJingleTask(downloadListener(jingle.getName() + " (60 sec).mp3"));
		getJingle60.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Pair<>(jingle.getName() + " (60 sec).mp3", jingle.getS60sec()));
		mRunningDownloads.add(jingle.getName() + " (60 sec).mp3");
	}

	/** A failed download gives no file, so it is counted under its name: the package still ends. */
	private DownloadJingleTask.FileUploadListener downloadListener(final String name) {
		return new DownloadJingleTask.FileUploadListener() {
			@Override
			public void onFinish(File jingle) {
				// A file goes through onFinish to onNewFile, which counts it; a null file gets an
				// error dialog there and is counted here by name.
				JingleShop.this.onFinish(jingle);
				if (jingle == null) setDownloadProgress(mActivity, name);
			}
		};
	}

	/**
	 * For a file it reads its metadata, keeps the sound when metadata is found and counts the file
	 * by name; for null it only shows the download error dialog.
	 */
	private void onNewFile(Activity activity, File f) {
		if (f != null) {
            Log.e("ijingle name check ", f.getName());
			@SuppressWarnings("unused")
			SingleMediaScanner msc = new SingleMediaScanner(activity, f);
			JingleSound jingle = GetAudioFileTask.extractMetaData(f, 2);
			if (jingle != null) {
				mImportedJingles.add(jingle);
			}
			setDownloadProgress(activity, f.getName());
		} else {
			DialogUtils.showAlertDialog(activity.getString(R.string.jingle_shop_download_jingle),
					activity.getString(R.string.jingle_shop_download_jingle_error), activity);
		}
	}

	/**
	 * Removes the finished name, starts the next queued query once at most one file is still
	 * running, and counts one completion. With nothing running and the count equal to the target
	 * it closes the progress view and reports the sounds; otherwise it shows a percentage, e.g. 7
	 * of 8 gives 7*100/8 = 87.
	 */
	private boolean setDownloadProgress(Activity activity, String f) {
		mRunningDownloads.remove(f);
		if (mRunningDownloads.size() <= 1 && mQueueTasks.size() > 0) {
			runBackendlessQuery(mQueueTasks.poll(), activity);
		}
		mCompletedDownloads ++;
		boolean isFinished;
		if (mRunningDownloads.size() < 1 && mCompletedDownloads == mTargerDownloadsNumber) {
			AppLoading.setProgress(activity, 100);
			AppLoading.hide(activity);
			mIsDownloading = false;
			mDownloadListener.onFinish(mImportedJingles);
			isFinished = true;
		} else {
			int progress = mCompletedDownloads * 100 / mTargerDownloadsNumber;
			AppLoading.setProgress(activity, progress);
			isFinished = false;
		}
		return isFinished;
	}

	/**
	 * Lowers the target by four and the count by one, so the increment in setDownloadProgress
	 * leaves the count unchanged. Example: target 8 and count 4 become 4 and 3, then 4, which
	 * finishes if no file is running; the null name removes nothing.
	 */
	private void skipPackage(Activity activity) {
		mTargerDownloadsNumber -= NR_FILES_PER_PACKAGE;
		mCompletedDownloads--;
		setDownloadProgress(activity, null);
	}

	@Override
	public boolean onClose() {
		mSearchView.setQuery("", false);
		mSearchView.clearFocus();
		mSearchQuery = "";
		createJinglesList((Activity) mSearchView.getContext(), mSelectedCat);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		mSearchQuery = query;
		createJinglesList((Activity) mSearchView.getContext(), mSelectedCat);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Every change in the text rebuilds the adapter with the new filter.
		mSearchQuery = newText;
		createJinglesList((Activity) mSearchView.getContext(), mSelectedCat);
		return false;
	}

	/**
	 * Filters by case-insensitive substring on the name, using the US locale for both sides. A
	 * null list gives null and an empty query returns the list unchanged; a non-empty query on an
	 * empty list gives null, which createJinglesList turns into an empty list.
	 */
	public ArrayList<JingleShopModel> getSearchResults(final String query, ArrayList<JingleShopModel> jingles) {
		ArrayList<JingleShopModel> searchedItems = null;
		if (jingles == null) {
			return null;
		}
		if (query.length() >= 1) {
			if (jingles != null) {
				if (jingles.size() > 0) {
					Iterable<JingleShopModel> filtered = Iterables.filter(jingles, new Predicate<JingleShopModel>()
					{
						@Override
						public boolean apply(JingleShopModel prod)
						{
							String str1 = prod.getName().toLowerCase(Locale.US);
							String str2 = query.toLowerCase(Locale.US);
							return str1.contains(str2);
						}
					});
					searchedItems = Lists.newArrayList(filtered);
				}
			}

			jingles = searchedItems;
		}
		return jingles;
	}

    /**
     * Nothing is paused here; stopMps is what stops a preview.
     */
    public void onPause() {

    }

	public void stopMps() {
		stopStreaming();
	}

	/**
	 * Gets the imported sounds once, when a batch finishes or is cancelled.
	 */
	public interface DownloadInterface {
		public void onFinish(ArrayList<JingleSound> importedJingles);
	}

	/**
	 * Row callbacks the adapter calls for buy, play and stop.
	 */
	public interface JingleShopInterface {
		public void onPlay(JingleShopModel item, int pos, View itemView);
		public void onStop(JingleShopModel item, int pos, View itemView);
		public void onBuy(JingleShopModel item, JingleShopJinglesAdapter.ViewHolder holder);
	}

	@Override
	public void onFinish(File file) {
		onNewFile(mActivity, file);
	}

    @Override
    public void permissionReturned(boolean approved, int requestCode) {
        if (approved) {
            if (requestCode == Constants.getWriteStoragePermissionForPlayStoreBuy) {
                payAndDownloadJingle();
            } else if (requestCode == Constants.getWriteStoragePermissionForPlayStoreRestore) {
                restorePurchases(mActivity);
            }
        }
    }
}
