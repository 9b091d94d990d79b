/*
 * Checks the ImageFilters effects on generated bitmaps: a second inversion undoes the first,
 * greyscale gives equal channels, brightness clamps, and a colour filter behaves as expected. It
 * also checks that convolution filters leave a single-colour image unchanged.
 */
package com.fenrolia.music.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.fenrolia.music.frames.imageeffect.ImageFilters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** Rules the photo effects keep. */
@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {
    final ImageFilters f = new ImageFilters();

    /** A 40x30 picture with varied pixels. */
    static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                // Red runs 0 to 234 across, green 0 to 232 down, and blue is x*y mod 256, so the
                // pixels checked below have known values.
                b.setPixel(x, y, Color.rgb(x * 6, y * 8, x * y % 256));
            }
        }
        return b;
    }

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void channelRules() {
        Bitmap b = photo();
        assertTrue(f.applyInvertEffect(f.applyInvertEffect(b)).sameAs(b));
        int c = f.applyGreyscaleEffect(b).getPixel(30, 20);
        assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
        // Red at (39, 0) is 234, so brightness 80 must clamp it at 255.
        assertEquals(255, Color.red(f.applyBrightnessEffect(b, 80).getPixel(39, 0)));
        // That pixel is (234, 232, 107), since 39*29 = 1131 and 1131 mod 256 = 107; the filter
        // keeps red and zeroes green and blue.
        assertEquals(Color.rgb(234, 0, 0), f.applyColorFilterEffect(b, 255, 0, 0).getPixel(39, 29));
    }

    @Test
    public void convolutionKeepsFlatImageFlat() {
        Bitmap flat = Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.rgb(90, 150, 200));
        // A normalised kernel maps a constant image to itself, and sameAs demands that for every
        // pixel, edges too.
        assertTrue(f.applyGaussianBlurEffect(flat).sameAs(flat));
        assertTrue(f.applyMeanRemovalEffect(flat).sameAs(flat));
        assertTrue(f.applySmoothEffect(flat, 100).sameAs(flat));
    }
}
