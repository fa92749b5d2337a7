/*
 * Phone variant of the library list that caches each row's child views in a ViewHolder stored as
 * the view's tag. It animates the drag handle when edit mode changes: each holder's animateHandle
 * flag records which animation plays next, so the slide-in runs once on entering edit mode and the
 * slide-out once on leaving it. Its alternating row backgrounds are the reverse of the base
 * adapter's, and the source icon stays hidden while in edit mode.
 */
package com.seltaren.ijinglelibrary.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.ui.settings.ManageCategoryFiles;
import com.seltaren.ijinglelibrary.utils.MyAnimationUtils;

import java.util.ArrayList;

public class AudioListAdapterPhone extends AudioListAdapter {

    /**
     * Duration passed to MyAnimationUtils.fadeInView when the source icon reappears after edit
     * mode.
     */
    private static final int FADE_DURATION = 300;

    public AudioListAdapterPhone(Activity _context, ArrayList<JingleSound> cuePlayerData, ManageCategoryFiles manage) {
        super(_context, cuePlayerData, manage);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        JingleSound tempItem;
        tempItem = items.get(pos);
        ViewHolder viewHolder;



        //check to see if the reused view is null or not, if is not null then reuse it
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_audio_list, null);
            viewHolder = new ViewHolder();

           /** Title for entry */
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);

           /** Duration of jingle sound or info */
            viewHolder.duration = (TextView) convertView.findViewById(R.id.length);

            //the drag handle shown in edit mode
            viewHolder.drag_handle = (ImageView)convertView.findViewById(R.id.drag_handle);

            viewHolder.source = (ImageView) convertView.findViewById(R.id.source);

            // The holder travels with the recycled view, so its animateHandle state belongs to the
            // view, not to an item.
            convertView.setTag(viewHolder);

        } else {
            // view already defined, retrieve view holder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(tempItem.getTitle());

        viewHolder.duration.setText(tempItem.getLenght());

        int fileSource = tempItem.getSource();

        // For example, with a new holder (animateHandle true) and edit mode on, the handle slides
        // in and the flag turns false. The next bind in edit mode only keeps the handle visible.
        if(isInEditMode){
            viewHolder.drag_handle.setVisibility(View.VISIBLE);
            if(viewHolder.animateHandle){
                Animation slideAnim = AnimationUtils.loadAnimation(parent.getContext(), R.anim.slide_enter);
                viewHolder.drag_handle.startAnimation(slideAnim);
                viewHolder.animateHandle = false;
                viewHolder.source.setVisibility(View.INVISIBLE);
            }

        }else {
            // A false flag means the handle was last shown, so leaving edit mode plays the
            // slide-out once and sets the flag back to true.
            if(viewHolder.animateHandle == false ){
                Animation slideAnim = AnimationUtils.loadAnimation(parent.getContext(), R.anim.slide_exit);
                // fillAfter keeps the handle in its slid-out position while it is still VISIBLE,
                // until a later bind sets it to GONE.
                slideAnim.setFillAfter(true);
                viewHolder.drag_handle.startAnimation(slideAnim);
                viewHolder.animateHandle =true;
                if(fileSource != 0)
                    MyAnimationUtils.fadeInView(viewHolder.source,FADE_DURATION);

            }else{
                // The flag is already true, meaning the exit animation has played, so the handle
                // is simply removed from the layout.
                viewHolder.drag_handle.setVisibility(View.GONE);
            }
        }
        /** highlight the title of selected rows */
        int temp = pos % 2;
        if(select_all || selected_files.contains(pos)){
            viewHolder.title.setSelected(true);
        }else {
            viewHolder.title.setSelected(false);
        }

        /** Switch case for layout highlight rows*/
        switch (temp) {

            // Even rows are transparent and odd rows are tinted, the reverse of the base adapter.
            case JingleBg.DESELECTED_0:
                convertView.setBackgroundColor(Color.TRANSPARENT);
                break;
            case JingleBg.DESELECTED_1:
                convertView.setBackgroundResource(R.color.settings_gen_item_selected);
                break;
            default:
                break;
        }

        switch (fileSource) {
            case 0:
                viewHolder.source.setVisibility(View.INVISIBLE);
                break;
            case 1:
                viewHolder.source.setVisibility(View.VISIBLE);
                viewHolder.source.setImageResource(R.drawable.dropbox_icon_3x);
                break;
            case 2:
                viewHolder.source.setVisibility(View.VISIBLE);
                viewHolder.source.setImageResource(R.drawable.jingle_shop_icon);
                break;
            case 3:
                viewHolder.source.setVisibility(View.VISIBLE);
                viewHolder.source.setImageResource(R.drawable.cloud_icon_white);
                break;

        }
        // Runs after the source switch so that edit mode hides the icon even when that switch made
        // it visible.
        if(isInEditMode)
            viewHolder.source.setVisibility(View.INVISIBLE);

        return convertView;




    }

    /**
     * Caches the row's child views so recycled rows skip findViewById. animateHandle starts true,
     * which makes the first bind in edit mode play the slide-in.
     */
    static class ViewHolder {
        TextView title;
        TextView duration;
        ImageView drag_handle ;
        ImageView source;
        boolean animateHandle = true;
    }
}
