/*
 * Base for the tutorial video screens. The constructor binds the tutorial text so a click opens
 * the tutorials and then notifies the listener. Subclasses supply initUI, playVideo and stopVideo
 * for the views listed in ids.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.ui.TutorialClass;

public abstract class VideoController
{  
	protected ijingleProMain mActivity;
    protected TextView tutorialText;
    
    /**
     * Subclasses index these seven views by position, and that position is what playVideo
     * receives.
     */
    protected static final int[] ids=new int[]{R.id.tutorial1,R.id.tutorial2,R.id.tutorial3,R.id.tutorial4,
    	R.id.tutorial5,R.id.tutorial6,R.id.tutorial7};
    
    public interface VideoControlerInterface
    {
    	void onTutorialOpen();
    }
    
    
    public VideoController(final Activity mActivity, final VideoControlerInterface listener)
    {
    	// Throws ClassCastException unless the activity passed in is an ijingleProMain.
    	this.mActivity=(ijingleProMain)mActivity;
    	tutorialText=((TextView)mActivity.findViewById(R.id.tutorialText));

        tutorialText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialClass.showTutorials(mActivity);
                // The listener must be non-null, because it is called on every click after the
                // tutorials are shown.
                listener.onTutorialOpen();
            }
        });

    }
    
    public abstract void initUI();
    
    public abstract void playVideo(int pos);

    public abstract void stopVideo(int pos);
    
    
    /**
     * Starts at 10, outside the seven indices of ids, until a subclass records a played position.
     */
    public int current_pos=10;
}
