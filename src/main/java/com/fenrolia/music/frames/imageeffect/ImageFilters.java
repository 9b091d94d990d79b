/*
 * Builds image effects from three pixel walkers: map runs a per-pixel function over a flat copy of
 * the source, and pixels and channels narrow that to one colour or one channel at a time. convolve
 * and hsv build on these walkers. Every public effect returns a fresh ARGB_8888 bitmap of the
 * source's size and leaves the source unchanged. Channel results pass through clamp, so
 * out-of-range values saturate at 0 or 255.
 */
package com.fenrolia.music.frames.imageeffect;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;
import java.util.function.IntUnaryOperator;

/**
 * The editor's photo effects. Each returns a new ARGB bitmap computed pixel by pixel; alpha is kept.
 */
public class ImageFilters {

    /** Gives a pixel's new value from the pixels of the source and its index among them. */
    interface Pixel {
        int f(int[] px, int i);
    }

    /** Gives a colour channel's new value (clamped afterwards) from its index (0 red, 1 green, 2 blue) and value. */
    interface Channel {
        double f(int ch, int v);
    }

    private static Bitmap map(Bitmap s, Pixel op) {
        int w = s.getWidth(), h = s.getHeight();
        // The arrays are row-major: pixel x, y sits at index y * w + x, which convolve relies on.
        int[] in = new int[w * h], out = new int[w * h];
        s.getPixels(in, 0, w, 0, 0, w, h);
        for (int i = 0; i < in.length; i++) {
            out[i] = op.f(in, i);
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(out, 0, w, 0, 0, w, h);
        return b;
    }

    private static Bitmap pixels(Bitmap s, IntUnaryOperator op) {
        return map(s, (px, i) -> op.applyAsInt(px[i]));
    }

    private static Bitmap channels(Bitmap s, Channel op) {
        return pixels(s, c -> {
            int p = c & 0xFF000000;
            for (int ch = 0, sh = 16; ch < 3; ch++, sh -= 8) {
                // sh walks 16, 8, 0, so ch 0 is red; e.g. c = 0xFF102030 gives red 16, green 32
                // and blue 48.
                p |= clamp(op.f(ch, c >> sh & 255)) << sh;
            }
            return p;
        });
    }

    static int clamp(double v) {
        // Example: 16 + 250 = 266 becomes 255 and -5 becomes 0; fractions are truncated.
        return (int) Math.max(0, Math.min(255, v));
    }

    /** The pixel's luminance. */
    static int grey(int c) {
        // The weights add up to 1, so the result stays within 0 to 255.
        return (int) (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c));
    }

    /**
     * 3x3 convolution (kernel row by row), divided by the kernel's sum (1 if that is 0), plus offset;
     * edge pixels repeat outward.
     */
    private static Bitmap convolve(Bitmap s, int[] k, int offset) {
        final int w = s.getWidth(), h = s.getHeight();
        int sum = 0;
        for (int v : k) {
            sum += v;
        }
        // The Gaussian blur kernel sums to 16. Emboss and engrave sum to 0, so they are not
        // divided, and the offset sets flat areas to 127 or 95.
        final double div = sum == 0 ? 1 : sum;
        return map(s, (px, i) -> {
            int x = i % w, y = i / w, p = px[i] & 0xFF000000;
            for (int sh = 0; sh < 24; sh += 8) {
                int t = 0;
                for (int j = 0; j < 9; j++) {
                    // Neighbour offsets of -1..1 come from j / 3 and j % 3. Clamping to the edge
                    // makes a pixel at x = 0 use itself as its left neighbour.
                    int yy = Math.min(h - 1, Math.max(0, y + j / 3 - 1)), xx = Math.min(w - 1, Math.max(0, x + j % 3 - 1));
                    t += k[j] * (px[yy * w + xx] >> sh & 255);
                }
                // t is an int but div is a double, so the division keeps fractions until clamp.
                p |= clamp(t / div + offset) << sh;
            }
            return p;
        });
    }

    /** Changes one HSV component: hue (part 0) to h * mul + add, wrapped; saturation (1) likewise, at most 1. */
    private static Bitmap hsv(Bitmap s, int part, float mul, float add) {
        return pixels(s, c -> {
            float[] h = new float[3];
            Color.colorToHSV(c, h);
            // Example: a hue of 300 turned by 90 gives 390 % 360 = 30.
            h[part] = part == 0 ? (h[0] * mul + add) % 360 : Math.min(1, h[part] * mul + add);
            // c >>> 24 is the pixel's alpha, passed back so it is kept.
            return Color.HSVToColor(c >>> 24, h);
        });
    }

    /** Darkening: pixels darker than a quarter of full light go black. */
    public Bitmap applyBlackFilter(Bitmap s) {
        // A grey value below 64 keeps only the alpha byte, making the pixel black.
        return pixels(s, c -> grey(c) < 64 ? c & 0xFF000000 : c);
    }

    /** Multiplies one channel (1 red, 2 green, 3 blue) by 1 + amount. */
    public Bitmap applyBoostEffect(Bitmap s, int channel, float amount) {
        // channel is 1-based while ch is 0-based; e.g. channel 1 with amount 0.5 turns a red of
        // 100 into 150.
        return channels(s, (ch, v) -> ch == channel - 1 ? v * (1 + amount) : v);
    }

    /** Adds value to every channel. */
    public Bitmap applyBrightnessEffect(Bitmap s, int value) {
        return channels(s, (ch, v) -> v + value);
    }

    /** Scales each channel by its value over 255. */
    public Bitmap applyColorFilterEffect(Bitmap s, int red, int green, int blue) {
        int[] k = {red, green, blue};
        // Example: red 128 turns a red value of 200 into 200 * 128 / 255 = 100.
        return channels(s, (ch, v) -> v * k[ch] / 255.0);
    }

    /** Brings each channel down to a multiple of offset. */
    public Bitmap applyDecreaseColorDepthEffect(Bitmap s, int offset) {
        // Integer division floors first: offset 64 turns 200 into 192.
        return channels(s, (ch, v) -> v / offset * offset);
    }

    /** Spreads the channels away from mid grey by ((100 + value) / 100) squared. */
    public Bitmap applyContrastEffect(Bitmap s, double value) {
        // value 0 gives f = 1 and no change; value 100 gives f = 4.
        double f = Math.pow((100 + value) / 100, 2);
        return channels(s, (ch, v) -> ((v / 255.0 - 0.5) * f + 0.5) * 255);
    }

    public Bitmap applyEmbossEffect(Bitmap s) {
        return convolve(s, new int[]{-1, 0, -1, 0, 4, 0, -1, 0, -1}, 127);
    }

    public Bitmap applyEngraveEffect(Bitmap s) {
        return convolve(s, new int[]{-2, 0, 0, 0, 2, 0, 0, 0, 0}, 95);
    }

    /** White specks on about one pixel in twenty. */
    public Bitmap applyFleaEffect(Bitmap s) {
        Random r = new Random();
        // A fresh Random is made on each call, so the specks land differently every time; each
        // speck replaces the alpha as well.
        return pixels(s, c -> r.nextInt(20) == 0 ? 0xFFFFFFFF : c);
    }

    public Bitmap applyGaussianBlurEffect(Bitmap s) {
        return convolve(s, new int[]{1, 2, 1, 2, 4, 2, 1, 2, 1}, 0);
    }

    /** Gamma correction, one gamma per channel (above 1 lightens). */
    public Bitmap applyGammaEffect(Bitmap s, double red, double green, double blue) {
        double[] k = {red, green, blue};
        // Example: gamma 2 turns 64 into 255 * (64 / 255)^0.5, about 127.
        return channels(s, (ch, v) -> 255 * Math.pow(v / 255.0, 1 / k[ch]));
    }

    public Bitmap applyGreyscaleEffect(Bitmap s) {
        // Multiplying by 0x010101 copies grey into all three channels; e.g. 0x40 becomes 0x404040.
        return pixels(s, c -> c & 0xFF000000 | grey(c) * 0x010101);
    }

    /** Multiplies each pixel's hue by level. */
    public Bitmap applyHueFilter(Bitmap s, int level) {
        return hsv(s, 0, level, 0);
    }

    public Bitmap applyInvertEffect(Bitmap s) {
        // XOR with 0xFFFFFF turns each channel v into 255 - v and leaves alpha untouched.
        return pixels(s, c -> c ^ 0xFFFFFF);
    }

    /** Sharpens. */
    public Bitmap applyMeanRemovalEffect(Bitmap s) {
        return convolve(s, new int[]{-1, -1, -1, -1, 9, -1, -1, -1, -1}, 0);
    }

    /** Multiplies each pixel's saturation by 1 + level. */
    public Bitmap applySaturationFilter(Bitmap s, int level) {
        return hsv(s, 1, 1 + level, 0);
    }

    /** Greyscale, then each channel raised by depth times its factor. */
    public Bitmap applySepiaToningEffect(Bitmap s, int depth, double red, double green, double blue) {
        double[] k = {red, green, blue};
        return channels(applyGreyscaleEffect(s), (ch, v) -> v + depth * k[ch]);
    }

    /** Blur whose centre pixel weighs weight against 1 for each neighbour. */
    public Bitmap applySmoothEffect(Bitmap s, int weight) {
        // The divisor is 8 + weight, so the colours keep their overall level.
        return convolve(s, new int[]{1, 1, 1, 1, weight, 1, 1, 1, 1}, 0);
    }

    /** Keeps of each channel the share the colour has of it. */
    public Bitmap applyShadingFilter(Bitmap s, int color) {
        return applyColorFilterEffect(s, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Turns each pixel's hue by degree. */
    public Bitmap applyTintEffect(Bitmap s, int degree) {
        return hsv(s, 0, 1, degree);
    }
}
