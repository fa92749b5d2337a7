/*
 * Lists categories as settings rows, each showing a name, a sound count and a colour strip, and
 * keeps one row highlighted through selected_pos. A tap updates selected_pos, which redraws every
 * row, and then passes the category's ID to the listener. A long press on any row after the first
 * two passes its position and view instead.
 */
package com.seltaren.ijinglelibrary.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.interfaces.CategorySettingsAdapterInteface;
import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.ItemsBg;
import com.seltaren.ijinglelibrary.ui.settings.ManageCategoryFiles;

import java.util.ArrayList;

	public class CategorySettingsAdapter extends BaseAdapter {
		private ArrayList<Category> items;    
		private LayoutInflater mInflater;
		private CategorySettingsAdapterInteface listener;	
		/**
		 * Starts at 0, so the first row is highlighted until a tap or setSelectedPos changes it.
		 */
		private int selected_pos = 0;
		
		public CategorySettingsAdapter(Activity mActivity, ArrayList<Category> items, ManageCategoryFiles m, CategorySettingsAdapterInteface listener) {       
	        mInflater = LayoutInflater.from(mActivity);  
	        this.items = items;
	        this.listener = listener;
	    }
		
	    @Override
	    public int getCount() {
	        return items.size();
	    }
	
	    @Override
		public Category getItem(int position) {
	    	Category category = null;
	    	// An out-of-range position is caught and yields null instead of throwing.
	    	try{
	    		category = items.get(position);
	    	}catch(Exception ex){
	    		
	    	}		
			return category;
		}
	
	    @Override
	    public long getItemId(int position) {
	    	
	        // Every row reports id 0, so ids cannot tell rows apart.
	        return 0;
	    }
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	final Category current_item = items.get(position);
	    	// Recycled rows are reused as they are, so every text, colour and listener below is
	    	// set on each call to overwrite the previous row's values.
	    	if (convertView == null) {	        
	            convertView = mInflater.inflate(R.layout.item_cat_settings, null);	        	
	        }
	    //set the back ground color
	    LinearLayout item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);	    
	    
	    //set number of songs
	    TextView jingles_nr = (TextView) convertView.findViewById(R.id.nr_sounds);	    
	    jingles_nr.setText(Integer.toString(current_item.getAllSounds().size()));	    
	    
	    TextView name = (TextView) convertView.findViewById(R.id.textView1);
	    name.setText(current_item.getName());	    
	    
	    Resources res = item_layout.getContext().getResources();
	    int c;
	    // The selected row gets the highlight background and the highlight text colour; all other
	    // rows get the plain background and grey text.
	    if(position == selected_pos){
	    	item_layout.setBackgroundColor(res.getColor(R.color.settings_gen_item_selected));
	    	c = Color.parseColor("#ff6200");
	    }
	    else{
	    	item_layout.setBackgroundColor(res.getColor(R.color.settings_gen_item));
	    	c = Color.parseColor("#bebbb8");
	    }
	    
	    name.setTextColor(c);
	    jingles_nr.setTextColor(c);
	    
	    LinearLayout category_color = (LinearLayout) convertView.findViewById(R.id.category_color);
	    // getBg() indexes the shared ItemsBg.items table, so it must lie within that array's
	    // range.
	    category_color.setBackgroundColor(ItemsBg.items[current_item.getBg()].getcolor());
	    
	    item_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//set the back layout selected
				setSelectedPos(position);						
				// setSelectedPos runs first, so the highlight moves before the listener reacts.
				listener.onCategorySelected(current_item.getID());
			}
		});
	    
	    
	    //click on layout elements, on a single tap, on a long tap
	    item_layout.setOnLongClickListener(new View.OnLongClickListener(){
	             public boolean onLongClick(View v){	            
	            	 Log.d("selected postion", String.valueOf(position));
	             		// Rows 0 and 1 never pass a long press on. Returning false leaves the long
	             		// press unconsumed, so the platform also delivers the normal click when
	             		// the finger lifts.
	             		if(position != 0 && position!=1)
	             		{	             			
	             			listener.onCategoryLongPress(position, v);
	             		}
	             		return false;
	                 }
	        });	   	   
	    return convertView;	    
	    }

	  public void setSelectedPos(int pos){		  
		  this.selected_pos = pos;
		  // notifyDataSetChanged rebinds the visible rows, moving the highlight.
		  notifyDataSetChanged();	
		  Log.v("Category adaper set selected position", String.valueOf(pos));
	  }
	  
	  public int getSelectedPos(){		 		  
		  return this.selected_pos;	
	  }
	  
	}
