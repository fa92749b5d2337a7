/*
 * Shows an overlay that lists the device's audio files as a folder tree and lets the user pick
 * tracks to pass to a listener. open() resets the state and starts a cursor loader. The loader's
 * selection is built from the search text and the current folder. onLoadFinished hands each cursor
 * to GetAudioFileTask, whose callbacks setCurrentNode and onFinish supply the tree that createList
 * shows. A tap toggles a track in mSelectedItems or opens a folder and pushes the previous node
 * onto history, and a long press adds or removes a whole subtree. initUI must run before open,
 * because open and the loader callbacks use the views it looks up.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.MediaSelectorAdapter;
import com.seltaren.ijinglelibrary.custom.MyCursorLoader;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.filetree.MXMNode;
import com.seltaren.ijinglelibrary.tasks.GetAudioFileTask;
import com.seltaren.ijinglelibrary.tasks.GetAudioFileTask.GetAudioFileTaskInteface;
import com.seltaren.ijinglelibrary.utils.DialogUtils;
import com.seltaren.ijinglelibrary.utils.MyAnimationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the loader callback for the media query, as the SearchView listener for filtering, and
 * as the callback target of GetAudioFileTask.
 */
public class MediaSelector implements LoaderCallbacks<Cursor>,
        OnQueryTextListener, OnCloseListener,
        GetAudioFileTaskInteface {
	/**
	 * Stack of folders shown before the current one. onItemClick pushes the value mCurrentNode had
	 * at that moment, and goToParent pops it.
	 */
	private ArrayList<MXMNode> history;
	/**
	 * Folder being browsed. When it is non-null, onCreateLoader also limits rows to data paths
	 * that contain the parent's and this node's string forms.
	 */
	private MXMNode mCurrentNode;
	private MediaSelectorInterface mListener;
	private View mParentView;
    private View mLoadingView;
	private ListView mListView;
	private MediaSelectorAdapter mAdapter;
	private SearchView mSearchView;
    private LoaderManager mLoaderManager;
    private Activity mActivity;
	/**
	 * Columns requested for every row. The same projection is used for both content URIs chosen in
	 * onCreateLoader.
	 */
	private String projection[] = new String[] { BaseColumns._ID,
			MediaColumns.ARTIST, MediaColumns.ALBUM, MediaColumns.TITLE,
			MediaColumns.DATA, MediaColumns.DISPLAY_NAME, MediaColumns.DURATION };

	private View mGoToParentView;

    /**
     * The single loader id is used both by initLoader and by every search restart, so each
     * restartLoader replaces the previous query.
     */
    private static final int LOADER_ID_ARTIST = 2;
    private static final String KEY_SEARCH_QUERY = "search";



    private Cursor mCursor;
	private GetAudioFileTask getAudioTask;
    /**
     * Kept across loader restarts, because onCreateLoader overwrites it only when the args carry
     * the key. The empty string means no title filter.
     */
    private String mSearchQuery = "";
	/**
	 * Selected tracks keyed by file path, so a track selected by tap, select all and folder long
	 * press is stored only once.
	 */
	private Map<String, JingleSound> mSelectedItems;
    private boolean mIsOpen = false;
    private static final int ANIMATION_DURATION = 100;

	public interface MediaSelectorInterface {
		void onImport(ArrayList<JingleSound> sounds);
	}

    public MediaSelector(Activity activity){
        history = new ArrayList<MXMNode>();
        mSelectedItems = new HashMap<String, JingleSound>();
        mLoaderManager = activity.getLoaderManager();
        mActivity = activity;
    }

	public void initUI(Activity activity) {
		mParentView = activity.findViewById(R.id.media_selector);
		mListView = (ListView) mParentView.findViewById(R.id.listView1);
		mLoadingView = mParentView.findViewById(R.id.loading);
        // Registering a click listener makes the overlay clickable, so taps on its background are
        // consumed there instead of reaching the views underneath.
        mParentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

		mGoToParentView=mParentView.findViewById(R.id.go_to_parent);
		// Set to true at the top level. onItemClick clears it when descending, and goToParent sets
		// it again when it pops the last history entry.
		mGoToParentView.setSelected(true);
		mGoToParentView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToParent();
			}
		});
		Button done = (Button) mParentView.findViewById(R.id.done);
		Button cancel = (Button) mParentView.findViewById(R.id.cancel);
		View selectAll = mParentView.findViewById(R.id.select_all);
		View deselectAll = mParentView.findViewById(R.id.deselect_all);

		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// Copies the map's current values into a new list before handing them to the
				// listener, after which the overlay closes.
				ArrayList<JingleSound> sounds = new ArrayList<JingleSound>(mSelectedItems.values());
				mListener.onImport(sounds);
                close();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});

		selectAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectAll();
			}
		});

		deselectAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deselectAll();
			}
		});

		mSearchView = (SearchView) mParentView.findViewById(R.id.searchView1);
		mSearchView.setOnCloseListener(this);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.clearFocus();
		// The SearchView's text field has no public id, so it is looked up by its framework
		// resource name in order to recolor the typed text.
		int searchPlateId = mSearchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView searchPlate = (TextView) mSearchView
				.findViewById(searchPlateId);
		searchPlate.setTextColor(Color.WHITE);
        // Replaces the close listener registered above. Returning true consumes the close event,
        // so only focus is cleared and SearchView's default close handling is skipped.
        mSearchView.setOnCloseListener(new OnCloseListener() {
            @Override
            public boolean onClose() {
                mSearchView.clearFocus();
                return true;
            }
        });
	}

	public void setOnImportListener(MediaSelectorInterface listener) {
		mListener = listener;
	}

    public boolean isOpen(){
        return mIsOpen;
    }

	public void open() {
        Log.e("media selector", "open "+ isOpen());

		// Repeated calls while open do nothing. Otherwise the selection, search text, history and
		// folder are all reset before loading and fading in.
		if (!isOpen()) {
            mSelectedItems.clear();
            mSearchQuery="";
            history.clear();
            mCurrentNode=null;
			mLoaderManager.initLoader(LOADER_ID_ARTIST, null, this);
			MyAnimationUtils.fadeInView(mParentView, ANIMATION_DURATION);
            mIsOpen = true;
		}
	}

    /**
     * Only fades the view out and clears the flag. The selection and search are left as they are
     * until the next open resets them.
     */
    public void close() {
        MyAnimationUtils.fadeOutView(mParentView, ANIMATION_DURATION);
        mIsOpen = false;
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

	@Override
	public void onFinish(MXMNode result) {
		// A null tree leaves the current list in place, but the spinner is still hidden.
		if (result != null) {
			createList(result);
		}
        hideLoading();
	}

	@Override
	public void setCurrentNode(MXMNode result) {
		mCurrentNode = result;
	}

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submit and each text change both restart the query. Returning false leaves SearchView's
		// own handling in effect.
		startSearch(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
        startSearch(newText);
		return false;
	}

    /**
     * Passes the text in a Bundle and restarts the loader under the shared id. onCreateLoader then
     * reads the text back into mSearchQuery.
     */
    private void startSearch(String text) {
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH_QUERY, text);
        mLoaderManager.restartLoader(LOADER_ID_ARTIST, bundle, this);
    }

	@Override
	public Loader<Cursor> onCreateLoader(final int loaderId, final Bundle args) {
        showLoading();
        // initLoader passes null args, so the previous mSearchQuery is kept. open clears it to ""
        // beforehand.
        if (args != null && args.getString(KEY_SEARCH_QUERY) != null) {
            mSearchQuery = args.getString(KEY_SEARCH_QUERY);
        }

        // single quotes are doubled so user text stays inside the SQL string literals
        String query = "";
        if (mSearchQuery != null && mSearchQuery.length() > 0) {
            // For example, the search text "ab" appends " AND title LIKE '%ab%'", and the text
            // "it's" becomes 'it''s' inside the literal.
            query = " AND " + MediaColumns.TITLE + " LIKE '%" + mSearchQuery.replace("'", "''")
                    + "%'";
        }
        String selection = "";
        if (mCurrentNode != null) {
            // Excludes any path containing /ijingleDropbox/ and requires a MIME type and
            // media_type=2, the MediaStore code for audio. For a node "Rock" under "Music", the
            // path filter is LIKE '%Music/Rock%'.
            selection = MediaColumns.DATA + " NOT LIKE '%" + "/ijingleDropbox" + "/%'" + " AND " + MediaColumns.DATA + " LIKE '%"
                    + mCurrentNode.getParent().toString().replace("'", "''") + "/"
                    + mCurrentNode.toString().replace("'", "''") + "%'" + query
                    + " AND "+ MediaColumns.MIME_TYPE+" IS NOT NULL AND "+"media_type=2";
        } else {
            // At the top level, the same exclusions and search filter apply without any folder
            // restriction.
            selection = MediaColumns.DATA + " NOT LIKE '%" + "/ijingleDropbox" + "/%'" + query +" AND "+ MediaColumns.MIME_TYPE+" IS NOT NULL "+" AND "+"media_type=2";

        }

        System.out.println("in on create loader"+ Files.getContentUri("external") +"    "+ (mCurrentNode==null));

        MyCursorLoader loader;
        // The pro version queries the general external Files table, while other builds query the
        // external audio media table. Both use the same selection and sort by title.
        if (Purchases.isProVersion()) {
            loader = new MyCursorLoader(mParentView.getContext(),
                    Files.getContentUri("external"), projection, selection,
                    null, MediaColumns.TITLE);

        }else{
            loader = new MyCursorLoader(mParentView.getContext(),
                    Media.EXTERNAL_CONTENT_URI, projection, selection,
                    null, MediaColumns.TITLE);
        }
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Requests cancellation of the task started for the previous cursor before a new one is
		// built from the latest cursor and search text.
		if (getAudioTask != null) {
			getAudioTask.cancel(true);
		}
		mCursor = data;

        Log.e("media selector", "media selector permission");
        getAudioTask = new GetAudioFileTask(this, mCursor, mActivity,
                mSearchQuery);
        getAudioTask.execute();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// nothing
	}

	/**
	 * update list view
	 * 
	 * @param list
	 */
	private void createList(MXMNode list) {

		// A new adapter is built for every tree the task delivers, and both item listeners are
		// registered again on each call.
		mAdapter = new MediaSelectorAdapter(mActivity, list, mSelectedItems);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MXMNode node = (MXMNode) mAdapter.getItem(position);
				// A leaf toggles its track in mSelectedItems by path and updates the adapter to
				// match. A folder is opened instead.
				if (node.isLeaf()) {
					JingleSound s = node.getTrack();
					if (mSelectedItems.containsKey(s.getPath())) {
						mSelectedItems.remove(s.getPath());
						mAdapter.removeItem(s);
					} else {
						mSelectedItems.put(s.getPath(), s);
						mAdapter.setSelected(s);
					}
				}else{
					// Saves the folder being left so goToParent can return to it, then clears the
					// top-level marker.
					history.add(mCurrentNode);
					mGoToParentView.setSelected(false);
					mCurrentNode=node;
					mAdapter.setNode(mCurrentNode);
				}
			}
		});

        mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                MXMNode node = (MXMNode) mAdapter.getItem(position);
                boolean val = false;
                // Only a folder reacts to a long press, toggling its whole subtree. It returns
                // true to consume the press, while a leaf returns false.
                if (!node.isLeaf()) {
                    // A folder counts as selected when its path is in the adapter's
                    // selected-folder set, so a second long press undoes the first.
                    if (!mAdapter.getmSelectedFolders().contains(node.getPath())) {
                        mAdapter.addSelectedFolder(node.getPath());
                        selectAllSongsFromChildFolders(node);
                        mAdapter.setSelectedItems(mSelectedItems);
                    } else {
                        mAdapter.getmSelectedFolders().remove(node.getPath());
                        removeAllSongsFromChildFolders(node);
                        mAdapter.setSelectedItems(mSelectedItems);
                    }

                    val = true;
                }
                return val;
            }
        });
	}

    /**
     * Selects this folder's own tracks, then marks each child folder and recurses into it. For
     * example, folder A holding track t1 and folder B with t2 adds t1, marks B, and adds t2. The
     * caller marks A itself.
     */
    private void selectAllSongsFromChildFolders(MXMNode parent) {
        if (parent.leafs.size() > 0) {
            selectAllFromFolder(parent);
        }
        for (int i = 0; i < parent.childs.size(); i++) {
            if (!parent.childs.get(i).isLeaf()) {
                mAdapter.addSelectedFolder(parent.childs.get(i).getPath());
                selectAllSongsFromChildFolders(parent.childs.get(i));
            }
        }
    }

    private void selectAllFromFolder(MXMNode parent) {
        MXMNode currentNode = parent;
        int temp = currentNode.leafs.size();
        for (int i = 0; i < temp; i++) {
            MXMNode node = currentNode.leafs.get(i);
            JingleSound s = node.getTrack();
            // Already selected paths are left as they are, so the existing entry is kept.
            if (!mSelectedItems.containsKey(s.getPath())) {
                mSelectedItems.put(s.getPath(), s);
            }
        }
    }

    /**
     * Mirror of the select walk. It removes this folder's tracks, then unmarks and recurses into
     * each child folder.
     */
    private void removeAllSongsFromChildFolders(MXMNode parent) {

        if (parent.leafs.size() > 0) {
            removeAllFromFolder(parent);
        }
        for (int i = 0; i < parent.childs.size(); i++) {
            if (!parent.childs.get(i).isLeaf()) {
                mAdapter.removeSelectedFolder(parent.childs.get(i).getPath());
                removeAllSongsFromChildFolders(parent.childs.get(i));
            }
        }
    }

    private void removeAllFromFolder(MXMNode parent) {
        MXMNode currentNode = parent;
        int temp = currentNode.leafs.size();
        for (int i = 0; i < temp; i++) {
            MXMNode node = currentNode.leafs.get(i);
            JingleSound s = node.getTrack();
            if (mSelectedItems.containsKey(s.getPath())) {
                mSelectedItems.remove(s.getPath());
            }
        }
    }


	/**
	 * Works only on the direct tracks of the adapter's current node. Subfolders are not touched.
	 * The adapter is then refreshed with the map.
	 */
	private void selectAll() {
		if (mAdapter != null) {
			MXMNode currentNode = mAdapter.getCurrentNode();
			int temp = currentNode.leafs.size();
			for (int i = 0; i < temp; i++) {
				MXMNode node = currentNode.leafs.get(i);
				JingleSound s = node.getTrack();
				if (!mSelectedItems.containsKey(s.getPath())) {
					mSelectedItems.put(s.getPath(), s);
				}
			}
			mAdapter.setSelectedItems(mSelectedItems);
		}
	}

	/**
	 * Removes only the current node's direct tracks from the selection, leaving tracks picked in
	 * other folders.
	 */
	private void deselectAll() {
		if (mAdapter != null) {
			MXMNode currentNode = mAdapter.getCurrentNode();
			int temp = currentNode.leafs.size();
			for (int i = 0; i < temp; i++) {
				MXMNode node = currentNode.leafs.get(i);
				JingleSound s = node.getTrack();
				if (mSelectedItems.containsKey(s.getPath())) {
					mSelectedItems.remove(s.getPath());
				}
			}
			mAdapter.setSelectedItems(mSelectedItems);
		}
	}

	private void goToParent(){
		// For example, with two saved folders lastPos is 1 and the second one is restored. With
		// one, lastPos is 0, so the top-level marker is set before restoring it. With none,
		// nothing happens.
		int lastPos=history.size()-1;
		if(lastPos==0){
			mGoToParentView.setSelected(true);
		}else if(lastPos<0){
			return ;
		}
		MXMNode parentNode=history.get(lastPos);
		mCurrentNode=parentNode;
		history.remove(lastPos);
		mAdapter.setNode(mCurrentNode);
	}


    public static void rescanMediaFiles(Activity activity) {
        // From API 19 on, a scan request is sent for the public Music directory only. Older
        // versions instead broadcast MEDIA_MOUNTED for the whole external storage root.
        if (Build.VERSION.SDK_INT >= 19) {
            Intent mediaScanIntent = new Intent(
                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            File f = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            activity.sendBroadcast(mediaScanIntent);
        } else {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                    .parse("file://"
                            + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Shows a confirm dialog whose button reads "Close" and whose callback argument is null.
     */
    private void showAlert(String title, String msg, Context cntx) {
        DialogUtils.showConfirmDialog(title, msg, cntx, "Close", null);
    }
}
