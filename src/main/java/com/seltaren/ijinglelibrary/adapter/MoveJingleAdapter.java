/*
 * Shows a list of categories in which exactly one row, at the stored check position, is drawn
 * checked and highlighted; the position starts at 0, so the first row is checked until something
 * else is chosen. setCheckPosition moves the mark and redraws the list, and row clicks go to the
 * registered listener with the row position, so the caller decides whether to move the mark.
 * getCategoryPos turns a category ID back into a row position for use with setCheckPosition.
 */
package com.seltaren.ijinglelibrary.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.interfaces.AdapterOnClickListener;
import com.seltaren.ijinglelibrary.model.Category;

import java.util.ArrayList;

public class MoveJingleAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept as given, so changes to it appear after the next redraw.
	 */
	private ArrayList<Category> items;

	private LayoutInflater mInflater;
	private int current_pos = 0;

	private AdapterOnClickListener onClickListener = null;

	public MoveJingleAdapter(Activity mActivity, ArrayList<Category> categories) {
		items = categories;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list yields null rather than an exception.
		Object o = null;
		try {
			o = items.get(position);
		} catch (IndexOutOfBoundsException e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so callers identify rows by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Category item = items.get(position);

		// Recycled rows are reused, so both branches below must reset the checkbox and background
		// or a row would keep an old row's state.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_move, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(item.getName());
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
		if (position == current_pos) {
			checkBox.setChecked(true);
			convertView.setBackgroundColor(Color.parseColor("#2a2a2a"));
		} else {
			checkBox.setChecked(false);
			convertView.setBackgroundColor(0);
		}

		// The handler is attached only if a listener exists when the row is drawn; without one, a
		// recycled row keeps whatever handler it already had.
		if (onClickListener != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickListener.onItemClick(v, position);
				}
			});
		}

		return convertView;
	}

	public void setCheckPosition(int pos) {
		current_pos = pos;
		notifyDataSetChanged();
	}

	public int getCheckPostion() {
		return current_pos;
	}

	public void setOnItemClickListener(AdapterOnClickListener listener) {
		onClickListener = listener;
	}

	/**
	 * Linear scan that returns the first row whose ID matches, or -1 when none does, e.g. IDs [4,
	 * 9, 9] and catId 9 give 1.
	 */
	public int getCategoryPos(int catId) {
		int i;
		for (i = 0; i < items.size(); i++) {
			Category c = items.get(i);
			if (c.getID() == catId)
				return i;
		}
		return -1;
	}

}
