package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Small stand-in for the sticker view library, written for this app's calls: deletes the sticker. */
public class DeleteIconEvent implements StickerIconEvent {
    public void onActionUp(StickerView view, MotionEvent event) {
        view.stickers.remove(view.current);
        view.listener.onStickerDeleted(view.current);
        view.current = null;
    }
}
