/*
 * Gives each grid screen the one ImageLoader instance and a grid field that subclasses assign; it
 * adds no behaviour itself.
 */
package com.fenrolia.music.frames.utils;

import android.app.Activity;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the image grid screens: the shared image loader and the grid it fills.
 */
public abstract class AbsListViewBaseActivity extends Activity {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected GridView gridView;
}
