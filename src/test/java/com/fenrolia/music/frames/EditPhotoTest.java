/*
 * Opens EditPhotoActivity on a known photo placed in AppUtil.bitGetForEffects and works its
 * buttons, galleries and dialogs. The tests check the shown bitmap, the toasts, the started
 * intents and the written file. open pauses frames, runs AsyncTasks at once and removes the
 * network, so every test starts from the same state.
 */
package com.fenrolia.music.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fenrolia.music.frames.activity.EditPhotoActivity;
import com.fenrolia.music.frames.activity.ShareActivity;
import com.fenrolia.music.frames.imageeffect.ImageFilters;
import com.fenrolia.music.frames.utils.AppUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The photo editor's effects, overlays, reset, save, share and leaving, used as a person would. */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoTest {
    Bitmap original = ImageFiltersTest.photo();
    EditPhotoActivity activity;

    @Before
    public void open() {
        ShadowChoreographer.setPaused(true);
        // AsyncTasks run on the calling thread as soon as they are executed, so their results are
        // ready right after a click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With no active network, AppUtil.isNetworkAvailable reports false.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Set before the activity is built, so any read during setup sees this photo.
        AppUtil.bitGetForEffects = original;
        activity = Robolectric.buildActivity(EditPhotoActivity.class).setup().get();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    Bitmap photo() {
        // Returns the bitmap currently shown in imgPhoto, read through its BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgPhoto)).getDrawable()).getBitmap();
    }

    @Test
    public void effectOverlayReset() {
        activity.findViewById(R.id.imgEffect).performClick();
        Gallery effects = activity.findViewById(R.id.galleryEffects);
        assertEquals(View.VISIBLE, effects.getVisibility());
        // Position 18 is expected to give the plain invert of the original.
        effects.performItemClick(null, 18, 18);
        idle();
        assertTrue(photo().sameAs(new ImageFilters().applyInvertEffect(original)));

        ((Gallery) activity.findViewById(R.id.galleryOverly)).performItemClick(null, 0, 0);
        // The first overlay changes pixels but must keep the photo's size.
        assertFalse(photo().sameAs(original));
        assertEquals(original.getWidth(), photo().getWidth());
        assertEquals(original.getHeight(), photo().getHeight());

        activity.findViewById(R.id.imgReset).performClick();
        // Reset must show the original object itself, not an equal copy.
        assertSame(original, photo());
    }

    @Test
    public void saveThenShare() throws Exception {
        // With no bitmap to save, the click shows the blank_text toast.
        AppUtil.bitGetForEffects = null;
        activity.findViewById(R.id.imgSave).performClick();
        assertEquals(activity.getString(R.string.blank_text), ShadowToast.getTextOfLatestToast());

        AppUtil.bitGetForEffects = original;
        activity.findViewById(R.id.imgSave).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("save did not reach ShareActivity", next);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        File file = new File(AppUtil.bitUrlPath);
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // The file must start with the JPEG start-of-image bytes.
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        assertTrue(activity.isFinishing());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveFailsOrFallsBack() throws Exception {
        // A file stands where the app's folder goes, so nothing can be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file with the folder's name blocks creating that folder.
        File blocked = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        activity.findViewById(R.id.imgSave).performClick();
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // A failed save starts no next screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        activity.findViewById(R.id.imgSave).performClick();
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        // With storage read-only, the save goes under the app's private files directory.
        assertTrue(AppUtil.bitUrlPath.startsWith(activity.getFilesDir().getPath()));
    }

    @Test
    public void backAsksBeforeLeaving() {
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // BUTTON_NEGATIVE keeps the editor open, while BUTTON_POSITIVE below finishes it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
