/*
 * Moves the last child over the first by setting translationX on both from its own touch handling,
 * and opens or closes by animating to a fixed offset.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout, not served by any registry):
 * the last child is the surface, the first child the bottom view laid out at the right edge. A
 * horizontal drag to the left slides the surface away and shows the bottom view; released past
 * half its width the row stays open, else it closes.
 */
public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    /** Told when a layout has been opened by a drag or by open(). */
    public interface OnOpenListener {
        void onOpen(SwipeLayout layout);
    }

    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downOffset;
    private final int touchSlop;
    private OnOpenListener onOpenListener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        setOffset(getOffset());
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    public void open(boolean smooth) {
        open = true;
        moveTo(-dragDistance(), smooth);
        if (onOpenListener != null) {
            onOpenListener.onOpen(this);
        }
    }

    public void close(boolean smooth) {
        close(smooth, true);
    }

    /**
     * notify is ignored here, so closing tells no one, unlike the library's SwipeLayout, where
     * notify decides whether swipe listeners hear of the close; only opening reaches
     * onOpenListener.
     */
    public void close(boolean smooth, boolean notify) {
        open = false;
        moveTo(0, smooth);
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View bottom() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private float dragDistance() {
        View bottom = bottom();
        return bottom == null ? 0 : bottom.getWidth();
    }

    private float getOffset() {
        View surface = surface();
        return surface == null ? 0 : surface.getTranslationX();
    }

    private void setOffset(float offset) {
        View surface = surface();
        View bottom = bottom();
        if (surface != null) {
            surface.setTranslationX(offset);
        }
        if (bottom != null) {
            // LayDown leaves the bottom view in place; PullOut pulls it in with the surface.
            bottom.setTranslationX(showMode == ShowMode.PullOut ? dragDistance() + offset : 0);
        }
    }

    private void moveTo(float offset, boolean smooth) {
        View surface = surface();
        if (surface == null) {
            return;
        }
        if (smooth && isLaidOut()) {
            surface.animate().translationX(offset).setUpdateListener(animation -> setOffset(surface.getTranslationX())).start();
        } else {
            surface.animate().cancel();
            setOffset(offset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(open ? -dragDistance() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOffset = getOffset();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOffset = getOffset();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    setOffset(Math.max(-dragDistance(), Math.min(0, downOffset + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (getOffset() < -dragDistance() / 2) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
