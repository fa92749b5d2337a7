/*
 * Shows tutorial videos for a row of thumbnails, either in a WebView created inside the webView1
 * container or, when Utils.checkVersion reports true for 14 or 15, in an external app through an
 * ACTION_VIEW intent. A tap goes through playVideo, which toggles. A new index starts playback,
 * highlights that thumbnail's overlay and hides tutorialText, while the same index again calls
 * stopVideo to tear the WebView down and restore the text. At most one WebView exists at a time
 * because addHtmlVideo always removes the previous one first, and the videos, urls and ids arrays
 * are read in parallel by index.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.utils.ConnectionDetector;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.Utils;
import com.seltaren.ijinglelibrary.widget.TextViewWithOverlay;

public class VideoControllerTablet extends VideoController {

    /**
     * The WebView currently playing, or null when nothing is loaded; a fresh one is built for
     * every video rather than reused.
     */
    private WebView web;
    /**
     * Container from the activity layout that hosts web; its children are cleared on every
     * removal.
     */
    private ViewGroup webView;


    /**
     * Local HTML pages, one per thumbnail; videos.length also serves as the thumbnail count when
     * wiring clicks and clearing overlays.
     */
    private static final String[] videos = new String[]{
            "file:///android_asset/html/Looping.html",
            "file:///android_asset/html/Ducking.html",
            "file:///android_asset/html/Volume.html",
            "file:///android_asset/html/Settings.html",
            "file:///android_asset/html/Presets.html",
            "file:///android_asset/html/Dropbox.html",
            "file:///android_asset/html/AutoCue.html"
    };

    // Opened in an external app instead of the embedded web view
    private static final String[] urls = new String[]{
            "http://youtu.be/dQWvaoCqPz0",
            "http://youtu.be/AiROsEnBxFw",
            "http://youtu.be/QuQ9cxT_a2o",
            "http://youtu.be/IE0_or-u-Pk",
            "http://youtu.be/OcjI8-BBuZI",
            "http://youtu.be/5Az5sp-xyvA",
            "http://youtu.be/kzeHCZJ0FlQ"
    };

    public VideoControllerTablet(Activity activity, VideoController.VideoControlerInterface listener) {
        super(activity, listener);
        // Looked up once at construction, so the activity's content view must already contain
        // webView1.
        webView = (ViewGroup) mActivity.findViewById(R.id.webView1);

    }


    @Override
    public void playVideo(int pos) {
        // The same index as the one playing toggles playback off. Example: tapping thumbnail 2
        // twice plays it, then the second tap calls stopVideo(2).
        if ((pos == current_pos)) {
            stopVideo(pos);
        } else {
            current_pos = pos;
            // Add video
            addHtmlVideo(videos[pos]);
            // Add border to thumb
            TextViewWithOverlay item = (TextViewWithOverlay) mActivity.findViewById(ids[pos]);
            item.setOverlayVisible(true);

            // Remove other video borders
            for (int i = 0; i < videos.length; i++) {
                if (i != pos) {
                    item = (TextViewWithOverlay) mActivity.findViewById(ids[i]);
                    if (item != null) item.setOverlayVisible(false);
                }
            }

            // Handle ui when video playing
            ledON();
        }

    }

    @Override
    public void initUI() {
        for (int i = 0; i < videos.length; i++) {
            View view = mActivity.findViewById(ids[i]);
            // The index is stored as the tag so the shared click logic can recover it with an int
            // cast.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches use the same index; only where the video opens differs.
                    if(Utils.checkVersion(14) || Utils.checkVersion(15)) {
                        loadInBroswer((int) v.getTag());
                    } else {
                        playVideo((int) v.getTag());
                    }
                }
            });
        }

    }

    @Override
    public void stopVideo(int pos) {
        // Guards the ids lookup against an index past the last video.
        if (pos < videos.length) {
            Log.v("Video controller", "stop video");
            removeHtmlVideo();
            TextViewWithOverlay v = (TextViewWithOverlay) mActivity.findViewById(ids[pos]);
            if (v != null) {
                v.setOverlayVisible(false);
            }
            // 10 is past the last index (6), so afterwards no thumbnail matches current_pos and
            // the next tap on any of them starts playback.
            current_pos = 10;
            ledOFF();
        }

    }


    /**
     * Hides the tutorial text while a video is showing; ledOFF shows it again.
     */
    public void ledON() {
        tutorialText.setVisibility(View.GONE);

    }

    public void ledOFF() {
        tutorialText.setVisibility(View.VISIBLE);
    }

    /**
     * web is null until the first addHtmlVideo call and after each removal. The catch still
     * clears the container in that case.
     */
    public void removeHtmlVideo() {
        try {
            // Loading is stopped and the view detached from the container before destroy, which
            // has to come last because a destroyed WebView can no longer be used.
            web.stopLoading();
            webView.removeAllViews();
            web.destroy();
            web = null;
        } catch (NullPointerException e) {
            webView.removeAllViews();
        }
    }

    private void addHtmlVideo(String url) {

        // Clears any previous WebView so the container never holds two players.
        removeHtmlVideo();
        web = new WebView(mActivity);
        MyWebChromeClient mWebChromeClient = new MyWebChromeClient();
        web.setWebChromeClient(mWebChromeClient);
        web.setWebViewClient(new MyWebViewClient());
        WebSettings s = web.getSettings();

        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setSavePassword(true);
        s.setSaveFormData(true);
        s.setJavaScriptEnabled(true);
        // Geolocation is enabled here, but MyWebChromeClient refuses every permission prompt.
        s.setGeolocationEnabled(true);
        s.setGeolocationDatabasePath("/data/data/com.example.vimeotest/databases/");
        s.setDomStorageEnabled(true);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setAppCacheEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setPluginState(WebSettings.PluginState.OFF);
        web.getSettings().setAllowFileAccess(true);

        // Without a connection the bundled error page loads instead, even though the video pages
        // are local assets.
        if (ConnectionDetector.isConnectionToInternet(mActivity))
            web.loadUrl(url);
        else
            web.loadUrl("file:///android_asset/html/videoLoadError.html");

        // Added after loading has started; the container shows whichever page was chosen above.
        webView.addView(web);
    }


    /**
     * Replaces the clients of the given WebView with ones that send it to the bundled error page
     * when the title reports a missing page, a network error occurs, or a load finishes on
     * about:blank. Calling it on web would override the MyWebChromeClient and MyWebViewClient set
     * in addHtmlVideo.
     */
    public void setWebListeners(final WebView webview) {
        webview.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                String pnotfound = "The page cannot be found";
                Log.d("onReceivedTitle", title);
                if (title.contains(pnotfound) || title.contains("page not available")) {
                    webview.loadUrl("file:///android_asset/html/videoLoadError.html");
                    Log.d("onReceivedTitle", title);

                }


            }
        });

        webview.setWebViewClient(new WebViewClient() {
              public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                  Log.d("onReceivedError", failingUrl);
                  // if we get a network level error we redirect to error page instead of showing browser error
                  webview.loadUrl("file:///android_asset/html/videoLoadError.html");
              }

              public boolean shouldOverrideUrlLoading(WebView view, String url) {

                  // Loads every link in the same view and returns true, so the system never hands
                  // the link to another app.
                  view.loadUrl(url);
                  Log.d("shouldOverrideUrlLoading", url);
                  return true;
              }

              public void onPageFinished(WebView view, String url) {
                  Log.d("onPageFinished", url);
                  if (url.contains("about:blank")) {
                      webview.loadUrl("file:///android_asset/html/videoLoadError.html");
                  }
              }

          }

        );

    }

    private class MyWebChromeClient extends WebChromeClient {
        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;

        /**
         * Full-screen requests from the page are ignored, so video stays inside the embedded view.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public void onHideCustomView() {
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return true;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (mDefaultVideoPoster == null) {
            }
            return mDefaultVideoPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once on the first request; the same view is returned afterwards.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return mVideoProgressView;
        }

        /**
         * Mirrors the page title into the activity title.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((Activity) mActivity).setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ((Activity) mActivity).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Every origin's geolocation request is refused. The refusal is not retained (last
            // argument false), so it is asked again later.
            callback.invoke(origin, false, false);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(Constants.TAG_LOGCAT, "shouldOverrideUrlLoading: " + url );
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d(Constants.TAG_LOGCAT, "onLoadResource. url: "+url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    /**
     * Opens urls[pos] with ACTION_VIEW; pos follows the same thumbnail order as videos. Any
     * exception from startActivity, such as no app handling the intent, is caught and ignored, so
     * the tap then has no effect.
     */
    private void loadInBroswer(int pos) {
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls[pos])));
            Log.i("Video", "Video Playing....");
        } catch (Exception e) {
        }
    }

}
