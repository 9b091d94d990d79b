/*
 * Fits one string into a fixed box given in dp, shrinking the font by 2 pixels from the box height
 * until the layout fits or nears 6, and draws it vertically centred.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/** Small stand-in for the sticker view library, written for this app's calls: text in a 240 x 120 dp box. */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int width, height;
    private String text;
    private Layout.Alignment align;
    private StaticLayout layout;

    public TextSticker(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        width = (int) (240 * density);
        height = (int) (120 * density);
    }

    public TextSticker setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment align) {
        this.align = align;
        return this;
    }

    /** Lays the text out at the largest size that fits the box. */
    public TextSticker resizeText() {
        float size = height;
        do {
            paint.setTextSize(size);
            layout = new StaticLayout(text, paint, width, align, 1, 0, false);
            size -= 2;
        } while (size > 6 && layout.getHeight() > height);
        return this;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        float top = (height - layout.getHeight()) / 2f;
        for (int i = 0; i < layout.getLineCount(); i++) {
            canvas.drawText(text, layout.getLineStart(i), layout.getLineVisibleEnd(i), layout.getLineLeft(i), top + layout.getLineBaseline(i), paint);
        }
    }
}
