/*
 * Runs EditFrameActivity under Robolectric and plays both sides of its requests by hand. pick
 * makes a PNG and answers the gallery request, crop runs the real crop screen and passes its
 * result back, and drag sends raw touch events. The tests then check the slot's view, its drawing
 * and the composed bitmap.
 */
package com.fenrolia.music.frames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.view.*;

import com.fenrolia.music.frames.activity.*;
import com.fenrolia.music.frames.math.SandboxView;
import com.fenrolia.music.frames.utils.AppUtil;

import java.io.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Slots filled via the gallery pick and the crop screen, in the 320 x 240 frame. */
@RunWith(RobolectricTestRunner.class)
public class EditFrameTest {
    EditFrameActivity editor;

    @Before
    public void open() {
        // With frames paused, idle decides when queued work runs.
        ShadowChoreographer.setPaused(true);
        editor = Robolectric.buildActivity(EditFrameActivity.class).setup().visible().get();
        idle();
    }

    void idle() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Taps the slot, picks a PNG (left half red, right black) and returns the crop request. */
    Intent pick(int slot, int w, int h) throws Exception {
        File f = File.createTempFile("photo", ".png");
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // A zero-filled array makes every pixel of the right half all zero, that is transparent
        // black.
        b.setPixels(new int[w * h], 0, w, w / 2, 0, w / 2, h);
        b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        editor.findViewById(slot).performClick();
        var p = shadowOf(editor).getNextStartedActivityForResult();
        // Concatenating action and code checks both in one assert: a pick request with code 0.
        assertEquals(Intent.ACTION_PICK + 0, p.intent.getAction() + p.requestCode);
        // -1 is RESULT_OK, and the data Uri points at the temporary PNG.
        shadowOf(editor).receiveResult(p.intent, -1, new Intent().setData(Uri.fromFile(f)));
        var c = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(3, c.requestCode);
        assertTrue(c.intent.getStringExtra("image-path").endsWith("temp_photo.jpg"));
        return c.intent;
    }

    /** Runs the crop screen: drags (y from its middle), taps the button, feeds back the result. */
    int crop(Intent request, int button, float... d) {
        var c = Robolectric.buildActivity(CropPhotoActivity.class, request).setup().visible().get();
        idle();
        View v = ((ViewGroup) c.findViewById(R.id.cropArea)).getChildAt(0);
        // m is half the view height, so each y in d is relative to the middle. d holds groups of
        // four values: x0, y0, x1, y1.
        for (int i = 0, m = v.getHeight() / 2; i < d.length; i += 4) {
            drag(v, d[i], m + d[i + 1], d[i + 2], m + d[i + 3]);
        }
        c.findViewById(button).performClick();
        int code = shadowOf(c).getResultCode();
        // Hands the crop's code and intent to the editor under the original request, as the
        // framework would.
        shadowOf(editor).receiveResult(request, code, shadowOf(c).getResultIntent());
        idle();
        return code;
    }

    View child(int slot) {
        return ((ViewGroup) editor.findViewById(slot)).getChildAt(0);
    }

    /** One finger down at x0, y0 and moved to x1, y1. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        // Down time, event time and meta state are all 0; only the action and the position matter
        // to the views.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
    }

    /** Legacy graphics draw matrices as text. The 20 px photo fits the 160 x 240 slot, centred. */
    @Test
    public void dragMovesPicture() throws Exception {
        crop(pick(R.id.leftButton, 20, 20), R.id.btnSave);
        View v = child(R.id.leftImageView);
        Canvas c = new Canvas(Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888));
        v.draw(c);
        // 20 x 8 = 160 wide and tall, and (240 - 160) / 2 = 40 down.
        assertTrue(shadowOf(c).getDescription().endsWith("{scale=8.0 8.0}, post=[translate 0.0 40.0]]"));
        drag(v, 80, 120, 90, 90);
        v.draw(c);
        // The drag from 80,120 to 90,90 appends a translation of 10, -30.
        assertTrue(shadowOf(c).getDescription().endsWith("translate 0.0 40.0, translate 10.0 -30.0]]"));
    }

    @Test
    public void composeNeedsBothSlotsFilled() throws Exception {
        assertEquals(-1, crop(pick(R.id.leftImageView, 20, 20), R.id.btnSave));
        assertTrue(child(R.id.leftImageView) instanceof SandboxView);
        editor.findViewById(R.id.finalButton).performClick();
        // With only the left slot filled, the compose button shows the wait toast.
        assertEquals(editor.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
        crop(pick(R.id.rightButton, 20, 20), R.id.btnSave);
        editor.findViewById(R.id.finalButton).performClick();
        assertEquals(new ComponentName(editor, EditPhotoActivity.class), shadowOf(editor).getNextStartedActivity().getComponent());
        Bitmap b = AppUtil.bitGetForEffects;
        assertEquals("320x240", b.getWidth() + "x" + b.getHeight());
    }
}
