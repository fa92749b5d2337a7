/*
 * Opens each tutorial video in YoutubePlayerActivity. initUI tags the seven tutorial views with
 * their index; a click reads that tag back and passes it to playVideo, which records the position
 * and starts the player.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

public class VideoControllerPhone extends VideoController
{
	/**
	 * Indexed in step with ids; both hold seven entries, so adding a string here without a
	 * matching id would index past ids in initUI.
	 */
	private static final String[] videos=new String[]{"dQWvaoCqPz0","AiROsEnBxFw","QuQ9cxT_a2o",
		"IE0_or-u-Pk","OcjI8-BBuZI","5Az5sp-xyvA","kzeHCZJ0FlQ"};
    
    public VideoControllerPhone(Activity parent_activity ,VideoControlerInterface listener)
    {
    	super(parent_activity,listener);
    }
    
    @Override
    public void initUI()
    {
    	for(int i=0;i<videos.length;++i)
    	{
    		View view=mActivity.findViewById(ids[i]);
    		view.setTag(Integer.valueOf(i));
    		
    		view.setOnClickListener(new OnClickListener()
    		{
				@Override
				public void onClick(View v)
				{
					playVideo(((Integer)v.getTag()).intValue());
				}
    		});
    	}
    }
    
    @Override
    public void playVideo(int pos)
    {
    	current_pos=pos;
    	String video_id=videos[pos];
    	
    	// The chosen string is sent to the player activity as the video_id extra.
    	Intent intent=new Intent(mActivity, YoutubePlayerActivity.class);
    	intent.putExtra("video_id", video_id);
    	mActivity.startActivity(intent);
    }
    
    
    @Override
    public void stopVideo(int pos)
    {

    }
    
   
}
