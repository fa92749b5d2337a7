/*
 * Filters a list of JingleSound items by title as the user types in a SearchView, and reports the
 * matches to a SearchViewInterface listener. initUI must run before any method that uses
 * searchView, and setTargetList supplies the list to search. Each text change or submit calls
 * startSearch and then getResults, which calls stopSearch and then onNewResult.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.graphics.Color;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.interfaces.SearchViewInterface;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAudio implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener {

    SearchView searchView;
    private ArrayList<JingleSound> sounds;
    /**
     * Holds the last text passed to getResults and stays empty until the first search.
     */
    private String query = "";
    private SearchViewInterface mListener;


    public SearchAudio(SearchViewInterface listener) {
        mListener = listener;
    }

    public void initUI(View rootView) {


        searchView = (SearchView) rootView.findViewById(R.id.searchView1);
        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextListener(this);
        searchView.clearFocus();
        searchView.setIconified(false);


        // Finds the platform's own text field inside SearchView by resource name so its text can
        // be colored white.
        int id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(Color.WHITE);

        // Closing empties the query and drops focus. Returning true tells SearchView the close is
        // handled.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                clear();
                return true;
            }
        });
    }

    @Override
    public boolean onClose() {
        searchView.clearFocus();
        mListener.onClose();
        return false;
    }

    public void diableSearch() {
        searchView.setVisibility(View.GONE);
    }

    public void enableSearch() {
        searchView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mListener.startSearch();
        getResults(query);
        // Returning false lets SearchView go on with its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mListener.startSearch();

        getResults(newText);
        return false;
    }

    public void setTargetList(ArrayList<JingleSound> list) {
        // Keeps the given list object itself, so later changes to it show up in the next search.
        sounds = list;
    }

    public ArrayList<JingleSound> getResults(final String query) {
        this.query = query;

        ArrayList<JingleSound> searchedItems = null;
        // A null or empty target list gives null, not an empty list, and the listener still gets
        // stopSearch and then onNewResult(null).
        if (sounds != null && sounds.size() > 0) {

            searchedItems = searchIntoList(sounds, query);

        }
        mListener.stopSearch();
        mListener.onNewResult(searchedItems);
        return searchedItems;

    }

    public ArrayList<JingleSound> searchIntoList(ArrayList<JingleSound> list, final String query) {
        // Matches titles by case-insensitive substring, lowercasing both with the US locale, and
        // keeps the list order. An empty query matches every item. For example, the query "BELL"
        // matches "Jingle Bells". The filter is lazy, so newArrayList below does the actual scan.
        Iterable<JingleSound> filtered = Iterables.filter(list, new Predicate<JingleSound>() {
            @Override
            public boolean apply(JingleSound sound) {

                String title = sound.getTitle().toLowerCase(Locale.US);
                String searchText = query.toLowerCase(Locale.US);

                return title.contains(searchText);
            }
        });

        ArrayList<JingleSound> items = Lists.newArrayList(filtered);

        return items;
    }

    public void clearFocus() {
        searchView.clearFocus();
    }

    public void clear() {
        searchView.setQuery("", false);
        searchView.clearFocus();
    }

    public String getQuery() {
        return query;
    }
}
