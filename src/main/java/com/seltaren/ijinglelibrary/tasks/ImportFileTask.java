/*
 * Copies an input stream into a named file inside the app's local folder on a background thread.
 * It hands the file to the listener on the main thread, or null on any failure. writeInFile
 * rejects names that resolve outside that folder and replaces any existing file of the same name.
 * It closes the input stream after a successful copy.
 */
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

public class ImportFileTask extends AsyncTask<Pair<InputStream, String>, Void, File> {

    private DownloadJingleTask.FileUploadListener mListener;

    public interface FileUploadListener {
        void onFinish(File file);
    }

    public ImportFileTask(DownloadJingleTask.FileUploadListener listener) {
        mListener = listener;
    }

    @Override
    protected File doInBackground(Pair<InputStream, String>... params) {
        File f = null;
        try {
            // Only the first stream and name pair is used; any further pairs are ignored.
            f = writeInFile(params[0].first, params[0].second);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    @Override
    protected void onPostExecute(File result) {
        mListener.onFinish(result);
    }

    private static File writeInFile(InputStream bytes, String name) {
        File file;
        try {
            String path = Constants.LOCAL_APP_FOLDER + "/" + name;
            file = new File(path);
            // Comparing canonical paths resolves .. segments and links, so a name such as ../x
            // lands outside the folder and is refused.
            if (!isInsideFolder(new File(Constants.LOCAL_APP_FOLDER + "/"), file))
                throw new IOException("File name points outside of the target folder: " + name);
            // An existing file of the same name is deleted first, so the import replaces it.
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
        // The trailing separator stops a sibling folder from matching by prefix: with the folder
        // /data/app, the file /data/app2/x starts with /data/app but not with /data/app/.
        if (!folderPath.endsWith(File.separator)) folderPath += File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }
}
