/*
 * Lists jingle shop categories, each row showing the category's name and the number of its
 * jingles. One position is drawn as selected, with the selected background color and a highlight
 * text color, and the rest use normal colors. The selected position starts at 0.
 * setSelectedPos(int) changes it by rebinding every row. The two- and three-argument versions
 * repaint row views directly, unpainting either the holder remembered from the last selected bind
 * or a given previous view.
 */
package com.seltaren.ijinglelibrary.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.model.JingleShopCategory;

import java.util.ArrayList;

public class JingleShopCategoriesAdapter extends BaseAdapter{

	private ArrayList<JingleShopCategory> mCategoties;
	private LayoutInflater mInflater;
    /**
     * Index of the highlighted row; 0 means the first category is selected before any call.
     */
    private int mSelectedPos =0;
    /**
     * Holder last painted as selected, recorded in getView and in the direct setters, so the
     * two-argument setSelectedPos can unpaint it without a rebind.
     */
    private ViewHolder mSelectedHolder = null;

	public JingleShopCategoriesAdapter(Activity activity, ArrayList<JingleShopCategory> categories) {
		this.mCategoties = categories;
		this.mInflater = activity.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return mCategoties.size();
	}

	@Override
	public Object getItem(int pos) {
		return mCategoties.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View v = convertView;
		final JingleShopCategory item = mCategoties.get(pos);
		ViewHolder holder;
		
		if (v == null) {
			v = mInflater.inflate(R.layout.item_cat_settings, null);
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.textView1);
            holder.layout = v.findViewById(R.id.item_layout);
			holder.jingleNr = (TextView) v.findViewById(R.id.nr_sounds);
			v.setTag(holder);			

		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// The count shown is the size of the category's jingle list, e.g. 12 jingles shows "12".
		holder.jingleNr.setText(Integer.toString(item.getJingles().size()));
		holder.name.setText(item.getName());
        holder.pos =pos;

        Resources res = v.getContext().getResources();
        int c;
        // Every bind sets both the background and the text colors, so a recycled row never keeps
        // the selected look of the row it showed before.
        if( pos == mSelectedPos){
            holder.layout.setBackgroundColor(res.getColor(R.color.settings_gen_item_selected));
            c = Color.parseColor("#ff6200");
            mSelectedHolder = holder;
        }else{
            holder.layout.setBackgroundColor(res.getColor(R.color.settings_gen_item));
            c = Color.parseColor("#bebbb8");
        }

        holder.name.setTextColor(c);
        holder.jingleNr.setTextColor(c);

        return v;
	}
	
	private static class ViewHolder{
		TextView jingleNr;
		TextView name;
        View layout;
        int pos = -1;
	}

    /**
     * Redraws all rows through getView, which picks the selected row by comparing positions.
     */
    public void setSelectedPos(int pos){
        mSelectedPos = pos;
        notifyDataSetChanged();
    }

    /**
     * itemView must be a row made by getView, since its tag is read as the holder. The old holder
     * is unpainted before the new one is painted, so choosing the row that is already selected
     * leaves it selected.
     */
    public void setSelectedPos(int pos,View itemView) {
        Resources res = itemView.getContext().getResources();
        if(mSelectedHolder!=null) {
            mSelectedHolder.layout.setBackgroundColor(res.getColor(R.color.settings_gen_item));
            mSelectedHolder.name.setTextColor(Color.parseColor("#bebbb8"));
            mSelectedHolder.jingleNr.setTextColor(Color.parseColor("#bebbb8"));
        }
        final ViewHolder h = (ViewHolder)itemView.getTag();
        h.layout.setBackgroundColor(res.getColor(R.color.settings_gen_item_selected));
        h.name.setTextColor(Color.parseColor("#ff6200"));
        h.jingleNr.setTextColor(Color.parseColor("#ff6200"));
        mSelectedHolder =h;
        mSelectedPos = pos;
    }

    /**
     * Unpaints lastSelView only if it is non-null and carries a holder tag; otherwise only the new
     * row is painted.
     */
    public void setSelectedPos(int pos,View itemView,View lastSelView){
        Resources res = itemView.getContext().getResources();
        if(lastSelView!=null) {
            ViewHolder lastSelHolder = (ViewHolder)lastSelView.getTag();
            if(lastSelHolder!=null) {
                lastSelHolder.layout.setBackgroundColor(res.getColor(R.color.settings_gen_item));
                lastSelHolder.name.setTextColor(Color.parseColor("#bebbb8"));
                lastSelHolder.jingleNr.setTextColor(Color.parseColor("#bebbb8"));
            }
        }
        final ViewHolder h = (ViewHolder)itemView.getTag();
        h.layout.setBackgroundColor(res.getColor(R.color.settings_gen_item_selected));
        h.name.setTextColor(Color.parseColor("#ff6200"));
        h.jingleNr.setTextColor(Color.parseColor("#ff6200"));
        mSelectedHolder =h;
        mSelectedPos = pos;
    }

    public int getSelectedPos(){
        return mSelectedPos;
    }

}
