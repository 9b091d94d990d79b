package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Small stand-in for the sticker view library, written for this app's calls: an icon's action. */
public interface StickerIconEvent {
    /**
     * Empty default and no onActionDown; the library declares all three abstract.
     */
    default void onActionMove(StickerView view, MotionEvent event) {
    }

    void onActionUp(StickerView view, MotionEvent event);
}
