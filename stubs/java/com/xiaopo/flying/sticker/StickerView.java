package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Small stand-in for the sticker view library, written for this app's calls: stickers over the children,
 * tapped or dragged by a finger, zoomed and rotated by two; the current one has a border and icons.
 */
public class StickerView extends FrameLayout {
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;
    final List<Sticker> stickers = new ArrayList<>();
    /**
     * Null until setIcons is called, so drawing or touching with a current sticker fails before
     * then; the library's view sets up default icons in its constructor.
     */
    List<BitmapStickerIcon> icons;
    final Paint paint = new Paint();
    final Matrix downMatrix = new Matrix();
    boolean locked, constrained;
    int mode;
    BitmapStickerIcon currentIcon;
    float downX, downY, midX, midY, downVX, downVY;
    long lastTapTime;
    Sticker current, lastTapped;
    /**
     * Called without a null check in this stub, unlike the library, which skips each callback
     * while no listener is set.
     */
    OnStickerOperationListener listener;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
        return this;
    }

    /** The stickers, bottom first. */
    public List<Sticker> getStickers() {
        return stickers;
    }

    /** Adds the sticker on top, centred at half the view's size. */
    public StickerView addSticker(Sticker s) {
        // Runs at once even before layout, when width 0 gives scale 0; the library posts the add
        // until the view is laid out.
        float scale = Math.min(getWidth() / 2f / s.getWidth(), getHeight() / 2f / s.getHeight());
        s.matrix.setScale(scale, scale);
        s.matrix.postTranslate((getWidth() - scale * s.getWidth()) / 2, (getHeight() - scale * s.getHeight()) / 2);
        stickers.add(s);
        current = s;
        invalidate();
        listener.onStickerAdded(s);
        return this;
    }

    /** Puts the sticker in the current one's place. */
    public boolean replace(Sticker s) {
        if (current == null) {
            return false;
        }
        // Copies only the matrix; the library's replace also carries over both flip flags.
        s.matrix.set(current.matrix);
        stickers.set(stickers.indexOf(current), s);
        current = s;
        invalidate();
        return true;
    }

    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
        return this;
    }

    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker s : stickers) {
            canvas.save();
            canvas.concat(s.matrix);
            canvas.scale(s.flippedHorizontally ? -1 : 1, s.flippedVertically ? -1 : 1, s.getWidth() / 2f, s.getHeight() / 2f);
            s.draw(canvas);
            canvas.restore();
        }
        if (current != null && !locked) {
            float[] p = current.corners();
            canvas.drawLines(new float[]{p[0], p[1], p[2], p[3], p[2], p[3], p[6], p[7], p[6], p[7], p[4], p[5], p[4], p[5], p[0], p[1]}, paint);
            for (BitmapStickerIcon icon : icons) {
                int x = (int) p[icon.gravity * 2], y = (int) p[icon.gravity * 2 + 1], r = icon.radius;
                icon.drawable.setBounds(x - r, y - r, x + r, y + r);
                icon.drawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (locked) {
            return false;
        }
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                currentIcon = iconAt(x, y);
                if (currentIcon == null) {
                    current = null;
                    for (Sticker s : stickers) {
                        current = s.contains(x, y) ? s : current;
                    }
                }
                mode = currentIcon == null && current != null ? DRAG : NONE;
                if (current != null) {
                    downMatrix.set(current.matrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode == DRAG) {
                    mode = ZOOM;
                    midX = (x + e.getX(1)) / 2;
                    midY = (y + e.getY(1)) / 2;
                    downVX = e.getX(1) - x;
                    downVY = e.getY(1) - y;
                    downMatrix.set(current.matrix);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentIcon != null) {
                    currentIcon.event.onActionMove(this, e);
                } else if (mode == DRAG) {
                    current.matrix.set(downMatrix);
                    current.matrix.postTranslate(x - downX, y - downY);
                    if (constrained) {
                        RectF r = new RectF(0, 0, current.getWidth(), current.getHeight());
                        current.matrix.mapRect(r);
                        current.matrix.postTranslate(r.left < 0 ? -r.left : Math.min(0, getWidth() - r.right), r.top < 0 ? -r.top : Math.min(0, getHeight() - r.bottom));
                    }
                } else if (mode == ZOOM) {
                    turn(midX, midY, downVX, downVY, e.getX(1) - x, e.getY(1) - y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM) {
                    listener.onStickerZoomFinished(current);
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    currentIcon.event.onActionUp(this, e);
                } else if (mode == DRAG && Math.hypot(x - downX, y - downY) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    listener.onStickerDragFinished(current);
                } else if (mode == DRAG && current == lastTapped && e.getEventTime() - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                    lastTapped = null;
                    listener.onStickerDoubleTapped(current);
                } else if (mode == DRAG) {
                    lastTapped = current;
                    lastTapTime = e.getEventTime();
                    listener.onStickerClicked(current);
                }
                mode = NONE;
                break;
        }
        invalidate();
        return true;
    }

    private BitmapStickerIcon iconAt(float x, float y) {
        if (current != null) {
            float[] p = current.corners();
            for (BitmapStickerIcon icon : icons) {
                if (Math.hypot(x - p[icon.gravity * 2], y - p[icon.gravity * 2 + 1]) <= icon.radius) {
                    return icon;
                }
            }
        }
        return null;
    }

    /** Zooms and turns the down placement about (px, py) as (vx, vy) turned into (nx, ny). */
    void turn(float px, float py, float vx, float vy, float nx, float ny) {
        float scale = (float) (Math.hypot(nx, ny) / Math.hypot(vx, vy));
        current.matrix.set(downMatrix);
        current.matrix.postScale(scale, scale, px, py);
        current.matrix.postRotate((float) Math.toDegrees(Math.atan2(ny, nx) - Math.atan2(vy, vx)), px, py);
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker s);

        void onStickerClicked(Sticker s);

        void onStickerDeleted(Sticker s);

        void onStickerDragFinished(Sticker s);

        void onStickerZoomFinished(Sticker s);

        void onStickerFlipped(Sticker s);

        void onStickerDoubleTapped(Sticker s);
    }
}
