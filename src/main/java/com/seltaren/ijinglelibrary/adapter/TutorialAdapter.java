package com.seltaren.ijinglelibrary.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a list of layout ids. Each page is inflated and added directly to the
 * pager, so the page's parent is the ViewPager.
 */
public class TutorialAdapter extends PagerAdapter {

	private ArrayList<Integer> mLayouts;
	private LayoutInflater mInflater;

	public TutorialAdapter(ArrayList<Integer> layoutIds, Activity activity) {
		mLayouts = layoutIds;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mInflater.inflate(mLayouts.get(position), container, false);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return mLayouts.size();
	}
}
