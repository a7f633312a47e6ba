/*
 * Draws one month as a grid seven columns wide: a row of weekday letters, then six rows of days.
 * The Calendar field month is held at the first of the shown month, so its weekday gives the
 * column of day 1. dateAt turns a cell into a "yyyy-MM-dd" string. That string keys both mark
 * maps, the selection and what the click listener receives, so marks and the selection stay with
 * their dates when the month changes.
 */
package com.dravivia.doorbell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A month of days in seven columns (Sunday first, six rows), under a row of weekday letters. Days
 * can carry a mark: a dot (1 for a day with recordings, 0 for a day whose recordings expired) or a
 * picture behind the number. A tap on a day of the month picks it and reports its row, column and
 * date ("yyyy-MM-dd"); paging to another month reports its year and month (1-12).
 */
public class SignCalendar extends View {

    public interface OnCalendarClickListener {
        void onCalendarClick(int row, int col, String date);
    }

    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }

    private static final String[] WEEKDAYS = {"S", "M", "T", "W", "T", "F", "S"};
    /**
     * Six rows always fit: a month starts at most six columns in and has at most 31 days, so it
     * needs at most 37 of the 42 cells.
     */
    private static final int ROWS = 6;

    /**
     * Kept on day 1 (set in the constructor) so DAY_OF_WEEK is the weekday of the month's first
     * day; adding whole months keeps it on day 1.
     */
    private final Calendar month = Calendar.getInstance();
    /** Dot states by date. */
    private final Map<String, Integer> marks = new HashMap<>();
    /** Pictures behind the number, by date. */
    private final Map<String, Integer> backgrounds = new HashMap<>();
    /**
     * The last tapped date; paging does not clear it, so it is highlighted again whenever its
     * month is shown.
     */
    private String selectedDate;
    private OnCalendarClickListener clickListener;
    private OnCalendarDateChangedListener dateChangedListener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignCalendar(Context context) {
        this(context, null);
    }

    public SignCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        month.set(Calendar.DAY_OF_MONTH, 1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        clickListener = listener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        dateChangedListener = listener;
    }

    /** Marks the days ("yyyy-MM-dd") with a dot each: states[i] for dates[i]. */
    public void addMarks(List<String> dates, int[] states) {
        // Pairs stop at the shorter of the two inputs; a date marked again takes the newer state,
        // and marks of other dates are kept.
        for (int i = 0; i < dates.size() && i < states.length; i++) {
            marks.put(dates.get(i), states[i]);
        }
        invalidate();
    }

    /**
     * Same as addMarks: earlier marks stay unless removeAllMarks is called first.
     */
    public void setMarks(List<String> dates, int[] states) {
        addMarks(dates, states);
    }

    /** Puts the picture behind each of the days ("yyyy-MM-dd"). */
    public void markEventDays(List<String> dates, int drawableRes) {
        for (String date : dates) {
            // One picture per date: marking a date again replaces its picture.
            backgrounds.put(date, drawableRes);
        }
        invalidate();
    }

    public void removeAllMarks() {
        marks.clear();
        backgrounds.clear();
        invalidate();
    }

    public void clearMarks() {
        removeAllMarks();
    }

    public void prevMonth() {
        month.add(Calendar.MONTH, -1);
        monthChanged();
    }

    public void showPreviousMonth() {
        prevMonth();
    }

    public void previousMonth() {
        prevMonth();
    }

    public void nextMonth() {
        month.add(Calendar.MONTH, 1);
        monthChanged();
    }

    public void showNextMonth() {
        nextMonth();
    }

    private void monthChanged() {
        invalidate();
        if (dateChangedListener != null) {
            // Calendar.MONTH counts from 0, so the listener gets 1 for January.
            dateChangedListener.onCalendarDateChanged(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
        }
    }

    /** The date in the cell, or null when the cell is outside the month. */
    private String dateAt(int row, int col) {
        // Day number of the cell, counted from the first's column: if the first falls on a
        // Wednesday (DAY_OF_WEEK 4, offset 3), row 0 col 3 gives 0 + 3 - 3 + 1 = 1, and row 0 col
        // 0 gives -2, outside the month.
        int day = row * 7 + col - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
        if (day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        return String.format(Locale.US, "%04d-%02d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, day);
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float cellHeight() {
        return getHeight() / (float) (ROWS + 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Unless the height is fixed, it equals the width (width * 7 / 7), which makes the cells
        // square.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * (ROWS + 1) / 7;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = cellWidth(), h = cellHeight();
        textPaint.setColor(Color.GRAY);
        for (int col = 0; col < 7; col++) {
            canvas.drawText(WEEKDAYS[col], col * w + w / 2, h * 0.65f, textPaint);
        }
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < 7; col++) {
                String date = dateAt(row, col);
                if (date == null) continue;
                float left = col * w, top = (row + 1) * h;
                Integer background = backgrounds.get(date);
                // Drawn before the number, so the picture sits behind it.
                if (background != null) {
                    Drawable d = ContextCompat.getDrawable(getContext(), background);
                    if (d != null) {
                        d.setBounds((int) left, (int) top, (int) (left + w), (int) (top + h));
                        d.draw(canvas);
                    }
                }
                textPaint.setColor(date.equals(selectedDate) ? Color.rgb(0x1E, 0x88, 0xE5) : Color.BLACK);
                // Characters from index 8 are the day; a leading zero is dropped, so 05 shows as
                // 5.
                canvas.drawText(date.substring(8).replaceFirst("^0", ""), left + w / 2, top + h * 0.55f, textPaint);
                Integer state = marks.get(date);
                if (state != null) {
                    // State 1 gives a green dot; any other stored state gives a grey one.
                    dotPaint.setColor(state == 1 ? Color.rgb(0x2E, 0x7D, 0x32) : Color.LTGRAY);
                    canvas.drawCircle(left + w / 2, top + h * 0.8f, h * 0.07f, dotPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taking the down event is what lets the up event, which picks the day, reach this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        // Minus one for the header row, so a tap on the weekday letters gives row -1 and is
        // ignored.
        int row = (int) (event.getY() / cellHeight()) - 1;
        int col = (int) (event.getX() / cellWidth());
        String date = row < 0 || row >= ROWS || col < 0 || col > 6 ? null : dateAt(row, col);
        // Cells outside the month pick nothing and call no listener, but the touch is still
        // consumed.
        if (date != null) {
            selectedDate = date;
            invalidate();
            if (clickListener != null) {
                clickListener.onCalendarClick(row, col, date);
            }
        }
        return true;
    }
}
