/*
 * Shows a swipeable banner overlay on top of the main screen's root layout and removes it again
 * with a fade-out. initBanners inflates the overlay and gets its page list from showProBanners or
 * showFreeBanners, depending on Purchases.isProVersion. It then starts the pager at the page
 * chosen by getRandomPage and wires the close button to the private close. The static fields
 * canClose, counter and isFading are shared across calls: the free path blocks closing until a
 * one-second Handler countdown runs out, and isFading ignores further closes once a fade-out has
 * started. isOpened finds the overlay by its pager view, so a new overlay can only be added after
 * the old one is removed at the end of the fade.
 */
package com.seltaren.ijinglelibrary.ui;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.BannersAdapter;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Random;

public class Banners {
    /**
     * False while the free-version countdown runs; close does nothing until it is true again.
     */
    private static boolean canClose = true;
    private static int WAIT_TO_CLOSE = 6; // 6 sec
    private static int DELAY_COUNTER = 1000; // 1 sec

    /**
     * Seconds left before closing is allowed; reset to WAIT_TO_CLOSE each time free banners are
     * built.
     */
    private static int counter = WAIT_TO_CLOSE;
    private static int firstPage = 0;
    /**
     * Set when a fade-out starts and cleared in initBanners, so close taps during the fade are
     * ignored.
     */
    private static boolean isFading = false;

    public static void initBanners(final ijingleProMain activity) {
        if (!isOpened(activity)) {// Prevent double loading
            LayoutInflater inflater = activity.getLayoutInflater();
            final View banners = inflater.inflate(R.layout.banners, null);
            ArrayList<Integer> layouts;
            CirclePageIndicator mIndicator = (CirclePageIndicator) banners.findViewById(R.id.indicator);
            // Pro users get a shorter list and no page indicator, and can opt out through the
            // checkbox preference; once opted out, nothing is added to the screen.
            if (Purchases.isProVersion()) {
                if (SavePref.getProBannersState()) {// Prevent from showing banner twice
                    return;
                }
                layouts = showProBanners(banners);
                mIndicator.setVisibility(View.INVISIBLE);
            } else {
                layouts = showFreeBanners(banners);
            }
            firstPage = getRandomPage(layouts.size());
            BannersAdapter adapter = new BannersAdapter(activity, layouts);

            final ViewPager pager = (ViewPager) banners.findViewById(R.id.bannersPager);
            pager.setAdapter(adapter);
            pager.setCurrentItem(firstPage);
            mIndicator.setViewPager(pager);

            // The overlay is attached to this root and later removed from it in close.
            final ViewGroup root = (ViewGroup) activity.findViewById(R.id.iJingleMain);
            final View close = banners.findViewById(R.id.closeBanners);
            close.setAlpha(0.5f);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(root, banners, pager, activity);

                }
            });
            root.addView(banners);
            Animation anim1 = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            banners.startAnimation(anim1);
            // Cleared so the newly shown overlay can be closed even if a previous fade left the
            // flag set.
            isFading = false;
        }
    }

    /**
     * The overlay counts as open exactly when a bannersPager view is present in the activity's
     * hierarchy.
     */
    public static boolean isOpened(Activity activity) {
        View pager = activity.findViewById(R.id.bannersPager);
        return pager != null;
    }

    /**
     * Looks the overlay views up from the activity and delegates to the private close, so it
     * expects the overlay to be showing.
     */
    public static void close(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.iJingleMain);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.bannersPager);
        View banners = root.findViewById(R.id.bannersLayout);
        close(root, banners, pager, activity);
    }

    public static void stopDemoSound(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.bannersPager);
        BannersAdapter adapter = (BannersAdapter) pager.getAdapter();
        if (adapter.isDemoRunning()) {
            adapter.stopDemo();
        }

    }

    /**
     * Stops any running demo before fading out; the view is detached only in onAnimationEnd, so
     * isOpened stays true during the fade.
     */
    private static void close(final ViewGroup root, final View banners, final ViewPager pager, final Activity activity) {
        if (canClose && !isFading) {
            stopDemoSound(activity);

            Animation fadeout = AnimationUtils.loadAnimation(root.getContext(), R.anim.fade_out);
            banners.startAnimation(fadeout);
            fadeout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isFading = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The adapter is cleared before its parent is removed; removing that parent
                    // from root makes isOpened false again.
                    pager.setAdapter(null);
                    root.removeView((View) pager.getParent());
                }
            });

        }
    }

    public static ArrayList<Integer> showProBanners(View parent) {
        canClose = true;
        CheckBox checkBox = (CheckBox) parent.findViewById(R.id.checkBox1);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SavePref.closeProBanners(isChecked);
            }
        });
        ArrayList<Integer> layouts = new ArrayList<Integer>();
        if (!Utils.isAmazon()) {
            layouts.add(R.layout.banners_jingle_shop);
        }
        return layouts;
    }

    public static ArrayList<Integer> showFreeBanners(View parent) {
        // Free banners start with closing disabled and a half-transparent close button until the
        // countdown finishes.
        canClose = false;
        counter = WAIT_TO_CLOSE;
        final View close = parent.findViewById(R.id.closeBanners);
        close.setAlpha(0.5f);

        ArrayList<Integer> layouts = new ArrayList<Integer>();
        layouts.add(R.layout.banners_vol);
        layouts.add(R.layout.banners_ducking);
        layouts.add(R.layout.banners_looping);
        layouts.add(R.layout.banners_faders);
        layouts.add(R.layout.banners_autocue);
        layouts.add(R.layout.banners_dropbox);
        layouts.add(R.layout.banners_autoplay);
        if (!Utils.isAmazon()) {
            layouts.add(R.layout.banners_jingle_shop);
        }

        final TextView countDownTxt = (TextView) parent.findViewById(R.id.bannersCouter);
        countDownTxt.setVisibility(View.VISIBLE);
        final Handler handler = new Handler();
        // With counter at 6, ticks one second apart show 5s down to 0s; the seventh tick takes
        // counter to -1, so closing is enabled about seven seconds after the banners appear.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                counter--;
                countDownTxt.setText(counter+"s");
                if (counter <= -1) {
                    canClose = true;
                    countDownTxt.setVisibility(View.INVISIBLE);
                    close.setAlpha(1f);

                } else {
                    // Re-posts the same Runnable, so exactly one countdown chain runs per
                    // showFreeBanners call.
                    handler.postDelayed(this, DELAY_COUNTER);
                }
            }
        }, DELAY_COUNTER);
        return layouts;
    }

    /**
     * The first time (isBannersFreeFirst false), this returns the second-to-last index and records
     * that via closeFreeBanners. With the eight free pages that is index 6 (banners_autoplay);
     * later calls pick uniformly from 0 to maxNr-1.
     */
    private static int getRandomPage(int maxNr) {
        int randNr;
        if (!SavePref.isBannersFreeFirst()) {
            randNr = maxNr - 2; // Use special banner only once
            SavePref.closeFreeBanners();
        } else {
            Random rand = new Random();
            randNr = rand.nextInt(maxNr);
        }
        return randNr;
    }
}
