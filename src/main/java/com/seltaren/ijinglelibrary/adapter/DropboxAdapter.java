/*
 * Shows a list of cloud storage entries: folders get a folder icon, and files get a check box
 * whose look follows each model's state, plus a download progress bar, percentage text and cancel
 * button on every row. Rows are recycled through a view holder kept in the row's tag. While
 * binding, unselected files call enableSelectAll(true), and selected or downloading files call
 * enableDeselectAll(true), on the listener. setItems turns both off first, so after a reload each
 * ends up enabled only if some bound row has the matching state. setHideProgress changes how
 * progress is bound on the next redraw.
 */
package com.seltaren.ijinglelibrary.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.interfaces.DropboxAdapterInterface;
import com.seltaren.ijinglelibrary.model.DropboxFileModel;
import com.seltaren.ijinglelibrary.model.DropboxViewHolder;
import com.dropbox.core.v2.files.FolderMetadata;

import java.util.ArrayList;

public class DropboxAdapter extends BaseAdapter{


	private LayoutInflater mInflater;
	private ArrayList<DropboxFileModel> mItems;
	private DropboxAdapterInterface mListener;
    private boolean hideProgress;

	/**
	 * Stores the given list reference rather than a copy, so changes the caller makes to it show
	 * up after the next notifyDataSetChanged.
	 */
	public DropboxAdapter(Activity activity, ArrayList<DropboxFileModel> items, DropboxAdapterInterface listener) {
		
		mInflater = activity.getLayoutInflater();
		this.mItems = items;
		this.mListener = listener;
	}
	
	/**
	 * Select-all and deselect-all are both switched off before the new list is bound; getView
	 * turns them back on as it meets unselected, selected or downloading files.
	 */
	public void setItems(ArrayList<DropboxFileModel> items){
		mListener.enableDeselectAll(false);
		mListener.enableSelectAll(false);

		this.mItems = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the model at position and redraws; an out-of-range position throws from
	 * ArrayList.set.
	 */
	public void onItemChange(int position,DropboxFileModel item){
		this.mItems.set(position, item);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int pos) {
		return mItems.get(pos);
	}

	/**
	 * Returns 0 for every row.
	 */
	@Override
	public long getItemId(int pos) {
		return 0;
	}

	
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        View v = convertView;
        DropboxViewHolder holder;
        final DropboxFileModel dropboxFile = mItems.get(position);   
        
        if(v == null){            
        	
        	holder = new DropboxViewHolder();        
            v = mInflater.inflate(R.layout.item_dropbox_file, null);
            holder.checkbox = (ImageView) v.findViewById(R.id.checkbox);
            holder.fileNameTV = (TextView) v.findViewById(R.id.file_name);
            holder.cancel = v.findViewById(R.id.dropbox_item_cancel);
            holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
            holder.progressText = (TextView) v.findViewById(R.id.progressText);
            
            // The listener is attached once per inflated row, so it reads the position from the
            // button's tag, which is refreshed on every bind. When onCancel returns true, the row
            // containing the button is dimmed to half opacity.
            holder.cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View button) {
					if(mListener.onCancel((Integer)button.getTag())){
						View item = ((View)button.getParent());
						item.setAlpha(0.5f);
					}
					
				}
			});
            
            v.setTag(holder);
            
        } else {
        	
        	holder=(DropboxViewHolder)v.getTag();  
        	
        }     
        // Must be set on every bind, recycled or not, or a reused row would cancel the item it
        // showed before.
        holder.cancel.setTag(position);
        // With hideProgress set, the bar, text and cancel button become invisible; otherwise the
        // bar and text get the model's percentage, e.g. 42 shows "42%". The row's opacity is then
        // reset to full, since a reused row may still be dimmed by a cancel or by the canceled
        // state.
        if(hideProgress)
            hideDownloadProgress(holder);
        else {
            holder.progressBar.setProgress(dropboxFile.saveStateProgress);
            holder.progressText.setText(dropboxFile.saveStateProgress+ "%");

        }

        ((View)holder.progressText.getParent()).setAlpha(1.0f);
        boolean isFolder = dropboxFile.fileInfo instanceof FolderMetadata;
        int fileState = dropboxFile.state;
        String fileName = dropboxFile.fileName;
        
        // A name such as "/song.mp3" is shown as "song.mp3".
        if(fileName.startsWith("/"))
            fileName = fileName.substring(1);
        
        // Folders get only the folder icon; the state switch below applies to files.
        if(isFolder){
        	holder.checkbox.setImageResource(R.drawable.dropbox_folder);
        	holder.fileNameTV.setSelected(false);
        	v.setBackgroundDrawable(null);
        	
        } else {
        	holder.checkbox.setImageResource(R.drawable.dropbox_check_box);
        	switch(fileState){
	        	case DropboxFileModel.FILE_UNSELECTED:
	        		holder.checkbox.setSelected(false);
                    holder.checkbox.setEnabled(true);
	        		v.setBackgroundDrawable(null);
	        		holder.fileNameTV.setSelected(false);
	        		mListener.enableSelectAll(true);
	        		break;
        		case DropboxFileModel.FILE_SELECTED:
        			holder.checkbox.setSelected(true);
                    holder.checkbox.setEnabled(true);
                    v.setBackgroundColor(Color.parseColor("#66000000"));
        			holder.fileNameTV.setSelected(false);
        			mListener.enableDeselectAll(true);
        			break;
                // Disabled files show a disabled check box and a selected name view, and leave the
                // select-all buttons as they are.
                case DropboxFileModel.FILE_DISABLED:
                    holder.checkbox.setEnabled(false);
                    v.setBackgroundDrawable(null);
                    holder.fileNameTV.setSelected(true);
                    break;
        		// Downloading rows get the same tinted background as selected rows but an
        		// unchecked box, and make progress and cancel visible.
        		case DropboxFileModel.FILE_DOWNLOADING:
        			holder.checkbox.setSelected(false);
                    holder.checkbox.setEnabled(true);
                    v.setBackgroundColor(Color.parseColor("#66000000"));
        			holder.fileNameTV.setSelected(false);
        			mListener.enableDeselectAll(true);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.cancel.setVisibility(View.VISIBLE);
        			break;
                // Canceled files get a disabled box and a half-opacity row.
                case DropboxFileModel.FILE_CANCELED:
                    holder.checkbox.setSelected(false);
                    holder.checkbox.setEnabled(false);
                    v.setBackgroundDrawable(null);
                    ((View) holder.progressText.getParent()).setAlpha(0.5f);
                    break;
        	}
        }

        holder.fileNameTV.setText(fileName);
        return v;
    }
    
    public void selectFile(int pos){}
    public void unselectFile(int pos){}

    public void unselectAllFiles() {}

    /**
     * Only stores the flag; rows change on their next bind.
     */
    public void setHideProgress(boolean b) {
        hideProgress=b;
    }

    public void hideDownloadProgress(DropboxViewHolder holder) {
        	holder.progressBar.setVisibility(View.INVISIBLE);
        	holder.progressText.setVisibility(View.INVISIBLE);
        	holder.cancel.setVisibility(View.INVISIBLE);
    }


}
