/*
 * Builds a browsable tree of audio files in the background, either from a media cursor when it has
 * rows or from a recursive scan of external storage. With a non-empty search query, every match is
 * added under one root with the same single path segment. Without a query, file paths are grown
 * into an MXMTree, whose common root is both returned and passed to setCurrentNode. The result
 * reaches onFinish only while the activity is not finishing. The static extractMetaData turns one
 * file into a JingleSound, or into null when the file cannot be read.
 */
package com.seltaren.ijinglelibrary.tasks;

import android.app.Activity;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore.Audio;
import android.util.Log;

import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.filetree.MXMNode;
import com.seltaren.ijinglelibrary.model.filetree.MXMTree;
import com.seltaren.ijinglelibrary.utils.Utilities;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class GetAudioFileTask extends AsyncTask<Void, Void, MXMNode> {

    private Cursor mCursor;
    private GetAudioFileTaskInteface mListener;
    private String mSearchQuery;
    private Activity mActivity;

    public GetAudioFileTask(GetAudioFileTaskInteface listener, Cursor cursor, Activity activity, String searchQuery) {

        mListener=listener;
        mCursor=cursor;
        mActivity=activity;
        mSearchQuery=searchQuery;
    }

    @Override
    protected MXMNode doInBackground(Void... params) {
        MXMNode root;
        // moveToFirst both checks for rows and positions the cursor, so the do-while loops below
        // include the first row.
        if (mCursor != null && mCursor.moveToFirst()) {

            root = new MXMNode("root", "root", null);
            if (mSearchQuery.length() > 0) {
                do {
                    root.addElement("root", new String[]{"search"}, mCursor);
                }
                while (mCursor.moveToNext());
            } else {
                MXMTree tree = new MXMTree(new MXMNode("root", "root", null));
                do {
                    // The DATA column holds each row's file path, which the tree uses to place the
                    // row.
                    String str = mCursor.getString(mCursor.getColumnIndex(Audio.Media.DATA));
                    tree.addElement(str, mCursor);
                }
                while (mCursor.moveToNext());
                try {
                    root = tree.getCommonRoot();
                    mListener.setCurrentNode(root);
                } catch (IndexOutOfBoundsException e) {
                    root=fallback();
                }
            }

        } else {
            root = fallback();
        }



        return root;
    }

    @Override
    protected void onPostExecute(MXMNode node) {
        super.onPostExecute(node);
        if(!mActivity.isFinishing()){
            mListener.onFinish(node);
        }
    }

    private MXMNode fallback(){
        MXMNode root;
        File sdCard=new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        ArrayList<File> mp3Files = getfiles(sdCard, new ArrayList<File>());
        // No matching file on storage gives a null root, so onFinish can receive null.
        if (mp3Files.size() == 0) root = null;
        else {

            root = new MXMNode("root", "root", null);
            if (mSearchQuery.length() > 0) {
                for (int a = 0; a < mp3Files.size(); a++) {
                    File fi = mp3Files.get(a);
                    // Files whose metadata cannot be read come back null and are skipped.
                    JingleSound s = extractMetaData(fi, JingleSound.SOURCE_NONE);
                    if (s != null)
                        root.addElement("root", new String[]{"search"}, s);
                }
            } else {
                MXMTree tree = new MXMTree(new MXMNode("root", "root", null));
                for (int a = 0; a < mp3Files.size(); a++) {
                    File fi = mp3Files.get(a);
                    JingleSound s = extractMetaData(fi, JingleSound.SOURCE_NONE);
                    if (s != null)
                        tree.addElement(s.getPath(), s);
                }
                root = tree.getCommonRoot();
                mListener.setCurrentNode(root);
            }
        }
        return root;
    }

    /**
     * Depth-first recursion that appends to and returns the same list; a directory whose listing
     * is null or empty adds nothing.
     */
    private ArrayList<File> getfiles(File dir, ArrayList<File> fileList) {
        File[] listFile = dir.listFiles();

        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    fileList = getfiles(listFile[i], fileList);
                } else {
                    // The name must contain the query, and an empty query matches every name;
                    // paths containing ijingleDropbox are excluded.
                    if (listFile[i].getName().contains(mSearchQuery)
                            && !listFile[i].getAbsolutePath().contains("ijingleDropbox")) {
                        // The extension checks are case-sensitive, so song.MP3 is not collected
                        // while song.mp3 is.
                        if (
                                listFile[i].getName().endsWith(".3gp")
                                        || listFile[i].getName().endsWith(".mp4")
                                        || listFile[i].getName().endsWith(".m4a")
                                        || listFile[i].getName().endsWith(".aac")
                                        || listFile[i].getName().endsWith(".mkv")
                                        || listFile[i].getName().endsWith(".ogg")
                                        || listFile[i].getName().endsWith(".imy")
                                        || listFile[i].getName().endsWith(".ota")
                                        || listFile[i].getName().endsWith(".rtttl")
                                        || listFile[i].getName().endsWith(".mid")
                                        || listFile[i].getName().endsWith(".mxmf")
                                        || listFile[i].getName().endsWith(".xmf")
                                        || listFile[i].getName().endsWith(".mp3")
                                        || listFile[i].getName().endsWith(".flac")) {
                            fileList.add(listFile[i]);
                        }
                    }
                }
            }
        }
        return fileList;
    }
    public interface GetAudioFileTaskInteface{
        public void onFinish(MXMNode node);
        public void setCurrentNode(MXMNode node);
    }
    public static JingleSound extractMetaData(File file, int source){
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        Utilities utils = new Utilities();
        try{
            // A file the retriever cannot open releases the retriever and yields null.
            metaRetriver.setDataSource(file.getAbsolutePath());
        }
        catch (RuntimeException ex) {
            Log.e("IJIGLE", ex.toString());
            releaseRetriever(metaRetriver);
            return null;
        }
        JingleSound sound = new JingleSound();
        try{
            String fileName=file.getName();
            fileName = FilenameUtils.removeExtension(fileName);
            // The album artist becomes the sound's artist; the track artist is read only for the
            // shop check below.
            String abArtist=metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            String artist= metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            sound.setTitle(fileName);
            sound.setAlbum(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            sound.setArtist(abArtist);
            // A missing duration tag makes parseLong throw, and the catch below turns that into a
            // null result.
            sound.setDuration(Long.parseLong(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            sound.setLenght(utils.milliSecondsToTimer(sound.getDuration()));
            sound.setPath(file.getAbsolutePath());
            sound.setSource(source);
            // Either artist tag matching the shop string overrides the source passed in.
            if((artist!=null && artist.equals("iJingle Music Shop"))
                    ||(abArtist!=null && abArtist.equals ("iJingle Music Shop")))
                sound.setSource(JingleSound.SOURCE_JINGLE_SHOP);
        }catch(Exception e){
            Log.e("IJIGLE",e.toString());
            sound=null;
        }
        // Reached on both the success path and the metadata-failure path.
        releaseRetriever(metaRetriver);
        return sound;
    }

    /**
     * Release errors are only logged, so they cannot discard a sound that was already built.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Log.e("IJIGLE", e.toString());
        }
    }
}
