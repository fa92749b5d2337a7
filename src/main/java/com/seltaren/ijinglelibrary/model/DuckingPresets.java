/*
 * Holds one ducking preset: its name, list position, dock value, fade-in, fade-out and exit times,
 * and a flag for ignoring transitions. It has paired getters and setters and does no checks on the
 * values, so callers must supply sensible times.
 */
package com.seltaren.ijinglelibrary.model;

public class DuckingPresets {
    private String name;
    private int position;
    private int dock;
    private int fade_in_time;
    private int fade_out_time;
    private int exit_time;
    /**
     * Defaults to true, so a new preset ignores transitions until it is set otherwise.
     */
    private boolean ignoreTrasition = true;

    public DuckingPresets(){

    }
    

    public void setName(String value){
        name = value;
    }

    /**
     * The getter name differs from setName, but both use the same name field.
     */
    public String getPresetName(){
        return name;
    }

    public void setPosition(int position){
        this.position = position;
    }

    public int getPosition(){
        return position;
    }

    public int getDock() {
        return dock;
    }

    public void setDock(int dock) {
        this.dock = dock;
    }

    public void setFadeIn(int time){
        this.fade_in_time = time;
    }

    public int getFadeInTime(){
        return fade_in_time;
    }

    public void setFadeOut(int time){
        this.fade_out_time = time;
    }

    public int getFadeOutTime(){
        return fade_out_time;
    }

    public void setExitTime(int time){
        this.exit_time = time;
    }

    public int getExitTime(){
        return exit_time;
    }

    public void setIgnoreTransition(boolean ignore){
        ignoreTrasition = ignore;
    }

    public boolean getIgnoreTransition(){
        return ignoreTrasition;
    }
}
