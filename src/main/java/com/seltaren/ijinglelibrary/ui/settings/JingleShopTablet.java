/*
 * Shows jingle shop categories in a list view on tablet layouts and loads the jingles of the
 * tapped category. initUI finds the list and calls createCategoryList straight away.
 * createCategoryList posts its work to the current thread's looper. Once
 * JingleShop.mIsCategoriesCreated is true, that work builds an adapter from a snapshot of
 * mCategories and shows the first category's jingles. Before then it only sets mIsViewCreated and
 * leaves the list without an adapter.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.JingleShopCategoriesAdapter;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.JingleShopCategory;

import java.util.ArrayList;

public class JingleShopTablet extends JingleShop {

    private ListView mCategoriesList;

    public JingleShopTablet(final DownloadInterface listener, ijingleProMain act) {
        super(listener, act);
    }

    @Override
    public void initUI(final Activity activity) {
        super.initUI(activity);

        // Must be assigned before createCategoryList, whose posted runnable uses it.
        mCategoriesList = (ListView) activity.findViewById(R.id.jingles_shop_cat_list);

        createCategoryList(activity);
    }

    @Override
    public void createCategoryList(final Activity activity) {

        final Handler handler = new Handler();
        // Build the category list once the current message has been handled
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!JingleShop.mIsCategoriesCreated) {
                    mIsViewCreated = true;
                } else {
                    // The adapter and the click listener share this snapshot, so a row position
                    // maps to the same category in both; each rebuild makes a new snapshot,
                    // adapter and listener.
                    final ArrayList<JingleShopCategory> categories = new ArrayList<JingleShopCategory>(mCategories.values());
                    final JingleShopCategoriesAdapter adapter = new JingleShopCategoriesAdapter(
                            activity, categories);
                    mCategoriesList.setAdapter(adapter);

                    mCategoriesList
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                    adapter.setSelectedPos(position);
                                    // The jingle loading is posted again on the same handler, so
                                    // it runs after the click callback has returned.
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // A position past the end of the snapshot only updates
                                            // the adapter's selection and loads nothing.
                                            if (position < categories.size()) {
                                                JingleShopCategory cat = categories.get(position);
                                                JingleShopTablet.this.createJinglesList(activity, cat);
                                            }
                                        }
                                    });

                                }
                            });
                    // With categories present the first one's jingles are shown without a click;
                    // with none the jingle list is left alone.
                    if (categories.size() > 0) {
                        JingleShopTablet.this.createJinglesList(activity,
                                categories.get(0));
                    }
                }
            }
        });

    }
}
