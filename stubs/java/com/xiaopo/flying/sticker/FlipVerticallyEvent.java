package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Small stand-in for the sticker view library, written for this app's calls: turns the sticker upside down. */
public class FlipVerticallyEvent implements StickerIconEvent {
    public void onActionUp(StickerView view, MotionEvent event) {
        view.current.flippedVertically = !view.current.flippedVertically;
        view.listener.onStickerFlipped(view.current);
    }
}
