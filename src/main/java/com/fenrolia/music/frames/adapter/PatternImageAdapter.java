/*
 * Feeds a grid from a JSONArray of objects. Each cell is a 96 dp square ImageView whose picture
 * the shared ImageLoader fetches from the entry's img_url, so the loader must be initialised
 * first.
 */
package com.fenrolia.music.frames.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

/**
 * The sticker grid's cells: one image per entry of the list, loaded from its img_url.
 */
public class PatternImageAdapter extends BaseAdapter {
    private final Context context;
    private final JSONArray list;

    public PatternImageAdapter(Context context, JSONArray list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list.length();
    }

    public Object getItem(int position) {
        return list.optJSONObject(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // A recycled cell already has its size, so only new cells get layout params. The loader
        // then replaces the picture for the new position.
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = (int) (96 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        ImageLoader.getInstance().displayImage(list.optJSONObject(position).optString("img_url"), imageView);
        return imageView;
    }
}
