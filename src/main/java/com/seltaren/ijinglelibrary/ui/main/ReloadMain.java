/*
 * Tracks which player columns must be rebuilt after presets change and, when the user goes back,
 * reloads those columns' players while a timed progress display counts up to 100% and then fades
 * out. The static lists modifiedCol and containsNewJingles and the static size count can be filled
 * by the static helpers from anywhere, and are read by the instance that owns the host screen.
 * onBackPress drives the sequence: it reloads the players, then setProgress recomputes size, runs
 * the display and, when the fade ends, clears the shared state through resetPreviewData.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.Presets;
import com.seltaren.ijinglelibrary.utils.UserUtils;

import java.util.ArrayList;

public class ReloadMain {

    public static ArrayList<Integer> modifiedCol = new ArrayList<Integer>();   //number of columns that need to be refreshed
    /**
     * Column positions whose presets gained new audio; in this class it is only filled alongside
     * modifiedCol and reset with it.
     */
    public static ArrayList<Integer> containsNewJingles = new ArrayList<Integer>();
    private static int size = 0;                               //number of mp3 files to load
    
    
    
    private ijingleProMain mainClass;
    private Activity mActivity;
    private ProgressBar progressBar;                           //background back progress bar
    private ProgressBar loadingProgress;
    private TextView textProgress;                             //display 0%...100%
    private boolean backPressed = false;                       //current onBackPress finished or not

    //----------------------------------------------------------
    //constructor .. let's initialize some stuff.
    public ReloadMain(Context mContext){
        // The context must be the ijingleProMain activity itself, since it is cast both to
        // Activity and to ijingleProMain; any other context throws ClassCastException here.
        mActivity = (Activity) mContext;
        mainClass = (ijingleProMain)mContext;
    }

    //based on a preset's change, modify which columns are refreshed
    public static void CheckColumns(int category_id, boolean containsNewMp3){
        // Every preset of the category marks its column for refresh and adds its category's audio
        // count to size, e.g. two presets with 3 and 5 tracks add 8.
        ArrayList<Presets> list = DBHandler.getPreset(category_id);
        for(int i = 0;i< list.size();i++){
            Presets preset = list.get(i);
            addColumnModification(preset.getColumnPos(), containsNewMp3);
            size += DBHandler.getCategoryAudio(preset.getCategoryId()).size();
        }
    }

    /**
     * Both lists stay free of duplicates, so a column touched by several presets is reloaded only
     * once.
     */
    public static void addColumnModification(int columnPos, boolean containsNewMp3){
        if(!modifiedCol.contains(columnPos)){
            modifiedCol.add(columnPos);
        }
        if(containsNewMp3){
            if(!containsNewJingles.contains(columnPos)){
                containsNewJingles.add(columnPos);
            }
        }
    }

    //when back btn is pressed
    public void onBackPress(View view) {
        // The flag stops a second press from restarting the reload and progress run until the
        // fade-out ends or there turns out to be nothing to load.
        if (!backPressed) {
            backPressed = true;
            refreshColumns();
            setProgress(view);
        }
    }

    //reload the players of the modified columns
    public void refreshColumns() {
        for (int i = 0; i < modifiedCol.size(); i++) {
            mainClass.players.loadColumnPlayer(modifiedCol.get(i),false,null);
        }
    }

    //text display of 0 to 100%
    public void setProgress(View mView) {
        progressBar = (ProgressBar) mView.findViewById(R.id.BackProgressBar);
        loadingProgress = (ProgressBar) mView.findViewById(R.id.backLoading);
        textProgress = (TextView) mView.findViewById(R.id.back_progress);

        // calcSize recomputes size from the saved preset of each modified column, replacing any
        // total added earlier by CheckColumns or refreshAll.
        calcSize();
        // With no audio to load, the progress views stay hidden and control returns at once,
        // re-enabling back presses.
        if(size < 1){
            mainClass.buttonControl.animation.animate(1,0);
            backPressed = false;
            return;
        }

        textProgress.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        if (!UserUtils.isTablet) {
            loadingProgress.setVisibility(View.VISIBLE);
        }
        textProgress.setText("0%");
        progressBar.setProgress(0);
        // The display advances one step per audio file, every 100 ms; with size 4 the unit is 25,
        // so the text shows 0%, 25%, 50%, 75%, then 100% on the fifth run.
        double unit = 100.0 / size;
        final double unit2 = unit;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            double position = 0.0;
            @Override
            public void run() {
                // position starts at 0.0 and gains exactly 1 per tick, so it equals size after
                // size increments.
                if (position == size) {          //upon finish
                    String mProgress = String.valueOf("100%");
                    progressBar.setProgress(100);
                    textProgress.setText(mProgress);
                    Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            //after animation is finished, make invisible everything and free memory
                            textProgress.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.GONE);
                            if (!UserUtils.isTablet) {
                                loadingProgress.setVisibility(View.INVISIBLE);
                            }

                            resetPreviewData();

                            backPressed = false;
                            mainClass.buttonControl.animation.animate(1,0);
                        }
                    });
                    // One fade-out animation is shared by all the views; its end callback hides
                    // them, clears the shared lists and size, and only then releases backPressed.
                    textProgress.startAnimation(animation);
                    progressBar.startAnimation(animation);
                    if (!UserUtils.isTablet) {
                        loadingProgress.startAnimation(animation);
                    }
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            int progress = (int) (position * unit2);
                            String mProgress = String.valueOf(progress + "%");
                            textProgress.setText(mProgress);
                            progressBar.setProgress(progress);
                        }
                    });
                    position++;
                    // The same Runnable posts itself again, so ticks continue until the finish
                    // branch stops posting.
                    handler.postDelayed(this, 100);
                }
            }
        }, 0);
    }

    public void resetPreviewData() {
        // Replaces the static lists with new empty ones and zeroes size, so the next preset change
        // starts from nothing.
        modifiedCol = new ArrayList<Integer>();
        containsNewJingles = new ArrayList<Integer>();
        size = 0;
    }

    public void calcSize() {
        size = 0;
        for (int i = 0; i < modifiedCol.size(); i++) {
            int col = modifiedCol.get(i);
            // Converts the stored screen position back to a column number, because saved presets
            // are looked up by column number.
            int colNr = ColumnOrder.getColumnNrFromPos(col);
            int sel_preset = SavePref.getColumnPreset(colNr);
            Presets preset = DBHandler.getPreset(colNr,sel_preset);
            if(preset != null) {
                size += DBHandler.getCategoryAudio(preset.getCategoryId()).size();
            }
        }
    }

    public void refreshAll(){
        // Marks every column that has a saved preset and is not yet modified, adding its audio
        // count to size; columns with no preset are skipped.
        for(int i = 0;i<PlayersListManager.NR_COLUMNS;i++){
            int sel_preset = SavePref.getColumnPreset(i);
            Presets preset = DBHandler.getPreset(i,sel_preset);
            int colPos = ColumnOrder.getColumnPos(i);
            if(preset != null && !modifiedCol.contains(colPos)){
                addColumnModification(colPos, false);
                size += DBHandler.getCategoryAudio(preset.getCategoryId()).size();
            }
        }
    }

    public void rebuildAll(){
        // Marks each column index from 0 to NR_COLUMNS - 1 for reload, whether or not it has a
        // preset.
        for(int i = 0;i<PlayersListManager.NR_COLUMNS;i++){
            addColumnModification(i, false);
            int sel_preset = SavePref.getColumnPreset(i);
            Presets preset = DBHandler.getPreset(i,sel_preset);
            int colPos = ColumnOrder.getColumnPos(i);
            if(preset != null && !modifiedCol.contains(colPos)){
                size += DBHandler.getCategoryAudio(preset.getCategoryId()).size();
            }
        }
    }

}
