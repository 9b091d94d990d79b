/*
 * Drives EditPhotoActivity's sticker view with synthetic touch events, dialog clicks and canvas
 * inspection. setUp pauses the choreographer and gives AppUtil.bitGetForEffects a blank 200x150
 * bitmap before any activity is built. start() then builds the activity and runs frames, so the
 * view is laid out and has a size before stickers are added. The helpers map box-relative points
 * to view coordinates through the sticker's matrix, send a down-move-up gesture and read back the
 * text the view draws.
 */
package com.fenrolia.music.frames;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;

import com.fenrolia.music.frames.activity.EditPhotoActivity;
import com.fenrolia.music.frames.utils.AppUtil;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import contentserver.ContentServer;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Text and picture stickers in the photo editor, worked by touch. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    EditPhotoActivity activity;
    StickerView view;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        AppUtil.bitGetForEffects = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
    }

    void start() {
        activity = Robolectric.buildActivity(EditPhotoActivity.class).setup().get();
        view = activity.findViewById(R.id.sticker_view);
        frames();
    }

    /** A few frames: layouts run, and messages held behind their barrier. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Clicking imgText opens the text dialog; the text is typed into edtText and the caller
     * decides whether to press done.
     */
    Dialog openText(String text) {
        activity.findViewById(R.id.imgText).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtText)).setText(text);
        return d;
    }

    /** Down at p, move by (dx, dy), up; whether the view took it. */
    boolean touch(float[] p, float dx, float dy) {
        // All three events carry event time 0, so two touch() calls on the same sticker fall
        // inside the double-tap timeout and count as a double tap. Only the down's result is
        // returned: it tells whether the view took the gesture, which a locked view refuses.
        boolean taken = view.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(obtain(0, 0, ACTION_MOVE, p[0] + dx, p[1] + dy, 0));
        view.dispatchTouchEvent(obtain(0, 0, ACTION_UP, p[0] + dx, p[1] + dy, 0));
        return taken;
    }

    /** Box point (x * width, y * height) on the view. */
    static float[] at(Sticker s, float x, float y) {
        // Example: at(s, 1, 1) is the box's right-bottom corner in view pixels. Flips are applied
        // only when drawing, so they don't move these points.
        float[] p = {x * s.getWidth(), y * s.getHeight()};
        s.getMatrix().mapPoints(p);
        return p;
    }

    TextHistoryEvent drawnText() {
        // A canvas without a bitmap is enough: Robolectric's shadow canvas records the text drawn
        // on it, and event 0 is the first text drawn.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0);
    }

    @Test
    public void addTextInFontAndColour_editByDoubleTap_emptyTextJustCloses() {
        start();
        // Done with empty text closes the dialog and adds no sticker.
        Dialog d = openText("");
        d.findViewById(R.id.imgTextDone).performClick();
        assertFalse(d.isShowing());
        assertTrue(view.getStickers().isEmpty());

        d = openText("Hello");
        d.findViewById(R.id.txtFont05).performClick();
        d.findViewById(R.id.linColor).performClick();
        var picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The colour picker needs a frame to lay out before its saturation-value square has a size
        // to touch.
        frames();
        var square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        square.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, square.getWidth() * 0.8f, square.getHeight() * 0.2f, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames();
        d.findViewById(R.id.imgTextDone).performClick();
        TextHistoryEvent text = drawnText();
        assertEquals("Hello", text.text);
        // Value 0.8 gives red 0.8 × 255 = 204 (0xcc), and saturation 0.8 leaves green and blue at
        // 204 × 0.2 ≈ 41 (0x29).
        assertEquals(0xffcc2929, text.paint.getColor()); // HSV 0, 0.8, 0.8
        assertEquals("fonts/font05.ttf", shadowOf(text.paint.getTypeface()).getFontDescription().getFamilyName());

        // Two touches at the centre with the same event time make a double tap, which opens the
        // dialog again holding the sticker's text.
        float[] c = at(view.getStickers().get(0), .5f, .5f);
        touch(c, 0, 0);
        touch(c, 0, 0);
        d = ShadowDialog.getLatestDialog();
        EditText edit = d.findViewById(R.id.edtText);
        assertEquals("Hello", edit.getText().toString());
        edit.setText("Bye");
        d.findViewById(R.id.imgTextDone).performClick();
        assertEquals("Bye", drawnText().text); // in its place, no second sticker
    }

    @Test
    public void stickerListFetchedAtStart_tapInGridAddsPicture() throws Exception {
        // Requests go through the content server as a proxy for this test only. finally stops it
        // and clears the proxy properties even when an assertion fails.
        var server = ContentServer.asProxy();
        try {
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            start();
            // The activity fetches the sticker list while starting and stores its three entries
            // under Q_ARRAY_STICKERS.
            assertEquals(3, new JSONArray(PreferenceManager.getDefaultSharedPreferences(activity).getString("Q_ARRAY_STICKERS", null)).length());

            activity.findViewById(R.id.imgSticker).performClick();
            var grid = ShadowDialog.getLatestDialog().<GridView>findViewById(R.id.gridview);
            assertEquals(3, grid.getAdapter().getCount());
            // Clicks the second item; performItemClick calls the listener even with a null view.
            grid.performItemClick(null, 1, 1);
            // Polls up to 100 times, about 5 s, for the picture to load and the sticker to appear.
            for (int i = 0; i < 100 && view.getStickers().isEmpty(); i++) {
                Thread.sleep(50);
                frames();
            }
            assertTrue(view.getStickers().get(0) instanceof DrawableSticker);
            // A picture sticker's width is its drawable's intrinsic width, 64 pixels for the
            // served image.
            assertEquals(64, view.getStickers().get(0).getWidth());
        } finally {
            server.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void noListAndNoNetwork_toasts() {
        // No active network and, in a fresh test, no stored sticker list: the sticker button must
        // toast the literal text Network Problem.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        activity.findViewById(R.id.imgSticker).performClick();
        assertEquals("Network Problem", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dragZoomFlipDeleteByTouch_lockedViewIgnoresTouch() {
        start();
        // The new text sticker becomes current, so its corner icons respond to touch.
        openText("Hi").findViewById(R.id.imgTextDone).performClick();
        Sticker s = view.getStickers().get(0);
        float[] c = at(s, .5f, .5f);
        touch(c, 20, 10);
        assertArrayEquals(new float[]{c[0] + 20, c[1] + 10}, at(s, .5f, .5f), 0.01f);
        // Dragged 500 px right, the sticker is pushed back until its right edge sits on the view's
        // right edge.
        touch(at(s, .5f, .5f), 500, 0); // kept inside
        assertEquals(view.getWidth(), at(s, 1, 0)[0], 0.01);

        // A touch on the right-bottom corner hits the icon there rather than the sticker body,
        // because icons are checked first.
        float[] q = at(s, 1, 1);
        touch(q, 15, 25); // zoom icon: the corner follows the finger
        assertArrayEquals(new float[]{q[0] + 15, q[1] + 25}, at(s, 1, 1), 0.01f);
        // The right-top icon flips the sticker; its corner is recomputed after the zoom.
        touch(at(s, 1, 0), 0, 0);
        assertTrue(s.isFlippedHorizontally());

        // While locked, the view refuses the down, so neither a drag nor a selection change
        // happens.
        view.setLocked(true);
        c = at(s, .5f, .5f);
        assertFalse(touch(c, 20, 10));
        assertArrayEquals(c, at(s, .5f, .5f), 0.01f);
        view.setLocked(false);
        // The left-top icon deletes the sticker.
        touch(at(s, 0, 0), 0, 0);
        assertTrue(view.getStickers().isEmpty());
    }
}
