package com.seltaren.ijinglelibrary.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.seltaren.ijinglelibrary.utils.Constants;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one jingle: params[0].second is the URL and params[0].first the file name under
 * JINGLE_SHOP_PATH. Only the first pair is used.
 */
public class DownloadJingleTask extends AsyncTask<Pair<String,String>, Void, File> {

    private FileUploadListener mListener;

    public interface FileUploadListener{
        void onFinish(File jingle);
    }
    public DownloadJingleTask(FileUploadListener listener){
        mListener=listener;
    }

    @Override
    protected File doInBackground(Pair<String, String> ... params) {
        Log.e("jingle file downloader", "downloading file : "+params[0].first);
        File f=null;
        HttpURLConnection getJingle = null;
        try {            /* Forming the java.net.URL object */
            URL url = new URL(params[0].second);
            getJingle = (HttpURLConnection) url.openConnection();
            getJingle.setDoInput(true);
            getJingle.setRequestMethod ( "GET" );
            /* Now read the response */
            getJingle.connect();
            InputStream is= getJingle.getInputStream();
            f=writeInFile(is, params[0].first);

        }  catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (getJingle != null) {
                getJingle.disconnect();
            }
        }
        // Any failure, in the connection or in the write, ends as null, and the listener receives
        // that null.
        return f;
    }
    @Override
    protected void onPostExecute(File result) {
        mListener.onFinish(result);
    }
    private static File writeInFile(InputStream bytes, String name){
        File file;
        createDirectory();
        try {
            String path=Constants.JINGLE_SHOP_PATH+"/"+name;
            file = new File(path);
            // Canonical paths resolve names such as "../x", so a name that leaves the shop folder
            // is refused before anything is deleted or created.
            if (!isInsideFolder(new File(Constants.JINGLE_SHOP_PATH + "/"), file))
                throw new IOException("File name points outside of the target folder: " + name);
            if (file.exists()) file.delete();

            file.createNewFile();
            // Closes the file, also after a failed copy; the caller's stream stays open.
            FileUtils.copyToFile(bytes, file);
            bytes.close();
            return file;

        } catch (FileNotFoundException e) {
            Log.e("IJIGLE JingleShop->writeInFile", e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("IJIGLE JingleShop->writeInFile", e.toString());
            e.printStackTrace();
        }
        return null;
    }
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        // The trailing separator stops a sibling folder such as "shop2" from matching the prefix
        // "shop".
        if (!folderPath.endsWith(File.separator)) folderPath += File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }
    private static boolean createDirectory(){
        File f=new File(Constants.JINGLE_SHOP_PATH);
        // Returns false when the folder already exists; writeInFile ignores the result.
        if(f.exists()) return false;
        f.mkdirs();
        return true;
    }
}
