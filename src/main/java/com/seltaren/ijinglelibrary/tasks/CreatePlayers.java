/*
 * Builds the players of one jingle column and sets up the RecyclerView that shows them. create
 * starts a background task that loads the sounds of a preset's category. The task reuses any
 * existing player with the same sound id and builds the rest from per-column database settings. It
 * hands each player to the UI thread, which adds it to a new JingleColumn, and delivers the
 * finished column last through onResult. startLoadingProgress then counts the players in with a
 * timed percentage label.
 */
package com.seltaren.ijinglelibrary.tasks;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.CreatePlayersAdapter;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.interfaces.CreatePlayerViewInterface;
import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.CueModel;
import com.seltaren.ijinglelibrary.model.ItemsBg;
import com.seltaren.ijinglelibrary.model.JingleColumn;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.LoopPresets;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.model.Presets;
import com.seltaren.ijinglelibrary.utils.MyAnimationUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Extends the scroll listener so that createList can register this instance on the list it sets
 * up.
 */
public class CreatePlayers extends RecyclerView.OnScrollListener {

    private ijingleProMain mMainAcctivity;

    public CreatePlayers(){

    }

    /**
     * the players list here is used when a preset is made over a category ( and the preset model and the player
     * model already exists )
     * */
    public void create(Presets p, CreateNewPlayersInterface listener, ArrayList<Player> exitsPls){
        // Each call starts its own task, and the listener gets callbacks on both the background
        // thread and the UI thread.
        CreateNewPlayers task = new CreateNewPlayers(p, listener, exitsPls);
        task.execute();
    }

    public void createList(RecyclerView rv, JingleColumn jCol, CreatePlayerViewInterface listener, boolean animated, ijingleProMain activity){
        Log.e("create players", "in create list");
        LinearLayoutManager llm = new LinearLayoutManager(rv.getContext());
        rv.setLayoutManager(llm);
        rv.setOnScrollListener(this);
        CreatePlayersAdapter adapter = new CreatePlayersAdapter(jCol.getPlayers(), jCol.getBgRes(), activity, jCol);
        adapter.setLastAnimPos(PlayersListManager.PLAYERS_PER_COLUMN);
        adapter.setListener(listener);
        adapter.setUseAnim(animated);
        rv.setAdapter(adapter);
        // Keeps up to MAX_PLAYERS_PER_COLUMN minus PLAYERS_PER_COLUMN item views in the view
        // cache, and turns off item animations.
        rv.setItemViewCacheSize(PlayersListManager.MAX_PLAYERS_PER_COLUMN - PlayersListManager.PLAYERS_PER_COLUMN);
        rv.setItemAnimator(null);
    }

    public void createEmptyList(RecyclerView rv, ijingleProMain activity, JingleColumn jCol, CreatePlayerViewInterface listener){
        LinearLayoutManager llm = new LinearLayoutManager(rv.getContext());
        rv.setLayoutManager(llm);
        // Empty adapter with background resource 0; unlike createList, it sets no scroll listener,
        // cache size, animation flag or item animator.
        CreatePlayersAdapter adapter = new CreatePlayersAdapter(new ArrayList<Player>(), 0, activity, jCol);
        adapter.setLastAnimPos(PlayersListManager.PLAYERS_PER_COLUMN);
        adapter.setListener(listener);
        rv.setAdapter(adapter);
    }


    /**
     * With zero players, the column finishes at once with null. Otherwise the label shows 0%, and
     * a runnable every 80 ms reports one more finished player animation and raises the percentage.
     * For 3 players it shows 33%, 66% and 100%, then fades the label and the progress bar and
     * calls onColumnLoadFinished(null).
     */
    public void startLoadingProgress(final CreatePlayerViewInterface l, final int plListSize, View parent) {

        if(plListSize == 0){
            l.onColumnLoadFinished(null);
        }else{

            final TextView textProgress = (TextView) parent.findViewById(R.id.progress_text);
            textProgress.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textProgress.setText("0%");
            textProgress.setTextColor(Color.parseColor("#bebbb8"));
            textProgress.setVisibility(View.VISIBLE);
            final View progressbar = (ProgressBar) parent.findViewById(R.id.progressBarMainCat);
            progressbar.setVisibility(View.INVISIBLE);
            final TextView percetage = (TextView) parent.findViewById(R.id.percentage_column);
            percetage.setVisibility(View.INVISIBLE);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                int counter = 0;
                @Override
                public void run() {
                    // Once the label is hidden, for example by hideLoadingProgress, the runnable
                    // stops rescheduling itself, and onColumnLoadFinished is not called for that
                    // run.
                    if(textProgress.getVisibility() == View.VISIBLE){
                        l.onPlayerAnimFinish(counter);
                        counter++;

                        // Integer division rounds down, and min caps the result at 100.
                        int progress = Math.min((counter * 100) / plListSize, 100);
                        textProgress.setText("" + (progress) + "%");
                        if(counter < plListSize)
                            handler.postDelayed(this, 80);
                        else{
                            MyAnimationUtils.fadeOutView(textProgress, 200, View.INVISIBLE);
                            MyAnimationUtils.fadeOutView(progressbar, 200, View.INVISIBLE);
                            l.onColumnLoadFinished(null);
                        }


                    }
                }
            }, 80);
        }
    }

    public  void hideLoadingProgress(View parent){
        final TextView textProgress = (TextView) parent.findViewById(R.id.progress_text);
        textProgress.setVisibility(View.INVISIBLE);
        final View progressbar = (ProgressBar) parent.findViewById(R.id.progressBarMainCat);
        progressbar.setVisibility(View.INVISIBLE);
        final TextView percetage = (TextView) parent.findViewById(R.id.percentage_column);
        percetage.setVisibility(View.INVISIBLE);
    }

    /**
     * Prepares a MediaPlayer synchronously on the sound's path to read its real duration in
     * milliseconds. It falls back to the stored duration if any of the four caught exceptions is
     * thrown. The player is reset and released in finally whether or not the read succeeds.
     * Because this blocks while the file is read, the task calls it from doInBackground.
     */
    public static long getJingleDuration(JingleSound mSound){
            MediaPlayer newMp = new MediaPlayer();
            long duration;
            try{
                newMp.setDataSource(mSound.getPath());
                newMp.prepare();
                duration = newMp.getDuration();
            } catch (IllegalArgumentException e) {
                duration = mSound.getDuration();
            } catch (IllegalStateException e) {
                duration = mSound.getDuration();
            } catch (IOException e) {
                duration = mSound.getDuration();
            } catch (SecurityException e){
                duration = mSound.getDuration();
            } finally {
                newMp.reset();
                newMp.release();
            }
        return duration;
    }
    /** create players list
     * */
    private static class CreateNewPlayers extends AsyncTask<Void, Player, Void> {
        private ArrayList<JingleSound> mJingles;
        private CreateNewPlayersInterface mListener;
        /**
         * Filled on the UI thread as players are published, then handed to onResult; its
         * background comes from the category.
         */
        private JingleColumn mJingleCol;
        private Presets mPreset;
        /**
         * Used both as a key for the database settings and to compute each player's absolute
         * position.
         */
        private int mColNr;
        /**
         * Players from an earlier build that can be reused when their sound id matches.
         */
        private ArrayList<Player> mExitPlayers;

        /**
         * p must not be null, because its column is read here. exitPlayers must not be null,
         * because findExistingPlayer iterates it.
         */
        public CreateNewPlayers(Presets p, CreateNewPlayersInterface l, ArrayList<Player> exitPlayers){
            this.mListener = l;
            this.mColNr = p.getColumn();
            this.mJingleCol = new JingleColumn(mColNr);
            this.mPreset = p;
            this.mExitPlayers = exitPlayers;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.e("create players","do in background");
            mJingles = getJingleList(mPreset);
            Category c = null;
            int bg;
            if (mPreset != null){
                c = DBHandler.getCategory(mPreset.getCategoryId());
                // The category's stored bg value indexes ItemsBg.items to pick the player
                // background.
                bg = ItemsBg.items[c.getBg()].getPlayerBg();
                mJingleCol.setBgRes(bg);

            }
            // Called on the background thread before any player is published; c stays null only
            // when there is no preset.
            mListener.onCategoryLoaded(c);
            for (int i = 0; i < mJingles.size(); i++) {

                // Positions are absolute across columns: column 2, index 3 gives 2 *
                // MAX_PLAYERS_PER_COLUMN + 3, so two columns never share a position.
                int position = mColNr * PlayersListManager.MAX_PLAYERS_PER_COLUMN + i;

                JingleSound j = mJingles.get(i);
                Player player;

                /** try to reuse the exist player*/

                Player existent = findExistingPlayer(j.getId());
                if(existent != null){
                    player = existent;
                    // Called on the background thread, and it gets the old position before the
                    // position is overwritten below. A reused player keeps its sound, duration and
                    // settings.
                    mListener.onPlayerMove(existent.position, position, existent);
                }else {
                    player = new Player();
                    player.sound = j;

                    // Reads the duration from the file itself and writes it back onto the sound,
                    // replacing the stored value.
                    long duration = getJingleDuration(j);

                    player.sound.setDuration(duration);

                    // Dock position, volume, pan, looping and cue settings are stored per sound
                    // and per column, so the same sound can carry different settings in another
                    // column.
                    int p = DBHandler.getPlayerDock(j.getId(), mColNr);
                    player.setDockingPresetPos(p);
                    int plVol = DBHandler.getPlayerVolume(j.getId(), mColNr);
                    int panVal = DBHandler.getPlayerPanValue(j.getId(), mColNr);
                    player.setPanValue(panVal);
                    player.setMaxVol(plVol);
                    LoopPresets mLoop = DBHandler.getLoopingSets(j.getId(), mColNr);
                    player.looping = mLoop;
                    CueModel cueSettings = DBHandler.getCueSettings(j.getId(), mColNr);
                    player.setCueSettings(cueSettings);

                }
                // Set for reused and new players alike before publishing.
                player.column_nr = mColNr;
                player.position = position;
                // Each player is published on its own, so the UI adds players in list order while
                // the loop goes on.
                publishProgress(player);

            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Player... players) {
            // publishProgress always passes exactly one player, so only index 0 is read.
            Player p = players[0];
            mJingleCol.addPlayer(p);
            mListener.onNewPlayerCreated(p);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs after the loop and hands over the column holding every published player.
            mListener.onResult(mJingleCol);
        }

        /**
         * get current list of audio
         */
        private ArrayList<JingleSound> getJingleList(Presets preset) {
            ArrayList<JingleSound> jingles;
            if (preset != null) {
                jingles = DBHandler.getCategoryAudio(preset.getCategoryId());
            }else
                jingles = new ArrayList<>();
            return jingles;
        }

        /**
         * Linear scan that returns the first player whose sound id matches; players without a
         * sound are skipped, and null means no player matches.
         */
        private Player findExistingPlayer(int soundId){
            Player player = null;
            for(int i=0; i < mExitPlayers.size(); i ++ ){
                player = mExitPlayers.get(i);
                if(player.sound==null)
                    continue;
                if(soundId == player.sound.getId())
                    return player;
            }
            return null;
        }

    }


    /**
     * Listener for the create new players
     */
    public interface CreateNewPlayersInterface {
        /**
         * Called on the background thread, before any player is published.
         */
        public void onCategoryLoaded(Category c);
        public void onNewPlayerCreated(Player p);
        public void onResult(JingleColumn jingle);
        /**
         * Called on the background thread with the old and new absolute positions of a reused
         * player.
         */
        public void onPlayerMove(int oldPos, int newPos, Player player);
    }
}
