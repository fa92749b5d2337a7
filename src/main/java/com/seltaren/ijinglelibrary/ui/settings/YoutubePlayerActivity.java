package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the tutorial video whose id VideoControllerPhone passes as "video_id", on the video's page.
 */
public class YoutubePlayerActivity extends Activity {

	public static final String VIDEO_PAGE = "https://www.youtube.com/watch?v=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		// Without a client the page's redirects would leave the app for a browser.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(VIDEO_PAGE + getIntent().getStringExtra("video_id"));
	}
}
