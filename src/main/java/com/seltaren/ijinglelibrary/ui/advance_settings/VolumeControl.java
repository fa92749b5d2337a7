/*
 * Binds a seek bar, plus and minus buttons and an info button to one player's volume. The seek
 * bar's progress is twice the player's max volume: setPlayer doubles realMaxValue, and setVolume
 * halves the progress. The progress is also stored in AdvanceSettings.VOLUME, shown as a percent
 * and pushed to the player settings. Writes to the database are posted 500 ms later and read the
 * seek bar at that moment. initListeners must run before setPlayer, and setPlayer must run before
 * the seek bar changes, because setVolume uses player.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.MyCustomSeekBar;

public class VolumeControl {
    private MyCustomSeekBar seeKBarVol;
    private TextView volPercent;
    private Handler handler;
    private Handler saveHandler =new Handler();
    private View mView;
    private View info;
    AdvanceSettings advSettings;
    
    ImageButton btn_add;
    ImageButton btn_minus;
    private Player player;
    Utilities utils=new Utilities();

    public VolumeControl(Activity mActivity,AdvanceSettings advSet) {
        mView=mActivity.findViewById(R.id.notelist3);
        advSettings=advSet;
    }

    public void initListeners() {
        seeKBarVol = (MyCustomSeekBar) mView.findViewById(R.id.seekBar1);
        // Set before the change listener is attached, so this first value does not reach setVolume
        // while player may still be null.
        seeKBarVol.setProgress(100);
        volPercent = (TextView) mView.findViewById(R.id.volum_percent);
        seeKBarVol
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        saveVolume();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // intentionally left blank
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                        // Also fires for programmatic changes from the buttons, the double tap,
                        // auto-repeat and setPlayer, so every path updates the player, VOLUME, the
                        // label and the player settings.
                        setVolume(progress);
                    }
                });
        seeKBarVol
                .setGestureListener(new MyCustomSeekBar.MyGestureListener() {

                    @Override
                    public void onDoubleTap(SeekBar seekbar, float xPos, float yPos) {
                        // Resets to 100, which shows 100% and sets the player's max volume to 50.
                        seekbar.setProgress(100);
                    }
                });
        btn_minus = (ImageButton) mView.findViewById(R.id.btn_minus);
        btn_minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps one unit from the last value set through setVolume, then schedules a save.
                seeKBarVol.setProgress(AdvanceSettings.VOLUME-1);
                saveVolume();
            }
        });
        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed, so the single-step click and
                // its save also run when the press ends.
                autoIncressVol(-1);
                return false;
            }
        });
        btn_add = (ImageButton) mView.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                seeKBarVol.setProgress(AdvanceSettings.VOLUME+1);
                saveVolume();

            }
        });
        btn_add.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                autoIncressVol(1);
                return false;
            }
        });
        
        info = mView.findViewById(R.id.info_volume);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showInfoVolume(info.getContext());
            }

        });

    }

    public void setPlayer(Player player) {
        this.player = player;
        Log.d("player current volume", String.valueOf(player.realMaxValue));
        // Example: realMaxValue 40 gives progress 80, which is shown as 80%.
        int seekBarVal = player.realMaxValue * 2;
        seeKBarVol.setProgress(seekBarVal);
        setVolume(seekBarVal);
    }
    
    public void setVolume(int vol) {
        // Integer halving drops odd steps: progress 81 and 80 both give a max volume of 40.
        player.setMaxVol(vol / 2);
        AdvanceSettings.VOLUME = vol;
        volPercent.setText(vol + "%");
        advSettings.playerSettings.changeVol();
    }
    
    public void autoIncressVol(final int change) {
        handler = new Handler();
        Runnable task = new Runnable() {

            @Override
            public void run() {
                // Repeats every 100 ms while either button is held and ends itself once both are
                // released; holding plus for one second adds about 10.
                if (btn_add.isPressed() || btn_minus.isPressed()) {
                    seeKBarVol.setProgress(AdvanceSettings.VOLUME+change);
                    handler.postDelayed(this, 100);
                }
            }
        };
        handler.post(task);
    }
    
    /**
     * Each call posts its own delayed write, so rapid calls write several times, each with the
     * progress current when it runs.
     */
    public void saveVolume() {
        // save volume in database
        saveHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    // Halved back to the player's scale, matching the doubling in setPlayer.
                    int temp = seeKBarVol.getProgress()/ 2;
                    DBHandler.updatePlayerVolume(temp,
                            player.sound.getId(),player.column_nr);
                    Log.d("save volume in database thread", "!!!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }
    
    /**
     * Shows the volume help text in a popover anchored to the info view.
     */
    public void showInfoVolume(Context context) {

        String message = context.getResources().getString(R.string.volume_info);
        Utilities.showSimplePopOver(context, message,info,"VOLUME CONTROL");
      
    }
    
}
