/*
 * Lets the user choose a sub-rectangle of a decoded JPEG and writes that region back over the same
 * file. onCreate decodes the image and sizes the starting box. CropView turns touches from view
 * pixels into image pixels and edits the shared box field. save then cuts the rounded box out of
 * the bitmap. The box is always kept in image pixels, and only drawing maps it onto the view.
 */
package com.fenrolia.music.frames.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fenrolia.music.frames.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the JPEG at extra "image-path" in place. The user drags the box to move it or drags a
 * corner to resize it; non-zero "aspectX"/"aspectY" keep the box at that ratio. Save returns
 * RESULT_OK with "image-path"; Cancel and back return RESULT_CANCELED. "scale" is not read: the
 * crop keeps its image pixels.
 */
public class CropPhotoActivity extends Activity {

    /**
     * This is both the source and the destination of the crop, so save overwrites this file.
     */
    private String path;
    private Bitmap bitmap;
    /**
     * Zero or a negative value in either field means a free crop; both positive fix width:height.
     */
    private int aspectX, aspectY;
    /** The crop box in image pixels. */
    private final RectF box = new RectF();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_photo);
        path = getIntent().getStringExtra("image-path");
        aspectX = getIntent().getIntExtra("aspectX", 0);
        aspectY = getIntent().getIntExtra("aspectY", 0);
        bitmap = BitmapFactory.decodeFile(path);
        // The box starts as the largest centred one of the ratio, or the whole image when free.
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // Example: a 320x160 image at 1:1 gives w = min(320, 160) = 160 and h = 160, and the
            // offset (80, 0) then centres it.
            w = Math.min(w, h * aspectX / aspectY);
            h = w * aspectY / aspectX;
        }
        box.set(0, 0, w, h);
        box.offset((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2);
        ((FrameLayout) findViewById(R.id.cropArea)).addView(new CropView());
    }

    public void save(View v) {
        Rect r = new Rect();
        // Rounds each edge to the nearest pixel so createBitmap gets whole-pixel bounds.
        box.round(r);
        try {
            FileOutputStream out = new FileOutputStream(path);
            Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height())
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // The result is set only after the file is written. On IOException none is set, so the
            // caller receives the default RESULT_CANCELED when finish runs.
            setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        } catch (IOException e) {
            Log.e(EditFrameActivity.TAG, "Error while saving the crop", e);
        }
        finish();
    }

    public void cancel(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Draws the image fitted and centred with the box over it, and moves or resizes the box. */
    class CropView extends View {
        private final Paint paint = new Paint();
        /**
         * A 24 dp grab radius in screen pixels. onTouchEvent divides it by scale so corners are
         * equally easy to hit at any zoom, and the stroke is an eighth of it.
         */
        private final float touch = 24 * getResources().getDisplayMetrics().density;
        /** Image-to-view scale and offset. */
        private float scale, left, top;
        /** 0 ignores the gesture, 1 moves the box, 2 drags a corner against the fixed one. */
        private int mode;
        private float lastX, lastY, fixedX, fixedY;

        CropView() {
            super(CropPhotoActivity.this);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(touch / 8);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldW, int oldH) {
            // Fits the whole image while keeping its ratio; e.g. 320x160 in a 320x480 view gives
            // scale 1, left 0 and top 160.
            scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            left = (w - bitmap.getWidth() * scale) / 2;
            top = (h - bitmap.getHeight() * scale) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, null, map(r), null);
            // map rewrites the rectangle it is given, so the box is copied first; passing box
            // itself would turn it into view pixels.
            canvas.drawRect(map(new RectF(box)), paint);
        }

        private RectF map(RectF r) {
            r.set(left + r.left * scale, top + r.top * scale, left + r.right * scale, top + r.bottom * scale);
            return r;
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            float x = (e.getX() - left) / scale, y = (e.getY() - top) / scale, t = touch / scale;
            int bw = bitmap.getWidth(), bh = bitmap.getHeight();
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                boolean l = Math.abs(x - box.left) < t, r = Math.abs(x - box.right) < t;
                boolean tp = Math.abs(y - box.top) < t, b = Math.abs(y - box.bottom) < t;
                // Being near one vertical and one horizontal edge means a corner, which wins over
                // a move. A touch outside the box is ignored until the next down.
                mode = (l || r) && (tp || b) ? 2 : box.contains(x, y) ? 1 : 0;
                // The fixed corner is the one opposite the touched corner; e.g. a touch near the
                // right and bottom edges fixes left and top.
                fixedX = l ? box.right : box.left;
                fixedY = tp ? box.bottom : box.top;
            } else if (e.getAction() == MotionEvent.ACTION_MOVE && mode == 1) {
                // Clamps the step so the box stays on the image: a box spanning 0..160 on a 320
                // wide image, dragged by 320, moves only 160, to 160..320.
                box.offset(Math.max(-box.left, Math.min(x - lastX, bw - box.right)),
                        Math.max(-box.top, Math.min(y - lastY, bh - box.bottom)));
            } else if (e.getAction() == MotionEvent.ACTION_MOVE && mode == 2) {
                // The corner stays on the image and at least a touch area away from the fixed one.
                float w = Math.min(Math.max(Math.abs(x - fixedX), t), x < fixedX ? fixedX : bw - fixedX);
                float h = Math.min(Math.max(Math.abs(y - fixedY), t), y < fixedY ? fixedY : bh - fixedY);
                // Shrinks whichever side is too long for the ratio; at 1:1 with w 200 and h 100, w
                // becomes 100.
                if (aspectX > 0 && aspectY > 0) {
                    w = Math.min(w, h * aspectX / aspectY);
                    h = w * aspectY / aspectX;
                }
                box.set(fixedX, fixedY, x < fixedX ? fixedX - w : fixedX + w, y < fixedY ? fixedY - h : fixedY + h);
                // When the finger passes left of or above the fixed corner, set gives left greater
                // than right; sort swaps them back.
                box.sort();
            }
            // These are recorded on every event, including down, so the first move measures from
            // where the finger landed.
            lastX = x;
            lastY = y;
            invalidate();
            return true;
        }
    }
}
