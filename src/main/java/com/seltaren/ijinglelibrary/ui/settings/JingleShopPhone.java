/*
 * Shows jingle shop categories in a spinner on phone layouts and loads the jingles of the chosen
 * category. initUI finds the spinner and sends each selection to createJinglesList.
 * createCategoryList posts its work to the current thread's looper; there it fills mCats from
 * mCategories and hands the category labels to the spinner. Spinner positions match mCats indexes
 * because both come from one pass over mCategories, so mCats must be assigned before the adapter
 * is set. Until JingleShop.mIsCategoriesCreated is true, createCategoryList only sets
 * JingleShop.mIsViewCreated.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.JingleShopCategory;

import java.util.ArrayList;
import java.util.List;

public class JingleShopPhone extends JingleShop {

    /**
     * Categories in spinner order; null until createCategoryList has run with categories ready.
     */
    private ArrayList<JingleShopCategory> mCats;
    private Spinner mSpinner;

    public JingleShopPhone(final DownloadInterface listener, ijingleProMain act) {
        super(listener, act);
    }

    @Override
    public void initUI(final Activity activity) {
        super.initUI(activity);

        mSpinner = (Spinner) activity.findViewById(R.id.jingle_shop_cat);

        // On a first initUI mCats is still null, so the spinner starts disabled until categories
        // are loaded.
        if (mCats != null && mCats.size() >= 1) {
            mSpinner.setEnabled(true);
        } else {
            mSpinner.setEnabled(false);
        }

        mSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mSearchView.clearFocus();

                        if (view != null) {
                            view.setSelected(true);
                        }

                        // Selections only come from the adapter set in createCategoryList, which
                        // assigns mCats first, so position indexes the same list the labels were
                        // built from.
                        JingleShopCategory cat = mCats.get(position);

                        createJinglesList(activity, cat);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    @Override
    public void createCategoryList(final Activity activity) {
        final Handler handler = new Handler();
        // Build the category list once the current message has been handled
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!JingleShop.mIsCategoriesCreated) {
                    JingleShop.mIsViewCreated = true;
                } else {
                    // Copying values() into a list fixes one order that both the labels and later
                    // selection lookups use.
                    mCats = new ArrayList<JingleShopCategory>(mCategories.values());

                    List<String> catNames = new ArrayList<String>();

                    for (int i = 0; i < mCats.size(); i++) {
                        JingleShopCategory cat = mCats.get(i);
                        // A category named Rock with three jingles is labelled "Rock (3)".
                        catNames.add(cat.getName() + " (" + cat.getJingles().size() + ")");
                    }

                    // An empty category map leaves the jingle list untouched and the spinner
                    // disabled, with an empty adapter.
                    if (mCats.size() > 0) {
                        JingleShopCategory cat = mCats.get(0);

                        JingleShopPhone.this.createJinglesList(activity, cat);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.item_spinner, catNames);

                    if (mCats.size() > 0) {
                        mSpinner.setEnabled(true);
                    }

                    mSpinner.setAdapter(adapter);
                    mSpinner.setSelection(0);
                }
            }
        });
    }

}
