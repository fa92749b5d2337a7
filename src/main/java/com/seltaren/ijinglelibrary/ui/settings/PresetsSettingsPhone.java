/*
 * Phone layout of the presets panel. Columns are stacked as rows of buttons, and picking one
 * slides the A, B and C preset buttons under it while the rows after it move down by one row.
 * Tapping a preset button only selects that preset; tapping a preset's label area also selects it
 * and swaps the column view for the category list, and the close control swaps back. Column and
 * preset choices go to setNewColumn and setPresetSelected in the base class, which reload the
 * category list.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.model.Category;

import java.util.ArrayList;

public class PresetsSettingsPhone extends PresetsSettings {

    private ViewGroup columns;
    /**
     * Height of one column row in pixels, read in initListeners and used as the step for slide
     * offsets; it is static, so all instances share it.
     */
    private static int row_height = 0;
    /**
     * Duration in milliseconds of the row and button slides.
     */
    private static final int ANIMATION_DURATION =200;

    public PresetsSettingsPhone(Activity mActivity, ArrayList<Category> items){
        super(mActivity, items);
    }

    /**
     * Runs from the base constructor, so columns and row_height are set here before any click can
     * reach showPresetsBtns.
     */
    protected void initListeners(){

        // Presets buttons
        A = (Button) settingsScreen.findViewById(R.id.ButtonA);
        A.setActivated(true);
        A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPresetClick(v.getId());
            }
        });

        B = (Button) settingsScreen.findViewById(R.id.ButtonB);
        B.setActivated(true);
        B.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPresetClick(v.getId());
            }
        });

        C = (Button) settingsScreen.findViewById(R.id.ButtonC);
        C.setActivated(true);
        C.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPresetClick(v.getId());
            }
        });

        // Kliknutie na text presetov ide na ich vykreslenie
        View presetAArea = settingsScreen.findViewById(R.id.a);
        // A label-area tap selects its preset by the same path as the button, then switches to the
        // categories view.
        presetAArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPresetClick(R.id.ButtonA);
                showCategories();
            }
        });

        View presetBArea = settingsScreen.findViewById(R.id.b);
        presetBArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPresetClick(R.id.ButtonB);
                showCategories();
            }
        });

        View presetCArea = settingsScreen.findViewById(R.id.c);
        presetCArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPresetClick(R.id.ButtonC);
                showCategories();
            }
        });

        // Klik navrat ku stĺpcom v panely
        View closeCategories = settingsScreen.findViewById(R.id.close_categories);
        closeCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColumns();
            }
        });

        // Natiahneme si velkost riadku do premmnej
        row_height = settingsScreen.getContext().getResources().getDimensionPixelOffset(R.dimen.settings_category_item_size);
        columns = (ViewGroup) settingsScreen.findViewById(R.id.present_columns);

        // Klik na jednotlive stlpce
        for(int i = 0; i < PlayersListManager.NR_COLUMNS; i++){
            // The first NR_COLUMNS children of the columns group are the column buttons in
            // position order; onColumnBtnClick casts each of them to Button.
            View itemView = columns.getChildAt(i);
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    onColumnBtnClick(v);
                }
            });
        }
    }

    public void onColumnBtnClick(View v){
        // Zrušíme na vsetkych vybratutost
        for(int i=0; i < PlayersListManager.NR_COLUMNS; i++) {
            Button b = (Button) columns.getChildAt(i);
            b.setSelected(false);
        }

        // Each column button carries its position as a numeric string tag, for example "2"; a
        // non-numeric tag makes parseInt throw NumberFormatException.
        String tag = (String) v.getTag();
        int col = Integer.parseInt(tag);

        v.setSelected(true);
        // setNewColumn reloads the categories for this column before the buttons move.
        setNewColumn(col);

        showPresetsBtns(col);
    }

    /**
     * Example with row_height 60 px and pos 2: rows 0 to 2 slide back to offset 0, every later row
     * slides down 60 px, and the preset buttons move to 120 px, into the gap under row 2.
     */
    private void showPresetsBtns(int pos){
        // Presunieme tlacidla na presety pod vybrany stlpec a stlpce za nim odsunieme o riadok dole
        View presetsBtns = settingsScreen.findViewById(R.id.presets_btns);

        View itemView;
        // Vybrany + vsekty pred
        for(int i =0; i <= pos; i++){
            itemView = columns.getChildAt(i);
            itemView.animate().setDuration(ANIMATION_DURATION);
            itemView.animate().translationY(0);
        }

        // Vsetky za vybranym o jeden riadok dole
        for(int i = pos+1; i < PlayersListManager.NR_COLUMNS; i++){
            itemView = columns.getChildAt(i);
            itemView.animate().setDuration(ANIMATION_DURATION);
            itemView.animate().translationY(row_height);
        }

        // Ak nie su tlace na presety viditelne, animovane ich vyjde z lava
        if(presetsBtns.getVisibility() != View.VISIBLE){
            presetsBtns.animate().setDuration(0); // Najskor ich umiestnime na danu poziciu
            presetsBtns.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(settingsScreen.getContext(), R.anim.slide_enter_left);
            presetsBtns.startAnimation(animation);

            TextView columnsLabel = (TextView) settingsScreen.findViewById(R.id.textView4);
            // Label colours mark the active step: presets turns orange once the buttons appear,
            // and columns goes back to white.
            columnsLabel.setTextColor(Color.WHITE);

            // Nadpis Presety
            TextView presetsLabel = (TextView) settingsScreen.findViewById(R.id.textView7);
            presetsLabel.setTextColor(settingsScreen.getContext().getResources().getColor(R.color.orange));
        } else {
            presetsBtns.animate().setDuration(ANIMATION_DURATION);
        }

        // The first time, the zero duration set above makes this a jump while the slide-in
        // animation plays; on later picks the move animates over ANIMATION_DURATION.
        presetsBtns.animate().translationY(row_height * pos);
    }

    private void showCategories() {
        View categories = settingsScreen.findViewById(R.id.settings_presets_categories);

        // Nazov stlpca prevezmeme z tlacidla vybraneho stlpca
        String columnName = ((Button)columns.getChildAt(selected_column)).getText().toString();
        TextView selected_column = (TextView) settingsScreen.findViewById(R.id.selected_column);
        selected_column.setText(columnName);

        Settings.startAnimation(columns, categories);

        // Normalny text Presety
        TextView presetsLabel = (TextView) settingsScreen.findViewById(R.id.textView7);
        presetsLabel.setTextColor(Color.WHITE);

        TextView categoriesLabel = (TextView) settingsScreen.findViewById(R.id.textView10);
        categoriesLabel.setTextColor(settingsScreen.getContext().getResources().getColor(R.color.orange));
    }

    private void showColumns(){
        View categories = settingsScreen.findViewById(R.id.settings_presets_categories);
        Settings.startAnimation(categories, columns);

        TextView columnsLabel = (TextView) settingsScreen.findViewById(R.id.textView10);
        columnsLabel.setTextColor(Color.WHITE);

        // Oranzovy text Presety
        TextView presetsLabel = (TextView) settingsScreen.findViewById(R.id.textView7);
        presetsLabel.setTextColor(settingsScreen.getContext().getResources().getColor(R.color.orange));
    }

    /**
     * IDs other than the three button IDs are ignored, and the preset stays as it was.
     */
    private void onPresetClick(int id){
        if(id == R.id.ButtonA){
            setPresetSelected(PRESET_A);
        }else if(id == R.id.ButtonB){
            setPresetSelected(PRESET_B);
        }else if(id == R.id.ButtonC) {
            setPresetSelected(PRESET_C);
        }
    }
}
