/*
 * Draws a vertical picker of adapter items and turns it by touch. Drags and flings feed pixel
 * deltas into doScroll, which keeps scrollingOffset within half a row and moves currentItem
 * through setCurrentItem, so change listeners hear every step. computeScroll drives the Scroller:
 * first through a fling, then through a JUSTIFY_DURATION scroll that brings the offset back to
 * zero. Only after that does it tell scrolling listeners the wheel has settled.
 */
package com.solretec.luckdraw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows the adapter's items with the current one in the middle band, is
 * turned by dragging (with fling) and settles on the item nearest the middle. Scrolling
 * listeners hear when a drag starts and when the wheel has settled; changing listeners hear
 * every change of the current item, from a drag or from setCurrentItem.
 */
public class WheelView extends View {
    /** 可见的行数 */
    private static final int VISIBLE_ITEMS = 5;
    /** 回到中间位置的动画时间 */
    private static final int JUSTIFY_DURATION = 300;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private String label;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private Paint itemPaint;
    private Paint linePaint;
    private int itemHeight;

    /** Pixels the items are moved from their rest place, within half an item either way. */
    private int scrollingOffset;
    /**
     * Set when a drag first moves, and cleared only when computeScroll finds the wheel settled. It
     * gates both the fling and the finished callback.
     */
    private boolean isScrollingPerformed;
    /**
     * True from ACTION_DOWN to ACTION_UP or CANCEL, so that computeScroll does not pull the items
     * back while a finger holds them.
     */
    private boolean isTouching;
    private float lastTouchY;
    /**
     * The Scroller position computeScroll has already applied. It is reset to 0 before each fling
     * or justify, because both start at y 0.
     */
    private int lastScrollY;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#bbbbbb"));
        // Each row is twice the text size: for example, 18sp at scaled density 2 gives 36 px text
        // and 72 px rows.
        itemHeight = (int) (textSize * 2);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Makes index the current item; an index outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * @param label text drawn after the current item, or null for none
     */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the adapter's longest item, or 6 characters when there is no adapter or
        // it reports no length.
        int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
        if (maxLength <= 0) {
            maxLength = 6;
        }
        // Each character is taken as wide as the text size (a Chinese character).
        int width = (int) (maxLength * itemPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        // Height fits VISIBLE_ITEMS rows, e.g. 5 x 72 = 360 px plus padding; resolveSize then
        // keeps both sizes within what the parent allows.
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerY = getHeight() / 2;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        // Baseline shift that centres the glyphs on y: ascent is negative, so -(ascent + descent)
        // / 2 is positive and moves the baseline down.
        float textOffset = -(fm.ascent + fm.descent) / 2;
        // Draws 3 rows on each side of the middle, one more than fits, so a row sliding in during
        // a scroll is already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= getItemsCount()) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollingOffset;
            if (i == 0) {
                itemPaint.setColor(Color.parseColor("#333333"));
                if (label != null) {
                    text = text + " " + label;
                }
            } else {
                itemPaint.setColor(Color.parseColor("#999999"));
            }
            canvas.drawText(text, centerX, y + textOffset, itemPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // delta is positive when the finger moves down. That moves the items down and
                // brings earlier items to the middle.
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    startScrolling();
                    doScroll(delta);
                    lastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (isScrollingPerformed && Math.abs(velocity) > minFlingVelocity) {
                    lastScrollY = 0;
                    // Flings along y from 0, bounded either way by the height of the whole list.
                    // computeScroll then applies its steps through doScroll.
                    scroller.fling(0, 0, 0, velocity, 0, 0,
                            -itemHeight * getItemsCount(), itemHeight * getItemsCount());
                }
                // Redraws so that computeScroll runs; if no fling started, it begins justifying
                // the offset.
                invalidate();
                break;
        }
        // Always consumes the event, so MOVE and UP keep arriving.
        return true;
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Moves the items by delta pixels; the current item becomes the one nearest the middle.
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        // Counts the whole rows the offset has passed, rounded. With 72 px rows, offset 0 and
        // delta 50, count is round(0.69) = 1, item 5 becomes 4 and the offset becomes 50 - 72 =
        // -22, so the offset stays within half a row.
        int count = Math.round((float) scrollingOffset / itemHeight);
        int pos = currentItem - count;
        if (pos < 0 || pos >= getItemsCount()) {
            // 到头了：停在第一项或最后一项
            pos = pos < 0 ? 0 : getItemsCount() - 1;
            // Past either end the wheel is pinned: the offset is dropped and any fling stops, so
            // the items never move beyond the first or last.
            scrollingOffset = 0;
            scroller.forceFinished(true);
        } else {
            scrollingOffset -= count * itemHeight;
        }
        setCurrentItem(pos);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the Scroller runs, its new position minus the last one is applied as a drag step;
        // invalidate brings the next call.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            invalidate();
            return;
        }
        // There is nothing to finish when no drag took place, or while the finger is still down.
        if (!isScrollingPerformed || isTouching) {
            return;
        }
        if (scrollingOffset != 0) {
            // 回到最近一项的位置
            lastScrollY = 0;
            // Scrolls by -scrollingOffset over JUSTIFY_DURATION ms: an offset of -22 moves 22 px
            // down, leaving the nearest row in the middle.
            scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
            invalidate();
        } else {
            // Reached once the offset is exactly 0 after the justify ends, so listeners hear of it
            // only after the wheel has stopped.
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
