/*
 * Creates and upgrades the app's SQLite schema through SQLiteOpenHelper. onCreate builds six
 * tables (categories, audio, sync date, presets, ducking presets and players) and then seeds
 * default rows in one transaction. onUpgrade brings older databases up to date by falling through
 * version steps that add columns. The caller passes the database version to the constructor, and
 * the platform calls onCreate or onUpgrade when the database is first opened, depending on the
 * stored version.
 */
package com.seltaren.ijinglelibrary.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.seltaren.ijinglelibrary.model.ItemsBg;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * The backgroud column stores an ItemsBg id, as the seeded Trunk row shows; AudioListAdapter
     * later indexes ItemsBg.items with a category's background value.
     */
    private static final String DATABASE_CREATE =
            "create table categories (id integer primary key autoincrement, category text not null, backgroud integer );";

    private static final String CREATE_SYNC_DATE_TABLE =
            "create table sync_date (id integer primary key autoincrement, date text not null, text text not null );";

    private static final String CREATE_PRESETS_TABLE =
            "create table presets_table (id integer primary key autoincrement, name text not null, column integer, presets integer, color integer, category_id integer )";
    /**
     * Holds one row per ducking preset, seeded in onCreate. alterTableVersion6 also adds
     * ignore_transition, with the same default of 1, to databases created before version 6.
     */
    private static final String CREATE_DOCKING_PRESETS_TABLE =
            "create table docking_table (id integer primary key autoincrement, name text not null, position integer, docking integer, fade_in integer, fade_out integer, exit_time integer,ignore_transition boolean not null default 1 )";
    /**
     * cue_state, cue_time, manual_cue_time and data_waveform are also added by alterTableVersion6,
     * and cue_end_time and manual_cue_end_time by alterTableVersion7. A new database and an
     * upgraded one therefore end up with the same columns, so any column added here needs a
     * matching ALTER step in onUpgrade.
     */
    private static final String CREATE_PLAYER_TABLE=
            "create table players_table (id integer primary key autoincrement, position integer, dock_preset integer not null default -1, jingle_id integer, loop_start  int32, loop_end  int32, column integer, isLoop_on boolean not null default 0, volume integer not null default 50, pan_value integer not null default 50, cue_state integer not null default 2, cue_time int32, cue_end_time int32,manual_cue_time int32, manual_cue_end_time int32, data_waveform text  )";

    /**
     * Row id given to the seeded "Trunk" category, so code can refer to it without a lookup.
     */
    public static final int TRUNK_ID=1;
    public static final int SYNC_DATE_ID=1;
    /**
     * Number of ducking presets seeded. The constants that follow are each seeded row's docking,
     * fade_in, fade_out and exit_time values.
     */
    public static final int DOCKING_PRESETS= 10;
    public static final int DOCKING_DEFAULT = 30;
    public static final int FADE_ID_DEFAULT = 500;
    public static final int FADE_OUT_DEFAULT = 500;
    public static final int EXIT_DEFAUL_TIME = 500;
    public static final int PAN_VALUE = 50;

    /**VERSION 6*/

    private static final int VERSION_6 = 6;
    /**VERSION 7*/
    private static final int VERSION_7 = 7;


    /**
     * The source column (default 0) is read back through JingleSound.getSource, which the list
     * adapters turn into a source icon for values 1 to 3.
     */
    private static final String CREATE_AUDIO_DATABASE =
            "create table audio_table (id integer primary key autoincrement, audio text not null, album text not null, path text not null, lenght text not null, position integer, state text not null, source integer not null default 0, category_id integer )";

    /**
     * name and version go straight to SQLiteOpenHelper; a version higher than the stored one makes
     * the platform call onUpgrade.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {

        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
        db.execSQL(CREATE_AUDIO_DATABASE);
        db.execSQL(CREATE_SYNC_DATE_TABLE);
        db.execSQL(CREATE_PRESETS_TABLE);
        db.execSQL(CREATE_DOCKING_PRESETS_TABLE);
        Log.i("create player table " , CREATE_PLAYER_TABLE);
        db.execSQL(CREATE_PLAYER_TABLE);

        // The seed inserts share one transaction. endTransaction in the finally block commits only
        // if setTransactionSuccessful was reached; otherwise every seed row is rolled back, while
        // the tables created above stay.
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put("id",TRUNK_ID);
            values.put("category","Trunk");
            values.put("backgroud", ItemsBg.orange.getId());
            db.insert("categories", null, values);
            values.put("id",TRUNK_ID);

            ContentValues values2 = new ContentValues();
            values2.put("date","");
            values2.put("text","");
            db.insert("sync_date", null, values2);


            // i runs from 0 to 9: i = 0 gives position 0 named "Ducking preset 1", and i = 9 gives
            // position 9 named "Ducking preset 10", each with the default timings.
            for (int i = 0 ;i< DOCKING_PRESETS;i++){
                ContentValues value = new ContentValues();
                value.put("position",i);
                value.put("name", "Ducking preset "+ (i+1));
                value.put("docking",DOCKING_DEFAULT);
                value.put("fade_in",FADE_ID_DEFAULT);
                value.put("fade_out",FADE_OUT_DEFAULT);
                value.put("exit_time",EXIT_DEFAUL_TIME);
                db.insert("docking_table", null, value);

            }
            db.setTransactionSuccessful();

        }
        finally {
            db.endTransaction();
        }


    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        // Cases 1 to 6 fall through with no break, so they run alterTableVersion6 and then
        // alterTableVersion7. For example, oldVersion 3 gets both sets of columns. Any value
        // without a case returns without changing the schema.
        switch (oldVersion) {
            //version 6 changes
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                alterTableVersion6(db);
                //version 7 changes
            case 7:
                alterTableVersion7(db);
                break;
            default:
                return;
        }
    }



    private void alterTableVersion6(SQLiteDatabase db){
        String ALTER_TBL_PLAYERS =  "ALTER TABLE docking_table ADD COLUMN ignore_transition boolean not null default 1";
        db.execSQL(ALTER_TBL_PLAYERS);

        ALTER_TBL_PLAYERS =  "ALTER TABLE players_table ADD COLUMN cue_state integer not null default 2";
        db.execSQL(ALTER_TBL_PLAYERS);

        ALTER_TBL_PLAYERS =  "ALTER TABLE players_table ADD COLUMN cue_time int32";
        db.execSQL(ALTER_TBL_PLAYERS);

        ALTER_TBL_PLAYERS =  "ALTER TABLE players_table ADD COLUMN manual_cue_time int32";
        db.execSQL(ALTER_TBL_PLAYERS);

        ALTER_TBL_PLAYERS =  "ALTER TABLE players_table ADD COLUMN data_waveform text ";
        db.execSQL(ALTER_TBL_PLAYERS);

        ALTER_TBL_PLAYERS =  "ALTER TABLE audio_table ADD COLUMN source integer not null default 0";
        db.execSQL(ALTER_TBL_PLAYERS);

    }

    private void alterTableVersion7(SQLiteDatabase db){
        String ALTER_TBL_PLAYERS =  "ALTER TABLE players_table ADD COLUMN cue_end_time int32";
        db.execSQL(ALTER_TBL_PLAYERS);

        ALTER_TBL_PLAYERS =  "ALTER TABLE players_table ADD COLUMN manual_cue_end_time int32";
        db.execSQL(ALTER_TBL_PLAYERS);

    }



}
