/*
 * Lets the user pick audio files from the device's media store, browsing them as a folder tree,
 * and returns the picks to the caller as an ArrayList of JingleSound under the RESULT extra. A
 * cursor loader queries external audio, excluding paths that contain /ijingleDropbox/ and
 * filtering by the current folder and the search text. Each finished cursor goes to a
 * GetAudioFileTask, which reports back through setCurrentNode and onFinish with the tree node to
 * show. Tapping a folder pushes the previous node onto history for goToParent. Tapping a track
 * toggles it in mSelectedItems, which is keyed by file path and survives folder changes and
 * reloads.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.MediaSelectorAdapter;
import com.seltaren.ijinglelibrary.custom.MyCursorLoader;
import com.seltaren.ijinglelibrary.interfaces.PermissionListener;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.filetree.MXMNode;
import com.seltaren.ijinglelibrary.tasks.GetAudioFileTask;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaSelectorActivity extends Activity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener, GetAudioFileTask.GetAudioFileTaskInteface,
        PermissionListener {
    public static final int REQUEST_MEDIA = 0;
    public static final String RESULT = "result";

    private MediaSelectorAdapter adapter;
    private ListView listView;
    private Button done, cancel;

    private View selectAll, deselectAll;
    /**
     * Latest cursor from the loader, kept so that permissionReturned can build the task from it
     * after the permission answer arrives.
     */
    private Cursor mCursor;
    private SearchView mSearchView;

    private LoaderManager loaderManager;

    private static final int LOADER_ID_ARTIST = 2;
    private static final int LOADER_ID_ALBUM = 4;
    private static final int LOADER_ID_TITLE = 8;
    private static final String KEY_SEARCH_QUERY = "search";

    /**
     * Columns fetched for each audio row; GetAudioFileTask receives a cursor with exactly these
     * columns.
     */
    private String[] projection = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION
    };

    /**
     * Folder node whose tracks are listed; null means the query has no folder filter. It is set by
     * the task's setCurrentNode callback, by tapping a folder and by goToParent.
     */
    private MXMNode mCurrentNode;

    private GetAudioFileTask getAudioTask;
    /**
     * Selected tracks keyed by file path, so each path is held at most once; every adapter built
     * in createList is given this same map.
     */
    private Map<String, JingleSound> mSelectedItems = new HashMap<String, JingleSound>();
    /**
     * Stack of nodes visited before the current one; the last element is the node goToParent
     * returns to.
     */
    private ArrayList<MXMNode> history = new ArrayList<MXMNode>();
    private View goToParentView;

    /**
     * Current search text. It starts empty and is replaced only when onCreateLoader gets a bundle
     * carrying KEY_SEARCH_QUERY, so it carries over to later loads.
     */
    String searchQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_selector);

        loaderManager = getLoaderManager();
        // The first load gets a null bundle and mCurrentNode is still null, so every audio file
        // outside the excluded path is listed.
        loaderManager.initLoader(LOADER_ID_ARTIST, null, this);

        listView = (ListView) findViewById(R.id.listView1);
        done = (Button) findViewById(R.id.done);
        cancel = (Button) findViewById(R.id.cancel);

        selectAll = findViewById(R.id.select_all);
        deselectAll = findViewById(R.id.deselect_all);


        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // Copies the map's values at tap time; the list follows HashMap iteration order,
                // not the order in which tracks were selected.
                ArrayList<JingleSound> list = new ArrayList<JingleSound>(mSelectedItems.values());

                intent.putExtra(RESULT, list);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                ArrayList<JingleSound> list = new ArrayList<JingleSound>();

                // Cancel still reports RESULT_OK, so the caller can tell it apart from Done only
                // by the empty list.
                intent.putExtra(RESULT, list);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        selectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
        deselectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deselectAll();
            }
        });

        mSearchView = (SearchView) findViewById(R.id.searchView1);

        mSearchView.setOnCloseListener(this);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.clearFocus();

        // Looks up the platform search view's internal text field by resource name so that its
        // text can be coloured white.
        int searchTextId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null,
                null);
        TextView textView = (TextView) mSearchView.findViewById(searchTextId);
        textView.setTextColor(Color.WHITE);

        // A SearchView holds a single close listener, so this replaces the activity set a few
        // lines up; closing now clears focus and returns true, which consumes the close event.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                mSearchView.clearFocus();
                return true;
            }
        });

        goToParentView = findViewById(R.id.go_to_parent);
        // The selected state marks the top level: it is true while history is empty and is cleared
        // when the user enters a folder.
        goToParentView.setSelected(true);
        goToParentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToParent();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Drops focus from the search field whenever window focus changes, so the field is not
        // left focused when the screen comes back.
        mSearchView.clearFocus();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // The loading indicator shown here is hidden in onFinish once the task delivers a tree.
        showLoading();
        MyCursorLoader cursorLoader = null;

        Log.e("media selector activity", "problem create loader");

        // A bundle carrying an empty string still overwrites searchQuery, which removes the title
        // filter below.
        if (bundle != null && bundle.getString(KEY_SEARCH_QUERY) != null) {

            searchQuery = bundle.getString(KEY_SEARCH_QUERY);
        }

        String search = "";
        String searchArg = null;
        // Example: the query rock gives the clause " AND title LIKE ?" with the argument "%rock%",
        // which matches any title containing rock.
        if (searchQuery != null && searchQuery.length() > 0) {
            search = " AND " + MediaStore.Audio.Media.TITLE + " LIKE ?";
            searchArg = "%" + searchQuery + "%";
        }

        String selection = "";
        ArrayList<String> args = new ArrayList<String>();

        // Inside a folder the path must contain parent/name. For a node named Jingles whose parent
        // prints as /music, the argument is "%/music/Jingles%". Placeholders are filled in order,
        // so the folder argument is added before the search argument to match the SQL.
        if (mCurrentNode != null) {
            selection = MediaStore.Audio.Media.DATA + " NOT LIKE '%/ijingleDropbox/%' AND " + MediaStore.Audio.Media.DATA + " LIKE ?"
                    + search;
            args.add("%" + mCurrentNode.getParent().toString() + "/" + mCurrentNode.toString() + "%");
        } else {
            selection = MediaStore.Audio.Media.DATA + " NOT LIKE '%/ijingleDropbox/%'" + search;
        }
        if (searchArg != null) {
            args.add(searchArg);
        }
        // Values are bound as arguments so quotes in names or search text don't break the query
        String[] selectionArgs = args.isEmpty() ? null : args.toArray(new String[0]);

        // All three IDs share one selection and differ only in sort column: ARTIST and TITLE both
        // sort by title, ALBUM by album. This activity only initialises and restarts
        // LOADER_ID_ARTIST.
        switch (loaderId) {
            case LOADER_ID_ARTIST:
                cursorLoader = new MyCursorLoader(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                        selection, selectionArgs, MediaStore.Audio.Media.TITLE);
                break;
            case LOADER_ID_ALBUM:

                cursorLoader = new MyCursorLoader(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                        selection, selectionArgs, MediaStore.Audio.Media.ALBUM);

                break;
            case LOADER_ID_TITLE:

                cursorLoader = new MyCursorLoader(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                        selection, selectionArgs, MediaStore.Audio.Media.TITLE);

                break;
        }
        // An ID outside the three cases leaves cursorLoader null.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        // A task still running on an earlier cursor is cancelled first, so only the task built on
        // the newest cursor keeps going.
        if(getAudioTask != null){
            getAudioTask.cancel(true);
        }
        mCursor = cursor;

            // The task starts here only when the check passes; otherwise mCursor, stored above,
            // lets permissionReturned start it once approval comes back with the same request
            // code.
            if (Utils.checkWriteStoragePermission(this, Constants.getReadStoragePermissionForImportSelector)) {

                Log.e("media activity","media selector activity permission");

                getAudioTask = new GetAudioFileTask(this, cursor, MediaSelectorActivity.this, searchQuery);
                getAudioTask.execute();
            }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        startSearch(query);
        return false;
    }

    /**
     * Each text change restarts the loader, so the list is requeried on every keystroke; returning
     * false leaves the SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        startSearch(newText);

        return false;
    }

    /**
     * restartLoader discards the old loader and calls onCreateLoader again with the query in the
     * bundle, which is how searchQuery gets updated; the folder filter from mCurrentNode stays as
     * it was.
     */
    public void startSearch(String query) {

        Bundle args = new Bundle();
        args.putString(KEY_SEARCH_QUERY, query);

        loaderManager.restartLoader(LOADER_ID_ARTIST, args, this);
    }

    public void goToParent() {

        // Pops the last history entry and shows it. Example: history [root, A] gives lastPos 1, so
        // A becomes current and history shrinks to [root]. With only [root], lastPos 0 also marks
        // goToParentView selected because the stack becomes empty. With empty history nothing
        // happens.
        int lastPos = history.size() - 1;
        MXMNode node = null;
        if (lastPos == 0) {
            goToParentView.setSelected(true);
        } else if (lastPos < 0) {
            return;
        }
        node = history.get(lastPos);

        mCurrentNode = node;
        history.remove(lastPos);

        // The loader is not restarted here, so the new mCurrentNode affects the query only on the
        // next load.
        adapter.setNode(mCurrentNode);
    }

    /**
     * Adds every track under the adapter's current node to mSelectedItems, skipping paths already
     * present, then passes the map back to the adapter. Does nothing before the first list is
     * built, while adapter is null.
     */
    public void selectAll() {
        if (adapter != null) {
            MXMNode node = adapter.getCurrentNode();
            JingleSound track;
            int temp = node.leafs.size();
            for (int i = 0; i < temp; i++) {
                MXMNode nodeTemp = node.leafs.get(i);
                track = nodeTemp.getTrack();
                if (!mSelectedItems.containsKey(track.getPath())) {
                    mSelectedItems.put(track.getPath(), track);
                }
            }
            adapter.setSelectedItems(mSelectedItems);
        }
    }

    /**
     * Mirrors selectAll: it removes, by path, only the tracks under the current node and leaves
     * selections made in other folders in place.
     */
    public void deselectAll() {
        if (adapter != null) {
            MXMNode node = adapter.getCurrentNode();
            JingleSound track;
            int temp = node.leafs.size();
            for (int i = 0; i < temp; i++) {
                MXMNode nodeTemp = node.leafs.get(i);
                track = nodeTemp.getTrack();
                if (mSelectedItems.containsKey(track.getPath())) {
                    mSelectedItems.remove(track.getPath());
                }
            }
            adapter.setSelectedItems(mSelectedItems);
        }
    }

    /**
     * Builds a fresh adapter on each finished load; the shared mSelectedItems map keeps selections
     * made before the reload.
     */
    private void createList(MXMNode node) {

        adapter = new MediaSelectorAdapter(MediaSelectorActivity.this, node, mSelectedItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a leaf toggles its track in the selection by path. Tapping anything else
                // descends into that node and pushes the node being left, so goToParent can return
                // to it.
                MXMNode node = (MXMNode) adapter.getItem(position);

                if (node.isLeaf()) {
                    JingleSound track = node.getTrack();

                    if (mSelectedItems.containsKey(track.getPath())) {
                        mSelectedItems.remove(track.getPath());

                        adapter.removeItem(track);
                    } else {
                        mSelectedItems.put(track.getPath(), track);
                        adapter.setSelected(track);
                    }
                } else {
                    history.add(mCurrentNode);
                    goToParentView.setSelected(false);
                    mCurrentNode = node;
                    adapter.setNode(mCurrentNode);
                }
            }
        });

    }

    private void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    @Override
    public void onFinish(MXMNode node) {
        // A null node leaves the old list in place but still hides the loading indicator.
        if (node != null) {
            createList(node);
        }
        hideLoading();

    }

    @Override
    public void setCurrentNode(MXMNode node) {
        mCurrentNode = node;

    }

    @Override
    public void permissionReturned(boolean approved, int requestCode) {


        // Only approval for the import-selector request code restarts the task, reusing the cursor
        // stored in onLoadFinished and the current searchQuery.
        if (approved && requestCode == Constants.getReadStoragePermissionForImportSelector) {


            getAudioTask = new GetAudioFileTask(this, mCursor, MediaSelectorActivity.this, searchQuery);
            getAudioTask.execute();

        }
    }
}
