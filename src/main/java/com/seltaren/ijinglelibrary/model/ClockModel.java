/*
 * Stores one clock's mode and countdown target under a tag, and saves both as JSON. Changing op
 * into mode 2, or reading an unset target, sets the target to ten minutes from now. In mode 3 a
 * counter runs from startCountDown until resetCounter. Only op and timeToCountDown are serialized;
 * the counter start stays in memory.
 */
package com.seltaren.ijinglelibrary.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ClockModel  {

    private int op;
    /**
     * 0 means the counter is not running, and getCounterTime then returns 0.
     */
    private long counterTimeStart = 0;
    /**
     * resetTimeToCountDown stores an absolute epoch time in milliseconds here, not a duration; 0
     * means unset.
     */
    private long timeToCountDown;

    private static final String TAG_OP = "op";
    private static final String TAG_TIME_TO_COWNDOWN = "timeToCountdown";

    private String tag;

    public ClockModel(String t){
        tag = t;
    }

    public String getTag(){
        return tag;
    }

    public void setClockSettings(int set){
        // Only a change into mode 2 from another mode resets the target; setting 2 again keeps the
        // current target.
        if(set==2 && op!=2){
            //switching to reverse clock
            resetTimeToCountDown();
        }
        op = set;
    }

    public int getClockSet(){
        return op;
    }

    public void setTimeToCountdown(long time){
        timeToCountDown = time;
    }

    public long getTimeToCountDown(){
        // 0 is treated as unset, so the first read fills in now plus ten minutes.
        if(timeToCountDown==0){
            resetTimeToCountDown();
        }
        return timeToCountDown;
    }

    public void startCountDown(){
        // Starts only in mode 3 and only when not already running, so repeated calls keep the
        // first start time.
        if(counterTimeStart==0 && op==3){
            counterTimeStart = System.currentTimeMillis();
        }
    }
    public void resetCounter(){
        // Outside mode 3 the counter start is left untouched.
        if(op==3){
            counterTimeStart = 0;
        }
    }

    /**
     * Elapsed milliseconds since the start, e.g. started at 1000 and read at 4500 gives 3500.
     */
    public long getCounterTime(){
        long diff = 0;
        if(counterTimeStart!=0) {
            diff = System.currentTimeMillis() - counterTimeStart;
        }
        return diff;
    }

    public String toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put(TAG_OP, op);
            json.put(TAG_TIME_TO_COWNDOWN , timeToCountDown);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * On malformed JSON or a missing key the error is printed and fields keep their earlier
     * values. If only the time key is missing, op has already been updated.
     */
    public void fromJson(String json){
        try {
            JSONObject obj = new JSONObject(json);
            op = obj.getInt(TAG_OP);
            timeToCountDown = obj.getLong(TAG_TIME_TO_COWNDOWN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void resetTimeToCountDown() {
        Date date = new Date();
        // 60*10*1000 is 600000 ms, ten minutes after the current time.
        timeToCountDown = date.getTime() + (60*10*1000);
    }
}
