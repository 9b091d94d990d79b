/*
 * Turns the sticker about its centre to follow the finger.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Small stand-in for the sticker view library, written for this app's calls: zooms and
 * rotates the sticker about its centre as its corner follows the finger.
 */
public class ZoomIconEvent implements StickerIconEvent {
    public void onActionMove(StickerView view, MotionEvent event) {
        float[] c = {view.current.getWidth() / 2f, view.current.getHeight() / 2f};
        view.downMatrix.mapPoints(c);
        view.turn(c[0], c[1], view.downX - c[0], view.downY - c[1], event.getX() - c[0], event.getY() - c[1]);
    }

    public void onActionUp(StickerView view, MotionEvent event) {
        view.listener.onStickerZoomFinished(view.current);
    }
}
