/*
 * Draws the current month as a grid: one header row of week-day names, then the days in
 * Sunday-first columns. The month, today's day and the "yyyy-MM-" prefix are fixed at
 * construction, and then the calendar moves to day 1 so firstColumn and dayCount describe that
 * month. onMeasure and onDraw compute the same row count, so the measured height fits the drawn
 * grid. setDataSource swaps the checked-day list and redraws.
 */
package com.solretec.luckdraw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Calendar of the current month: a week-day header and the days in seven columns; the days of
 * setDataSource (as "yyyy-MM-dd") are marked as checked in, today is drawn in red.
 */
public class CalendarView3 extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final Calendar month = Calendar.getInstance();
    private final int today;
    private final String monthPrefix;
    private List<String> checkedDays = new ArrayList<String>();

    private Paint textPaint;
    private Paint markPaint;

    public CalendarView3(Context context) {
        this(context, null);
    }

    public CalendarView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read before the calendar moves to day 1, which would otherwise make today always 1.
        today = month.get(Calendar.DAY_OF_MONTH);
        monthPrefix = new SimpleDateFormat("yyyy-MM-", Locale.CHINA).format(month.getTime());
        month.set(Calendar.DAY_OF_MONTH, 1);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setColor(Color.parseColor("#ff7a00"));
    }

    /**
     * @return 当前年月，如 "2015年06月"
     */
    public String getYearAndmonth() {
        return new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(month.getTime());
    }

    /**
     * @param dateList 已签到的日期，格式 "yyyy-MM-dd"
     */
    public void setDataSource(List<String> dateList) {
        checkedDays = dateList == null ? new ArrayList<String>() : dateList;
        invalidate();
    }

    private int firstColumn() {
        // Gives the Sunday-first column of day 1, so a month starting on Wednesday gives 4 - 1 =
        // 3.
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int dayCount() {
        return month.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = width / 7;
        // Ceiling of cells over 7: with first column 3 and 31 days, (3 + 31 + 6) / 7 = 5 rows.
        int rows = (firstColumn() + dayCount() + 6) / 7;
        // 一行星期 + 日期行
        setMeasuredDimension(width, resolveSize(cell * (rows + 1), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / 7f;
        int rows = (firstColumn() + dayCount() + 6) / 7;
        float cellH = getHeight() / (float) (rows + 1);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Offset from a row's centre to the baseline, so the glyphs sit vertically centred.
        float textOffset = -(fm.ascent + fm.descent) / 2;

        textPaint.setColor(Color.parseColor("#999999"));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellW * i + cellW / 2, cellH / 2 + textOffset, textPaint);
        }
        float radius = Math.min(cellW, cellH) * 0.4f;
        for (int day = 1; day <= dayCount(); day++) {
            // Day 1 sits at pos firstColumn. With first column 3, day 31 is pos 33: column 5 and
            // grid row 4, drawn in row 5 below the header.
            int pos = firstColumn() + day - 1;
            float cx = cellW * (pos % 7) + cellW / 2;
            float cy = cellH * (pos / 7 + 1) + cellH / 2;
            // Pads the day to two digits so the text matches "yyyy-MM-dd" entries exactly, since
            // contains compares whole strings.
            String date = monthPrefix + (day < 10 ? "0" + day : String.valueOf(day));
            // A checked day takes priority over today, so a checked today shows white on the
            // marker.
            if (checkedDays.contains(date)) {
                canvas.drawCircle(cx, cy, radius, markPaint);
                textPaint.setColor(Color.WHITE);
            } else if (day == today) {
                textPaint.setColor(Color.parseColor("#e53935"));
            } else {
                textPaint.setColor(Color.parseColor("#333333"));
            }
            canvas.drawText(String.valueOf(day), cx, cy + textOffset, textPaint);
        }
    }
}
