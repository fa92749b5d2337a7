/*
 * Holds a sound's cue-in and cue-out points, separate manual and auto cue times, and a waveform
 * file name. When cue_state is 2, the cue points are ignored: getCueInTime returns 0 and
 * getCueOutTime returns the full duration. The cue-out point also falls back to the duration when
 * it is negative or when Purchases.isCueEnabled() is false.
 */
package com.seltaren.ijinglelibrary.model;

import com.seltaren.ijinglelibrary.engine.Purchases;

public class CueModel {

    /**
     * Defaults to 2, so a new model plays the whole sound until another state is set.
     */
    private int cue_state = 2;
    private int cue_start_time = 0;
    /**
     * -1 means no cue-out point was set, which makes getCueOutTime use the duration.
     */
    private int cue_end_time = -1;

    /**
     * Manual times use -1 for unset, while the auto times below default to 0.
     */
    private int manual_cue_start_time = -1;
    private int manual_cue_end_time = -1;

    private String wavefile = null;

    private int auto_cue_start_time = 0;
    private int auto_cue_end_time = 0;


    public CueModel(){

    }

    public void setCueState(int state){
        cue_state = state;
    }

    public int getCueState(){
        return cue_state;
    }

    public void setCueInTime(int time){
        cue_start_time = time;
    }

    public int getCueInTime(){
        return cue_state==2? 0 : cue_start_time;
    }

    public void setCueOutTime(int time){
        cue_end_time = time;
    }

    /**
     * Example: cue_end_time 5000, a state other than 2, cue enabled and a duration of 8000 give
     * 5000. With state 2 the result is 8000. The long duration is cast to int.
     */
    public int getCueOutTime(long sound_duration){
      return (
              cue_end_time >= 0 &&
              Purchases.isCueEnabled() &&
                      cue_state!=2)
              ?
              cue_end_time: (int) sound_duration;
    }

    public void setManualCueInTime(int time){
        manual_cue_start_time = time;
    }

    public int getManualCueInTime(){
        return manual_cue_start_time;
    }

    public void setManualCueOutTime(int time){
        manual_cue_end_time = time;
    }

    public int getManualCueOutTime(){
        return manual_cue_end_time;
    }

    public void setWaveformFile(String filename){
        wavefile = filename;
    }

    public String getWaveformFile(){
        return wavefile;
    }

    public void setAutoCueInTime(int time){
        auto_cue_start_time = time;
    }

    public int getAutoCueStartTime(){
        return auto_cue_start_time;
    }

    public void setAutoCueOutTime(int time){
        auto_cue_end_time = time;
    }

    public int getAutoCueEndTime(){
        return auto_cue_end_time;
    }
}
