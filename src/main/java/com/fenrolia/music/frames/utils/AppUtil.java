/*
 * Holds process-wide statics that one screen sets and another reads, such as the working bitmaps
 * and the last saved file path. It also holds the resource id tables the editor indexes by
 * position. The values live as long as the process and are not saved with any activity, so a
 * screen must set them before starting the one that reads them.
 */
package com.fenrolia.music.frames.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenrolia.music.frames.R;

/**
 * Values the screens share through statics, and the resource tables of the editor.
 */
public class AppUtil {
    public static Bitmap bitFrame, bitGet, bitGetForEffects;
    /**
     * Set when a picture is saved; ShareActivity opens and shares this path.
     */
    public static String bitUrlPath;
    public static int GRID_POSITION = 0;

    /** The text dialog's font samples, in the order of font_name. */
    public static final int[] font_id = {R.id.txtFont01, R.id.txtFont02, R.id.txtFont03, R.id.txtFont04,
            R.id.txtFont05, R.id.txtFont06, R.id.txtFont07, R.id.txtFont1, R.id.txtFont2, R.id.txtFont3,
            R.id.txtFont4, R.id.txtFont5, R.id.txtFont6, R.id.txtFont7, R.id.txtFont8, R.id.txtFont9,
            R.id.txtFont10, R.id.txtFont11, R.id.txtFont12, R.id.txtFont13, R.id.txtFont14, R.id.txtFont15,
            R.id.txtFont16, R.id.txtFont17, R.id.txtFont18, R.id.txtFont19, R.id.txtFont20, R.id.txtFont21,
            R.id.txtFont22, R.id.txtFont23, R.id.txtFont24};
    /** Asset paths fonts/font01.ttf to fonts/font31.ttf. */
    public static final String[] font_name = new String[font_id.length];

    static {
        // font_name is sized from font_id, so adding an id adds the next file name. %02d pads the
        // number, so index 0 gives font01 and index 9 gives font10.
        for (int i = 0; i < font_name.length; i++) {
            font_name[i] = String.format("fonts/font%02d.ttf", i + 1);
        }
    }

    /** One thumbnail per effect, entry p for the effect case p + 1. */
    public static final int[] effect = {R.drawable.effect_1, R.drawable.effect_2, R.drawable.effect_3,
            R.drawable.effect_4, R.drawable.effect_5, R.drawable.effect_6, R.drawable.effect_7,
            R.drawable.effect_8, R.drawable.effect_9, R.drawable.effect_10, R.drawable.effect_11,
            R.drawable.effect_12, R.drawable.effect_13, R.drawable.effect_14, R.drawable.effect_15,
            R.drawable.effect_16, R.drawable.effect_17, R.drawable.effect_18, R.drawable.effect_19,
            R.drawable.effect_20, R.drawable.effect_21, R.drawable.effect_22, R.drawable.effect_23,
            R.drawable.effect_24, R.drawable.effect_25, R.drawable.effect_26, R.drawable.effect_27,
            R.drawable.effect_28, R.drawable.effect_29};
    public static final int[] overlay = {R.drawable.overlay_1, R.drawable.overlay_2, R.drawable.overlay_3};
    /** The overlays' thumbnails, entry for entry. */
    public static final int[] overlay_t = {R.drawable.overlay_t_1, R.drawable.overlay_t_2, R.drawable.overlay_t_3};

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that case reports
        // false.
        return info != null && info.isConnected();
    }
}
