/*
 * Shared logic for the presets settings panel, where each column has presets A, B and C, and each
 * preset can be tied to a category. Subclasses supply the A, B and C buttons and wire clicks in
 * initListeners, then call setNewColumn and setPresetSelected. Both rebuild the category list from
 * DBHandler. Tapping a category stores or removes the preset, after a confirmation popup when that
 * column has active background players. refreshPresets snapshots each column's preset when the
 * panel opens, and onBack compares against that snapshot to flag changed columns for ReloadMain.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.PresetsCategoryAdapter;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.model.Presets;
import com.seltaren.ijinglelibrary.ui.main.ColumnOrder;
import com.seltaren.ijinglelibrary.ui.main.ReloadMain;
import com.seltaren.ijinglelibrary.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class PresetsSettings {
    public static final int PRESET_A = 0;
    public static final int PRESET_B = 1;
    public static final int PRESET_C = 2;
    /**
     * Preset index, 0 to 2, used together with the column number as the DB key.
     */
    protected int selected_preset = PRESET_A;
    /**
     * Screen position of the column, not its number; ColumnOrder.getColumnNrFromPos converts it
     * for DBHandler.
     */
    protected int selected_column;
    protected Button A;
    protected Button B;
    protected Button C;
    protected View settingsScreen;

    /**
     * Preset in use for each column index when refreshPresets ran; a null value means that column
     * had no stored preset.
     */
    private Map<Integer, Presets> initialPresets = new HashMap<Integer, Presets>();
    /**
     * True between refreshPresets and the next onBack, so onBack compares only once per opening.
     */
    private boolean isEdited = false;

    private ListView list;
    private PresetsCategoryAdapter adapter;
    private ijingleProMain mainClass;
    private ArrayList<Category> categories;
    private BackgroundPlayback backgroungManager;

    public PresetsSettings(Activity mActivity, ArrayList<Category> items){
        // Init classs variables
        mainClass = (ijingleProMain) mActivity;
        settingsScreen = mActivity.findViewById(R.id.notelist2);

        categories = items;

        // Init listeners
        initListeners();

        // Assigned after initListeners has run from this constructor, so subclass listener setup
        // runs before the subclass constructor body and cannot use this manager.
        backgroungManager = new BackgroundPlayback(mainClass);
    }

    protected abstract void initListeners();

    protected void setNewColumn(int pos){
        selected_column = pos;
        createCategoryList();
    }

    /**
     * If adapter.getItem gives null for the position, the stored preset is deleted; otherwise the
     * category's name, ID and background are saved for this column and preset.
     */
    private void setNewCategory(int itemPos){
        Category category = adapter.getItem(itemPos);
        int columnNr = ColumnOrder.getColumnNrFromPos(selected_column);

        if(category == null){
            DBHandler.removePreset(columnNr, selected_preset);
            adapter.deselect();
        }else{
            DBHandler.addPreset(columnNr, selected_preset, category.getName(), category.getID(), category.getBg());
            adapter.setSelected(itemPos);
        }
    }

    protected void setPresetSelected(int preset){
        selected_preset = preset;

        switch(preset){
            case PRESET_A:
                A.setSelected(true);
                B.setSelected(false);
                C.setSelected(false);
                break;
            case PRESET_B:
                A.setSelected(false);
                B.setSelected(true);
                C.setSelected(false);
                break;
            case PRESET_C:
                A.setSelected(false);
                B.setSelected(false);
                C.setSelected(true);
                break;
            default:
                A.setSelected(true);
                B.setSelected(false);
                C.setSelected(false);
                break;
        }

        createCategoryList();
    }

    /**
     * categoryId stays -1 when no preset is stored, and the adapter receives that value as the
     * preselected category ID.
     */
    protected void createCategoryList(){
        int columnNr = ColumnOrder.getColumnNrFromPos(selected_column);

        Presets presets = DBHandler.getPreset(columnNr, selected_preset);
        int categoryId = -1;
        if(presets != null){
            categoryId = presets.getCategoryId();
        }

        list = (ListView) mainClass.findViewById(R.id.presets_list);
        adapter = new PresetsCategoryAdapter(mainClass, categories, PresetsSettings.this, categoryId, new PresetsCategoryAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View v, int pos) {
                // Position 0 is ignored. Tapping the row that is already selected turns pos into
                // Integer.MAX_VALUE, and setNewCategory takes its delete branch when getItem
                // returns null for that value.
                if(pos != 0) {
                    if (adapter.getSelectedPos() == pos) {
                        pos = Integer.MAX_VALUE;
                    }

                    // If getColumnActivePlayers reports any players for this preset and column,
                    // the change waits for confirmation; otherwise it is applied at once.
                    ArrayList<Player> affectedPlayers = backgroungManager.getColumnActivePlayers(selected_preset, selected_column);

                    if (affectedPlayers.size() > 0) {

                        showConfirmPopup(v, pos, affectedPlayers);

                    } else {
                        setNewCategory(pos);
                    }
                }
            }
        });

        list.setAdapter(adapter);
    }

    /**
     * The message lists each affected player's sound title on its own line under the fixed warning
     * text; cancelling leaves the preset unchanged.
     */
    private void showConfirmPopup(View anchor, final int pos, ArrayList<Player> affectedPlayers) {
        String message = mainClass.getString(R.string.background_playback_preset);

        for(int i = 0; i < affectedPlayers.size(); i++){

            message += "\n" + affectedPlayers.get(i).sound.getTitle();
        }

        BackgroundPlayback.ConfimPopupInterface listener = new BackgroundPlayback.ConfimPopupInterface() {

            @Override
            public void onProceed() {
                setNewCategory(pos);
            }

            @Override
            public void onCancel() {

            }
        };

        // Tablets get a popup anchored to the tapped row; phones get the variant built from the
        // activity.
        if (UserUtils.isTablet) {
            backgroungManager.showConfirmActionPopup(anchor, message, BackgroundPlayback.ACTION_CHANGE_PRESET, listener);
        } else {
            backgroungManager.showConfirmActionPopupPhone(mainClass, message, BackgroundPlayback.ACTION_CHANGE_PRESET, listener);
        }
    }

    public void updateList(ArrayList<Category> items){
        Log.d("refresh list preset", String.valueOf(items.size()));
        categories = items;
        createCategoryList();
    }

    /**
     * After the list is rebuilt, available presets are refreshed for each column index from 0 to
     * NR_COLUMNS - 1.
     */
    public void deleteFromList(ArrayList<Category> items, Category affectedCat){
        Log.d("refresh list preset", String.valueOf(items.size()));
        categories = items;
        createCategoryList();

        // Refresh vsetky presety zaradom
        for(int i=0; i < PlayersListManager.NR_COLUMNS; i++){
            mainClass.getColumnPresets().setAvailablePresets(i);
        }
    }

    /**
     * Reapplying the current preset rebuilds the list from the DB, then the snapshot for onBack is
     * taken.
     */
    public void refreshPresets(){

        // Update prevoleneho presetu
        setPresetSelected(selected_preset);

        // Uložíme pôvodne presety
        setInitialPresetState();
    }

    private void setInitialPresetState(){
        isEdited = true;

        // Ulozim si aktualne nastavene predvolby stlpcov
        for( int i=0; i < PlayersListManager.NR_COLUMNS; i++){
            int p = SavePref.getColumnPreset(i);
            Presets preset = DBHandler.getPreset(i, p);
            initialPresets.put(i, preset);
        }
    }

    /**
     * Flags a column when exactly one of the old and new presets is null or when their category
     * IDs differ. Example: category 5 at opening and 7 now flags the column, while both null or
     * both 5 flags nothing. Available presets are refreshed for every column either way.
     */
    public void onBack(){
        // Ak su otvorene predvolby. Porovname ich so stlpcami a ak sa nerovnaju, tak obnovime stlpec
        if(isEdited){
            isEdited = false;
            for(int i=0; i < PlayersListManager.NR_COLUMNS; i++) {
                int p = SavePref.getColumnPreset(i);
                Presets preset = DBHandler.getPreset(i, p);
                Presets presetInit = initialPresets.get(i);

                // DBHandler and SavePref use column index i, while the UI calls take the column's
                // screen position from ColumnOrder.
                int colPos = ColumnOrder.getColumnPos(i);

                mainClass.getColumnPresets().setAvailablePresets(colPos);

                // Porovname stare nove
                if(preset != null || presetInit != null){
                    if(preset == null || presetInit == null) {
                        ReloadMain.addColumnModification(colPos, true);
                    }else if(preset.getCategoryId() != presetInit.getCategoryId()) {
                        ReloadMain.addColumnModification(colPos, true);
                    }
                }
            }
        }
    }
}
