/*
 * Wires the tablet settings screen so that three preset buttons and a row of column buttons call
 * the inherited preset and column handlers. initListeners looks up every view from settingsScreen
 * and starts on column 0 and preset 0. Column buttons are children 1 to NR_COLUMNS of
 * present_columns, so a child index minus OFFSET_CHILD gives its column number.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.model.Category;

import java.util.ArrayList;

public class PresetsSettingsTablet extends PresetsSettings {

    private static final int OFFSET_CHILD = 1;
    private ViewGroup present_column;


    public PresetsSettingsTablet(Activity mActivity, ArrayList<Category> items) {
        super(mActivity, items);
    }

    @Override
    protected void initListeners() {

        present_column = (ViewGroup) settingsScreen.findViewById(R.id.present_columns);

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

        //INITIALIZE
        View column1 = present_column.getChildAt(OFFSET_CHILD);
        // The child at OFFSET_CHILD is column 0, so it is marked here to match setNewColumn(0)
        // below.
        column1.setSelected(true);
        setNewColumn(0);
        setPresetSelected(0);

        for (int i = OFFSET_CHILD; i <= PlayersListManager.NR_COLUMNS; i++) {
            View itemView = present_column.getChildAt(i);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each column view's tag must be a String holding an integer, or this throws.
                    // The tag, not the child index, picks the column.
                    int tag = Integer.parseInt((String) v.getTag());
                    // This is set before setNewColumn, whose loop then clears every column button
                    // except the one at selected_column.
                    v.setSelected(true);
                    setNewColumn(tag);
                }

            });
        }

    }

    /**
     * Maps the button id to preset 0, 1 or 2, and any other id does nothing.
     */
    private void onPresetClick(int id) {
        if (id == R.id.ButtonA) {
            setPresetSelected(0);
        } else if (id == R.id.ButtonB) {
            setPresetSelected(1);
        } else if (id == R.id.ButtonC) {
            setPresetSelected(2);
        }
    }


    @Override
    protected void setNewColumn(int pos) {
        super.setNewColumn(pos);

        // Runs after the superclass call and reads selected_column as it stands then. For example,
        // a selected_column of 2 keeps child 3 and clears the other children from 1 to NR_COLUMNS.
        // Each of them must be a Button for the cast.
        for (int i = OFFSET_CHILD; i <= PlayersListManager.NR_COLUMNS; i++) {
            if (i - OFFSET_CHILD != selected_column) {
                ((Button) present_column.getChildAt(i)).setSelected(false);
            }
        }
    }

}
