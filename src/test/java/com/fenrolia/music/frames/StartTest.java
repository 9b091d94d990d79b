/*
 * Launches whatever activity the manifest marks as the launcher, found through the package
 * manager's launch intent. It then checks that this activity starts with the default frame and
 * with no child views in the left and right image containers.
 */
package com.fenrolia.music.frames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Starts the app as a launcher would: the manifest's launch intent for the package. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void launcherOpensEditorWithDefaultFrameAndEmptySlots() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loaded by name, so the test follows the manifest rather than naming an activity class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        ImageView frame = activity.findViewById(R.id.frameimg);
        // Robolectric's shadow drawable records the resource it was created from, which must be
        // default_frame.
        assertEquals(R.drawable.default_frame, shadowOf(frame.getDrawable()).getCreatedFromResId());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.leftImageView)).getChildCount());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.rightImageView)).getChildCount());
    }
}
