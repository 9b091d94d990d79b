package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

/**
 * Small stand-in for the sticker view library, written for this app's calls: an icon at a corner of the
 * current sticker (gravity 0 left top, 1 right top, 2 left bottom, 3 right bottom) running its event.
 */
public class BitmapStickerIcon {
    final Drawable drawable;
    final int gravity, radius;
    StickerIconEvent event;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
        radius = drawable.getIntrinsicWidth() / 2;
    }

    public void setIconEvent(StickerIconEvent event) {
        this.event = event;
    }
}
