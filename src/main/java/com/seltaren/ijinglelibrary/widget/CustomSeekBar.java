/*
 * A ProgressBar drawn as three coloured bands (the code labels them green, yellow and red), each
 * with its own background and fill colour. init builds one ProgressItem per band, sized as its
 * span divided by totalSpan. onDraw walks the bands left to right: it paints each background, then
 * fills the part covered by getProgress() divided by totalSpan. The ProgressBar's own max is not
 * read.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.model.ProgressItem;

import java.util.ArrayList;

public class CustomSeekBar extends ProgressBar {

    // /////////////////////////////////////////////////////////////////////////
    // object variables
    // /////////////////////////////////////////////////////////////////////////

    // PRIVATE SECTION
    private float totalSpan = 25f;
    private float greenSpan = 14f;
    private float yellowSpan = 6f;
    private float redSpan = 6f;
    private ArrayList<ProgressItem> mProgressItemsList;
    private ProgressItem mProgressItem;
    private Rect mProgressRect;
    private Rect mBgRect;

    public CustomSeekBar(Context context) {
        super(context);
        init();
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();

    }

    /**
     * Each band's share is its span over totalSpan, e.g. 14 / 25 = 0.56 and 6 / 25 = 0.24.
     */
    public void init() {
        mProgressItemsList = new ArrayList<ProgressItem>();
        // green
        mProgressItem = new ProgressItem();
        mProgressItem.setProgress(greenSpan / totalSpan);
        mProgressItem.setBgColor(getResources().getColor(R.color.custom_seekbar_b1));
        mProgressItem.setProgressColor(getResources().getColor(R.color.custom_seekbar_color1));
        mProgressItemsList.add(mProgressItem);

        // yellow
        mProgressItem = new ProgressItem();
        mProgressItem.setProgress(yellowSpan / totalSpan);
        mProgressItem.setBgColor(getResources().getColor(R.color.custom_seekbar_b2));
        mProgressItem.setProgressColor(getResources().getColor(R.color.custom_seekbar_color2));
        mProgressItemsList.add(mProgressItem);

        // red
        mProgressItem = new ProgressItem();
        mProgressItem.setProgress(redSpan / totalSpan);
        mProgressItem.setBgColor(getResources().getColor(R.color.custom_seekbar_b3));
        mProgressItem.setProgressColor(getResources().getColor(R.color.custom_seekbar_color3));
        mProgressItemsList.add(mProgressItem);

        mProgressRect = new Rect();
        mBgRect = new Rect();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mProgressItemsList.size() > 0) {
            int progressBarWidth = getWidth();
            int progressBarHeight = getHeight();
            int lastProgressX = 0;
            float lastProgressPercentage = 0;

            int currentProgress = getProgress();

            for (int i = 0; i < mProgressItemsList.size(); i++) {
                ProgressItem progressItem = mProgressItemsList.get(i);
                // With a 1000 px bar, an item whose percentage is 0.56 covers 560 px; the cast
                // truncates fractions.
                int progressItemWidth = (int) (progressItem.getPercentage() * progressBarWidth);
                int progressItemRight = lastProgressX + progressItemWidth;
                // for last item give right bound as progress bar width
                if (i == mProgressItemsList.size() - 1
                        && progressItemRight != progressBarWidth) {
                    // The last band is stretched to the full width so rounding gaps or overlaps
                    // from the earlier bands do not show.
                    progressItemRight = progressBarWidth;
                }

                mBgRect.set(lastProgressX, 0, progressItemRight, progressBarHeight);
                canvas.drawRect(mBgRect, progressItem.getBgColorPaint());

                // Fills only bands that start before the progress point. For example, with a 1000
                // px bar, progress 17 (0.68) and percentages 0.56 and 0.24, the first band gets
                // min(0.56, 0.68) = 560 px. The second gets min(0.24, 0.12) = 120 px starting at x
                // 560.
                if ((float) currentProgress / totalSpan > lastProgressPercentage) {
                    float temp = Math.min(progressItem.getPercentage(), (float) currentProgress / totalSpan - lastProgressPercentage);
                    progressItemWidth = (int) (progressBarWidth * temp);
                    int temp2 = lastProgressX + progressItemWidth;

                    mProgressRect.set(lastProgressX, 0, temp2, progressBarHeight);
                    canvas.drawRect(mProgressRect, progressItem.getProgressColorPaint());
                }
                // Cumulative share and x position of the next band's left edge.
                lastProgressPercentage += progressItem.getPercentage();
                lastProgressX = progressItemRight;
            }
        }

    }
}
