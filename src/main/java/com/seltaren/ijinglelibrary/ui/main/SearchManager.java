/*
 * Shows a popover with a searchable list of jingles and acts on the row the user picks. In search
 * mode, a click closes the popover and loads the jingle's preset into its column if the column
 * holds a different one. It then scrolls to the jingle's player and flashes a snapshot over it. In
 * trunk mode (justTrunk) the list holds only rows from the loaded-categories query, and a click
 * moves the chosen sound into a category. The show methods set the mode before building the list,
 * and each query rebuilds the adapter and currentList so clicked positions match the rows shown.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.SearchAdapter;
import com.seltaren.ijinglelibrary.engine.PlayerConst;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.interfaces.CreatePlayerViewInterface;
import com.seltaren.ijinglelibrary.model.JingleColumn;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.model.Presets;
import com.seltaren.ijinglelibrary.model.SearchModel;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.PopoverView;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class SearchManager implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener {
    /**
     * Durations in milliseconds for the frame's fade-out-and-scale and the inner image's fade-in
     * in animatePlayer.
     */
    private static int FADE_SCALE_ANIM = 500;
    private static int FADE_IN_ANIM = 600;
    /**
     * Rows that onItemClick indexes by clicked position; positions at or past its size are ignored
     * there.
     */
    private List<SearchModel> currentList;
    private SearchAdapter defaultAdapter;
    private ListView list;

    /**
     * Jingles from every preset's category, sorted by title; the base list that queries filter in
     * memory.
     */
    ArrayList<SearchModel> mJingles = new ArrayList<SearchModel>();
    /**
     * Category ids of the presets read by the last getJinglesList, passed to each
     * loaded-categories database query.
     */
    private ArrayList<Integer> loadedCategories = new ArrayList<Integer>();
    private List<Presets> mPresetsList = new ArrayList<Presets>();
    private List<SearchModel> allJingleList = new ArrayList<SearchModel>();

    /**
     * True while the popover is open; onItemClick does nothing once it is false, so a second click
     * after dismissal is dropped.
     */
    private boolean opened = false;
    /**
     * Selects trunk mode; createListView, displayResults and the click handler all branch on it,
     * so it must be set before createListView runs.
     */
    private boolean justTrunk = false;
    protected ijingleProMain mActivity;
    protected PopoverView mPopOverDialog;

    public SearchManager(Activity mActivity) {
        this.mActivity = (ijingleProMain) mActivity;
    }

    /**
     * Opens the popover in search mode; clicks go to onItemClick.
     */
    public void showSearchList() {
        View view = createPopOver(false);
        justTrunk = false;
        SearchView searchView = (SearchView) view
                .findViewById(R.id.searchView1);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // The query field is a platform view inside SearchView, so its id is looked up by name at
        // runtime to set its text white.
        int id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView txtSearch = (TextView) searchView
                .findViewById(id);
        txtSearch.setTextColor(Color.WHITE);

        // The -1 values are never read in search mode, because the click handler only uses them
        // when justTrunk is set.
        createListView(view, -1, -1, -1);
        opened = true;
    }

    /**
     * Opens the popover from the center in trunk mode; categoryId -1 makes a click create a new
     * category, and lastPosInCol is passed on as the target position for the moved jingle.
     */
    public void showTrunkList(final int categoryId, final int lastPosInCol, final int colNr) {
        View view = createPopOver(true);
        justTrunk = true;
        SearchView searchView = (SearchView) view
                .findViewById(R.id.searchView1);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        int id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView txtSearch = (TextView) searchView
                .findViewById(id);
        txtSearch.setTextColor(Color.WHITE);

        createListView(view, categoryId, lastPosInCol, colNr);
        opened = true;
    }

    /**
     * Reloads presets, then fills mJingles and allJingleList; with justTrunk set, allJingleList
     * keeps only the loaded-categories rows and drops the preset jingles.
     */
    public void getJinglesList(boolean justTrunk) {
        loadedCategories.clear();
        mPresetsList = DBHandler.getPresets();
        mJingles.clear();

        int temp = mPresetsList.size();
        for (int i = 0; i < temp; i++) {
            Presets item = mPresetsList.get(i);
            loadedCategories.add(item.getCategoryId());
            // An empty query is passed to fetch the whole category of this preset.
            ArrayList<SearchModel> jingleListFromCaragory = DBHandler.search("", item);
            mJingles.addAll(jingleListFromCaragory);
        }

        // Sorts in place; the returned list is the same object.
        mJingles = sortArrayList(mJingles);
        allJingleList.clear();

        allJingleList.addAll(mJingles);

        // Run after the loop so it sees every category id just gathered.
        ArrayList<SearchModel> jingleListFromCaragory = DBHandler.searchInLoadesCategories("", loadedCategories, false);
        allJingleList.addAll(jingleListFromCaragory);

        if (justTrunk) {
            allJingleList.clear();
            allJingleList.addAll(jingleListFromCaragory);
        }
    }

    /**
     * The adapter shows allJingleList, but currentList starts as a copy of mJingles only, so in
     * search mode a click on a row past the preset jingles fails the size check in onItemClick.
     */
    public void createListView(View content, final int categoryId, final int lastPosInCol, final int colNr) {
        getJinglesList(justTrunk);
        list = (ListView) content.findViewById(R.id.listView1);
        defaultAdapter = new SearchAdapter(mActivity, allJingleList, justTrunk);

        list.setAdapter(defaultAdapter);
        currentList = new ArrayList<SearchModel>(mJingles);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                if (!justTrunk) {
                    SearchManager.this.onItemClick(position);
                } else {
                    mPopOverDialog.dissmissPopover(true);
                    opened = false;
                    // A categoryId of -1 means no target category, so one is created for the
                    // preset before the move.
                    int categoryToAdd = categoryId;
                    if (categoryId == -1) {
                        categoryToAdd = mActivity.createNewCategoryForPreset();
                    }
                    // In trunk mode allJingleList mirrors the adapter's rows (displayResults
                    // refills it), so position picks the row that was tapped.
                    final SearchModel movedItem = allJingleList.get(position);
                    mActivity.settings.category.manageAudioFiles.moveJingleFromTrunkToCategory(categoryToAdd,
                            movedItem.getSound().getId(), lastPosInCol);
                    // The moved item is kept so the runnable reports its sound one second after
                    // the move was requested.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.jingleAdded(movedItem.getSound());
                        }
                    }, 1000);
                }
            }

        });
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView run its default close handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke rebuilds the list and adapter.
        displayResults(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        displayResults(query);
        return true;

    }

    /**
     * Filters mJingles in memory by title, then appends the database matches for the same query.
     * Search mode shows both; trunk mode shows only the database matches.
     */
    private void displayResults(String query) {
        ArrayList<SearchModel> searchedList = searchIntoList(mJingles, query);

        ArrayList<SearchModel> jingleListFromCaragory = DBHandler.searchInLoadesCategories(query, loadedCategories, false);
        searchedList.addAll(jingleListFromCaragory);

        SearchAdapter adp;
        if (!justTrunk) {
            adp = new SearchAdapter(mActivity, searchedList, justTrunk);
        } else {
            adp = new SearchAdapter(mActivity, jingleListFromCaragory, justTrunk);
            allJingleList.clear();
            // Keeps the trunk click handler's positions aligned with the new adapter.
            allJingleList.addAll(jingleListFromCaragory);
        }

        list.setAdapter(adp);
        // Replaced on each query so onItemClick indexes the rows now shown.
        currentList = new ArrayList<SearchModel>(searchedList);
    }

    /**
     * Closes the keyboard and popover, then brings the jingle's player into view in one of four
     * ways. If the preset's column shows a fader, it is closed and the player animated back first.
     * Then, if the column's saved preset differs from the item's preset, that preset is loaded and
     * loadListener scrolls once loading finishes; otherwise it scrolls at once.
     */
    public void onItemClick(int p) {
        if (p < currentList.size() && opened) {
            Utilities.closeKeyBoard(mActivity);
            mPopOverDialog.dissmissPopover(true);
            opened = false;
            int pos = p;
            final SearchModel item = currentList.get(pos);
            final Presets preset = item.getPresets();

            FadersManager faderManager = mActivity
                    .getFaderManager();
            // Scrolling must wait for the preset load: the horizontal scroll runs when the player
            // animation ends, and scrollTo when the column's list is loaded.
            final CreatePlayerViewInterface loadListener = new CreatePlayerViewInterface() {

                @Override
                public void onPlayerAnimFinish(int pos) {
                    scrollHorizontal(item);
                }

                @Override
                public void onNewPlayerViewCreated(Player player, JingleColumn jingleColumn) {
                }

                @Override
                public void onColumnLoadFinished(RecyclerView scrollView) {
                    scrollTo(item);
                }
            };

            int onStartColPos = preset.getColumnPos();
            ViewGroup v = getColumnViewFromPos(onStartColPos);
            if (faderManager.isFaderShowed(v)) {
                faderManager.closeFader(onStartColPos);
                // Compares the preset saved for this column with the item's preset to decide
                // whether the column must be reloaded.
                if (SavePref.getColumnPreset(preset.getColumn()) != preset
                        .getPresets()) {
                    faderManager.animatePlayerback4_4(faderManager
                            .getPlayer(onStartColPos), new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            // The preset is loaded only after the player has animated back, so the
                            // load does not run during the animation.
                            mActivity.getColumnPresets()
                                    .setPreset(preset.getColumnPos(),
                                            preset.getPresets(), loadListener);
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }
                    });
                } else {
                    faderManager.animatePlayerback4_4(faderManager
                            .getPlayer(onStartColPos), new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            // Same preset already loaded, so the view only needs scrolling once
                            // the animation ends.
                            scrollHorizontal(item);
                            scrollTo(item);
                        }

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }
                    });
                }

            } else {
                if (SavePref.getColumnPreset(preset.getColumn()) != preset
                        .getPresets()) {
                    mActivity.getColumnPresets().setPreset(preset.getColumnPos(), preset
                            .getPresets(), loadListener);
                } else {
                    scrollHorizontal(item);
                    scrollTo(item);
                }
            }
        }
    }

    // returns the presets that belong to the given category
    public ArrayList<Presets> getPresets(int category) {
        // Filters the presets read by the last getJinglesList; before that call mPresetsList is
        // empty and so is the result.
        ArrayList<Presets> presetsList = new ArrayList<Presets>();
        int temp = mPresetsList.size();
        for (int i = 0; i < temp; i++) {
            Presets presetItem = mPresetsList.get(i);
            if (presetItem.getCategoryId() == category) {
                presetsList.add(presetItem);
            }
        }
        return presetsList;
    }

    /**
     * Orders by title ignoring case, then case-sensitively so titles differing only in case get a
     * fixed order; for example "beat" and "Beat" compare equal at first, and the second compare
     * puts "Beat" before "beat".
     */
    public ArrayList<SearchModel> sortArrayList(ArrayList<SearchModel> listItems) {
        ArrayList<SearchModel> items = listItems;
        Collections.sort(items, new Comparator<SearchModel>() {
            @Override
            public int compare(SearchModel o1, SearchModel o2) {
                String x1 = o1.title;
                String x2 = o2.title;
                int sComp = String.CASE_INSENSITIVE_ORDER.compare(x1, x2);
                if (sComp != 0) {
                    return sComp;
                }
                return x1.compareTo(x2);
            }
        });
        return items;
    }

    public ArrayList<SearchModel> searchIntoList(ArrayList<SearchModel> list,
                                                 final String query) {

        // Keeps jingles whose lower-cased title contains the lower-cased query; an empty query
        // keeps all of them.
        Iterable<SearchModel> filtered = Iterables.filter(list,
                new Predicate<SearchModel>() {
                    @Override
                    public boolean apply(SearchModel model) {
                        String name = model.getJingleTitle()
                                .toLowerCase(Locale.US);
                        String queryText = query.toLowerCase(Locale.US);
                        return name.contains(queryText);
                    }
                });
        ArrayList<SearchModel> items = Lists.newArrayList(filtered);
        return items;
    }

    /**
     * Overlays a snapshot of the player's view at its visible row and flashes it. The top margin
     * is player height times the row; with a height of 100 px, row 2 gives 200 px. The snapshot is
     * added to the view's grandparent.
     */
    private void copyPlayer(final Player player, int pos) {
        if (player != null) {
            PlayerConst pConst = PlayerConst.getInstance(); // it contains all
            // player's dimensions
            View view = player.view;
            view.setDrawingCacheEnabled(true);
            // The drawing cache is read while enabled and copied before the cache is disabled
            // below.
            Bitmap bitmap = view.getDrawingCache();
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                    bitmap.getHeight(), true);
            view.setDrawingCacheEnabled(false);
            ImageView img = new ImageView(mActivity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    pConst.getPlayerWidth(), pConst.getPlayerHeight());

            params.setMargins(0, pConst.getPlayerHeight() * pos, 0, 0);
            final ViewGroup parent = (ViewGroup) view.getParent().getParent();

            img.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The white image starts hidden; animatePlayer fades it in over the snapshot on each
            // round.
            img.setVisibility(View.INVISIBLE);
            img.setBackgroundColor(Color.WHITE);
            final Drawable drawable = new BitmapDrawable(bitmap);
            final FrameLayout mNewView = new FrameLayout(mActivity);
            mNewView.setBackgroundDrawable(drawable);
            mNewView.setLayoutParams(params);
            mNewView.addView(img);
            parent.addView(mNewView);

            animatePlayer(mNewView, parent, 0);
        }
    }

    /**
     * Finds the player by global index, column times players per column plus the item's position;
     * with 8 per column, column 2 and position 3 give index 19. It then scrolls that column's list
     * to the player.
     */
    protected void scrollTo(SearchModel item) {
        Presets preset = item.getPresets();
        int nrPlPerColumn = PlayersListManager.MAX_PLAYERS_PER_COLUMN;
        int temp = preset.getColumn() * nrPlPerColumn;
        temp += item.getPosition();
        final Player player = mActivity.players.getPlayer(temp);

        int colPos = ColumnOrder.getColumnPos(player.column_nr);
        View parent = mActivity.getColumnOrderingManager()
                .getColumnFromPos(colPos);
        final RecyclerView rv = (RecyclerView) parent
                .findViewById(R.id.scrollView);

        rv.smoothScrollToPosition(player.getPositioInCol());
        Handler handler = new Handler();
        // The one-second delay lets the smooth scroll settle before the player's row offset from
        // the first visible item is measured.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (player.view != null) {
                    int topPos = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
                    // Converts the adapter position into a row on screen, which copyPlayer turns
                    // into the overlay's top margin.
                    int pos = rv.getChildLayoutPosition(player.view) - topPos;
                    copyPlayer(player, pos);
                }
            }
        }, 1000);
    }

    /**
     * Flashes the overlay three times: each round fades the inner image in and the frame out, and
     * the end of the frame animation starts the next round. When count reaches 3 the overlay is
     * removed.
     */
    public void animatePlayer(final ViewGroup view, final ViewGroup parent,
                              final int count) {
        if (count >= 3) {
            try {
                parent.removeView(view);
            } catch (Exception e) {
                // ignore it
            }
        } else {
            Animation animation = AnimationUtils.loadAnimation(mActivity,
                    R.anim.fade_in);
            animation.setDuration(FADE_IN_ANIM);
            View child = view.getChildAt(0);
            child.startAnimation(animation);
            animation = AnimationUtils.loadAnimation(mActivity,
                    R.anim.fade_out_and_scale);

            view.startAnimation(animation);
            animation.setFillAfter(false);
            animation.setDuration(FADE_SCALE_ANIM);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    animatePlayer(view, parent, count + 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    protected abstract void scrollHorizontal(SearchModel item);

    /**
     * Returns the child of the main column container whose Integer tag equals pos, or null when
     * none matches; each child must carry an Integer tag.
     */
    public ViewGroup getColumnViewFromPos(int pos) {
        ViewGroup columns = (ViewGroup) mActivity
                .findViewById(R.id.main_columns);
        ViewGroup view = null;
        for (int i = 0; i < columns.getChildCount(); i++) {
            view = (ViewGroup) columns.getChildAt(i);
            int tag = (Integer) view.getTag();
            if (tag == pos) {
                return view;
            }
        }
        return null;
    }

    /**
     * Must show the popover, set mPopOverDialog and return the view holding searchView1 and
     * listView1.
     */
    public abstract View createPopOver(boolean popUpFromCenter);
}
