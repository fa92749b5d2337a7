/*
 * Displays search results, each pairing a sound with optional preset data, as rows with the sound
 * title plus, when a preset exists, its preset text and column number. Row views are recycled
 * through a holder that caches the three text views, and rows alternate between two background
 * colors. getItem returns null, so callers look results up in their own list by position.
 */
package com.seltaren.ijinglelibrary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.Presets;
import com.seltaren.ijinglelibrary.model.SearchModel;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SearchModel> mList;
	/**
	 * Decides whether title views of rows without preset data are drawn as selected.
	 */
	private boolean justTrunkList;

	public SearchAdapter(Context context, List<SearchModel> allJingleList, boolean justT) {
		super();
		inflater = LayoutInflater.from(context);
		mList = allJingleList;
		justTrunkList = justT;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The first bind of a row finds its views once and stores them in the tag; later binds of
		// the same view reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_search, null);
			holder.itemName = (TextView) convertView.findViewById(R.id.list_item_text_view);
			holder.columnPos = (TextView) convertView.findViewById(R.id.column);
			holder.preset = (TextView) convertView.findViewById(R.id.preset);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JingleSound item = mList.get(position).getSound();
		Presets presets = mList.get(position).getPresets();

		String stringItem = item.getTitle();
		// Rows whose sound has no title show an empty title.
		if (holder.itemName != null) {
			// Preset fields are cleared in the other branch so a recycled row does not show an
			// earlier row's preset.
			if (presets != null) {
				holder.itemName.setSelected(true);
				holder.preset.setText(presets.getPresetString());
				// Columns are shown counting from 1, so a stored column 0 is shown as "1".
				holder.columnPos.setText(String.valueOf(presets.getColumnPos() + 1));
			} else {
				holder.itemName.setSelected(justTrunkList);
				holder.preset.setText("");
				holder.columnPos.setText("");
			}
			holder.itemName.setText(stringItem);
		}
		// Even positions get no background and odd positions a fixed color, giving alternating
		// stripes: position 3 gives 1 and takes the color.
		int temp = position % 2;
		switch (temp) {
		case 0:
			convertView.setBackgroundColor(0);
			break;
		case 1:
			convertView.setBackgroundColor(Color.parseColor("#2a2a2a"));
			break;
		}
		return convertView;
	}

	private static class ViewHolder {
		protected TextView itemName;
		protected TextView columnPos;
		protected TextView preset;
	}
}
