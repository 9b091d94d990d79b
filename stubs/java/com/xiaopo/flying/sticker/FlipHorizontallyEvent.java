package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Small stand-in for the sticker view library, written for this app's calls: mirrors the sticker. */
public class FlipHorizontallyEvent implements StickerIconEvent {
    public void onActionUp(StickerView view, MotionEvent event) {
        view.current.flippedHorizontally = !view.current.flippedHorizontally;
        view.listener.onStickerFlipped(view.current);
    }
}
