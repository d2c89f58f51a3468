/*
 * Only the XML attributes every LinearLayout reads apply here; the library's own styling
 * attributes, such as its colours, are not read from the AttributeSet.
 */
package com.archit.calendardaterangepicker.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for the date-range calendar library (not served): one month of day cells with buttons
 * to the month before and after. The first tap on a day reports onFirstDateSelected; the second
 * reports onDateRangeSelected with the earlier of the two days first; a third tap starts again.
 */
public class DateRangeCalendarView extends LinearLayout {

    public interface CalendarListener {
        void onFirstDateSelected(Calendar startDate);

        void onDateRangeSelected(Calendar startDate, Calendar endDate);
    }

    private static final int CHOSEN = Color.rgb(144, 202, 249);
    private final Calendar month = Calendar.getInstance();
    private Calendar start, end;
    private CalendarListener listener;

    public DateRangeCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        cell.setTextColor(Color.BLACK);
        return cell;
    }

    private void showMonth() {
        removeAllViews();
        LinearLayout header = new LinearLayout(getContext());
        TextView previous = cell("<"), title = cell(new SimpleDateFormat("MMMM yyyy", Locale.US).format(month.getTime())), next = cell(">");
        previous.setOnClickListener(v -> moveMonth(-1));
        next.setOnClickListener(v -> moveMonth(1));
        header.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);
        int offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout week = null;
        for (int i = 0; i < offset + days; i++) {
            if (i % 7 == 0) {
                week = new LinearLayout(getContext());
                addView(week);
            }
            TextView day = cell(i < offset ? "" : String.valueOf(i - offset + 1));
            if (i >= offset) {
                final Calendar date = (Calendar) month.clone();
                date.set(Calendar.DAY_OF_MONTH, i - offset + 1);
                day.setOnClickListener(v -> choose(date));
                if (isChosen(date)) {
                    day.setBackgroundColor(CHOSEN);
                }
            }
            week.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void moveMonth(int by) {
        month.add(Calendar.MONTH, by);
        showMonth();
    }

    private boolean isChosen(Calendar date) {
        if (start == null) {
            return false;
        }
        Calendar last = end == null ? start : end;
        return !date.before(start) && !date.after(last);
    }

    private void choose(Calendar date) {
        if (start == null || end != null) {
            start = (Calendar) date.clone();
            end = null;
            if (listener != null) {
                listener.onFirstDateSelected((Calendar) start.clone());
            }
        } else {
            end = (Calendar) date.clone();
            if (end.before(start)) {
                Calendar earlier = end;
                end = start;
                start = earlier;
            }
            if (listener != null) {
                listener.onDateRangeSelected((Calendar) start.clone(), (Calendar) end.clone());
            }
        }
        showMonth();
    }
}
