/*
 * Lists preset categories with one optional selected row, drawn activated and in the orange color,
 * while the first row is always shown grey and disabled as a non-selectable entry. The constructor
 * picks the initial selection by matching a category ID, setSelected and deselect change it and
 * redraw, and row clicks go to the supplied listener with the row position. Integer.MAX_VALUE
 * stands for "nothing selected", since no row position can reach it.
 */
package com.seltaren.ijinglelibrary.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.ui.settings.PresetsSettings;

import java.util.ArrayList;

public class PresetsCategoryAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	ArrayList<Category> items;

	private int selected_pos = Integer.MAX_VALUE;
	private OnItemClickListener mListener;

	public PresetsCategoryAdapter(Activity mActivity, ArrayList<Category> items, PresetsSettings preset, int cat_id,
			OnItemClickListener listener) {
		super();
		this.mInflater = LayoutInflater.from(mActivity);
		this.items = items;
		this.mListener = listener;

		// Selects the first category whose ID equals cat_id; with no match the selection stays
		// empty. For example, IDs [1, 5, 8] and cat_id 8 give selected_pos 2.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getID() == cat_id) {
				selected_pos = i;
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Category getItem(int position) {
		Category category = null;
		try {
			category = items.get(position);
		} catch (Exception e) {

		}
		return category;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Category category = items.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_presets_list, null);
		}

		TextView name = (TextView) convertView.findViewById(R.id.textView1);
		name.setText(category.getName());
		// The handler is set on every bind, so a recycled row always reports its current position;
		// the check inside lets the listener be null.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onItemClick(v, position);
			}
		});

		// Row 0 is checked before the selection, so it is never highlighted even when selected_pos
		// is 0.
		if (position == 0) {
			name.setTextColor(Color.parseColor("#6e6e6e"));
			name.setActivated(false);
			convertView.setEnabled(false);
		} else {
			// Each branch sets activation, color and enabled state, because recycled rows would
			// otherwise keep the previous row's look.
			if (selected_pos == position) {
				name.setActivated(true);
				name.setTextColor(convertView.getContext().getResources().getColor(R.color.orange));
				convertView.setEnabled(true);
			} else {
				name.setActivated(false);
				name.setTextColor(Color.parseColor("#bebbb8"));
				convertView.setEnabled(true);
			}
		}
		return convertView;
	}

	public void setSelected(int pos) {
		this.selected_pos = pos;
		this.notifyDataSetChanged();
	}

	public void deselect() {
		// Resets to the "nothing selected" marker, so no row position matches in getView.
		this.selected_pos = Integer.MAX_VALUE;
		this.notifyDataSetChanged();
	}

	public int getSelectedPos() {
		return selected_pos;
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}
}
