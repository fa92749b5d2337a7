/*
 * Named group of shop jingles. The list starts empty, and getJingles returns the stored list
 * itself, so changes made through it affect the category.
 */
package com.seltaren.ijinglelibrary.model;

import java.util.ArrayList;

public class JingleShopCategory {

    private String mName;
    private ArrayList<JingleShopModel> mJingles = new ArrayList<>();

    public JingleShopCategory(String name){
        mName = name;
    }

    public void addJingle(JingleShopModel jm){
        mJingles.add(jm);
    }

    public String getName(){
        return mName;
    }

    public ArrayList<JingleShopModel> getJingles(){
        return mJingles;
    }
}
