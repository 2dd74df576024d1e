/*
 * Lets the user pick a birth date no later than today on year, month and day wheels, and returns
 * it as text. target is the single shared date: the wheel change listeners roll it by the change
 * in index. Each setXPickerAdapter method rebuilds one wheel so that its last item is the latest
 * allowed value, then clamps target into that range and moves the wheel onto it. A change to a
 * higher wheel rebuilds the lower ones, either at once for a single change or once when a scroll
 * ends. The year wheel always counts back from now, while the month and day limits depend on
 * whether target falls in the current year and month.
 */
package com.dalvano.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvano.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BirthdayPickerActivity extends Activity {
    public static final String EXTRA_FORMAT_DATETIME = "extra_format_datetime";

    @Bind(R.id.year)
    WheelVerticalView yearPicker;
    @Bind(R.id.month)
    WheelVerticalView monthPicker;
    @Bind(R.id.day)
    WheelVerticalView dayPicker;
    @Bind(R.id.result) TextView resultView;
    @Bind(R.id.content)  View contentView;

    /**
     * This is true between the start and end of a scroll on any wheel. While it is set, the change
     * listeners only roll target and leave rebuilding the lower wheels to onScrollingFinished.
     */
    private boolean scrolling = false;
    /**
     * Set once in onCreate, this is the upper limit for all three wheels.
     */
    Calendar now;
    /**
     * The selected date. It starts cleared, so if no extra is passed or parsing fails it keeps
     * Calendar's cleared default fields, which the year wheel then clamps into its range.
     */
    Calendar target;
    DayPickerAdapter dayPickerAdapter;
    MonthPickerAdapter monthPickerAdapter;
    YearPickerAdapter yearPickerAdapter;

    /**
     * Encodes the birthday in milliseconds as text, in the pattern that onCreate parses back. The
     * hour and minute are carried along, but the wheels use only the date.
     */
    public static Intent newIntent(Context context, long birthday) {
        Intent intent = new Intent(context, BirthdayPickerActivity.class);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
        intent.putExtra(EXTRA_FORMAT_DATETIME, sdf.format(new Date(birthday)));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_picker);
        ButterKnife.bind(this);

        now = Calendar.getInstance(Locale.CHINA);
        target = (Calendar) now.clone();
        target.clear();

        String formatDatetime = getIntent().getStringExtra(EXTRA_FORMAT_DATETIME);
        if (formatDatetime != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
            try {
                Date date = sdf.parse(formatDatetime);
                // A fresh instance takes the parsed time; if a ParseException occurs, target stays
                // cleared.
                target = Calendar.getInstance(Locale.CHINA);
                target.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The order matters, because each adapter reads the year or month that the previous call
        // may have clamped into target.
        setYearPickerAdapter();
        yearPicker.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                scrolling = false;
                // Rebuilding the year wheel also clamps target's year again, after the rolls made
                // during the scroll.
                setYearPickerAdapter();
                setMonthPickerAdapter();
                setDayPickerAdapter();
                updateResult();
            }
        });
        setMonthPickerAdapter();
        monthPicker.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                scrolling = false;
                setMonthPickerAdapter();
                setDayPickerAdapter();
                updateResult();
            }
        });
        setDayPickerAdapter();
        dayPicker.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                scrolling = false;
                setDayPickerAdapter();
                updateResult();
            }
        });
        updateResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    OnWheelChangedListener onYearChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            // Moves target's year by the number of items the wheel moved; for example, going from
            // index 45 to 47 adds two years.
            target.roll(Calendar.YEAR, newValue - oldValue);
            if (!scrolling) {
                setMonthPickerAdapter();
                setDayPickerAdapter();
                updateResult();
            }
        }
    };
    OnWheelChangedListener onMonthChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            // Rolling MONTH wraps within the year and does not change YEAR, which matches a month
            // wheel whose items all belong to target's year.
            target.roll(Calendar.MONTH, newValue - oldValue);
            if (!scrolling) {
                setDayPickerAdapter();
                updateResult();
            }
        }
    };
    OnWheelChangedListener onDayChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            // Rolling DAY_OF_MONTH likewise wraps within target's month.
            target.roll(Calendar.DAY_OF_MONTH, newValue - oldValue);
            if (!scrolling)
                updateResult();
        }
    };

    /**
     * The change listener is detached while the adapter and current item are replaced, so this
     * repositioning does not roll target; it is attached again at the end. The year wheel's last
     * index is 69, and its limit is now's year.
     */
    private void setYearPickerAdapter() {
        yearPicker.removeChangingListener(onYearChangedListener);
        yearPickerAdapter = new YearPickerAdapter(this, now);
        yearPicker.setViewAdapter(yearPickerAdapter);
        adjustCurrentItem(Calendar.YEAR, yearPickerAdapter.getItemsCount() - 1, (Calendar) now.clone(), yearPicker);
        yearPicker.addChangingListener(onYearChangedListener);
    }

    private void setMonthPickerAdapter() {
        monthPicker.removeChangingListener(onMonthChangedListener);
        Calendar calendar = (Calendar) target.clone();
        calendar.clear();

        // After clear, calendar is the first of the chosen month at midnight. That month is
        // December for past years and now's month in the current year, so calendar marks the
        // latest month that can be selected.
        calendar.set(Calendar.YEAR, target.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        if (target.get(Calendar.YEAR) == now.get(Calendar.YEAR))
            calendar.set(Calendar.MONTH, now.get(Calendar.MONTH));
        // For example, if now's month is May, the adapter's count is 5 and the wheel offers
        // January to May; for any earlier year it offers 12 months.
        monthPickerAdapter = new MonthPickerAdapter(this, calendar);
        monthPicker.setViewAdapter(monthPickerAdapter);
        // set current item
        adjustCurrentItem(Calendar.MONTH, monthPickerAdapter.getItemsCount() - 1, (Calendar) calendar.clone(), monthPicker);
        monthPicker.addChangingListener(onMonthChangedListener);
    }

    void setDayPickerAdapter() {
        dayPicker.removeChangingListener(onDayChangedListener);
        // After clear, only target's year and month are kept, and the day is set to the last day
        // of that month (29 for February in a leap year); in the current month, today's day
        // replaces it.
        Calendar calendar = (Calendar) target.clone();
        calendar.clear();
        calendar.set(Calendar.YEAR, target.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, target.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        if (target.get(Calendar.YEAR) == now.get(Calendar.YEAR) && target.get(Calendar.MONTH) == now.get(Calendar.MONTH))
            calendar.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
        // The adapter's count equals that limit day, so a limit of 29 gives 29 items.
        dayPickerAdapter = new DayPickerAdapter(this, calendar);
        dayPicker.setViewAdapter(dayPickerAdapter);

        adjustCurrentItem(Calendar.DAY_OF_MONTH, dayPickerAdapter.getItemsCount() - 1, (Calendar) calendar.clone(), dayPicker);
        dayPicker.addChangingListener(onDayChangedListener);

    }

    /**
     * min holds the date of the wheel's last item, and last is that item's index. If target is not
     * after it, min is rolled back until the field matches or the first item is reached. For a
     * target 24 years back, the year wheel's index is 69 - 24 = 45. An earlier target is clamped to
     * the first item's field, a later one to min's field and shown on the last item.
     */
    private void adjustCurrentItem(int field, int last, Calendar min, WheelVerticalView picker) {
        // The comparison uses the full instant. For example, a target on the 15th of the last
        // listed month is after min, which is the 1st at midnight, so the else branch keeps that
        // month and selects the last item.
        if (!target.after(min)) {
            int offset = 0;
            while (min.get(field) != target.get(field) && last + offset > 0) {
                min.roll(field, -1);
                offset--;
            }
            target.set(field, min.get(field));
            picker.setCurrentItem(last + offset);
        } else {
            target.set(field, min.get(field));
            picker.setCurrentItem(last);
        }
    }

    @OnClick(R.id.cancel)
    public void cancel(){
        finish();
    }

    @OnClick(R.id.submit)
    public void submit(){
        // Returns target formatted as yyyy-MM-dd under the same key newIntent uses; this pattern
        // differs from the one onCreate parses.
        Intent intent = new Intent();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        intent.putExtra(EXTRA_FORMAT_DATETIME, sdf.format(target.getTime()));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows target's date with year, month and day suffixes, and runs after every step that may
     * move target.
     */
    void updateResult() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        resultView.setText(sdf.format(target.getTime()));
    }

    /**
     * Item i shows the limit day rolled back by count - 1 - i days. Index 0 is therefore the 1st
     * and the last index is the limit day; with a limit of 20, index 4 rolls back 15 days and
     * shows day 05.
     */
    public class DayPickerAdapter extends AbstractWheelTextAdapter {
        Calendar calendar;

        protected DayPickerAdapter(Context context, Calendar calendar) {
            super(context, R.layout.adapter_picker, AbstractWheelTextAdapter.NO_RESOURCE);
            setItemTextResource(R.id.text);
            this.calendar = calendar;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Builds the base item view, then sets the label text on it directly.
            View view = super.getItem(index, cachedView, parent);
            TextView tv = (TextView) view.findViewById(R.id.text);
            Calendar c = (Calendar) calendar.clone();
            c.roll(Calendar.DAY_OF_MONTH, index - getItemsCount() + 1);
            SimpleDateFormat sdf = new SimpleDateFormat("dd日");
            tv.setText(sdf.format(c.getTime()));
            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            Calendar c = (Calendar) calendar.clone();
            c.roll(Calendar.DAY_OF_MONTH, index - getItemsCount() + 1);
            SimpleDateFormat sdf = new SimpleDateFormat("dd天");
            return sdf.format(c.getTime());
        }

        @Override
        public int getItemsCount() {
            return calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Items run from January up to the calendar's month: the count is month + 1, and index i rolls
     * the month back by count - 1 - i. getItemText returns an empty string, and getItem writes the
     * label itself.
     */
    public class MonthPickerAdapter extends AbstractWheelTextAdapter {
        Calendar calendar;

        protected MonthPickerAdapter(Context context, Calendar calendar) {
            super(context, R.layout.adapter_picker, AbstractWheelTextAdapter.NO_RESOURCE);
            setItemTextResource(R.id.text);
            this.calendar = calendar;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView tv = (TextView) view.findViewById(R.id.text);
            Calendar c = (Calendar) calendar.clone();
            c.roll(Calendar.MONTH, index - getItemsCount() + 1);
            SimpleDateFormat sdf = new SimpleDateFormat("MM月");
            tv.setText(sdf.format(c.getTime()));
            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }

        @Override
        public int getItemsCount() {
            return calendar.get(Calendar.MONTH) + 1;
        }
    }

    /**
     * A fixed 70 items ending at the given calendar's year: index i rolls that year back by 69 -
     * i, so index 69 is now's year and index 0 is 69 years earlier.
     */
    public class YearPickerAdapter extends AbstractWheelTextAdapter {
        int count = 70;
        Calendar calendar;

        protected YearPickerAdapter(Context context, Calendar calendar) {
            super(context, R.layout.adapter_picker, AbstractWheelTextAdapter.NO_RESOURCE);
            setItemTextResource(R.id.text);
            this.calendar = calendar;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView tv = (TextView) view.findViewById(R.id.text);
            Calendar c = (Calendar) calendar.clone();
            c.roll(Calendar.YEAR, index - getItemsCount() + 1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年");
            tv.setText(sdf.format(c.getTime()));
            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }

        @Override
        public int getItemsCount() {
            return count;
        }
    }

}
