package com.seltaren.ijinglelibrary.model;

/**
 * Pairs a search result with its sound or preset, title, category id and position. getColumn and
 * getPresetPos read through the preset, so they need setPreset to have been called with a non-null
 * value. The preset field starts as null. title is public and starts as "". getJingleTitle returns
 * it even when the sound's own title differs.
 */
public class SearchModel {
    private JingleSound jingle;
    private Presets preset= null;
    public String title = "";
    private int categoryId =0;
    private int pos=0;

    public void setTitle(String title) {
        this.title=title;
    }

    public void setJingle(JingleSound jingle) {
        this.jingle = jingle;
    }

    public JingleSound getSound() {
        return this.jingle;
    }

    public String getJingleTitle() {
        return this.title;
    }

    public void setPreset(Presets preset) {
        this.preset=preset;
    }

    public Presets getPresets() {
        return this.preset;
    }

    public int getColumn() {
        return this.preset.getColumn();
    }

    public int getPresetPos() {
        return this.preset.getPresets();
    }

    public void setCategoryId(int id) {
        this.categoryId=id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setPosition(int pos) {
        this.pos = pos;
    }

    public int getPosition() {
        return this.pos;
    }
}
