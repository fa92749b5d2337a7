/*
 * Backs a drag-sortable list of JingleSound rows. It draws either the library row layout or, when
 * category mode is on, a row whose category name is loaded on a background thread. Selection is
 * kept as row positions in selected_files, plus a select_all flag that overrides that list when
 * rows are drawn. The selection methods and setInEditableMode change this state and then redraw.
 * The overridden notifyDataSetChanged also calls ManageCategoryFiles.refreshButtonsState, and drop
 * reorders the backing list in place before calling ManageCategoryFiles.updateItemPos.
 */
package com.seltaren.ijinglelibrary.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.ItemsBg;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.ui.settings.ManageCategoryFiles;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * Adapter for library file.
 * if mShowCategories == true this will return a different listview with jingles
 * organized in categories
 * On in library tab mShowCategories will be false and will return the normal listview for the library
 */
public class AudioListAdapter extends BaseAdapter implements DragSortListView.DropListener {

    /**
     * adapter state
     */
    protected ArrayList<JingleSound> items;

    /**
     * Built from the activity passed to the constructor and used to inflate both row layouts.
     */
    protected LayoutInflater mInflater;
    /**
     * In edit mode, selectFile ignores taps and the drag handles are shown.
     */
    protected boolean isInEditMode = false;
    Utilities utils = new Utilities();
    /**
     * Holds positions in items, not ids, so it only matches rows while the order of items is
     * unchanged.
     */
    public  ArrayList<Integer> selected_files = new ArrayList<>();
    /**
     * When true, every row draws as selected, whatever selected_files contains.
     */
    public boolean select_all = false;
    /**
     * Chooses getCategoryModeView in getView. Setting it does not redraw the list.
     */
    private boolean mShowCategories = false;

    private ManageCategoryFiles manageFiles;
    /**
     * background types for alternating rows
     */
    protected static final class JingleBg {

        /**
         * Compared with pos % 2 in getView to choose alternating row backgrounds.
         */
        public static final int DESELECTED_0 = 0;
        public static final int DESELECTED_1 = 1;
        public static final int SELECTED = 3;

    }

    /**
     * Contructor for this adapter
     * @param _context context for this application
     */
    public AudioListAdapter(Activity _context, ArrayList<JingleSound> cuePlayerData,ManageCategoryFiles manage) {
        this.manageFiles = manage;
        // The caller's list object itself is kept, so drop reorders the caller's list too.
        this.items = cuePlayerData;
        mInflater = LayoutInflater.from(_context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public JingleSound getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView,ViewGroup parent) {
        JingleSound tempItem;

        tempItem = items.get(pos);

        // Category mode hands the row to getCategoryModeView before any item_audio_list child views are
        // looked up.
        if(mShowCategories){
            return  getCategoryModeView(convertView,tempItem,pos);
        }

        // A null convertView means there is no recycled row, so a new one is inflated; otherwise
        // the recycled row's child views are overwritten below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_audio_list, null);
        }

        /** Title for entry */
        final TextView title = (TextView) convertView.findViewById(R.id.title);

        title.setText(tempItem.getTitle());

        /** Duration of jingle sound or info */
        final TextView duration = (TextView) convertView.findViewById(R.id.length);
        final ImageView source = (ImageView) convertView.findViewById(R.id.source);

        duration.setText(tempItem.getLenght());

        final ImageView  drag_handle = (ImageView)convertView.findViewById(R.id.drag_handle);
        if(isInEditMode){
            drag_handle.setVisibility(View.VISIBLE);
        }else {
            drag_handle.setVisibility(View.GONE);
        }
        /** highlight the title of selected rows */
        int temp = pos % 2;
        // Every field set on a recycled row has to be set in both branches, or a highlight from an
        // earlier item would stay visible.
        if(select_all || selected_files.contains(pos)){
            title.setSelected(true);
        }else {
            title.setSelected(false);
        }

        /** Switch case for layout highlight rows*/
        switch (temp) {
            case JingleBg.DESELECTED_0:
                convertView.setBackgroundResource(R.drawable.semi_transparent_item);
                break;
            case JingleBg.DESELECTED_1:
                convertView.setBackgroundColor(Color.TRANSPARENT);
                break;
            default:
                break;
        }

        /** show the icon of the file's source */
        int fileSource = tempItem.getSource();
        // A source of 0 uses INVISIBLE, so the icon's space is kept and titles stay aligned. A
        // value outside 0 to 3 leaves the icon exactly as the recycled row had it.
        switch (fileSource) {
            case 0:
                source.setVisibility(View.INVISIBLE);
                break;
            case 1:
                source.setVisibility(View.VISIBLE);
                source.setImageResource(R.drawable.dropbox_icon_3x);
                break;
            case 2:
                source.setVisibility(View.VISIBLE);
                source.setImageResource(R.drawable.jingle_shop_icon);
                break;
            case 3:
                source.setVisibility(View.VISIBLE);
                source.setImageResource(R.drawable.cloud_icon_white);
                break;
        }


        return convertView;
    }

    /**
     * Used only in Categories mode
     * @return View with layouts for CATEGORIES mode
     */
    private View getCategoryModeView(View convertView,JingleSound tempItem,int pos) {
        // Inflates item_audio_list2, which has a cat text view for the category name.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_audio_list2, null);
        }

        final TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(tempItem.getTitle());

        final TextView cat = (TextView) convertView.findViewById(R.id.cat);

        setCategoryName(tempItem.getCategoryId(),cat);



        int temp = pos % 2;
        if(select_all || selected_files.contains(pos)){
            title.setSelected(true);
        }else {
            title.setSelected(false);
        }

        /** Switch case for layout highlight rows*/
        switch (temp) {
            case JingleBg.DESELECTED_0:
                convertView.setBackgroundResource(R.drawable.semi_transparent_item);
                break;
            case JingleBg.DESELECTED_1:
                convertView.setBackgroundColor(Color.TRANSPARENT);
                break;
            default:
                break;
        }


        return convertView;
    }

    /**
     * Loads the category from the DB on a background thread and shows its
     * name and color in the TextView.
     */
    private void setCategoryName(final int catId, final TextView catTextView){

        // The view keeps a fresh token under R.id.cat. If the row is recycled and bound again
        // before the load finishes, the newer token replaces this one, and the stale result is
        // dropped by the checks below.
        final Object token = new Object();
        catTextView.setTag(R.id.cat, token);
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                // The lookup runs on a new worker thread, so the text view may only be touched
                // through post on its UI thread.
                final Category c = DBHandler.getCategory(catId);

                if( c == null){
                    catTextView.post(new Runnable() {
                        public void run() {
                            // If another bind has already replaced the token, this result belongs
                            // to an earlier item and is ignored.
                            if (catTextView.getTag(R.id.cat) != token) return;
                            catTextView.setText("");
                        }
                    });
                    return;
                }


                catTextView.post(new Runnable() {
                    public void run() {
                        if (catTextView.getTag(R.id.cat) != token) return;
                        catTextView.setText(c.getName());
                        // The category's background value is used as an index into ItemsBg.items
                        // to choose the text color.
                        catTextView.setTextColor( ItemsBg.items[c.getBg()].getcolor());
                    }
                });
            }
        });

        // Each bind in category mode starts its own thread, so scrolling quickly starts many
        // lookups; the token check keeps only the latest one per view.
        thread.start();

    }


    /**
     * Toggles the row at pos and highlights its title at once through v, without a full redraw.
     * Taps are ignored in edit mode.
     */
    public void selectFile(Integer pos, View v){

        if(!isInEditMode){
            View item_layout =v.findViewById(R.id.title);

            if(!selected_files.contains(pos)){
                item_layout.setSelected(true);
                selected_files.add(pos);
            }else{
                // pos is an Integer, so this removes the matching value rather than the element at
                // that index. For example, removing 3 from [1, 3] leaves [1].
                selected_files.remove(pos);
                item_layout.setSelected(false);
            }

            // Clears select_all so the list decides highlighting again. After selectAll filled it
            // with every position, removing one now unhighlights that row.
            select_all = false;

            manageFiles.refreshButtonsState();
        }


    }

    public ArrayList<Integer> getSelectedPositions(){
        return selected_files;

    }

    /**
     * Keeps the given list itself, not a copy, so later toggles change the caller's list as well.
     */
    public void setSelectedPos(ArrayList<Integer> pos){
        selected_files = pos;

    }

    /**
     * Turns the stored positions into items in selection order. For example, selected_files [2, 0]
     * gives [items[2], items[0]].
     */
    public ArrayList<JingleSound>  getSelectedFiles(){

           ArrayList<JingleSound> list = new ArrayList<>();

            for (int i = 0; i<selected_files.size();i++){

            list.add(items.get(selected_files.get(i)));
       }

        return list;
    }


    /**
     * select_all is set and selected_files is refilled with 0..getCount()-1 before the rows are
     * redrawn, e.g. 5 items give [0, 1, 2, 3, 4].
     */
    public void selectAll(){

        select_all= true;

        selected_files = new ArrayList<>();

        for (int i = 0; i<getCount(); i++){
            selected_files.add(i);
        }
        notifyDataSetChanged();

    }

    /**
     * Resets both selection states and redraws; the override below also refreshes the buttons.
     */
    public void deselectAll(){
        select_all = false;
        selected_files = new ArrayList<>();
        notifyDataSetChanged();
    }



    @Override
    public void drop(int from, int to) {

        /** JingleSound data to be moved */
        JingleSound data = items.remove(from);

        items.add(to, data);
        notifyDataSetChanged();

        // Called after the redraw so ManageCategoryFiles sees the new order in items.
        manageFiles.updateItemPos();

    }

    /**
     * Switching edit mode in either direction also clears the whole selection.
     */
    public void setInEditableMode(boolean mode){
        select_all = false;
        selected_files = new ArrayList<>();
        isInEditMode = mode;
        notifyDataSetChanged();

    }

    public boolean isInEditMode(){
        return isInEditMode;
    }

    /**
     * Every redraw, including those from the selection methods and drop, also updates
     * ManageCategoryFiles' buttons.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        manageFiles.refreshButtonsState();
    }

    /**
     * The caller has to redraw the list afterwards for rows to switch layout.
     */
    public void setShowCategories(boolean mShowCategories) {
        this.mShowCategories = mShowCategories;
    }
}
