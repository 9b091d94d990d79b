/*
 * Keeps one Matrix from bitmap pixels to view pixels. onSizeChanged resets it to a centred fit,
 * onTouchEvent appends translate, scale and rotate steps as fingers move, and onDraw paints
 * through it. Each gesture is measured against the values the previous event stored, so the
 * changes add up step by step.
 */
package com.fenrolia.music.frames.math;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slot's photo: drawn fitted and centred at first, then one finger drags it and two fingers
 * zoom and rotate it about their midpoint.
 */
public class SandboxView extends View {
    private final Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** The previous event's pointer count, first-pointer (or midpoint) position, span and angle. */
    private int lastCount;
    private float lastX, lastY, lastSpan, lastAngle;

    public SandboxView(Context c, Bitmap b) {
        super(c);
        bitmap = b;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Example: a 20x20 bitmap in a 160x240 view gives s = 8 and a shift of (0, 40). Any size
        // change discards earlier gestures.
        float s = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        matrix.setScale(s, s);
        matrix.postTranslate((w - bitmap.getWidth() * s) / 2, (h - bitmap.getHeight() * s) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int n = e.getPointerCount();
        // Only pointers 0 and 1 are read; with two or more, x and y become their midpoint.
        float x = e.getX(0), y = e.getY(0), span = 0, angle = 0;
        if (n > 1) {
            float dx = e.getX(1) - x, dy = e.getY(1) - y;
            x += dx / 2;
            y += dy / 2;
            span = (float) Math.hypot(dx, dy);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        // A move right after a finger went down or up only takes the new positions, so the
        // picture does not jump.
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && n == lastCount) {
            matrix.postTranslate(x - lastX, y - lastY);
            if (n > 1) {
                // Scale and rotation both pivot on the current midpoint; e.g. a span going from
                // 100 to 150 zooms by 1.5.
                matrix.postScale(span / lastSpan, span / lastSpan, x, y);
                matrix.postRotate(angle - lastAngle, x, y);
            }
            invalidate();
        }
        lastCount = n;
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        return true;
    }
}
