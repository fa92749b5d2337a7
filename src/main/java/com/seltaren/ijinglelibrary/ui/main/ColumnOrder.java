/*
 * Keeps track of which column number sits at each on-screen slot and lets the user reorder columns
 * by dragging. A static map from slot to column number, shared by every instance, is filled from
 * SavePref when an instance is built. Each ColumnView's tag holds its current slot. When a drag
 * ends, onActionUp turns the x position into a slot and swaps the dragged column with the one
 * there unless that one is locked. It then records the swap through setColumnAtPos, which updates
 * both the map and SavePref, and reloads both columns' backgrounds in a BitmapWorkerTask that
 * fades the old image out, builds the bitmap off the UI thread and fades the new one in.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayerConst;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.widget.ColumnView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ColumnOrder implements ColumnView.OnMoveListener {

    /**
     * Keys are slot positions and values are column numbers; being static, it is shared by all
     * instances and by the static accessors below.
     */
    private static Map<Integer, Integer> columnOrder = new HashMap<Integer, Integer>();
    /**
     * Entries stay at their construction index even after swaps; only each view's tag changes,
     * which is why lookups by slot go through the tags.
     */
    private ColumnView[] columns = new ColumnView[PlayersListManager.NR_COLUMNS];

    public ColumnOrder(Activity mActivity) {

        ViewGroup layout = (ViewGroup) mActivity.findViewById(R.id.main_columns);

        // The number of child views in the layout decides how many slots are loaded; each child's
        // tag starts equal to its index.
        for (int i = 0; i < layout.getChildCount(); i++) {
            int columnNr = SavePref.getColumnFrom(i);
            columnOrder.put(i, columnNr);
            ColumnView column = (ColumnView) layout.getChildAt(i);
            columns[i] = column;
            column.setTag(i);
            column.setOnMoveListener(this);
        }
    }

    public ColumnOrder(ColumnView[] c) {

        for (int i = 0; i < c.length; i++) {
            int columnNr = SavePref.getColumnFrom(i);
            columnOrder.put(i, columnNr);
            ColumnView column = c[i];
            columns[i] = column;
            column.setTag(i);
            column.setOnMoveListener(this);
        }
    }

    public int calcNextPos(float pos) {


        // Integer division picks the slot under the x position; with a player width of 200, x =
        // 450 gives slot 2, and x = -250 gives -1, which the clamp below turns into 0.
        int nextPos = ((int) pos) / PlayerConst.getInstance().getPlayerWidth();
        nextPos = Math.min(nextPos, PlayersListManager.NR_COLUMNS - 1);
        nextPos = Math.max(0, nextPos);

        return nextPos;
    }

    /**
     * Linear search by tag; returns null when no view currently holds the requested slot.
     */
    public ColumnView getColumnFromPos(int pos) {

        ColumnView view;
        for (int i = 0; i < columns.length; i++) {
            view = columns[i];
            if ((Integer) view.getTag() == pos)
                return view;
        }

        return null;
    }

    @Override
    public void onActionUp(final ColumnView view, float xPos) {

        final int nextPos = calcNextPos(xPos);

        final int previewPos = (Integer) view.getTag();

        if (previewPos != nextPos) {
            final ColumnView otherView = getColumnFromPos(nextPos);

            // A locked target refuses the swap, so the dragged view is sent back to the slot it
            // came from.
            if (otherView.isLocked())
                view.moveToPosition(previewPos, null);
            else {

                otherView.moveToPosition(previewPos, null);
                // The column number at the source slot is read before it is overwritten; for
                // example, slot 0 holding column 3 and slot 2 holding column 5 become slot 0
                // holding 5 and slot 2 holding 3.
                int temp = getColumnNrFromPos(previewPos);

                setColumnAtPos(previewPos, getColumnNrFromPos(nextPos));
                setColumnAtPos(nextPos, temp);

                view.moveToPosition(nextPos, null);
                changeBackground(nextPos, view);
                changeBackground(previewPos, otherView);
            }
        } else
            view.moveToPosition(nextPos, null);
    }

    public static int getColumnNrFromPos(int pos) {
        // Unboxing the lookup throws NullPointerException if the slot was never loaded into the
        // map.
        return columnOrder.get(pos);
    }

    /**
     * Reverse lookup from column number to slot, scanning every entry; returns -1 when the number
     * is not in the map.
     */
    public static int getColumnPos(int columnNr) {
        for (Integer key : columnOrder.keySet()) {
            if (columnOrder.get(key) == columnNr)
                return key;
        }

        return -1;
    }

    /**
     * Writes the map and SavePref together so the in-memory order and the stored order stay in
     * step.
     */
    public static void setColumnAtPos(int pos, int columnNr) {
        columnOrder.put(pos, columnNr);
        SavePref.setNewColumnPos(pos, columnNr);
    }

    public ColumnView[] getColumnsViews() {
        return columns;
    }

    /**
     * Moves every view whose tag differs from its array index back to that index, and reloads its
     * background once the move animation reports the final slot.
     */
    public void reorderColumn() {

        for (int i = 0; i < columns.length; i++) {

            final ColumnView column = columns[i];
            int pos = (Integer) column.getTag();
            if (pos != i) {

                column.moveToPosition(i, new ColumnView.OnMoveAnimationListener() {

                    @Override
                    public void onAnimEnd(int pos, ColumnView view) {
                        changeBackground(pos, view);

                    }
                });

            }
        }
    }

    /**
     * Each call starts a new task that runs on its own; the background drawable's resource id is
     * passed as the task parameter.
     */
    private void changeBackground(int newPos, ColumnView view) {

        ImageView bg = (ImageView) view.findViewById(R.id.bg);
        BitmapWorkerTask task = new BitmapWorkerTask(bg, newPos);

        task.execute(R.drawable.players_bg_img);
    }

    private class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private int mPos;

        public BitmapWorkerTask(ImageView imageView, int colPos) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);

            mPos = colPos;
        }


        /**
         * Holds the resource id taken from the task parameter in doInBackground.
         */
        private int data = 0;

        /**
         * Runs on the UI thread before the load; fill-after keeps the image faded out while the
         * bitmap is being built.
         */
        @Override
        protected void onPreExecute() {
            if (imageViewReference != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    Animation fadeOut = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.bg_fade_out);
                    fadeOut.setFillAfter(true);
                    imageView.startAnimation(fadeOut);

                }
            }
        }


        @Override
        protected Bitmap doInBackground(Integer... params) {
            data = params[0];
            Context context = imageViewReference.get().getContext();
            return PlayersListManager.getColumnBg(mPos, data, context);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // If the bitmap is null, nothing is started here, so the fade-out from onPreExecute
            // stays in place.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);


                    Animation fadeIn = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.bg_fade_in);
                    fadeIn.setFillAfter(true);
                    // The held fade-out is cleared before the fade-in starts so the new image is
                    // not left hidden.
                    imageView.clearAnimation();
                    imageView.startAnimation(fadeIn);
                }
            }
        }
    }

}
