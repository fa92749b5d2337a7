/*
 * Holds one category's id, name, background color value and its list of JingleSounds.
 */
package com.seltaren.ijinglelibrary.model;

import java.util.ArrayList;

public class Category {

    private int id;
    private String name;
    private int bg;
    private ArrayList<JingleSound> sounds;


    public void setID(int mID){
        id = mID;
    }
    public int getID(){
        return id;
    }
    public void setName(String mName){
        name = mName;
    }
    public String getName(){
        return name;
    }
    public int getBg(){return bg;}

    public void setSound(ArrayList<JingleSound> newSounds) {

        sounds  = newSounds;
    }

    /**
     * Creates an empty list on first use, so callers never get null. The stored list itself is
     * returned, so adding to it changes the category.
     */
    public ArrayList<JingleSound> getAllSounds(){
        if(sounds==null){
            sounds = new ArrayList<>();
        }
        return sounds;
    }

    /**
     * Unlike getAllSounds, this does not create the list, so it throws if no list was set yet. pos
     * must lie within the list.
     */
    public JingleSound getSound(int pos){
        return sounds.get(pos);
    }

    public void setBg(int color) {
        bg = color;
    }
}
