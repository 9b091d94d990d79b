/*
 * Robolectric tests drive the editor's Frames button, the download of the frame list and the
 * FrameActivity picker against a local HTTP server that requests reach through the http.proxyHost
 * and http.proxyPort properties. setUp pauses the choreographer, runs AsyncTask work on the
 * calling thread, clears the static EditFrameActivity.imgs and starts ContentServer.asProxy().
 * tearDown stops that server, clears both proxy properties and resumes the shared ImageLoader.
 * Each test builds a fresh editor through tapFrames and then lets posted work run with frames() or
 * await: while frames are paused, nothing queued behind a layout runs until the looper clock
 * moves.
 */
package com.fenrolia.music.frames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenrolia.music.frames.activity.EditFrameActivity;
import com.fenrolia.music.frames.activity.FrameActivity;
import com.fenrolia.music.frames.utils.AppUtil;
import com.fenrolia.music.frames.utils.WebRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

/** The editor's Frames button, the frame list download and the frame picker. */
@RunWith(RobolectricTestRunner.class)
public class FrameListTest {
    private static final String DIR = "http://stickers.example/www/hrs/img/frames/";
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // With frames paused, frame callbacks only run when the main looper's clock is moved, as
        // frames() does by 50 ms. So do the layout pass and any messages waiting behind its
        // barrier.
        ShadowChoreographer.setPaused(true);
        // AsyncTask background work now runs inline on the thread that executes it, so a list
        // download ends within the click or idle that starts it rather than on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static field, so a value left by an earlier test would otherwise carry over.
        EditFrameActivity.imgs = null;
        server = ContentServer.asProxy();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Cleared so later tests don't send HTTP through a proxy that is no longer listening.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // The picker test pauses this singleton loader; resuming here keeps a failed assertion
        // there from leaving it paused for other tests.
        ImageLoader.getInstance().resume();
    }

    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs frames (posts wait behind the pending layout) until done, for at most 10 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Each round sleeps 50 ms of real time, letting loader threads work, then moves the looper
        // clock so what they posted runs; 200 rounds give the 10 s. The final assertTrue fails the
        // test if done never held.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            frames();
        }
        assertTrue(done.call());
    }

    private static EditFrameActivity tapFrames() {
        // setup() creates, starts and resumes the activity and visible() attaches it to a window,
        // so its views are laid out and the click is handled; frames() then runs what the click
        // posted.
        EditFrameActivity editor = Robolectric.buildActivity(EditFrameActivity.class).setup().visible().get();
        editor.findViewById(R.id.button_createMusicFrame).performClick();
        frames();
        return editor;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void framesButtonOpensOnlyASuccessfulList() throws Exception {
        // A request to port 1 on the loopback address, where nothing is expected to listen, must
        // give an empty string rather than throw.
        assertEquals("", new WebRequest().makeWebServiceCall("http://127.0.0.1:1/", WebRequest.GET));
        // Port 0 takes any free port. Every path answers 200 with the 13-byte body {"success":0},
        // a reply the editor must treat as a failure.
        HttpServer zero = HttpServer.create(new InetSocketAddress(0), 0);
        zero.createContext("/", x -> {
            x.sendResponseHeaders(200, 13);
            x.getResponseBody().write("{\"success\":0}".getBytes());
            x.close();
        });
        zero.start();
        // setProperty returns the asProxy port, kept so the real server can be restored below;
        // until then every HTTP request, whatever its host, goes to zero.
        String port = System.setProperty("http.proxyPort", "" + zero.getAddress().getPort());
        EditFrameActivity editor = tapFrames();
        zero.stop(0);
        // A reply with success 0 must toast R.string.error, store nothing under Q_ARRAY_SET and
        // start no activity.
        assertEquals(editor.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("Q_ARRAY_SET", null));
        assertNull(shadowOf(editor).getNextStartedActivity());

        System.setProperty("http.proxyPort", port);
        // A second, fresh editor now reaches the real server: the list is saved in preferences and
        // FrameActivity is started for result with request code 12.
        IntentForResult started = shadowOf(tapFrames()).getNextStartedActivityForResult();
        assertEquals(FrameActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(12, started.requestCode);
        JSONArray list = new JSONArray(prefs().getString("Q_ARRAY_SET", null));
        assertEquals(DIR + "frame3.png", list.getJSONObject(2).getString("img_url"));
    }

    @Test
    public void pickerReturnsTappedFrameToEditor() throws Exception {
        // Clearing the memory cache makes the thumbnails load anew. Pausing the loader holds those
        // loads, so the spinners and the early tap can be checked first.
        ImageLoader loader = ImageLoader.getInstance();
        loader.clearMemoryCache();
        loader.pause();
        // A two-entry list stored directly: frame1.png, which the server supplies, and none.png,
        // which has to fail to load. org.json accepts the single quotes and unquoted keys.
        prefs().edit().putString("Q_ARRAY_SET", "[{img_url:'" + DIR + "frame1.png'},{img_url:'" + DIR + "none.png'}]").commit();
        EditFrameActivity editor = tapFrames();
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // The picker is built from the intent the editor started, as the system would launch it.
        FrameActivity picker = Robolectric.buildActivity(FrameActivity.class, started.intent).setup().visible().get();
        frames();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.adView).getVisibility());
        GridView grid = picker.findViewById(R.id.gridview);
        View frame = grid.getChildAt(0), missing = grid.getChildAt(1);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.progress).getVisibility());
        // Tapping a frame whose image hasn't loaded only toasts frameLoading.
        grid.performItemClick(frame, 0, 0);
        assertEquals(picker.getString(R.string.frameLoading), ShadowToast.getTextOfLatestToast());

        // Once resumed, the queued loads run; both spinners must hide, including the one for the
        // failed none.png.
        loader.resume();
        await(() -> frame.findViewById(R.id.progress).getVisibility() == View.GONE
                && missing.findViewById(R.id.progress).getVisibility() == View.GONE);
        BitmapDrawable thumb = (BitmapDrawable) ((ImageView) frame.findViewById(R.id.image)).getDrawable();
        // Comparing a ratio rather than sizes lets the check pass however far the loader scales
        // the image down.
        assertEquals(4 * thumb.getIntrinsicHeight(), 3 * thumb.getIntrinsicWidth()); // 400x300, not the stub
        // Tapping the frame that failed toasts frameErrorLoad and leaves the picker open.
        grid.performItemClick(missing, 1, 1);
        await(() -> picker.getString(R.string.frameErrorLoad).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(picker.isFinishing());

        grid.performItemClick(frame, 0, 0);
        await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result is handed to the editor by hand, with null data. The editor must still show
        // the very Bitmap in AppUtil.bitFrame, so the frame travels through that static field and
        // not through the intent.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, null);
        ImageView shown = editor.findViewById(R.id.frameimg);
        assertSame(AppUtil.bitFrame, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void withoutNetworkFramesButtonWarnsAndPickerHidesBanner() {
        // Removing the active network makes the device look offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        EditFrameActivity editor = tapFrames();
        assertEquals(editor.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // Sets the static arrAll to an empty list, since this picker is built without the editor's
        // intent.
        FrameActivity.arrAll = new JSONArray();
        FrameActivity picker = Robolectric.buildActivity(FrameActivity.class).setup().get();
        assertEquals(View.GONE, picker.findViewById(R.id.adView).getVisibility());
        picker.findViewById(R.id.imgBack).performClick();
        assertTrue(picker.isFinishing());
    }
}
