/*
 * Drives the crop screen through EditFrameTest's helpers: a corner drag followed by a box drag,
 * checked against the saved file, and cancelling either step.
 */
package com.fenrolia.music.frames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crop screen as the editor runs it. */
@RunWith(RobolectricTestRunner.class)
public class CropPhotoTest {
    EditFrameTest t = new EditFrameTest();

    @Test
    public void cornerResizesAndDragMovesBox() throws Exception {
        t.open();
        Intent request = t.pick(R.id.leftImageView, 320, 160);
        // Shown unscaled: corner 320,160 to 160,80, then the box right past the (black) edge.
        t.crop(request, R.id.btnSave, 320, 80, 160, 0, 80, -40, 400, -40);
        // Trace: the corner drag fixes 0,0 and leaves a 160x80 box. The second drag is clamped at
        // the image edge, so the box lands on the black right half.
        Bitmap b = BitmapFactory.decodeFile(request.getStringExtra("image-path"));
        assertEquals("160x80", b.getWidth() + "x" + b.getHeight());
        assertTrue(Color.red(b.getPixel(80, 40)) < 50);
    }

    @Test
    public void cancelledCropOrPickLeavesSlotEmpty() throws Exception {
        t.open();
        assertEquals(0, t.crop(t.pick(R.id.leftImageView, 20, 20), R.id.btnCancel));
        t.editor.findViewById(R.id.leftButton).performClick();
        // Result code 0 for the gallery pick must start no crop request and leave the slot empty.
        shadowOf(t.editor).receiveResult(shadowOf(t.editor).getNextStartedActivityForResult().intent, 0, null);
        assertNull(shadowOf(t.editor).getNextStartedActivityForResult());
        assertNull(t.child(R.id.leftImageView));
    }
}
