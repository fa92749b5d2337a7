package com.seltaren.ijinglelibrary.model;

import com.seltaren.ijinglelibrary.ui.main.ColumnOrder;

/**
 * One row of presets_table: the category shown by preset button A, B or C (presets 0, 1, 2) of a
 * column. column is the column number; getColumnPos gives where that column sits on screen now.
 */
public class Presets {

    private static final String[] PRESET_NAMES = { "A", "B", "C" };

    private int id;
    private String name;
    private int categoryId;
    private int presets;
    private int column;
    private int categoryColor;

    public void setID(int mID) {
        id = mID;
    }

    public void setName(String mName) {
        name = mName;
    }

    public void setCategoryId(int mCategoryId) {
        categoryId = mCategoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setPresets(int mPresets) {
        presets = mPresets;
    }

    public int getPresets() {
        return presets;
    }

    public String getPresetString() {
        return PRESET_NAMES[presets];
    }

    public void setColumn(int mColumn) {
        column = mColumn;
    }

    public int getColumn() {
        return column;
    }

    public int getColumnPos() {
        return ColumnOrder.getColumnPos(column);
    }

    public void setCategoryColor(int color) {
        categoryColor = color;
    }
}
