/*
 * Cycles a single-line marquee through a list of HTML strings. setData shows the first string and,
 * when there are two or more, posts nextLine, which moves the index on and reposts itself every
 * SHOW_TIME ms. isFocused always returns true, which keeps the marquee running without focus, and
 * the attach and detach callbacks restart and stop the timer with the window.
 */
package com.solretec.luckdraw.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One-line ticker: shows the HTML lines given to setData one after another, each scrolling as a
 * marquee, and takes clicks like any TextView.
 */
public class MarqueeTextview extends TextView {
    /** 每行显示的时间 */
    private static final int SHOW_TIME = 8000;
    private ArrayList<String> data = new ArrayList<String>();
    private int index = 0;

    /**
     * Wraps the index round the list, so with 3 lines it goes 0, 1, 2, 0. It is posted only when
     * data holds more than one entry, so the list is not empty when it runs.
     */
    private Runnable nextLine = new Runnable() {
        @Override
        public void run() {
            index = (index + 1) % data.size();
            showLine();
            postDelayed(this, SHOW_TIME);
        }
    };

    public MarqueeTextview(Context context) {
        super(context);
        init();
    }

    public MarqueeTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        setClickable(true);
    }

    /**
     * @param data 每项是一行 HTML 文字（可带 font color）
     */
    public void setData(ArrayList<String> data) {
        // Drops a pending turn so that repeated calls never leave two timers running.
        removeCallbacks(nextLine);
        this.data = data;
        index = 0;
        if (data == null || data.size() == 0) {
            setText("");
            return;
        }
        showLine();
        if (data.size() > 1) {
            postDelayed(nextLine, SHOW_TIME);
        }
    }

    private void showLine() {
        setText(Html.fromHtml(data.get(index)));
        // Selected state starts the marquee on the new text.
        setSelected(true);
    }

    /**
     * The marquee of a single-line TextView runs only while it is focused or selected.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(nextLine);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (data != null && data.size() > 1) {
            removeCallbacks(nextLine);
            postDelayed(nextLine, SHOW_TIME);
        }
    }
}
