/*
 * Supplies a Gallery with one square ImageView per drawable id. Each item's position serves as its
 * id, and the drawable id itself as its item.
 */
package com.fenrolia.music.frames.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * A Gallery strip's cells: square images of the given size, one per drawable.
 */
public class GalleryImageAdapter extends BaseAdapter {
    private final Context context;
    private final int[] drawables;
    private final int size;

    public GalleryImageAdapter(Context c, int[] drawables, int size) {
        context = c;
        this.drawables = drawables;
        this.size = size;
    }

    public int getCount() {
        return drawables.length;
    }

    public Object getItem(int p) {
        return drawables[p];
    }

    public long getItemId(int p) {
        return p;
    }

    public View getView(int p, View v, ViewGroup g) {
        // A new view is built on every call; the recycled view v is not reused.
        ImageView img = new ImageView(context);
        img.setLayoutParams(new Gallery.LayoutParams(size, size));
        img.setImageResource(drawables[p]);
        return img;
    }
}
