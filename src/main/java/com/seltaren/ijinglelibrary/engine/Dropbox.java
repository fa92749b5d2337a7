/*
 * Links the app to a Dropbox account and runs file operations through the v2 client. buildSession
 * must run first: it sets the local music path and creates the auth session, which
 * initDropboxClient later updates. finishAuthentication, after the OAuth flow started by
 * linkDropboxAccount, caches the token and creates the client; while the client field is set the
 * account counts as linked, and unlink clears it, revokes the token and erases stored keys.
 * searchFiles looks up local sound files by name on a background thread and reports matches
 * through a callback.
 */
package com.seltaren.ijinglelibrary.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.model.DropboxFileModel;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.utils.Utils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Dropbox {
	
	final static private String ACCOUNT_PREFS_NAME = "DbxPrefs";
	final static private String ACCESS_KEY_NAME = "DBX_ACCESS_KEY";
	final static private String ACCESS_SECRET_NAME = "DBX_ACCESS_SECRET";

	/**
	 * Set by buildSession; stays null until then.
	 */
	public static String DROPBOX_MUSIC_PATH ;
	
    private static final boolean USE_OAUTH1 = false;


    public DbxClientV2 mDbxApi;
    private AndroidAuthSession mSession;
    /**
     * Volatile so other threads reading isSearching see the worker thread's updates.
     */
    private volatile boolean isSearching = false;

    /**
     * Reads saved account entries from the "dropbox-credentials" preferences as a JSON array and
     * turns each userToken into a token string when it carries the identifier prefix, with the
     * prefix cut off, or else into a key/secret pair split at the pipe. Failures caught here are
     * only printed, and whatever was collected before them is returned.
     */
    private List getTokensFromSyncAPI(Activity context) {
        List result = new ArrayList<Object>();
        final String TOKENS_ACCOUNTS_KEY = "accounts";
        final String TOKENS_USERTOKEN_KEY = "userToken";
        final String TOKENS_OAUTH2TOKEN_IDENTIFIER = "|oa2|";

        SharedPreferences tokenPrefs = context.getApplicationContext().getSharedPreferences("dropbox-credentials", 0);

        try {
            JSONArray jsonAccounts = new JSONArray(tokenPrefs.getString(TOKENS_ACCOUNTS_KEY, null));
            for(int i=0; i < jsonAccounts.length(); i++) {
                String userToken = jsonAccounts.getJSONObject(i).getString(TOKENS_USERTOKEN_KEY);

                if (userToken.startsWith(TOKENS_OAUTH2TOKEN_IDENTIFIER)) {
                    result.add(userToken.substring(TOKENS_OAUTH2TOKEN_IDENTIFIER.length()));
                } else {
                    String[] parts = userToken.split("\\|");
                    String key = parts[0];
                    String secret = parts[1];
                    result.add(new AccessTokenPair(key, secret));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;

    }

    private void loadAuth(AndroidAuthSession session, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
        String key = prefs.getString(ACCESS_KEY_NAME, null);
        String secret = prefs.getString(ACCESS_SECRET_NAME, null);
        // A missing or empty key or secret leaves the session without credentials.
        if (key == null || secret == null || key.length() == 0 || secret.length() == 0) return;

        if (key.equals("oauth2:")) {
            // If the key is set to "oauth2:", then we can assume the token is for OAuth 2.
            session.setOAuth2AccessToken(secret);
        } else {
            // Still support using old OAuth 1 tokens.
            session.setAccessTokenPair(new AccessTokenPair(key, secret));
        }
    }

    /**
     * Writes in the format loadAuth reads: an OAuth 2 token is stored with the marker key
     * "oauth2:" and takes precedence; otherwise an OAuth 1 pair is stored as-is, and with neither
     * nothing is written.
     */
    private void storeAuth(AndroidAuthSession session, Context context) {
        // Store the OAuth 2 access token, if there is one.
        String oauth2AccessToken = session.getOAuth2AccessToken();
        if (oauth2AccessToken != null) {
            SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(ACCESS_KEY_NAME, "oauth2:");
            edit.putString(ACCESS_SECRET_NAME, oauth2AccessToken);
            edit.commit();
            return;
        }
        // Store the OAuth 1 access token, if there is one.
        AccessTokenPair oauth1AccessToken = session.getAccessTokenPair();
        if (oauth1AccessToken != null) {
            SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(ACCESS_KEY_NAME, oauth1AccessToken.key);
            edit.putString(ACCESS_SECRET_NAME, oauth1AccessToken.secret);
            edit.commit();
            return;
        }
    }

    private void clearKeys(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }
    
    public boolean hasDropboxLikedAccount(){
    	return mDbxApi != null;
    }
    
    public void unlink(Activity activity) {
    	// Keep the client for the revoke thread; the field is cleared below
    	final DbxClientV2 client = mDbxApi;
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					client.auth().tokenRevoke();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
    	// Cleared straight away, so hasDropboxLikedAccount reports false even before the revoke
    	// finishes.
    	mDbxApi = null;
        // Clear our stored keys
        AuthActivity.result = null;
        clearKeys(activity);
    }

    public void linkDropboxAccount(Activity activity){
        Auth.startOAuth2Authentication(activity, activity.getResources().getString(R.string.dropbox_app_key));
    }
    
    public  ListFolderResult getFilesFrom(String path){
        ListFolderResult files = null;
        Log.e("dropbox", path);
        try {
             files = mDbxApi.files().listFolder(path);
            Log.e("dropbox", "size of folder is " + files.getEntries().size());
        } catch (DbxException e) {
            e.printStackTrace();
        }
        return files;
    }
    
    public DropboxAPI<AndroidAuthSession> getDropboxApi(){
    	// Wraps the session from buildSession, so calling this earlier passes a null session.
    	return new DropboxAPI<AndroidAuthSession>(mSession);
    }
    
    public void buildSession(Activity activity){
    	// Downloaded files go in a folder under the device's public Music directory.
    	DROPBOX_MUSIC_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/ijingleDropbox";
        AppKeyPair appKeys = new AppKeyPair(activity.getString(R.string.dropbox_app_key),
        		activity.getString(R.string.dropbox_secret_api_key));
        mSession = new AndroidAuthSession(appKeys);
        loadAuth(mSession, activity);
    }

    public void finishAuthentication(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
        String accessToken = prefs.getString(ACCESS_KEY_NAME, null);
        // With no cached value, the token from the just-finished auth flow is cached; if that flow
        // gave none, no client is created.
        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token(); //token from the auth flow
            if (accessToken != null) {
                //Store accessToken in SharedPreferences
                prefs.edit().putString(ACCESS_KEY_NAME, accessToken).commit();
                //Initialize the Dropbox client
                initDropboxClient(accessToken);
            }
        } else {
            //Use the stored value
            initDropboxClient(accessToken);
        }

        // Save the user's last known uid
        String uid = Auth.getUid();
        String storedUid = prefs.getString("user-id", null);
        if (uid != null && !uid.equals(storedUid)) {
            prefs.edit().putString("user-id", uid).apply();
        }
    }

    /**
     * buildSession must have run, because the token is also copied into the session created there.
     */
    public void initDropboxClient(String accessToken) {
    	 // Create Dropbox client
        DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo")
                .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                .build();

        mDbxApi = new DbxClientV2(requestConfig, accessToken);
        mSession.setOAuth2AccessToken(accessToken);

    }
    
    public ArrayList<DropboxFileModel> searchFiles(final ArrayList<JingleSound> files, final SearchFilesInterface searchInterface){
    	final ArrayList<DropboxFileModel> listOfFile = null;
    	// The search runs off the calling thread; the result list is built inside it and delivered
    	// to onSearchComplete on that worker thread, not the UI thread.
    	Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<DropboxFileModel> listOfFile = new ArrayList<DropboxFileModel>();
				isSearching = true;
				final DbxClientV2 client = mDbxApi;
				for (int i = 0; i < files.size(); i++) {
					JingleSound file = files.get(i);
					try {
						  String fullName = Utils.getFileName(file.getPath());
					        // Searches from the root by file name and keeps only the first match,
					        // linking it to the local path it was found for.
					        SearchResult entries = client.files().search("", fullName);
						if(entries != null && entries.getMatches() != null){
							if(entries.getMatches().size() > 0){
								DropboxFileModel dbxFile = new DropboxFileModel();
								dbxFile.fileInfo = entries.getMatches().get(0).getMetadata();
								dbxFile.fileName = Utils.getFileName(dbxFile.fileInfo.getName());
								dbxFile.localPath = file.getPath(); 
								listOfFile.add(dbxFile);
							}
						}
					} catch (DbxException e) {
						e.printStackTrace();
					}
				}
				isSearching = false;
				searchInterface.onSearchComplete(listOfFile);
			}
		});
    	th.start();
    	return listOfFile;
    }

    public boolean isSearching(){
    	return isSearching;
    }
    
    public interface SearchFilesInterface{
    	public void onSearchComplete(ArrayList<DropboxFileModel> listOfFile);
    }
    
}
