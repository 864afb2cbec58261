/*
 * Renders a month calendar grid whose day cells are marked from stored sleep summaries and diary
 * entries for the current user. The outer view inflates the header and grid, shows the month and
 * year, and forwards month navigation, jump-to-today and day selection to an inner adapter. Each
 * month change cancels any running loader and starts a background task that builds 42 day cells
 * (six weeks aligned to the start weekday) by querying HistoryManager day by day. When the task
 * finishes on the main thread, it swaps in the new cell list and refreshes the grid. Taps on cells
 * that have data are reported through OnDayClickListener with a millisecond timestamp.
 */
package com.obnomex.icon.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.utils.DataUtils;
import com.obnomex.icon.utils.TimeUtils;
import com.sdk.datamodel.networkObjects.history.Diary;
import com.sdk.datamodel.networkObjects.history.SleepSummaryComplete;
import com.sdk.managers.HistoryManager;
import com.sdk.managers.LoggerManager;
import com.sdk.managers.UserManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Calendar View - Async Loading of data.
 */
public class CalendarView extends RelativeLayout {

    /**
     * Log tag passed to LoggerManager when a day cell is bound.
     */
    private static final String TAG = CalendarView.class.getName();
    /**
     * A day's sleep value above this is marked above target. For example, 90 is above target,
     * while 84 itself falls into the middle band.
     */
    private static final int ABOVE_TARGET = 84;
    /**
     * A day's sleep value below this is marked below target. For example, 50 is below target,
     * while 61 itself falls into the middle band.
     */
    private static final int BELOW_TARGET = 61;
    private ImageButton previousMonthButton;
    private ImageButton nextMonthButton;

    private TextView monthTextView;
    private TextView yearTextView;

    private WrappedGridView calendarGridView;

    private CalendarGridViewAdapter calendarAdapter;
    private OnDayClickListener onDayClickListener;
    private Typeface proximaSemiBold;

    private Typeface proximaBold;
    private Typeface proximaRegular;
    private Typeface proximaLight;
    private LoadingPageMonthListener loadingPageListener;

    public CalendarView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(final Context context, AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.calendar_view_layout, this);

        previousMonthButton = (ImageButton) findViewById(R.id.calendar_view_previous_month_button);
        nextMonthButton = (ImageButton) findViewById(R.id.calendar_view_next_month_button);

        monthTextView = (TextView) findViewById(R.id.calendar_view_month_textView);
        yearTextView = (TextView) findViewById(R.id.calendar_view_year_textView);

        calendarGridView = (WrappedGridView) findViewById(R.id.calendar_grid_view);

        proximaSemiBold = TypefaceUtils.load(getContext().getAssets(), "fonts/proxima_nova_bold.otf");
        proximaBold = TypefaceUtils.load(getContext().getAssets(), "fonts/proxima_nova_semibold.otf");
        proximaRegular = TypefaceUtils.load(getContext().getAssets(), "fonts/proxima_nova_regular.otf");
        proximaLight = TypefaceUtils.load(getContext().getAssets(), "fonts/proxima_nova_light.otf");

        // Gets the current time in seconds, passes it through
        // HistoryManager.createUTCTimestampForDate, and multiplies the result by 1000 to get the
        // milliseconds that Calendar expects.
        Calendar currentCalendar = TimeUtils.getGmtZeroCalendar();
        currentCalendar.setTimeInMillis(HistoryManager.createUTCTimestampForDate(System.currentTimeMillis() / 1000) * 1000);

        // Creating the adapter starts the first month load at once, so its listener callbacks can
        // fire before setLoadingMonthListener is called.
        calendarAdapter = new CalendarGridViewAdapter(currentCalendar);
        calendarGridView.setAdapter(calendarAdapter);

        // Shows the starting month in the header right away, before the background load has
        // produced any cells.
        setCalendarMonthYear(currentCalendar);

        previousMonthButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter moves its own month and reloads, then the header is refreshed from
                // that same calendar object.
                calendarAdapter.previousMonth();
                setCalendarMonthYear(calendarAdapter.getCurrentMonth());
            }
        });

        nextMonthButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                calendarAdapter.nextMonth();
                setCalendarMonthYear(calendarAdapter.getCurrentMonth());
            }
        });
    }

    private void setCalendarMonthYear(Calendar currentCalendar) {
        // Writes the short English month name in upper case, so March shows as "MAR", and the year
        // as plain digits.
        monthTextView.setText(String.format("%s", currentCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH).toUpperCase()));
        yearTextView.setText(String.format("%s", currentCalendar.get(Calendar.YEAR)));
    }

    /**
     * Records the day, shows its month (which triggers a reload), and updates the header to the
     * day's month and year.
     */
    public void setSelectedDay(Calendar selectedDay) {
        calendarAdapter.setSelectedDay(selectedDay);
        setCalendarMonthYear(selectedDay);
    }

    /**
     * The adapter only reloads when the shown month or year differs from today's. The header is
     * refreshed either way.
     */
    public void goToToday() {
        calendarAdapter.goToToday();
        setCalendarMonthYear(calendarAdapter.getCurrentMonth());
    }

    public OnDayClickListener getOnDayClickListener() {
        return onDayClickListener;
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    public void setLoadingMonthListener(LoadingPageMonthListener listener) {
        loadingPageListener = listener;
    }

    public interface OnDayClickListener {
        /**
         * The timestamp is in milliseconds. The two flags say whether the tapped day had a diary
         * entry and whether it had any sleep score.
         */
        public void onDayClick(long timestamp, boolean diaryEntryExists, boolean summaryExists);
    }

    /**
     * onStart fires before each month load begins, and onEnd fires after a load that completed. A
     * cancelled load does not call onEnd, because AsyncTask skips onPostExecute once a task is
     * cancelled.
     */
    public interface LoadingPageMonthListener {
        public void onStart();

        public void onEnd();
    }

    /**
     * Grid positions 0 to 6 are weekday titles, and positions from 7 onward map to
     * days.get(position - 7).
     */
    private class CalendarGridViewAdapter extends BaseAdapter {
        private static final int TYPE_DAY_TITLE = 0;
        private static final int TYPE_CALENDAR_DAY = 1;
        /**
         * Captured once when the view is built. Nothing here advances it, so "today" highlighting
         * stays on that date.
         */
        private final Calendar todayCalendar;
        /**
         * A Calendar weekday constant. It sets the first title column and the weekday the grid
         * starts on; the grid uses it at the next load.
         */
        private int startDayOfWeek = Calendar.MONDAY;
        /**
         * Stays null until the first load completes, and bindViewHolder draws nothing while it is
         * null. It is reused only to compute title weekday names.
         */
        private Calendar calendar;
        /**
         * Replaced by a new list each time a load completes, never edited in place.
         */
        private ArrayList<CalendarDay> days;
        /**
         * Only its month and year choose what gets loaded. The day of month rides along with
         * add(), so Jan 31 plus one month becomes Feb 28 or 29.
         */
        private Calendar currentMonth;
        private Calendar selectedDay = null;
        /**
         * Holds the latest loader so the next month change can cancel it.
         */
        private MonthDataLoaderAsync monthDataLoaderAsync;

        public CalendarGridViewAdapter(Calendar currentDay) {
            todayCalendar = currentDay;
            currentMonth = TimeUtils.getGmtZeroCalendar();
            currentMonth.setTimeInMillis(todayCalendar.getTimeInMillis());

            days = new ArrayList<>();
            setCalendar(todayCalendar);
        }

        private void setCalendar(Calendar currentMonth) {
            // Cancelling an older load stops its onPostExecute from running, so a slow earlier
            // month cannot overwrite the newer one.
            if (monthDataLoaderAsync != null) {
                monthDataLoaderAsync.cancel(true);
            }
            monthDataLoaderAsync = new MonthDataLoaderAsync(days, currentMonth);
            monthDataLoaderAsync.execute();
        }

        @Override
        public int getCount() {
            // Seven titles plus the loaded cells: 7 before the first load finishes, and 49 after
            // it (7 + 42).
            return days.size() + 7;
        }

        @Override
        public Object getItem(int position) {
            return position < 7 ? null : days.get(position - 7);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The adapter declares two view types, so a recycled convertView always comes from the
         * same type and the ViewHolder cast on its tag matches.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            /**
             * @brief set up the view holder
             */
            ViewHolder viewHolder;
            View vi = convertView;
            int type = getItemViewType(position);

            switch (type) {
                case TYPE_DAY_TITLE:
                    if (convertView == null) {
                        vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_calendar_day_title, parent, false);
                        viewHolder = new DayTitleViewHolder(vi);
                        vi.setTag(viewHolder);
                    } else {
                        viewHolder = (DayTitleViewHolder) convertView.getTag();
                    }
                    bindViewHolder(position, viewHolder, type);
                    break;

                case TYPE_CALENDAR_DAY:
                    if (convertView == null) {
                        vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_calendar_day, parent, false);
                        viewHolder = new CalendarDayViewHolder(vi);
                        vi.setTag(viewHolder);
                    } else {
                        viewHolder = (CalendarDayViewHolder) convertView.getTag();
                    }
                    bindViewHolder(position, viewHolder, type);
                    break;
                default:
                    break;
            }

            return vi;
        }

        private void bindViewHolder(final int position, ViewHolder convertView, int itemViewType) {
            if (calendar != null) {
                switch (itemViewType) {
                    case TYPE_DAY_TITLE:
                        DayTitleViewHolder dayTitleViewHolder = (DayTitleViewHolder) convertView;
                        // Sets the weekday to startDayOfWeek plus the column. With MONDAY (2),
                        // columns 0 to 6 give 2 to 8, and the last value goes past SATURDAY (7),
                        // which relies on the calendar's lenient resolution.
                        calendar.set(Calendar.DAY_OF_WEEK, startDayOfWeek + position);
                        dayTitleViewHolder.dayTitle.setText(String.format("%s", calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH).toUpperCase()));
                        break;

                    case TYPE_CALENDAR_DAY:
                        CalendarDayViewHolder calendarDayViewHolder = (CalendarDayViewHolder) convertView;
                        final CalendarDay currentDay = days.get(position - 7);
                        calendarDayViewHolder.day.setText(String.format(Locale.US, "%d", currentDay.getDay()));
                        // Sets the default font and colour first so a recycled view never keeps
                        // today's styling. The branches below override them.
                        calendarDayViewHolder.day.setTypeface(proximaLight);
                        calendarDayViewHolder.day.setTextColor(getResources().getColor(R.color.calendar_selected_day_text));

                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "bindViewHolder from CalenderView, currentDay = " + currentDay.getDay() + ", haveDiaryEntry " + currentDay.haveDiaryEntry() + ", isMidTarget " + currentDay.isMidTarget() + ", isAboveTarget " + currentDay.isAboveTarget() + ", isBelowTarget " + currentDay.isBelowTarget());


                        // if current day, set text & color
                        if (currentDay.getDay() == todayCalendar.get(Calendar.DAY_OF_MONTH) &&
                                currentDay.getMonth() == todayCalendar.get(Calendar.MONTH) &&
                                currentDay.getYear() == todayCalendar.get(Calendar.YEAR)) {
                            calendarDayViewHolder.day.setTypeface(proximaSemiBold);
                            calendarDayViewHolder.background.setBackgroundResource(R.drawable.calendar_item_square_shape);
                            calendarDayViewHolder.day.setTextColor(getResources().getColor(R.color.calendar_current_day_color));
                        } else {
                            // any other day: plain background and default text color
                            calendarDayViewHolder.background.setBackgroundColor(Color.WHITE);
                            calendarDayViewHolder.day.setTextColor(getContext().getResources().getColor(R.color.calendar_selected_day_text));
                        }

                        // set sleep score square
                        if (currentDay.isMidTarget()) {
                            calendarDayViewHolder.sleepScoreSquareColor.setImageResource(R.drawable.calendar_solid_square);
                            calendarDayViewHolder.sleepScoreSquareColor.setColorFilter(getResources().getColor(R.color.calendar_mid_target));
                            calendarDayViewHolder.sleepScoreSquareColor.setVisibility(VISIBLE);
                        } else if (currentDay.isAboveTarget()) {
                            calendarDayViewHolder.sleepScoreSquareColor.setImageResource(R.drawable.calendar_solid_square);
                            calendarDayViewHolder.sleepScoreSquareColor.setColorFilter(getResources().getColor(R.color.calendar_above_target));
                            calendarDayViewHolder.sleepScoreSquareColor.setVisibility(VISIBLE);
                        } else if (currentDay.isBelowTarget()) {
                            calendarDayViewHolder.sleepScoreSquareColor.setImageResource(R.drawable.calendar_solid_square);
                            calendarDayViewHolder.sleepScoreSquareColor.setColorFilter(getResources().getColor(R.color.calendar_below_target));
                            calendarDayViewHolder.sleepScoreSquareColor.setVisibility(VISIBLE);
                        } else {
                            calendarDayViewHolder.sleepScoreSquareColor.setImageResource(0);
                            calendarDayViewHolder.sleepScoreSquareColor.setColorFilter(null);
                            calendarDayViewHolder.sleepScoreSquareColor.setVisibility(GONE);
                        }

                        // set diary entry square
                        if (currentDay.haveDiaryEntry) {
                            calendarDayViewHolder.journalSquareColor.setImageResource(R.drawable.calendar_solid_square);
                            calendarDayViewHolder.journalSquareColor.setColorFilter(getResources().getColor(R.color.calendar_diary_entry));
                            calendarDayViewHolder.journalSquareColor.setVisibility(VISIBLE);
                        } else {
                            calendarDayViewHolder.journalSquareColor.setImageResource(0);
                            calendarDayViewHolder.journalSquareColor.setColorFilter(null);
                            calendarDayViewHolder.journalSquareColor.setVisibility(GONE);
                        }

                        // Greys out leading and trailing cells from neighbouring months. The check
                        // compares the month only, and today's cell keeps its highlight colour
                        // even when it lies outside the shown month.
                        if (currentDay.getMonth() != currentMonth.get(Calendar.MONTH)) {
                            if (currentDay.getDay() != todayCalendar.get(Calendar.DAY_OF_MONTH) ||
                                    currentDay.getMonth() != todayCalendar.get(Calendar.MONTH) ||
                                    currentDay.getYear() != todayCalendar.get(Calendar.YEAR)) {
                                calendarDayViewHolder.day.setTextColor(getResources().getColor(R.color.calendar_day_not_current_month));
                            }
                        }

                        // A new listener is attached on every bind, replacing the one left from
                        // the view's previous position.
                        calendarDayViewHolder.itemView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Calendar selectedDay = TimeUtils.getGmtZeroCalendar();
                                // actualDataTimestamp is in seconds (the start of the cell's sleep
                                // day), so it is multiplied by 1000 to get milliseconds.
                                selectedDay.setTimeInMillis(currentDay.getActualDataTimestamp() * 1000);
                                notifyDataSetChanged();

                                // Only cells with a diary entry or a sleep score are reported. The
                                // second flag is true when any of the three score flags is set.
                                if ((currentDay.haveDiaryEntry() || currentDay.isMidTarget() || currentDay.isAboveTarget() || currentDay.isBelowTarget()) && onDayClickListener != null) {
                                    onDayClickListener.onDayClick(selectedDay.getTimeInMillis(), currentDay.haveDiaryEntry(), currentDay.isAboveTarget() || currentDay.isBelowTarget() || currentDay.isMidTarget());
                                }
                            }
                        });

                        break;
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The first seven positions form the weekday header row, and every later position is a
            // day cell.
            if (position < 7) {
                return TYPE_DAY_TITLE;
            }

            return TYPE_CALENDAR_DAY;
        }

        public int getStartDayOfWeek() {
            return startDayOfWeek;
        }

        /**
         * Does not trigger a reload. The titles change at the next bind, and the grid alignment
         * changes at the next month load.
         */
        public void setStartDayOfWeek(int startDayOfWeek) {
            this.startDayOfWeek = startDayOfWeek;
        }

        public void nextMonth() {
            currentMonth.add(Calendar.MONTH, +1);
            setCalendar(currentMonth);
        }

        public void previousMonth() {
            currentMonth.add(Calendar.MONTH, -1);
            setCalendar(currentMonth);
        }

        public Calendar getCurrentMonth() {
            return currentMonth;
        }

        /**
         * Copies the time rather than keeping the caller's object. The loader, however, receives
         * the caller's calendar itself and reads its month and year in the background.
         */
        public void setCurrentMonth(Calendar currentCalendar) {
            if (currentMonth == null) {
                currentMonth = TimeUtils.getGmtZeroCalendar();
            }
            currentMonth.setTimeInMillis(currentCalendar.getTimeInMillis());

            setCalendar(currentCalendar);
        }

        public Calendar getSelectedDay() {
            return selectedDay;
        }

        /**
         * Keeps its own copy of the selected time, then shows that day's month, which starts a
         * reload.
         */
        public void setSelectedDay(Calendar selectedDay) {
            if (this.selectedDay == null) {
                this.selectedDay = TimeUtils.getGmtZeroCalendar();
            }

            this.selectedDay.setTimeInMillis(selectedDay.getTimeInMillis());
            setCurrentMonth(selectedDay);
        }

        public void goToToday() {
            // Does nothing when today's month and year are already shown. Otherwise setSelectedDay
            // starts a load, and setCurrentMonth then cancels it and starts another for the same
            // month.
            if (currentMonth == null || currentMonth.get(Calendar.MONTH) != todayCalendar.get(Calendar.MONTH)
                    || currentMonth.get(Calendar.YEAR) != todayCalendar.get(Calendar.YEAR)) {
                setSelectedDay(todayCalendar);
                setCurrentMonth(todayCalendar);
            }
        }

        /**
         * One grid cell, holding the date the cell shows, the seconds timestamp for its sleep day,
         * and flags for the data found. At most one of the three score flags is set, by the
         * loader.
         */
        class CalendarDay {

            /**
             * Seconds, from HistoryManager.getBeginningOfSleepDay for this cell.
             */
            private long actualDataTimestamp;
            private int day;
            /**
             * Zero-based, as returned by Calendar.MONTH, so it compares directly with other
             * Calendar.MONTH values.
             */
            private int month;
            private int year;
            private boolean haveDiaryEntry;
            private boolean isAboveTarget;
            private boolean isBelowTarget;
            private boolean isMidTarget;

            public CalendarDay() {

            }

            public CalendarDay(int day, int month, int year) {
                this.day = day;
                this.month = month;
                this.year = year;
            }

            public void setDayMonthYear(int day, int month, int year) {
                this.day = day;
                this.month = month;
                this.year = year;
            }

            public long getActualDataTimestamp() {
                return this.actualDataTimestamp;
            }

            public void setActualDataTimestamp(long actualDataTimestamp) {
                this.actualDataTimestamp = actualDataTimestamp;
            }

            public int getDay() {
                return day;
            }

            public void setDay(int day) {
                this.day = day;
            }

            public int getMonth() {
                return month;
            }

            public void setMonth(int month) {
                this.month = month;
            }

            public int getYear() {
                return year;
            }

            public void setYear(int year) {
                this.year = year;
            }

            public boolean isAboveTarget() {
                return isAboveTarget;
            }

            public void setIsAboveTarget(boolean isAboveTarget) {
                this.isAboveTarget = isAboveTarget;
            }

            public boolean isBelowTarget() {
                return isBelowTarget;
            }

            public void setIsBelowTarget(boolean isBelowTarget) {
                this.isBelowTarget = isBelowTarget;
            }

            public boolean haveDiaryEntry() {
                return haveDiaryEntry;
            }

            public void setHaveDiaryEntry(boolean haveDiaryEntry) {
                this.haveDiaryEntry = haveDiaryEntry;
            }

            public void setIsMidTarget(boolean isMidTarget) {
                this.isMidTarget = isMidTarget;
            }

            public boolean isMidTarget() {
                return isMidTarget;
            }

            /**
             * Writes the same field as setIsMidTarget.
             */
            public void setMidTarget(boolean isMidTarget) {
                this.isMidTarget = isMidTarget;
            }
        }

        /**
         * Base for the two cell holder types, kept in each inflated view's tag so recycled views
         * skip repeated findViewById calls.
         */
        abstract class ViewHolder {
            View itemView;

            public ViewHolder(View itemView) {
                this.itemView = itemView;
            }
        }

        class DayTitleViewHolder extends ViewHolder {
            TextView dayTitle;

            public DayTitleViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                dayTitle = (TextView) itemView.findViewById(R.id.grid_item_calendar_day_title);
            }
        }

        class CalendarDayViewHolder extends ViewHolder {
            TextView day;
            ImageView sleepScoreSquareColor;
            ImageView journalSquareColor;
            ImageView selectedBg;
            View divider;
            View background;

            /**
             * Looks up the child views once, then hides the selection background and the bottom
             * divider. They are not changed again while binding.
             */
            public CalendarDayViewHolder(View itemView) {
                super(itemView);
                day = (TextView) itemView.findViewById(R.id.grid_item_calendar_day);
                sleepScoreSquareColor = (ImageView) itemView.findViewById(R.id.grid_item_calendar_day_bottom_circle);
                journalSquareColor = (ImageView) itemView.findViewById(R.id.grid_item_calendar_day_top_circle);
                selectedBg = (ImageView) itemView.findViewById(R.id.grid_item_calendar_day_selected_background);

                selectedBg.setVisibility(INVISIBLE);

                divider = itemView.findViewById(R.id.grid_item_bottom_divider);
                divider.setVisibility(GONE);

                background = itemView.findViewById(R.id.grid_item_calendar_day_bg);
            }
        }

        /**
         * Builds a month's 42 cells off the main thread and hands them to the adapter in
         * onPostExecute. It is created and executed from setCalendar, which cancels any earlier
         * loader first.
         */
        private class MonthDataLoaderAsync extends AsyncTask<Void, Void, Void> {

            /**
             * Set when the task is constructed, so the logged total time includes any wait in the
             * AsyncTask queue.
             */
            private long startLoadData = System.currentTimeMillis();
            private ArrayList<CalendarDay> asyncDays;
            private Calendar asyncCalendar;
            private Calendar asyncCurrentMonth;

            public MonthDataLoaderAsync(ArrayList<CalendarDay> days, Calendar calendar) {
                // Copies the list, but doInBackground clears the copy before filling it, so only
                // the new cells end up in it.
                asyncDays = new ArrayList<>(days);
                asyncCurrentMonth = calendar;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (loadingPageListener != null) {
                    loadingPageListener.onStart();
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Every cell timestamp falls at 08:00:00.000 on a GMT-zero calendar, and it is
                // divided by 1000 into seconds for the HistoryManager calls.
                asyncCalendar = TimeUtils.getGmtZeroCalendar();
                asyncCalendar.set(Calendar.HOUR_OF_DAY, 8);
                asyncCalendar.set(Calendar.MINUTE, 0);
                asyncCalendar.set(Calendar.SECOND, 0);
                asyncCalendar.set(Calendar.MILLISECOND, 0);

                asyncCalendar.set(Calendar.MONTH, asyncCurrentMonth.get(Calendar.MONTH));
                asyncCalendar.set(Calendar.YEAR, asyncCurrentMonth.get(Calendar.YEAR));
                // Day 1 is set after the month and year, so the start of the walk is the first of
                // the shown month.
                asyncCalendar.set(Calendar.DAY_OF_MONTH, 1);

                // Moves back to the most recent startDayOfWeek. With MONDAY (2) as the start, a
                // Wednesday first (4) moves by 2 - 4 = -2 days, a Sunday first (1) moves by 2 - 8
                // = -6 days, and a Monday first does not move.
                if (asyncCalendar.get(Calendar.DAY_OF_WEEK) > startDayOfWeek) {
                    asyncCalendar.add(Calendar.DAY_OF_WEEK, startDayOfWeek - asyncCalendar.get(Calendar.DAY_OF_WEEK));
                } else if (asyncCalendar.get(Calendar.DAY_OF_WEEK) < startDayOfWeek) {
                    asyncCalendar.add(Calendar.DAY_OF_WEEK, startDayOfWeek - (asyncCalendar.get(Calendar.DAY_OF_WEEK) + 7));
                }

                asyncDays.clear();

                // 42 cells cover six full weeks, which always holds any month from any start
                // weekday.
                for (int i = 0; i < 42; i++) {
                    final CalendarDay day = new CalendarDay();

                    // get summary data
                    long summaryTime = HistoryManager.getBeginningOfSleepDay(asyncCalendar.getTimeInMillis() / 1000);
                    // The range queried is the sleep day that contains this cell's 08:00
                    // timestamp, not the calendar day from midnight to midnight.
                    long summaryDayTimeEnd = HistoryManager.getEndOfSleepDay(asyncCalendar.getTimeInMillis() / 1000);

                    day.setActualDataTimestamp(summaryTime);

                    SleepSummaryComplete summaryForThisDay;
                    long startSummaryLoad = System.currentTimeMillis();
                    // Among the current user's summaries in that range, the one
                    // DataUtils.getLongestSession returns decides the day's score.
                    summaryForThisDay = DataUtils.getLongestSession(HistoryManager.getInstance().getSummariesInRangeFrom(summaryTime, summaryDayTimeEnd, UserManager.getUser().getEmail()));
                    Log.i("Calendar Loading", "Summary Load Time - " + (String.valueOf(System.currentTimeMillis() - startSummaryLoad)));
                    // A summary whose sleep value is -1 is treated as having no score. In that
                    // case all three flags keep their default of false.
                    if (summaryForThisDay != null && summaryForThisDay.getSleepParams().getSleep() != -1) {
                        day.setIsMidTarget(false);
                        day.setIsAboveTarget(false);
                        day.setIsBelowTarget(false);
                        if (summaryForThisDay.getSleepParams().getSleep() > ABOVE_TARGET) {
                            day.setIsAboveTarget(true);
                        } else if (summaryForThisDay.getSleepParams().getSleep() < BELOW_TARGET) {
                            day.setIsBelowTarget(true);
                        } else {
                            day.setIsMidTarget(true);
                        }
                    }


                    // get diary data
                    Diary diaryForThisDay = null;
                    // The diary range is derived again from summaryTime, the start of the sleep
                    // day, rather than from the cell's own timestamp.
                    long diaryTimestampStart = HistoryManager.getBeginningOfSleepDay(summaryTime);
                    long diaryTimestampEnd = HistoryManager.getEndOfSleepDay(summaryTime);
                    long startDiaryLoad = System.currentTimeMillis();
                    ArrayList<Diary> diaries = HistoryManager.getInstance().getDiariesInRangeFrom(diaryTimestampStart, diaryTimestampEnd, UserManager.getUser().getEmail());
                    Log.i("Calendar Loading", "Diary Load Time - " + (String.valueOf(System.currentTimeMillis() - startDiaryLoad)));
                    // Only whether a diary exists matters. The first one found is taken, and the
                    // rest are ignored.
                    if (diaries != null && diaries.size() > 0) {
                        diaryForThisDay = diaries.get(0);
                    }

                    if (diaryForThisDay != null) {
                        day.setHaveDiaryEntry(true);
                    }

                    // Stores the date the cell displays. The calendar then moves forward one day
                    // for the next cell.
                    day.setDayMonthYear(asyncCalendar.get(Calendar.DAY_OF_MONTH),
                            asyncCalendar.get(Calendar.MONTH),
                            asyncCalendar.get(Calendar.YEAR));
                    asyncDays.add(day);
                    // Increment calendar day
                    asyncCalendar.add(Calendar.DATE, 1);

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread, and only for a task that was not cancelled.
                if (loadingPageListener != null) {
                    loadingPageListener.onEnd();
                }
                Log.i("Calendar Loading", "Calendar Load Time - " + (String.valueOf(System.currentTimeMillis() - startLoadData)));
                // Swaps in a new list rather than changing the one the grid is showing.
                days = new ArrayList<>(asyncDays);
                // asyncCalendar has already moved 42 days past the first cell, but title binding
                // overwrites its weekday, so only its week matters here.
                calendar = asyncCalendar;
                // calendarAdapter is this same adapter. It was assigned on the main thread before
                // any onPostExecute could run there.
                calendarAdapter.notifyDataSetChanged();
            }
        }
    }
}
