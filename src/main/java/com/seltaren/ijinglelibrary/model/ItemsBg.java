/*
 * Defines a fixed palette of player backgrounds and picks one at random. Each Item pairs a parsed
 * color with a drawable resource and an integer id.
 */
package com.seltaren.ijinglelibrary.model;

import android.graphics.Color;
import android.util.Log;

import com.seltaren.ijinglelibrary.R;

import java.util.Random;

public class ItemsBg {

    public static Item green = new Item("#1f7c5c", R.drawable.player_green,1);
    public static Item blue = new Item("#18638c", R.drawable.player_blue,2);
    public static Item yellow = new Item("#c28c0c", R.drawable.player_yellow,4);
    public static Item red = new Item("#95241b", R.drawable.player_red,0);
    public static Item purple = new Item("#7b3e94", R.drawable.player_purple,3);
    public static Item orange = new Item("#e25700", R.drawable.player_purple,5);
    public static Item white = new Item("#ffffff", R.drawable.player_purple,6);
    /**
     * The eight-digit form includes an alpha channel, so this color is semi-transparent.
     */
    public static Item transp = new Item("#b2444444", R.drawable.player_semitransp,7);

    /**
     * Order matters: each item's id equals its index in this array, and getRandomBg draws only
     * from the first five entries.
     */
    public static Item[] items = {red, green, blue, purple, yellow, orange, white, transp};

    public ItemsBg() {
    }

    public static int getRandomBg() {
        Random rand = new Random();
        // nextInt(5) yields 0 to 4, so only red, green, blue, purple or yellow is picked; orange,
        // white and the transparent entry never are.
        int x = rand.nextInt(5);
        Log.e("items bg", ""+items[x].getId());
        return items[x].getId();

    }

    public static class Item{

        private int bgColor;
        private int id;
        private int player_bg;

        public Item(String color, int bg, int id){
            // Color.parseColor throws IllegalArgumentException on an unknown color string, which
            // would break the static palette setup.
            bgColor = Color.parseColor(color);
            this.id = id;
            player_bg = bg;
        }

        public int getcolor(){
            return bgColor;
        }

        public int getId(){
            return id;
        }

        public int getPlayerBg(){
            return player_bg;
        }

    }
}
