/*
 * Builds a tree of path segments for audio files, with one node per folder name and a JingleSound
 * on each file node. Each addElement call walks a split path downward. Leading empty segments are
 * dropped. An intermediate segment reuses the matching child in childs, found through equals on
 * name and accumulated path, or creates it. The final segment always becomes a new node in leafs
 * that holds the sound. Each node keeps its parent and its accumulated path, so a file node's path
 * is its parent's path plus "/" plus its own name.
 */
package com.seltaren.ijinglelibrary.model.filetree;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MXMNode {

    /**
     * Used by setSound(Cursor) to turn the duration in milliseconds into the length text.
     */
    private Utilities utils = new Utilities();

    private MXMNode mParent;
    /**
     * Folder nodes, one per distinct name and path; each is reused when a later path passes
     * through it.
     */
    public List<MXMNode> childs = new ArrayList<>();
    /**
     * File nodes; each addElement call adds a new one without checking for an existing node of the
     * same path.
     */
    public List<MXMNode> leafs = new ArrayList<>();
    String data;
    String incrementalPath;

    private JingleSound track;

    public MXMNode(String nodeValue, String path, MXMNode parent) {
        this.data = nodeValue;
        this.incrementalPath = path;
        this.mParent = parent;
    }

    /**
     * True only for nodes given a sound by setSound with no children of their own; folder nodes
     * never get a track.
     */
    public boolean isLeaf() {
        return childs.isEmpty() && leafs.isEmpty() && track!=null;
    }

    /**
     * Drops leading null or empty segments first; if every segment were empty, the array would
     * shrink to nothing and list[0] would throw ArrayIndexOutOfBoundsException. For parent path
     * "R" and segments ["", "music", "a.mp3"], the "" is dropped, a child "music" with path
     * "R/music" is found or added, and a leaf "a.mp3" with path "R/music/a.mp3" gets the cursor's
     * current row.
     */
    public void addElement(String currentPath, String[] list, Cursor cursor) throws ArrayIndexOutOfBoundsException
    {
        while (list[0] == null || list[0].equals("")) {
            list = Arrays.copyOfRange(list, 1, list.length);
        }

        MXMNode currentChild;
        // The node is built before the lookup so that indexOf can match it through equals; when a
        // match exists, only this node's path is passed on and the node itself is dropped.
        currentChild = new MXMNode(list[0], currentPath + "/" + list[0], this);
        if(list.length == 1){

            currentChild.setSound(cursor);
            leafs.add(currentChild);
        }
        else {

            int index = childs.indexOf(currentChild);
            if (index == -1) {
                childs.add(currentChild);
                currentChild.addElement(currentChild.incrementalPath, Arrays.copyOfRange(list, 1, list.length),cursor);
            } else {
                MXMNode nextChild = childs.get(index);
                nextChild.addElement(currentChild.incrementalPath, Arrays.copyOfRange(list, 1, list.length),cursor);
            }
        }
    }

    /**
     * Same walk as the Cursor version, but the leaf stores the given JingleSound itself instead of
     * reading a new one from a cursor row.
     */
    public void addElement(String currentPath, String[] list, JingleSound jingle) {

        while (list[0] == null || list[0].equals("")) {
            list = Arrays.copyOfRange(list, 1, list.length);
        }

        MXMNode currentChild;
        currentChild = new MXMNode(list[0], currentPath +"/" +list[0],this);
        if(list.length == 1){

            currentChild.setSound(jingle);
            leafs.add(currentChild);
        }
        else {

            int index = childs.indexOf(currentChild);
            if (index == -1) {
                childs.add(currentChild);
                currentChild.addElement(currentChild.incrementalPath, Arrays.copyOfRange(list, 1, list.length),jingle);
            } else {
                MXMNode nextChild = childs.get(index);
                nextChild.addElement(currentChild.incrementalPath, Arrays.copyOfRange(list, 1, list.length), jingle);
            }
        }
    }


    @Override
    public boolean equals(Object obj) {
        // Two nodes are equal when both name and accumulated path match, which is what lets
        // childs.indexOf find an existing folder.
        boolean equals = false;
        MXMNode cmpObj = (MXMNode)obj;
        if(incrementalPath.equals(cmpObj.incrementalPath) && data.equals(cmpObj.data) ) {
            equals = true;
        }
        return equals;
    }

    /**
     * The indent is logged as that many separate blank lines before the node's path, and it grows
     * by two per level. File nodes add " -> " and their name, and folders print before files at
     * each level.
     */
    public void printNode(int increment) {
        for(int i=0; i < increment; ++i) {
            Log.d("MXMNTree", " ");
        }

        Log.d("MXMNTree", incrementalPath + (isLeaf() ? (" -> " + data) : ""));
        for(MXMNode n: childs)
            n.printNode(increment+2);
        for(MXMNode n: leafs)
            n.printNode(increment+2);
    }

    @Override
    public String toString() {
        return data;
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved the cursor to the file
     * being added. The title is the display name without its extension.
     */
    private void setSound(Cursor c){
        track = new JingleSound();

        String fileName = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
        fileName = Utilities.removeExtention(fileName);
        String artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));


        track.setTitle(fileName);
        track.setAlbum(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
        track.setPath(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
        track.setArtist(artist);
        track.setDuration(c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION)));
        track.setLenght(utils.milliSecondsToTimer(track.getDuration()));

        // Only this one fixed artist string sets SOURCE_JINGLE_SHOP; for other artists the source
        // is not set here.
        if(artist!=null && artist.equals("iJingle Music Shop"))
            track.setSource(JingleSound.SOURCE_JINGLE_SHOP);
    }

    private void setSound(JingleSound jingle){
        track = jingle;
    }

    public JingleSound getTrack(){
        return track;
    }

    public String getPath(){
        return incrementalPath;
    }

    public MXMNode getParent(){
        return mParent;
    }
}
