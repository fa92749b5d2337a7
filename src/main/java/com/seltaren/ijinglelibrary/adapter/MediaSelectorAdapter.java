/*
 * Shows the contents of one folder node of a media file tree for picking tracks, with child
 * folders first and then leaf tracks. Track rows check their box when the selection map holds the
 * track's path. Folder rows switch to the "on" folder image when their path is in the
 * selected-folder list. The selection map is the one passed in by the caller, so changes made here
 * through setSelected and removeItem are seen by its owner. setNode swaps in another folder and
 * rebuilds the row list.
 */
package com.seltaren.ijinglelibrary.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.filetree.MXMNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

public class MediaSelectorAdapter extends BaseAdapter{

	private MXMNode mNode;
	private LayoutInflater mInflater;
	private Map<String,JingleSound> mSelectedItem;
	private LinkedList<String> mSelectedFolders;
	private ArrayList<MXMNode> mItems;

	public MediaSelectorAdapter(Activity activity,
			MXMNode node,final Map<String,JingleSound>selectedItems){
		mNode = node;
		mInflater = activity.getLayoutInflater();
		mSelectedItem = selectedItems;
		mItems = new ArrayList<MXMNode>();
		mSelectedFolders = new LinkedList<String>();

		// Folders come first, so a node with 2 folders and 3 tracks shows folders at positions 0–1
		// and tracks at 2–4.
		mItems.addAll(mNode.childs);
		mItems.addAll(mNode.leafs);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int pos) {
		return mItems.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		MXMNode node = mItems.get(pos);
		
		if (node.isLeaf()) {
			
			// Two layouts share recycling, and a holder with a check box belongs to a track row,
			// so a folder row's view is not reused for a track and a fresh row is inflated
			// instead.
			if (convertView == null || ((ViewHolder)convertView.getTag()).checkBox == null){
				
				convertView = mInflater.inflate(R.layout.item_media_selector_file, null);
				holder = new ViewHolder();
				holder.artist = (TextView) convertView.findViewById(R.id.artist);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				
				convertView.setTag(holder);
	        } else {
	        	holder=(ViewHolder)convertView.getTag();  
	        }
			
			JingleSound track = node.getTrack();

			// The subtitle joins artist and album with a slash, e.g. "Artist/Album".
			holder.artist.setText(track.getArtistName()+"/" +track.getAlbum());
			holder.title.setText(track.getTitle());
			holder.checkBox.setChecked(isSelected(track, pos));
			
		} else {
			
			// The reverse check: a view whose holder has a check box is a track row and cannot be
			// reused for a folder.
			if (convertView == null || ((ViewHolder)convertView.getTag()).checkBox != null){
				convertView = mInflater.inflate(R.layout.item_media_selector_folder, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
	        } else {
	        	holder=(ViewHolder)convertView.getTag();  
	        }
            holder.path = node.getPath();
			holder.title.setText(node.toString());
			// The folder image is looked up on every bind rather than kept in the holder.
			if(mSelectedFolders.contains(holder.path)){
				((ImageView) convertView.findViewById(R.id.folder_img)).
					setImageDrawable(mInflater.getContext().getResources().getDrawable(R.drawable.dropbox_folder_on));
			} else {
				((ImageView) convertView.findViewById(R.id.folder_img)).
				setImageDrawable(mInflater.getContext().getResources().getDrawable(R.drawable.dropbox_folder));
				
			}
		
		}

		return convertView;
	}
	
	private static class ViewHolder {
		TextView artist;
		CheckBox checkBox;
		TextView title;
        ImageView folderView;
        private String path;
	}
	
	/**
	 * Selection is keyed by the track's path.
	 */
	public boolean isSelected(JingleSound track,int pos) {
		boolean temp = mSelectedItem.containsKey(
                track.getPath());
	    return temp;
	}

	/**
	 * Builds a new list rather than clearing the old one; notifyDataSetInvalidated makes the list
	 * redraw from scratch.
	 */
	public void setNode(MXMNode node) {
		
		mItems = new ArrayList<MXMNode>();
		mNode = node;
		
		// add folders
		mItems.addAll(mNode.childs);
		// add files
		mItems.addAll(mNode.leafs);

		notifyDataSetInvalidated();
	}

	/**
	 * A sound whose path is already selected replaces the stored entry.
	 */
	public void setSelected(JingleSound sound) {
		
		mSelectedItem.put(sound.getPath(), sound);

		notifyDataSetInvalidated();
	}
	
	public void setSelectedItems(Map<String,JingleSound> items){
		mSelectedItem = items;
		notifyDataSetInvalidated();
	}
	

	/**
	 * Replaces the list without redrawing; folder images change on the next bind.
	 */
	public void setmSelectedFolders(LinkedList<String> folders) {
		mSelectedFolders = folders;
	}

	/**
	 * Adding and removing folders don't redraw either; adding allows duplicates, and
	 * removeSelectedFolder drops only the first match.
	 */
	public void addSelectedFolder(String path) {
		Log.e("media selector adapter", path);
		mSelectedFolders.add(path);
		
	}
	
	public void removeSelectedFolder(String path) {
		mSelectedFolders.remove(path);
		
	}

	public void removeItem(JingleSound sound) {
		mSelectedItem.remove(sound.getPath());
		
		notifyDataSetInvalidated();
		
	}
	
	public MXMNode getCurrentNode() {
		return mNode;
	}

	public LinkedList<String> getmSelectedFolders() {
		return mSelectedFolders;
	}

}
