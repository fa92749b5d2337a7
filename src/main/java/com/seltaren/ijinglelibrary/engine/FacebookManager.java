/*
 * Static helpers around the Facebook SDK: checking whether the current access token is present and
 * unexpired, starting a web-only login with read permissions, asking the Graph API for the user's
 * likes and reporting the result to a listener, fetching the user id into a static field, and
 * opening the page with a VIEW intent. Session state lives in the SDK's current AccessToken.
 * userId is filled only after getUserProfile's asynchronous request completes, so getUserId
 * returns null before that.
 */
package com.seltaren.ijinglelibrary.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class FacebookManager {
	
    private static final List<String> permissions = Arrays.asList("public_profile", "user_likes"); 
    
    private static String accessToken;
    private static String userId;
	
	public static boolean isLoggedIn(){
    	boolean is_login = false;
    	AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Logged in means a token exists and has not expired; any other case returns false.
        if (accessToken == null || accessToken.isExpired() || accessToken == null){
        	is_login = false;
        }
        else is_login = true;
        return is_login;
    }
	
	/**
	 * WEB_ONLY forces the login through the web dialog rather than an installed app.
	 */
	public static void login(Activity act) {
    	LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY)
    		.logInWithReadPermissions(act, Arrays.asList("public_profile", "email","user_likes"));
	}
	
	/**
	 * The current token must be non-null, because getPermissions is called on it directly. The
	 * listener is called from the asynchronous request's completion, not before this method
	 * returns.
	 */
	public static void checkLikes(final FacebookManagerLikeListener listener){
		Log.e("facebook manager", "checking likes");
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		boolean res = false;
		Set<String> pers = accessToken.getPermissions();
		if (pers != null && pers.size() > 0){
			Iterator<String> it = pers.iterator();
			while (it.hasNext()){
				String p = it.next();
				if (p.equalsIgnoreCase("user_likes")){
					res = true;
					break;
				}
			}
		}
		String graphPath = "/me/likes/";
		GraphRequest.newGraphPathRequest(accessToken, graphPath, new GraphRequest.Callback() {
			
			@Override
			public void onCompleted(GraphResponse response) {
				if (response != null){
					Log.d("IJIGLE", response.toString());
					// This is a substring test on the whole response text rather than a parsed
					// field, so a match anywhere counts; a null response or no match reports
					// false.
					if (response.toString().contains("YOUR_FACEBOOK_PAGE_ID")){
						listener.onLikeCheck(true);
						return;
					}
				}
				listener.onLikeCheck(false);
			}
		}).executeAsync();
	}
	
	public interface FacebookManagerLikeListener {
		void onLikeCheck(boolean like);
	}
	
	public static void getUserProfile(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		GraphRequest request = GraphRequest.newMeRequest(
		        accessToken,
		        new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject object,
							GraphResponse response) {
					      if (object != null) {
					    	  // The id is stored only when the returned object is non-null;
					    	  // otherwise the previous value stays.
					    	  userId = object.optString("id");
					      }
					}
		        });
		request.executeAsync();
	}
	
	public static String getUserId(){
		return userId;
	}

	/**
	 * The same VIEW intent is built whether or not the package lookup throws, so the page opens in
	 * whichever app resolves the URI.
	 */
	public static void likeUs(Context context) {
	    Uri uri = Uri.parse("https://www.facebook.com/example.page");
	    Intent intent = null;
	    try {
	        context.getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
	        intent = new Intent(Intent.ACTION_VIEW, uri);
	    } catch (Exception e) {
	        intent = new Intent(Intent.ACTION_VIEW, uri); 
	    }

	    if (intent != null) context.startActivity(intent);
	}
}
