/*
 * Shows a user's stored sleep summaries as charts in a day, week or month mode chosen by tabs.
 * onCreate picks a starting summary and loads the summaries DataUtils.getBestSummariesFrom keeps
 * for its sleep day into mCurrSegmentSummaryList. initSegmentsSelectors selects one, and
 * initializeViewDisplay sets which views show and then starts a GraphsDataAsync. That task builds
 * the series on a worker thread and draws them on the main thread: a hypnogram with per-sample HR,
 * RR and movement for a day, or one score and average HR and RR point per day otherwise. Prev and
 * next buttons step through the list or to the neighbouring period.
 */
package com.obnomex.icon.viewcontrollers.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Utils;
import com.obnomex.icon.R;
import com.obnomex.icon.global.Utilities;
import com.obnomex.icon.global.custom.controls.graphcustoms.DataSetBackgroundFillFormatter;
import com.obnomex.icon.global.custom.controls.graphcustoms.GraphXAxisRenderer;
import com.obnomex.icon.global.custom.controls.graphcustoms.HypnogramYAxisRenderer;
import com.obnomex.icon.global.custom.controls.graphcustoms.MultiColoredLineChartRenderer;
import com.obnomex.icon.global.custom.controls.graphcustoms.MultiColoredLineDataSet;
import com.obnomex.icon.global.custom.controls.graphcustoms.RatesYAxisRenderer;
import com.obnomex.icon.managers.AppDialogManager;
import com.obnomex.icon.utils.DataUtils;
import com.obnomex.icon.utils.GraphUtils;
import com.obnomex.icon.utils.TimeUtils;
import com.obnomex.icon.viewcontrollers.global.OnOptionItemNavigationSelected;
import com.obnomex.icon.widgets.CustomCirclePageIndicator;
import com.sdk.datamodel.networkObjects.history.SleepSummaryComplete;
import com.sdk.managers.HistoryManager;
import com.sdk.managers.UserManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds the selection state that the click handlers, the tab listener and the background task all
 * read: the current summary, its index in the day's list, and the filter type. GraphsDataAsync is
 * an inner class, so it reads currentFilterType live from the fragment rather than from a copy.
 */
public class GraphViewFragmentNew extends Fragment{

    /**
     * Argument keys written by newInstance and read in onCreate. IS_DAY_TIMESTAMP decides whether
     * SELECTED_TIMESTAMP names a whole sleep day or a point from which the next summary is
     * searched.
     */
    private static final String SELECTED_TIMESTAMP = "com.obnomex.icon.SELECTED_TIMESTAMP";
    private static final String IS_DAY_TIMESTAMP = "com.obnomex.icon.IS_DAY_TIMESTAMP";
    //data
    private Long currentTimestamp;
    /**
     * The summary being shown; in week and month mode it anchors which week or month is drawn.
     * Navigation sets it to null before a jump so initSegmentsSelectors falls back to its default
     * index. It is read by the menu, by the navigation queries and by each new GraphsDataAsync.
     */
    private SleepSummaryComplete currentSleepSummary;
    /**
     * True only after a tab selection and false after a prev or next tap. A load started with it
     * true clears all charts first in onPreExecute.
     */
    private boolean isSectionIsSelected;
    /**
     * Read once in onCreate; it picks the HH:mm or hh:mm aa pattern for every time label in the
     * day view.
     */
    private boolean is24Hour;
    /**
     * Built in onViewCreated and indexed by the DEPTH value of each hypnogram sample in
     * setHypnoGraph.
     */
    private int[] hypnogramDepthColors;
    /**
     * The summaries of one sleep day, in the order DataUtils.getBestSummariesFrom returns them.
     * selectedIndex and the pager pages index into this list.
     */
    private List<SleepSummaryComplete> mCurrSegmentSummaryList;
    /**
     * Position of currentSleepSummary in mCurrSegmentSummaryList. It is also the pager's current
     * page when the list has more than one entry.
     */
    private int selectedIndex;

    //views
    private LineChart graphHypnogram;
    /**
     * graphHypnogram and graphRates are shown in day mode, and graphScores and graphRateWeekMonth
     * in week and month mode. initializeViewDisplay swaps their visibility; no chart is reused
     * across modes.
     */
    private LineChart graphRates;
    private LineChart graphScores;
    private LineChart graphRateWeekMonth;

    /**
     * Filled by setRatesGraph from the day task's HR and RR extremes, and hidden together with
     * minMaxLayout outside day mode.
     */
    private TextView hrMaxValueTextView;
    private TextView hrMinValueTextView;
    private TextView rrMaxValueTextView;
    private TextView rrMinValueTextView;
    private View minMaxLayout;

    private TextView movementLegendTextView;
    private View movementLegendView;
    private TextView dateHeaderTextView;
    private TextView timeSegmentTextView;
    /**
     * Both buttons are hidden by initializeViewDisplay when getPreviousSummary or getNextSummary
     * returns null.
     */
    private View prevSegmentButton;
    private View nextSegmentButton;
    /**
     * Created in code rather than found in the layout. Only its adapter and current item are used,
     * to drive circlePageIndicator.
     */
    private ViewPager pager;
    private CustomCirclePageIndicator circlePageIndicator;

    /**
     * The load in flight, if any. initializeViewDisplay and onDetach cancel it before it is
     * replaced or the fragment leaves.
     */
    private GraphsDataAsync graphsDataAsync;
    /**
     * Set in onAttach(Activity) and cleared in onDetach. The view setup and each GraphsDataAsync
     * use it for colors and the loading dialog.
     */
    private Activity activity;

    /**
     * Keys of the per-sample maps built by the task. The same keys hold Double values in hypnogram
     * maps and Long values in rate and score maps.
     */
    private final String XVAL = "xVal";
    private final String YVAL = "yVal";
    private final String DEPTH = "depth";
    /**
     * The host activity, cast in onAttach(Context); it receives the statistics and calendar menu
     * actions.
     */
    private OnOptionItemNavigationSelected mCallbacks;

    /**
     * Five pairs of color swatch and label. Day mode shows all five, with slot 1 set to the wake
     * color and text. Week and month mode keep only slot 1, relabelled for the sleep score.
     */
    private TextView topLegend1TextView;
    private TextView topLegend2TextView;
    private TextView topLegend3TextView;
    private TextView topLegend4TextView;
    private TextView topLegend5TextView;
    private View topLegend1View;
    private View topLegend2View;
    private View topLegend3View;
    private View topLegend4View;
    private View topLegend5View;

    /**
     * Starts in day mode to match the first tab added in onViewCreated; only the tab listener
     * changes it.
     */
    private FilterType currentFilterType = FilterType.FilterTypeDay;


    //----------------------------------------------------------------------------------------------
    // Section Helpers
    //----------------------------------------------------------------------------------------------

    public static GraphViewFragmentNew newInstance(long selectedTimestamp, boolean isDayTimestamp){
        // Packs the timestamp and the day flag into the arguments bundle, so onCreate can read
        // them again when the system recreates the fragment.
        GraphViewFragmentNew fragment = new GraphViewFragmentNew();
        Bundle args = new Bundle();
        args.putLong(SELECTED_TIMESTAMP, selectedTimestamp);
        args.putBoolean(IS_DAY_TIMESTAMP, isDayTimestamp);
        fragment.setArguments(args);

        return fragment;
    }

    //----------------------------------------------------------------------------------------------
    // Lifecycle
    //----------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to run, which adds the statistics and calendar items
        // handled in onOptionsItemSelected.
        setHasOptionsMenu(true);

        is24Hour = Utilities.getTimeFormatType();

        Bundle args = getArguments();
        if(args != null){
            if(args.containsKey(IS_DAY_TIMESTAMP) && args.getBoolean(IS_DAY_TIMESTAMP, false)){
                // With the day flag set, this queries every summary of the sleep day around the
                // timestamp and keeps the longest via DataUtils.getLongestSummaries.
                // retrieveSleepSegmentForSummary then re-queries the first one's sleep day.
                // currentSleepSummary stays null, so initSegmentsSelectors later selects the last
                // entry of that day.
                List<SleepSummaryComplete> longestSummaries = DataUtils.getLongestSummaries(HistoryManager.getInstance().getSummariesInRangeFrom(
                        TimeUtils.getBeginningOfSleepDay(args.getLong(SELECTED_TIMESTAMP)), TimeUtils.getEndOfSleepDay(args.getLong(SELECTED_TIMESTAMP)), UserManager.getUser().getEmail()));
                retrieveSleepSegmentForSummary(longestSummaries.get(0));
            }
            else if(args.containsKey(SELECTED_TIMESTAMP)){
                // Otherwise the next summary is searched from 100 seconds before the timestamp and
                // kept as currentSleepSummary. initSegmentsSelectors then selects it by its index
                // within its sleep day.
                currentSleepSummary = HistoryManager.getInstance().getNextSummaryFrom(args.getLong(SELECTED_TIMESTAMP) - 100, UserManager.getUser().getEmail());
                retrieveSleepSegmentForSummary(currentSleepSummary);
            }
        }
        else{
            Calendar cal = TimeUtils.getGmtZeroCalendar();
            cal.setTimeInMillis(System.currentTimeMillis());
            Date date = TimeUtils.getBeginingOfDay(cal);
            long timeInMillis = date.getTime() / 1000;

            // With no arguments, the search starts from the latest summary before 100 seconds past
            // the current time. currentSleepSummary stays null here, so the last summary of that
            // day is selected.
            SleepSummaryComplete currSummary = HistoryManager.getInstance().getPrevSummaryFrom(System.currentTimeMillis() / 1000 + 100, UserManager.getUser().getEmail());
            retrieveSleepSegmentForSummary(currSummary);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_graphical_view_new, container, false);
    }

    /**
     * Binds all views, installs the hypnogram's multi-colored renderer and builds the depth
     * colors, then calls initSegmentsSelectors, which starts the first load. activity must already
     * be set, because ContextCompat.getColor reads it throughout this method.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Tabs
        TabLayout tab = (TabLayout) view.findViewById(R.id.tabs);
        // Tabs are added in day, week, month order, so a tab's position is the value
        // FilterType.getValueById receives.
        tab.addTab(tab.newTab().setText(R.string.graph_tab_day));
        tab.addTab(tab.newTab().setText(R.string.graph_tab_week));
        tab.addTab(tab.newTab().setText(R.string.graph_tab_month));
        tab.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.tab_indicator));
        tab.setTabTextColors(ContextCompat.getColor(activity, R.color.sleep_summary_month), Color.WHITE);

        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab t) {
                // Marks this load as tab-driven so that onPreExecute clears the charts. Selection
                // then restarts at index 0 of the current day list under the new filter.
                isSectionIsSelected = true;
                currentFilterType = FilterType.getValueById(t.getPosition());
                initSegmentsSelectors(true, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab t) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab t) {

            }
        });

        //Header
        dateHeaderTextView = (TextView) view.findViewById(R.id.graphical_view_date_tv);
        timeSegmentTextView = (TextView) view.findViewById(R.id.graphical_view_time_tv);
        prevSegmentButton = view.findViewById(R.id.graphical_view_prev_segment_btn);
        nextSegmentButton = view.findViewById(R.id.graphical_view_next_segment_btn);

        //Footer
        hrMaxValueTextView = (TextView) view.findViewById(R.id.hr_max_text_view);
        hrMinValueTextView = (TextView) view.findViewById(R.id.hr_min_text_view);
        rrMaxValueTextView = (TextView) view.findViewById(R.id.rr_max_text_view);
        rrMinValueTextView = (TextView) view.findViewById(R.id.rr_min_text_view);
        minMaxLayout = view.findViewById(R.id.min_max_layout);

        //pager
        circlePageIndicator = (CustomCirclePageIndicator) view.findViewById(R.id.graphs_view_page_indicator);
        circlePageIndicator.setCanScroll(false);
        pager = new ViewPager(activity);
        circlePageIndicator.setVisibility(View.GONE);

        //Graphs
        graphHypnogram = (LineChart) view.findViewById(R.id.graphical_view_hypnogram);
        // Replaces the chart's renderer with MultiColoredLineChartRenderer, which is paired with
        // the MultiColoredLineDataSet that setHypnoGraph builds.
        graphHypnogram.setRenderer(new MultiColoredLineChartRenderer(graphHypnogram, graphHypnogram.getAnimator(), graphHypnogram.getViewPortHandler()));

        graphRates = (LineChart) view.findViewById(R.id.graphical_view_rates);
        graphScores = (LineChart) view.findViewById(R.id.graphical_view_scores);
        graphRateWeekMonth = (LineChart) view.findViewById(R.id.graphical_view_rates_week_month);

        // Left and right offsets are raw pixels (50 and 100), while top and bottom are converted
        // from dp. setHypnoGraph and setScoreGraph use the same 50 and 100, so the charts' plot
        // areas share horizontal extents, which syncCharts relies on when it copies X scale and
        // translation.
        graphRates.setViewPortOffsets(50, Utils.convertDpToPixel(5), 100, Utils.convertDpToPixel(18));
        graphRateWeekMonth.setViewPortOffsets(50, Utils.convertDpToPixel(5), 100, Utils.convertDpToPixel(18));

        // The order matters: setHypnoGraph indexes this array by DEPTH, which is the type byte
        // plus one. A type byte of 0xFF therefore picks the first color, 0 the second, and 4 the
        // last.
        hypnogramDepthColors = new int[]{
                ContextCompat.getColor(activity, R.color.graph_error),
                ContextCompat.getColor(activity, R.color.graph_out_of_bed),
                ContextCompat.getColor(activity, R.color.hypnogram_depth_color_wake),
                ContextCompat.getColor(activity, R.color.hypnogram_depth_color_rem),
                ContextCompat.getColor(activity, R.color.hypnogram_depth_color_light),
                ContextCompat.getColor(activity, R.color.hypnogram_depth_color_deep)
        };

        // Top Legends
        topLegend1View = view.findViewById(R.id.graphical_top_legend_1_color);
        topLegend1TextView = (TextView) view.findViewById(R.id.graphical_top_legend_1_text);

        topLegend2View = view.findViewById(R.id.graphical_top_legend_2_color);
        topLegend2TextView = (TextView) view.findViewById(R.id.graphical_top_legend_2_text);

        topLegend3View = view.findViewById(R.id.graphical_top_legend_3_color);
        topLegend3TextView = (TextView) view.findViewById(R.id.graphical_top_legend_3_text);

        topLegend4View = view.findViewById(R.id.graphical_top_legend_4_color);
        topLegend4TextView = (TextView) view.findViewById(R.id.graphical_top_legend_4_text);

        topLegend5View = view.findViewById(R.id.graphical_top_legend_5_color);
        topLegend5TextView = (TextView) view.findViewById(R.id.graphical_top_legend_5_text);

        // Bottom Legend
        movementLegendTextView = (TextView) view.findViewById(R.id.graphical_movement_legend_text);
        movementLegendView = view.findViewById(R.id.graphical_movement_legend_view);

        //Listeners
        setOnClickListeners();

        //Sections
        initSegmentsSelectors(false, false);
    }


    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try {
            // Rethrows with a clearer message when the host does not implement the navigation
            // callback interface.
            mCallbacks = (OnOptionItemNavigationSelected) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement OnOptionItemNavigationSelected.");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_graphical_view, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sleep_statistics:
                if (currentSleepSummary != null) {
                    // Acts only when a summary is shown, passing its start timestamp and false.
                    mCallbacks.onSleepStatisticsItemClick(currentSleepSummary.getSleepParams().getTimestampFrom(), false);
                }
                break;
            case R.id.action_calendar:
                if (currentTimestamp != null) {
                    // Sends the start of the shown sleep day shifted by the device's current
                    // time-zone offset in seconds; an offset of 7,200,000 ms adds 7200.
                    // currentTimestamp is set only by a day-mode load, so before one has run the
                    // item does nothing.
                    mCallbacks.onCalendarItemClick(TimeUtils.getBeginningOfSleepDay(currentTimestamp) + Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / 1000);
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * Prev and next share one pattern. In day mode inside the day list, they only move
     * selectedIndex and redraw. Otherwise they load the sleep day of the neighbouring summary and
     * select its last entry (prev) or its first entry (next).
     */
    private void setOnClickListeners(){
        prevSegmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Navigation never clears the charts before loading; the old chart stays until the
                // new data replaces it.
                isSectionIsSelected = false;

                SleepSummaryComplete prevSummary = getPreviousSummary();

                if(prevSummary != null){
                    // Stepping inside the current list happens only in day mode. In week and month
                    // mode every press replaces the list, because the neighbour lies in another
                    // period.
                    if(currentFilterType == FilterType.FilterTypeDay && selectedIndex > 0){
                        currentSleepSummary = prevSummary;
                        --selectedIndex;
                        pager.setCurrentItem(selectedIndex, true);
                        initializeViewDisplay();
                    }
                    else{
                        // The order matters. The list is replaced first, and currentSleepSummary
                        // is cleared so it is not matched in the new list. selectLast then picks
                        // that day's final summary.
                        retrieveSleepSegmentForSummary(prevSummary);
                        currentSleepSummary = null;
                        initSegmentsSelectors(false, true);
                    }
                }
            }
        });

        nextSegmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SleepSummaryComplete nextSummary = getNextSummary();

                if(nextSummary != null){

                    isSectionIsSelected = false;

                    // Same rule as prev, bounded by the last index of the list.
                    if(currentFilterType == FilterType.FilterTypeDay && selectedIndex < mCurrSegmentSummaryList.size()-1){
                        currentSleepSummary = nextSummary;
                        ++selectedIndex;
                        pager.setCurrentItem(selectedIndex, true);
                        initializeViewDisplay();
                    }
                    else{
                        // In week and month mode this also moves to a new period: the next
                        // summary's sleep day becomes the list, and its first entry anchors which
                        // week or month the load draws.
                        retrieveSleepSegmentForSummary(nextSummary);
                        currentSleepSummary = null;
                        initSegmentsSelectors(true, false);
                    }
                }
            }
        });
    }

    /**
     * Returns the summary after the shown one, or null when none exists; initializeViewDisplay
     * uses the null to hide the next button. Day mode steps inside the list and, from the last
     * entry, asks HistoryManager for the next summary after that entry's start. Week mode searches
     * from the end of the week holding the list's last summary. Month mode searches from the day
     * after the sleep day that ends the month.
     */
    private SleepSummaryComplete getNextSummary(){
        SleepSummaryComplete nextSummary = null;
        switch (currentFilterType) {
            case FilterTypeDay:
                if(selectedIndex < mCurrSegmentSummaryList.size()-1){
                    nextSummary = mCurrSegmentSummaryList.get(selectedIndex + 1);
                }
                else{
                    nextSummary = HistoryManager.getInstance().getNextSummaryFrom(
                            mCurrSegmentSummaryList.get(mCurrSegmentSummaryList.size()-1).getSleepParams().getTimestampFrom(), UserManager.getUser().getEmail());
                }
                break;
            case FilterTypeWeek:
                // For week mode, the last summary's start is normalised to its sleep day in a GMT
                // calendar, that week's end is taken, and the search runs from there.
                Calendar currentDayCalendar = TimeUtils.getGmtZeroCalendar();
                currentDayCalendar.clear();
                currentDayCalendar.setTimeInMillis(
                        TimeUtils.getBeginningOfSleepDay(mCurrSegmentSummaryList.get(mCurrSegmentSummaryList.size() - 1).getSleepParams().getTimestampFrom()) * 1000L);
                long nextWeekStartDateInMillis = TimeUtils.getWeekEnd(currentDayCalendar).getTime();
                nextSummary = HistoryManager.getInstance().getNextSummaryFrom(nextWeekStartDateInMillis / 1000L, UserManager.getUser().getEmail());
                break;
            case FilterTypeMonth:
                currentDayCalendar = TimeUtils.getGmtZeroCalendar();
                currentDayCalendar.clear();
                currentDayCalendar.setTimeInMillis(
                        TimeUtils.getEndOfSleepDay(mCurrSegmentSummaryList.get(mCurrSegmentSummaryList.size() - 1).getSleepParams().getTimestampFrom()) * 1000L);
                // The calendar is moved to the end of the last summary's sleep day and then back
                // to that day's beginning before the month end is taken.
                currentDayCalendar.setTimeInMillis(TimeUtils.getBeginningOfSleepDay(currentDayCalendar.getTimeInMillis() / 1000) * 1000L);

                long nextMonthStartDate = TimeUtils.getMonthEnd(currentDayCalendar).getTime();
                // The search starts at the day after the end of the sleep day that contains the
                // month's end.
                nextSummary = HistoryManager.getInstance().getNextSummaryFrom(TimeUtils.getNextDay(TimeUtils.getEndOfSleepDay(nextMonthStartDate / 1000)), UserManager.getUser().getEmail());
                break;
        }
        return nextSummary;
    }

    /**
     * Mirror of getNextSummary, anchored on currentSleepSummary instead of the list's last entry.
     * Day mode steps back inside the list or, at index 0, asks for the summary before the shown
     * one's start. Week and month mode ask for the summary before the start of the shown period.
     * Null means nothing is earlier, and the prev button is hidden.
     */
    private SleepSummaryComplete getPreviousSummary(){
        SleepSummaryComplete prevSummary = null;
        switch (currentFilterType) {
            case FilterTypeDay:
                if(selectedIndex > 0){
                    prevSummary = mCurrSegmentSummaryList.get(selectedIndex-1);
                }
                else{
                    // Requires currentSleepSummary to be set, which initSegmentsSelectors does
                    // whenever the list is non-empty.
                    prevSummary = HistoryManager.getInstance().getPrevSummaryFrom(currentSleepSummary.getSleepParams().getTimestampFrom(), UserManager.getUser().getEmail());
                }
                break;
            case FilterTypeWeek:
                Calendar currentDayCalendar = TimeUtils.getGmtZeroCalendar();
                currentDayCalendar.clear();
                currentDayCalendar.setTimeInMillis(
                        TimeUtils.getBeginningOfSleepDay(currentSleepSummary.getSleepParams().getTimestampFrom()) * 1000L);
                // For week mode, the search goes backwards from the start of the week holding the
                // shown summary.
                long prevWeekStartDateInMillis = TimeUtils.getWeekStart(currentDayCalendar).getTime();
                prevSummary = HistoryManager.getInstance().getPrevSummaryFrom(prevWeekStartDateInMillis / 1000L, UserManager.getUser().getEmail());
                break;
            case FilterTypeMonth:
                currentDayCalendar = TimeUtils.getGmtZeroCalendar();
                currentDayCalendar.clear();
                currentDayCalendar.setTimeInMillis(
                        TimeUtils.getBeginningOfSleepDay(currentSleepSummary.getSleepParams().getTimestampFrom()) * 1000L);

                // Re-applies the sleep-day beginning to the calendar's own time before taking the
                // month start. ratesDataFilterWeekMonth, initScoreData and setScoreGraph use the
                // same steps, so all of them agree on the month.
                currentDayCalendar.setTimeInMillis(TimeUtils.getBeginningOfSleepDay(currentDayCalendar.getTimeInMillis() / 1000) * 1000L);
                long prevMonthStartDateInMillis = TimeUtils.getMonthStart(currentDayCalendar).getTime();
                prevSummary = HistoryManager.getInstance().getPrevSummaryFrom(prevMonthStartDateInMillis / 1000L, UserManager.getUser().getEmail());
                break;
        }
        return prevSummary;
    }

    /**
     * Replaces mCurrSegmentSummaryList with the summaries of the given summary's sleep day, as
     * filtered by DataUtils.getBestSummariesFrom. A null summary yields an empty list, which makes
     * initSegmentsSelectors return without drawing. This method leaves selectedIndex and
     * currentSleepSummary alone; initSegmentsSelectors recomputes them afterwards.
     */
    private void retrieveSleepSegmentForSummary(SleepSummaryComplete summary){
        ArrayList<SleepSummaryComplete> summaryList = null;
        if(summary != null) {
            // Uses HistoryManager's own sleep-day bounds around the summary's start time.
            summaryList = HistoryManager.getInstance().getSummariesInRangeFrom(
                    HistoryManager.getBeginningOfSleepDay(summary.getSleepParams().getTimestampFrom()),
                    HistoryManager.getEndOfSleepDay(summary.getSleepParams().getTimestampFrom()), UserManager.getUser().getEmail());

            // getBestSummariesFrom decides which of the day's summaries are kept and in what
            // order. The pager and the prev and next steps follow that order.
            mCurrSegmentSummaryList = DataUtils.getBestSummariesFrom(summaryList);
        }
        else {
            mCurrSegmentSummaryList = new ArrayList<>();
        }
    }

    /**
     * Sets the header, chooses selectedIndex and sets up the page indicator, then draws through
     * initializeViewDisplay. selectFirst wins over selectLast. With both false, the index of
     * currentSleepSummary is used, or the last index when it is null. For example, a list of three
     * with selectLast true gives index 2. An empty list leaves every view and the running load
     * unchanged.
     */
    private void initSegmentsSelectors(boolean selectFirst, boolean selectLast ) {
        if( mCurrSegmentSummaryList.size() > 0 ) {

            // Day mode shows the sleep day's date at once. Week and month mode show the loading
            // text until setScoreGraph writes the date range.
            if(currentFilterType == FilterType.FilterTypeDay) {
                dateHeaderTextView.setText(TimeUtils.getTimeStringFrom(
                        1000 * TimeUtils.getBeginningOfSleepDay(mCurrSegmentSummaryList.get(0).getSleepParams().getTimestampFrom()),
                        new SimpleDateFormat("MM/dd/yyyy", Locale.US), true));
            }
            else{
                dateHeaderTextView.setText(getString(R.string.progress_hud_loading));
            }
            // select appropriate index
            selectedIndex = selectFirst ? 0 : selectLast ? mCurrSegmentSummaryList.size()-1 :
                currentSleepSummary != null ? DataUtils.indexOfSummaryArray(mCurrSegmentSummaryList, currentSleepSummary) : mCurrSegmentSummaryList.size()-1;

            // The pager adapter and the dots are set up only when there is more than one summary
            // to page through; a single summary hides the dots.
            if(mCurrSegmentSummaryList.size() > 1){
                pager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return mCurrSegmentSummaryList.size();
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return false;
                    }

                });
                circlePageIndicator.setVisibility(View.VISIBLE);
                circlePageIndicator.setViewPager(pager);
                pager.setCurrentItem(selectedIndex, true);
                circlePageIndicator.setCurrentItem(selectedIndex);
            }
            else{
                circlePageIndicator.setVisibility(View.INVISIBLE);
            }
            // currentSleepSummary is reassigned from the list, so after a jump it is an element of
            // the new list before the load starts.
            currentSleepSummary = mCurrSegmentSummaryList.get(selectedIndex);

            initializeViewDisplay();
        }
    }

    /**
     * Toggles chart, legend and footer visibility for the filter, and shows the prev and next
     * buttons only when a neighbour exists. It then replaces any running GraphsDataAsync with a
     * new one built from currentSleepSummary and isSectionIsSelected as they are at this moment.
     */
    private void initializeViewDisplay(){
        switch (currentFilterType) {
            case FilterTypeDay:

                timeSegmentTextView.setVisibility(View.VISIBLE);

                graphHypnogram.setVisibility(View.VISIBLE);
                graphRates.setVisibility(View.VISIBLE);
                graphRateWeekMonth.setVisibility(View.INVISIBLE);
                graphScores.setVisibility(View.INVISIBLE);

                // Shows the summary's start and end times in the chosen 12 or 24 hour pattern; the
                // timestamps are seconds, hence the multiplication by 1000.
                timeSegmentTextView.setText(String.format("%s - %s", TimeUtils.getTimeStringFrom(currentSleepSummary.getSleepParams().getTimestampFrom() * 1000L,
                        is24Hour ? new SimpleDateFormat("HH:mm", Locale.US) : new SimpleDateFormat("hh:mm aa", Locale.US), true),
                        TimeUtils.getTimeStringFrom(currentSleepSummary.getSleepParams().getTimestampTo() * 1000L,
                        is24Hour ? new SimpleDateFormat("HH:mm", Locale.US) : new SimpleDateFormat("hh:mm aa", Locale.US), true)));

                topLegend1View.setBackgroundColor(ContextCompat.getColor(activity, R.color.hypnogram_depth_color_wake));
                topLegend1TextView.setText(R.string.hypnogram_depth_wake);

                topLegend2View.setVisibility(View.VISIBLE);
                topLegend2TextView.setVisibility(View.VISIBLE);

                topLegend3View.setVisibility(View.VISIBLE);
                topLegend3TextView.setVisibility(View.VISIBLE);

                topLegend4TextView.setVisibility(View.VISIBLE);
                topLegend4View.setVisibility(View.VISIBLE);

                topLegend5TextView.setVisibility(View.VISIBLE);
                topLegend5View.setVisibility(View.VISIBLE);

                movementLegendView.setVisibility(View.VISIBLE);
                movementLegendTextView.setVisibility(View.VISIBLE);

                minMaxLayout.setVisibility(View.VISIBLE);
                break;

            case FilterTypeWeek:
            case FilterTypeMonth:

                // The dots are hidden in week and month mode even when the day list holds several
                // summaries.
                circlePageIndicator.setVisibility(View.GONE);
                timeSegmentTextView.setVisibility(View.GONE);

                graphHypnogram.setVisibility(View.INVISIBLE);
                graphRates.setVisibility(View.INVISIBLE);
                graphScores.setVisibility(View.VISIBLE);
                graphRateWeekMonth.setVisibility(View.VISIBLE);


                topLegend1View.setBackgroundColor(ContextCompat.getColor(activity, R.color.scores_color_value));
                topLegend1TextView.setText(R.string.graphical_sleep_score);
                topLegend2View.setVisibility(View.GONE);
                topLegend2TextView.setVisibility(View.GONE);

                topLegend3View.setVisibility(View.GONE);
                topLegend3TextView.setVisibility(View.GONE);

                topLegend4TextView.setVisibility(View.GONE);
                topLegend4View.setVisibility(View.GONE);

                topLegend5TextView.setVisibility(View.GONE);
                topLegend5View.setVisibility(View.GONE);

                movementLegendView.setVisibility(View.GONE);
                movementLegendTextView.setVisibility(View.GONE);

                minMaxLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
        // Each call can query HistoryManager, on the thread that runs this method.
        nextSegmentButton.setVisibility(getNextSummary() == null ? View.INVISIBLE : View.VISIBLE);
        prevSegmentButton.setVisibility(getPreviousSummary() == null ? View.INVISIBLE : View.VISIBLE);

        // The previous load is cancelled, so it cannot draw its data under the new filter.
        if (graphsDataAsync != null) {
            graphsDataAsync.cancel(true);
        }
        graphsDataAsync = new GraphsDataAsync(activity, currentSleepSummary, isSectionIsSelected);
        graphsDataAsync.execute();
    }


    @Override
    public void onAttach(Activity activity) {
        // Stores the activity for view setup, colors and the loading dialog.
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides any loading dialog the current load left up, then cancels the load. AsyncTask then
        // calls onCancelled instead of onPostExecute, and the pending timer checks isCancelled, so
        // nothing is drawn for a detached fragment.
        if (activity != null) {
            AppDialogManager.getInstance(activity).hideAppDialog();

        }
        if (graphsDataAsync != null) {
            graphsDataAsync.cancel(true);
        }
        activity = null;
    }

    /**
     * Loads one view's chart data. doInBackground fills the lists for the current filter, and
     * initGraphs turns them into chart data on the main thread. The computed series live in this
     * instance, so a cancelled task's results never reach its replacement. Besides views, the only
     * fragment state it writes is currentTimestamp.
     */
    private class GraphsDataAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Captured at construction, so onDetach nulling the fragment's activity does not affect a
         * load that is already running.
         */
        private final Activity activity;
        private final int interval = 60 * 15;
        /**
         * Snapshot of the fragment's selection when the task was created; isSectionIsSelected is
         * copied the same way. currentFilterType, by contrast, is read from the fragment each time
         * it is used.
         */
        private SleepSummaryComplete currentSleepSummary;

        //values details
        private boolean isSectionIsSelected;

        private ArrayList<ArrayList<Integer>> entryColorsArray;

        private ArrayList<String> xValues;

        /**
         * Per-sample maps keyed by XVAL (seconds), YVAL and, for the hypnogram only, DEPTH.
         * doInBackground fills them and the set...Graph methods read them.
         */
        private ArrayList<HashMap<String, Double>> hypnogramData;
        private ArrayList<HashMap<String, Long>> hrRatesData;
        private ArrayList<HashMap<String, Long>> rrRatesData;
        private ArrayList<HashMap<String, Long>> movRatesData;
        private ArrayList<HashMap<String, Long>> scoresData;

        /**
         * Chart-ready entries for the day rate chart. Each inner list of the hr, rr and mov arrays
         * becomes a separate LineDataSet, so a gap splits a line.
         */
        private ArrayList<Entry> movYBGEntries;
        private ArrayList<ArrayList<Entry>> hypnoDataArrays;
        private ArrayList<ArrayList<Entry>> hrYArrays;
        private ArrayList<ArrayList<Entry>> rrYArrays;
        private ArrayList<ArrayList<Entry>> movYArrays;


        /**
         * Day-mode extremes shown in the footer. For the minimums, 0 means not yet set; see
         * ratesDataFilterDay.
         */
        private int HR_MAX_VAL = 0;
        private int RR_MAX_VAL = 0;
        private int HR_MIN_VAL = 0;
        private int RR_MIN_VAL = 0;

        /**
         * Created as the task is constructed, which happens on the main thread in
         * initializeViewDisplay, so the delayed runnable also runs there.
         */
        private Handler handler = new Handler();
        private Runnable runnable;

        /**
         * isEnterToPostExecute records that loading finished before the timer fired; isOver2Secs
         * records that the timer fired first.
         */
        private boolean isEnterToPostExecute;
        private boolean isOver2Secs;

        public GraphsDataAsync(Activity activity, SleepSummaryComplete currentSleepSummary, boolean isSectionIsSelected) {
            this.activity = activity;
            this.isSectionIsSelected = isSectionIsSelected;
            this.currentSleepSummary = currentSleepSummary;
            isEnterToPostExecute = false;
            isOver2Secs = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing happens only for tab changes. For prev and next, the old chart stays
            // visible until the new data replaces it.
            if(isSectionIsSelected){
                clearAllGraphsData();
            }
            AppDialogManager.getInstance(activity).showAppDialog();
            // Graphs are drawn by whichever finishes last: this 900 ms timer or onPostExecute, and
            // not once the load is cancelled. The loading dialog therefore stays up for at least
            // 900 ms. Both run on the main thread, so the two flags need no locking.
            runnable = new Runnable() {
                @Override
                public void run() {
                    isOver2Secs = true;
                    if(isEnterToPostExecute && !isCancelled()) {
                        initGraphs();
                        AppDialogManager.getInstance(activity).hideAppDialog();
                    }
                }
            };
            handler.postDelayed(runnable, 900);
        }

        @Override
        protected Void doInBackground(Void... strings) {
            // isCancelled is checked only here, before any query starts.
            if (!isCancelled()) {
                // In day mode hypnogramData must be built before initRatesData, because
                // ratesDataFilterDay walks the hypnogram samples to build its entries.
                switch (currentFilterType) {
                    case FilterTypeDay:
                        initHypnoData();
                        break;
                    case FilterTypeWeek:
                    case FilterTypeMonth:
                        initScoreData();
                        break;
                }
                initRatesData();
            }

            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(isOver2Secs){
                initGraphs();
                AppDialogManager.getInstance(activity).hideAppDialog();
            }
            else {
                isEnterToPostExecute = true;
            }

        }

        private void initGraphs(){
            // Day mode draws the hypnogram and the per-sample rates; week and month mode draw the
            // score chart and the per-day average rates.
            switch (currentFilterType) {
                case FilterTypeDay:
                    setHypnoGraph();
                    break;
                case FilterTypeWeek:
                case FilterTypeMonth:
                    setScoreGraph();
                    break;
            }
            if(currentFilterType != FilterType.FilterTypeDay){
                setGraphRatesWeekMonth();
            }
            else{
                setRatesGraph();
            }
        }


        //------------------------------------------------------------------------------------------
        // Hypnogram
        //------------------------------------------------------------------------------------------

        private void initHypnoData() {

            // Turns the summary's hypnogram bytes into one map per sample, 30 seconds apart from
            // the summary's start. YVAL is 255 minus the unsigned byte plus 10, so byte 0 gives
            // 265 and byte 0xFF gives 10, which fits the 0 to 265 axis of setHypnoGraph. DEPTH is
            // the matching type byte plus one. The summary start is also written to the fragment's
            // currentTimestamp.
            hypnogramData = new ArrayList<>();

            if (currentSleepSummary != null) {
                // getHypnoTypeGraph must have at least as many entries as the depth graph, since
                // both are indexed by the same i.
                byte[] hypnoByteData = currentSleepSummary.getHypnoDepthGraph();
                currentTimestamp = currentSleepSummary.getSleepParams().getTimestampFrom();

                //unpack hypnogram byte data
                for (int i = 0; i < hypnoByteData.length; i++) {
                    HashMap<String, Double> graphValues = new HashMap<>();
                    graphValues.put(XVAL, (double) currentTimestamp + (i * 30));

                    byte depthValue = currentSleepSummary.getHypnoTypeGraph()[i];
                    if (depthValue != (byte) 0xFF) {
                        // depth
                        graphValues.put(YVAL, ((255 - (hypnoByteData[i] & 0xFF)) + 10d));
                    } else {
                        graphValues.put(YVAL, ((255 - (hypnoByteData[i] & 0xFF)) + 10d));
                    }
                    // Incrementing the byte maps type 0xFF (-1) to 0 and type n to n+1; the result
                    // indexes hypnogramDepthColors.
                    graphValues.put(DEPTH, (double) ++depthValue);


                    hypnogramData.add(graphValues);
                }
            }
        }

        /**
         * Configures the hypnogram axes and builds one MultiColoredLineDataSet with one filled
         * entry per sample. Each entry gets a color from hypnogramDepthColors and an X label
         * formatted from its timestamp. The line is transparent, so only the colored fill shows. A
         * gesture listener that mirrors zoom and pan onto graphRates is installed once per chart,
         * and then both charts are reset to the full range.
         */
        private void setHypnoGraph() {

            XAxis xAxis = graphHypnogram.getXAxis();

            YAxis rightAxis = graphHypnogram.getAxisRight();
            YAxis leftYAxis = graphHypnogram.getAxisLeft();
            leftYAxis.setEnabled(false);

            //x axis
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawLabels(true);
            xAxis.setDrawGridLines(false);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setAxisLineColor(ContextCompat.getColor(activity, R.color.graph_axis_color_default));
            xAxis.setTextColor(ContextCompat.getColor(activity, R.color.graph_label_color_default));

            if (currentFilterType == FilterType.FilterTypeDay) {
                graphHypnogram.getXAxis().setSpaceBetweenLabels(6);
            } else {
                graphHypnogram.getXAxis().setSpaceBetweenLabels(4);
            }

            //y axis
            rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            rightAxis.setDrawAxisLine(false);
            rightAxis.setDrawLabels(true);
            rightAxis.setDrawGridLines(true);
            // A range of 0 to 265 covers every YVAL that initHypnoData can produce (10 to 265).
            rightAxis.setAxisMinValue(0f);
            rightAxis.setTextSize(12f);
            rightAxis.setAxisMaxValue(255f + 10f);
            rightAxis.setAxisLineWidth(2f);
            rightAxis.setTextColor(ContextCompat.getColor(activity, R.color.graph_label_color));


            ArrayList<String> xValues = new ArrayList<>();


            ArrayList<Entry> yEntries = new ArrayList<>();

            ArrayList<Integer> entryColors = new ArrayList<>();

            hypnoDataArrays = new ArrayList<>();
            entryColorsArray = new ArrayList<>();

            hypnoDataArrays.add(new ArrayList<Entry>());
            entryColorsArray.add(new ArrayList<Integer>());
            for (int i = 0; i < hypnogramData.size(); i++) {

                // X is the sample index, not the timestamp; the label list at the same index
                // carries the time.
                Entry entry = new Entry(hypnogramData.get(i).get(YVAL).floatValue(), i);
                yEntries.add(entry);
                entryColors.add(hypnogramDepthColors[hypnogramData.get(i).get(DEPTH).intValue()]);

                xValues.add(TimeUtils.getTimeStringFrom((long) 1000 * hypnogramData.get(i).get(XVAL).longValue(),
                        is24Hour ? new SimpleDateFormat("HH:mm", Locale.US) : new SimpleDateFormat("hh:mm aa", Locale.US), true));

            }

            LineData data = new LineData(xValues);

            // Each entry's color sits at the same index in entryColors as the entry in yEntries.
            MultiColoredLineDataSet lineSet = new MultiColoredLineDataSet(yEntries, entryColors);
            lineSet.setDrawCubic(false);
            lineSet.setDrawCircles(false);
            lineSet.setDrawHighlightIndicators(false);
            lineSet.setFillAlpha(255);
            lineSet.setColor(Color.TRANSPARENT);
            lineSet.setDrawFilled(true);
            lineSet.setDrawValues(false);
            lineSet.setDrawHorizontalHighlightIndicator(false);
            lineSet.setAxisDependency(YAxis.AxisDependency.RIGHT);


            data.addDataSet(lineSet);
            graphHypnogram.setData(data);
            graphHypnogram.setDrawGridBackground(false);
            graphHypnogram.setDescription(null);
            graphHypnogram.setLogEnabled(false);
            graphHypnogram.getLegend().setEnabled(false);
            graphHypnogram.setScaleYEnabled(false);
            graphHypnogram.setScaleXEnabled(currentFilterType == FilterType.FilterTypeDay);
            graphHypnogram.setLongClickable(false);
            graphHypnogram.setDoubleTapToZoomEnabled(false);
            // Keeps the current top and bottom offsets but forces the left and right offsets to 50
            // and 100 pixels. This matches graphRates, so syncCharts lines the two charts up.
            graphHypnogram.setViewPortOffsets(50, graphHypnogram.getViewPortHandler().offsetTop(), 100, graphHypnogram.getViewPortHandler().offsetBottom());

            // Only the first load adds a listener. Later loads keep it, and it always acts on the
            // fragment's chart fields.
            if (graphHypnogram.getOnChartGestureListener() == null) {
                graphHypnogram.setOnChartGestureListener(new OnChartGestureListener() {
                    @Override
                    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

                    }

                    @Override
                    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

                    }

                    @Override
                    public void onChartLongPressed(MotionEvent me) {

                    }

                    @Override
                    public void onChartDoubleTapped(MotionEvent me) {
                        // A double tap resets both day charts to the full range together.
                        graphHypnogram.fitScreen();
                        graphRates.fitScreen();
                    }

                    @Override
                    public void onChartSingleTapped(MotionEvent me) {

                    }

                    @Override
                    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

                    }

                    @Override
                    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                        // Scaling or panning the hypnogram copies its X scale and translation to
                        // graphRates.
                        syncCharts(graphHypnogram, graphRates);
                    }

                    @Override
                    public void onChartTranslate(MotionEvent me, float dX, float dY) {
                        syncCharts(graphHypnogram, graphRates);
                    }
                });
            }


            // Zoom stops at 40 visible samples. With fewer samples, for example 25, the minimum is
            // their count.
            graphHypnogram.setVisibleXRangeMinimum(Math.min(40, hypnogramData.size()));


            graphHypnogram.setRendererRightYAxis(new HypnogramYAxisRenderer(activity, graphHypnogram.getViewPortHandler(), rightAxis, graphHypnogram.getTransformer(YAxis.AxisDependency.RIGHT), graphHypnogram));
            graphHypnogram.setXAxisRenderer(new GraphXAxisRenderer(graphHypnogram.getViewPortHandler(), graphHypnogram.getXAxis(), graphHypnogram.getTransformer(YAxis.AxisDependency.LEFT)));
            graphHypnogram.invalidate();
            // Resetting both charts after setting the data makes each load start fully zoomed out
            // and aligned.
            graphHypnogram.fitScreen();

            graphRates.fitScreen();

        }

        //------------------------------------------------------------------------------------------
        // Rates
        //------------------------------------------------------------------------------------------

        private void initRatesData() {
            // Resets every rate collection so nothing from an earlier build survives, then fills
            // them for the filter. Requires a non-null currentSleepSummary. Day mode builds only
            // when the movement, HR and RR graphs are all present; otherwise the lists stay empty
            // and setRatesGraph adds no HR, RR or movement series.
            xValues = new ArrayList<>();
            movYBGEntries = new ArrayList<>();
            hrYArrays = new ArrayList<>();
            rrYArrays = new ArrayList<>();
            movYArrays = new ArrayList<>();
            hrRatesData = new ArrayList<>();
            rrRatesData = new ArrayList<>();
            movRatesData = new ArrayList<>();

            if(currentFilterType == FilterType.FilterTypeDay){
                if(currentSleepSummary.getMovementGraph() != null && currentSleepSummary.getHrGraph() != null && currentSleepSummary.getRRGraph() != null ) {
                    ratesDataFilterDay();
                }
            }
            else{
                ratesDataFilterWeekMonth();
            }
        }

        /**
         * Builds three per-sample series 30 seconds apart from the summary start, then walks the
         * hypnogram samples to build chart entries, the movement background and the footer
         * extremes. HR and RR samples are divided by 100 with integer division, so 6550 becomes
         * 65. Movement is binary: a byte of 5 or more becomes 5, and anything lower, including
         * negative signed bytes, becomes 0.
         */
        private void ratesDataFilterDay(){
            hrRatesData = new ArrayList<>();
            rrRatesData = new ArrayList<>();
            movRatesData = new ArrayList<>();

            if (currentSleepSummary != null) {
                short[] hrByteData = currentSleepSummary.getHrGraph();
                short[] rrByteData = currentSleepSummary.getRRGraph();
                byte[] movByteData = currentSleepSummary.getMovementGraph();

                // Writes the same start value that initHypnoData already stored in
                // currentTimestamp.
                currentTimestamp = currentSleepSummary.getSleepParams().getTimestampFrom();

                //unpack hr byte data
                for (int i = 0; i < hrByteData.length; i++) {
                    //hr
                    HashMap<String, Long> graphValues = new HashMap<>();

                    graphValues.put(XVAL, currentTimestamp + (i * 30));
                    graphValues.put(YVAL, (long) (hrByteData[i]/100));

                    HashMap<String, Long> rrValues = new HashMap<>();
                    rrValues.put(XVAL, currentTimestamp + (i * 30));
                    rrValues.put(YVAL, (long) (rrByteData[i]/100));


                    hrRatesData.add(graphValues);
                    rrRatesData.add(rrValues);

                }

                //mov
                for (int i = 0; i < movByteData.length; i++) {
                    HashMap<String, Long> movmentValues = new HashMap<>();

                    movmentValues.put(XVAL, currentTimestamp + (i * 30));
                    if(movByteData[i] >= 5){
                        movmentValues.put(YVAL, 5L);
                    }
                    else{
                        movmentValues.put(YVAL, 0L);
                    }
                    movRatesData.add(movmentValues);
                }

                xValues = new ArrayList<>();
                movYBGEntries = new ArrayList<>();
                hrYArrays = new ArrayList<>();
                rrYArrays = new ArrayList<>();
                movYArrays = new ArrayList<>();

                // Each series starts with one empty run for the loop below to append to.
                hrYArrays.add(new ArrayList<Entry>());
                rrYArrays.add(new ArrayList<Entry>());
                movYArrays.add(new ArrayList<Entry>());

                // Walks by hypnogram index, so the HR, RR and movement series must have at least
                // as many samples as the hypnogram. Only samples whose DEPTH is above 1 count
                // toward the extremes and get a raised movement background of 5; the rest get 0. A
                // type byte of 0xFF or 0 never reaches DEPTH above 1.
                for (int i = 0; i < hypnogramData.size(); i++) {

                    //mov
                    if (hypnogramData.get(i) != null && hypnogramData.get(i).get(DEPTH) > 1d) {

                        // A minimum of 0 means not yet set, so the first counted sample seeds it.
                        // Example with counted HR 0, 60, 55: the 0 seeds 0 and is then skipped by
                        // the nonzero test, 60 re-seeds the minimum and sets the maximum to 60,
                        // and 55 lowers the minimum. The result is a maximum of 60 and a minimum
                        // of 55.
                        if (HR_MIN_VAL == 0) {
                            HR_MIN_VAL = hrRatesData.get(i).get(YVAL).intValue();
                        }
                        if (RR_MIN_VAL == 0) {
                            RR_MIN_VAL = rrRatesData.get(i).get(YVAL).intValue();
                        }

                        if (hrRatesData.get(i).get(YVAL) != 0) {
                            if (HR_MAX_VAL < hrRatesData.get(i).get(YVAL))
                                HR_MAX_VAL = hrRatesData.get(i).get(YVAL).intValue();
                            if (HR_MIN_VAL > hrRatesData.get(i).get(YVAL))
                                HR_MIN_VAL = hrRatesData.get(i).get(YVAL).intValue();
                        }

                        if (rrRatesData.get(i).get(YVAL) != 0) {
                            if (RR_MAX_VAL < rrRatesData.get(i).get(YVAL))
                                RR_MAX_VAL = rrRatesData.get(i).get(YVAL).intValue();
                            if (RR_MIN_VAL > rrRatesData.get(i).get(YVAL))
                                RR_MIN_VAL = rrRatesData.get(i).get(YVAL).intValue();
                        }

                        xValues.add(TimeUtils.getTimeStringFrom(hypnogramData.get(i).get(XVAL).longValue() * 1000,
                                is24Hour ? new SimpleDateFormat("HH:mm", Locale.US) : new SimpleDateFormat("hh:mm aa", Locale.US), true));

                        Entry movBGEntry = new Entry(5f, i);
                        movYBGEntries.add(movBGEntry);
                    }
                    else {
                        xValues.add(TimeUtils.getTimeStringFrom(hypnogramData.get(i).get(XVAL).longValue()*1000,
                                is24Hour ? new SimpleDateFormat("HH:mm", Locale.US) : new SimpleDateFormat("hh:mm aa", Locale.US), true));
                        Entry movBGEntry = new Entry(0f, i);
                        movYBGEntries.add(movBGEntry);
                    }

                    // A positive HR extends the current run, and a zero starts a new empty run, so
                    // the line breaks there. Example: 60, 62, 0, 0, 65 gives the runs [60, 62],
                    // [], [65]. Each run becomes its own LineDataSet in setRatesGraph.
                    if (hrRatesData.get(i).get(YVAL) > 0) {
                        Entry hrEntry = new Entry(hrRatesData.get(i).get(YVAL), i);
                        hrYArrays.get(hrYArrays.size()-1).add(hrEntry);
                    }
                    else {
                        hrYArrays.add(new ArrayList<Entry>());
                    }

                    if (rrRatesData.get(i).get(YVAL) > 0) {
                        Entry rrEntry = new Entry(rrRatesData.get(i).get(YVAL), i);
                        rrYArrays.get(rrYArrays.size()-1).add(rrEntry);
                    }
                    else {
                        rrYArrays.add(new ArrayList<Entry>());
                    }


                    //mov
                    if (movRatesData.get(i).get(YVAL) > 0) {
                        // Movement uses the same run splitting; only the value 5 forms runs.
                        Entry movEntry = new Entry(movRatesData.get(i).get(YVAL), i);
                        movYArrays.get(movYArrays.size()-1).add(movEntry);
                    }
                    else{
                        movYArrays.add(new ArrayList<Entry>());
                    }
                }
            }
        }

        /**
         * Collects one HR and RR average per sleep day for the week or month that holds the shown
         * summary. The range's summaries are reduced by DataUtils.getLongestSummaries and then by
         * initFilterSummaries to one per sleep day. Each remaining summary becomes a point
         * timestamped at its sleep day's beginning. An empty range leaves both lists empty.
         */
        private void ratesDataFilterWeekMonth(){
            Calendar currentDay = TimeUtils.getGmtZeroCalendar();
            currentDay.clear();
            currentDay.setTimeInMillis(TimeUtils.getBeginningOfSleepDay(currentSleepSummary.getSleepParams().getTimestampFrom()) * 1000L);
            long startTimestamp;
            long endTimestamp;

            if (currentFilterType == FilterType.FilterTypeWeek) {
                startTimestamp = TimeUtils.getWeekStart(currentDay).getTime() / 1000;
                endTimestamp = TimeUtils.getWeekEnd(currentDay).getTime() / 1000;

            } else {
                // Month mode re-applies the sleep-day beginning to the calendar's time before
                // taking the month bounds.
                currentDay.setTimeInMillis(TimeUtils.getBeginningOfSleepDay(currentDay.getTimeInMillis() / 1000) * 1000);
                startTimestamp = TimeUtils.getMonthStart(currentDay).getTime() / 1000;
                endTimestamp = TimeUtils.getMonthEnd(currentDay).getTime() / 1000;
            }

            // initFilterSummaries runs after DataUtils's reduction and leaves at most one point
            // per sleep day, provided same-day summaries are adjacent.
            List<SleepSummaryComplete> summariesInRange = DataUtils.getLongestSummaries(HistoryManager.getInstance().getSummariesInRangeFrom(startTimestamp, endTimestamp, UserManager.getUser().getEmail()));
            List<SleepSummaryComplete> summaries = initFilterSummaries(summariesInRange);

            if (summaries.size() > 0) {
                for (SleepSummaryComplete ssc : summaries) {
                    //hr
                    HashMap<String, Long> hrRateValues = new HashMap<>();
                    HashMap<String, Long> rrRateValues = new HashMap<>();

                    Calendar ssCalendar = TimeUtils.getGmtZeroCalendar();
                    ssCalendar.setTimeInMillis(TimeUtils.getBeginningOfSleepDay(ssc.getSleepParams().getTimestampFrom(), true) * 1000);
                    long valuesTimestamp = ssCalendar.getTimeInMillis() / 1000;

                    hrRateValues.put(XVAL, valuesTimestamp);
                    rrRateValues.put(XVAL, valuesTimestamp);

                    hrRateValues.put(YVAL, (long) ssc.getSleepParams().getAvgHR());
                    rrRateValues.put(YVAL, (long) ssc.getSleepParams().getAvgRR());

                    hrRatesData.add(hrRateValues);
                    rrRatesData.add(rrRateValues);


                }
            }
        }

        /**
         * Draws the day rate chart from the series that ratesDataFilterDay prepared. It adds one
         * HR and one RR dataset per run, a filled movement background, and one filled dataset per
         * movement run, all sharing the hypnogram-sample labels in xValues. The right axis runs
         * from 10 to the value GraphUtils.getCorrectMax gives for the HR maximum. The footer
         * extremes are written first.
         */
        private void setRatesGraph() {
            hrMaxValueTextView.setText(String.valueOf(HR_MAX_VAL));
            hrMinValueTextView.setText(String.valueOf(HR_MIN_VAL));
            rrMaxValueTextView.setText(String.valueOf(RR_MAX_VAL));
            rrMinValueTextView.setText(String.valueOf(RR_MIN_VAL));

            XAxis xAxis = graphRates.getXAxis();

            YAxis rightAxis = graphRates.getAxisRight();
            YAxis leftYAxis = graphRates.getAxisLeft();
            leftYAxis.setEnabled(false);

            //x axis
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawLabels(true);
            xAxis.setDrawGridLines(false);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setAxisLineColor(ContextCompat.getColor(activity, R.color.graph_axis_color_default));
            xAxis.setTextColor(ContextCompat.getColor(activity, R.color.graph_label_color));

            //y axis
            rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            rightAxis.setDrawAxisLine(false);
            rightAxis.setDrawLabels(true);
            rightAxis.setDrawGridLines(true);
            rightAxis.setAxisMinValue(10f);
            // HR_MAX_VAL is the day maximum found in ratesDataFilterDay, or 0 if no sample was
            // counted.
            rightAxis.setAxisMaxValue(GraphUtils.getCorrectMax(HR_MAX_VAL));
            rightAxis.setLabelCount(5, false);
            rightAxis.setTextSize(12f);


            rightAxis.setAxisLineColor(ContextCompat.getColor(activity, R.color.rates_color_hr));
            rightAxis.setGridColor(ContextCompat.getColor(activity, R.color.graph_axis_color_default));
            rightAxis.setTextColor(ContextCompat.getColor(activity, R.color.graph_label_color));
            rightAxis.setAxisLineWidth(2f);

            LineData data = new LineData(xValues);


            for(ArrayList<Entry> hrArray : hrYArrays) {
                LineDataSet lineSetHR = new LineDataSet(hrArray, "");
                lineSetHR.setDrawCubic(false);
                lineSetHR.setDrawCircles(currentFilterType != FilterType.FilterTypeDay);
                lineSetHR.setCircleColor(ContextCompat.getColor(activity, R.color.rates_color_hr));
                lineSetHR.setCircleColorHole(ContextCompat.getColor(activity, R.color.rates_color_hr));
                lineSetHR.setDrawHighlightIndicators(false);
                lineSetHR.setFillAlpha(255);
                lineSetHR.setColor(ContextCompat.getColor(activity, R.color.rates_color_hr));
                lineSetHR.setDrawFilled(false);
                lineSetHR.setDrawValues(false);
                lineSetHR.setDrawHorizontalHighlightIndicator(false);
                lineSetHR.setAxisDependency(YAxis.AxisDependency.RIGHT);

                data.addDataSet(lineSetHR);
            }

            for(ArrayList<Entry> rrArray : rrYArrays) {
                LineDataSet lineSetRR = new LineDataSet(rrArray, "");
                lineSetRR.setDrawCubic(false);
                lineSetRR.setDrawCircles(false);
                lineSetRR.setCircleColor(ContextCompat.getColor(activity, R.color.rates_color_rr));
                lineSetRR.setCircleColorHole(ContextCompat.getColor(activity, R.color.rates_color_rr));
                lineSetRR.setDrawHighlightIndicators(false);
                lineSetRR.setFillAlpha(255);
                lineSetRR.setColor(ContextCompat.getColor(activity, R.color.rates_color_rr));
                lineSetRR.setDrawFilled(false);
                lineSetRR.setDrawValues(false);
                lineSetRR.setDrawHorizontalHighlightIndicator(false);
                lineSetRR.setAxisDependency(YAxis.AxisDependency.RIGHT);

                data.addDataSet(lineSetRR);
            }

            // Background series with y 5 or 0 per hypnogram sample. It is filled in white over a
            // line in the background color, and DataSetBackgroundFillFormatter sets where the fill
            // stops.
            LineDataSet lineSetBGMov = new LineDataSet(movYBGEntries, "");
            lineSetBGMov.setDrawCubic(false);
            lineSetBGMov.setDrawCircles(false);
            lineSetBGMov.setDrawHighlightIndicators(false);
            lineSetBGMov.setFillAlpha(255);
            lineSetBGMov.setColor(ContextCompat.getColor(activity, R.color.rates_background_mov));
            lineSetBGMov.setFillColor(ContextCompat.getColor(activity, android.R.color.white));
            lineSetBGMov.setDrawFilled(true);
            lineSetBGMov.setDrawValues(false);
            lineSetBGMov.setDrawHorizontalHighlightIndicator(false);
            lineSetBGMov.setAxisDependency(YAxis.AxisDependency.RIGHT);
            lineSetBGMov.setFillFormatter(new DataSetBackgroundFillFormatter());

            data.addDataSet(lineSetBGMov);

            // Two transparent limit lines at 5 and 0 on the right axis, drawn above the data.
            LimitLine upper_limit = new LimitLine(5f);
            upper_limit.setLineColor(ContextCompat.getColor(activity, android.R.color.transparent));
            upper_limit.setLineWidth(2f);

            LimitLine lower_limit = new LimitLine(0f);
            lower_limit.setLineColor(ContextCompat.getColor(activity, android.R.color.transparent));
            lower_limit.setLineWidth(2f);


            rightAxis.addLimitLine(upper_limit);
            rightAxis.addLimitLine(lower_limit);
            rightAxis.setDrawLimitLinesBehindData(false);

            for(ArrayList<Entry> movArray : movYArrays) {
                LineDataSet lineSetMov = new LineDataSet(movArray, "");
                lineSetMov.setDrawCubic(false);
                lineSetMov.setDrawCircles(false);
                lineSetMov.setDrawHighlightIndicators(false);
                lineSetMov.setFillAlpha(255);
                lineSetMov.setColor(ContextCompat.getColor(activity, R.color.rates_color_mov));
                lineSetMov.setFillColor(ContextCompat.getColor(activity, R.color.rates_color_mov));
                lineSetMov.setDrawFilled(true);
                lineSetMov.setDrawValues(false);
                lineSetMov.setDrawHorizontalHighlightIndicator(false);
                // Movement runs use the left axis, which is disabled above and so shows no labels.
                lineSetMov.setAxisDependency(YAxis.AxisDependency.LEFT);

                data.addDataSet(lineSetMov);
            }


            graphRates.getXAxis().setSpaceBetweenLabels(6);

            graphRates.setData(data);
            graphRates.setDrawGridBackground(false);
            graphRates.setDescription(null);
            graphRates.setLogEnabled(false);
            graphRates.getLegend().setEnabled(false);
            graphRates.setScaleYEnabled(false);
            graphRates.setScaleXEnabled(true);
            graphRates.setLongClickable(false);
            graphRates.setDoubleTapToZoomEnabled(false);

            // This listener is added on the first day-mode draw only. It mirrors this chart's zoom
            // onto the hypnogram, the reverse of the hypnogram's listener.
            if (graphRates.getOnChartGestureListener() == null && currentFilterType == FilterType.FilterTypeDay) {
                graphRates.setOnChartGestureListener(new OnChartGestureListener() {
                    @Override
                    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

                    }

                    @Override
                    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

                    }

                    @Override
                    public void onChartLongPressed(MotionEvent me) {

                    }

                    @Override
                    public void onChartDoubleTapped(MotionEvent me) {
                        graphHypnogram.fitScreen();
                        graphRates.fitScreen();
                    }

                    @Override
                    public void onChartSingleTapped(MotionEvent me) {

                    }

                    @Override
                    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

                    }

                    @Override
                    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                        syncCharts(graphRates, graphHypnogram);

                    }

                    @Override
                    public void onChartTranslate(MotionEvent me, float dX, float dY) {
                        syncCharts(graphRates, graphHypnogram);

                    }
                });
            }

            // The minimum visible range follows the HR sample count capped at 40, for example 40
            // for a long night or 12 for 12 samples.
            graphRates.setVisibleXRangeMinimum(Math.min(40, hrRatesData.size()));
            graphRates.setRendererRightYAxis(new RatesYAxisRenderer(activity,graphRates.getViewPortHandler(), rightAxis, graphRates.getTransformer(YAxis.AxisDependency.RIGHT), graphRates));
            graphRates.setXAxisRenderer(new GraphXAxisRenderer(graphRates.getViewPortHandler(), graphRates.getXAxis(), graphRates.getTransformer(YAxis.AxisDependency.LEFT)));
            graphRates.invalidate();
        }

        /**
         * Draws per-day average HR and RR points for the week or month, each at the X slot of its
         * day in the period. One label per day is generated from the period start. The local HR
         * extremes shadow the task's fields of the same name and are computed from the lists, and
         * the HR maximum sets the axis top and the height of the invisible series.
         */
        private void setGraphRatesWeekMonth() {
            // Because the values start at -1 and 300, an empty period leaves the maximum at -1.
            double HR_MAX_VAL = -1;
            double HR_MIN_VAL = 300;


            for (HashMap<String, Long> aHrRatesData : hrRatesData) {
                HR_MAX_VAL = Math.max(aHrRatesData.get(YVAL), HR_MAX_VAL);
                HR_MIN_VAL = Math.min(aHrRatesData.get(YVAL), HR_MIN_VAL);
            }

            double RR_MAX_VAL = -1;
            double RR_MIN_VAL = 300;


            for (HashMap<String, Long> aRrRatesData : rrRatesData) {
                RR_MAX_VAL = Math.max(aRrRatesData.get(YVAL), RR_MAX_VAL);
                RR_MIN_VAL = Math.min(aRrRatesData.get(YVAL), RR_MIN_VAL);
            }




            XAxis xAxis = graphRateWeekMonth.getXAxis();

            YAxis rightAxis = graphRateWeekMonth.getAxisRight();
            YAxis leftYAxis = graphRateWeekMonth.getAxisLeft();
            leftYAxis.setEnabled(false);

            //x axis
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawLabels(true);
            xAxis.setDrawGridLines(false);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setAxisLineColor(ContextCompat.getColor(activity, R.color.graph_axis_color_default));
            xAxis.setTextColor(ContextCompat.getColor(activity, R.color.graph_label_color));

            //y axis
            rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            rightAxis.setDrawAxisLine(false);
            rightAxis.setDrawLabels(true);
            rightAxis.setDrawGridLines(true);
            rightAxis.setAxisMinValue(10f);
            rightAxis.setAxisMaxValue((float) GraphUtils.getCorrectMax(HR_MAX_VAL));
            rightAxis.setLabelCount(5, false);
            rightAxis.setTextSize(12f);


            rightAxis.setAxisLineColor(ContextCompat.getColor(activity, R.color.rates_color_hr));
            rightAxis.setGridColor(ContextCompat.getColor(activity, R.color.graph_axis_color_default));
            rightAxis.setTextColor(ContextCompat.getColor(activity, R.color.graph_label_color));
            rightAxis.setAxisLineWidth(2f);


            ArrayList<String> xValues = new ArrayList<>();


            ArrayList<Entry> yHREntries = new ArrayList<>();
            ArrayList<Entry> yRREntries = new ArrayList<>();

            ArrayList<Entry> movYEntries = new ArrayList<>();


            ArrayList<Entry> emptyYEntries = new ArrayList<>();


            yRREntries.clear();
            yHREntries.clear();
            emptyYEntries.clear();


            for (int i = 0; i < hrRatesData.size(); i++) {
                int date = i + 1;
                Calendar currRecordCalendar = TimeUtils.getGmtZeroCalendar();
                currRecordCalendar.setTimeInMillis(hrRatesData.get(i).get(XVAL) * 1000L);
                int dayOfMonth;
                if (currentFilterType == FilterType.FilterTypeWeek) {
                    // Week slots start on Monday. DAY_OF_WEEK is 2 for Monday through 7 for
                    // Saturday and 1 for Sunday. Sunday is lifted by Calendar.DAY_OF_WEEK (the
                    // field number 7) to 8, and then 2 is subtracted, so Monday is 0 and Sunday is
                    // 6.
                    dayOfMonth = currRecordCalendar.get(Calendar.DAY_OF_WEEK);

                    if (dayOfMonth < Calendar.MONDAY) {
                        dayOfMonth += Calendar.DAY_OF_WEEK;
                    }
                    dayOfMonth -= 2;
                } else {
                    // Month slots are the day of the month minus one, so the 1st is 0 and the 31st
                    // is 30.
                    dayOfMonth = currRecordCalendar.get(Calendar.DAY_OF_MONTH) - 1;
                }

                // HR and RR points share the slot of their day. A week with data only on Wednesday
                // and Friday gives X 2 and 4, joined by a line with no points in between.
                Entry hrEntry = new Entry(hrRatesData.get(i).get(YVAL), dayOfMonth);
                yHREntries.add(hrEntry);


                Entry rrEntry = new Entry(rrRatesData.get(i).get(YVAL), dayOfMonth);
                yRREntries.add(rrEntry);

                // Adds a transparent point 20 above the period's HR maximum on every day that has
                // data. These points form their own dataset and draw nothing visible.
                Entry emptyEntry = new Entry((float) HR_MAX_VAL + 20, dayOfMonth);
                emptyYEntries.add(emptyEntry);
            }



            Calendar currentDay = TimeUtils.getGmtZeroCalendar();
            currentDay.clear();
            currentDay.setTimeInMillis(TimeUtils.getBeginningOfSleepDay(currentSleepSummary.getSleepParams().getTimestampFrom()) * 1000L);

            long startTimestamp;
            long endTimestamp;


            if (currentFilterType == FilterType.FilterTypeWeek) {
                startTimestamp = TimeUtils.getWeekStart(currentDay).getTime() / 1000;
                endTimestamp = TimeUtils.getWeekEnd(currentDay).getTime() / 1000;
            } else {
                currentDay.setTimeInMillis(TimeUtils.getBeginningOfSleepDay(currentDay.getTimeInMillis() / 1000) * 1000);
                startTimestamp = TimeUtils.getMonthStart(currentDay).getTime() / 1000;
                endTimestamp = TimeUtils.getMonthEnd(currentDay).getTime() / 1000;
            }


            Calendar nextTimestamp = TimeUtils.getGmtZeroCalendar();
            nextTimestamp.setTimeInMillis(startTimestamp * 1000L);


            SimpleDateFormat ratesDateFormat = new SimpleDateFormat("MM/dd", Locale.US);
            // Adds one label per 86400 seconds from the period start through one day past its end,
            // advancing the calendar by a day each time. If the end is six days after the start, i
            // takes the start plus 0 to 7 days, giving 8 labels.
            for (long i = startTimestamp; i <= (86400L + endTimestamp); i += 86400L) {
                xValues.add(TimeUtils.getTimeStringFrom(nextTimestamp.getTimeInMillis(), ratesDateFormat, true));
                nextTimestamp.add(Calendar.DAY_OF_YEAR, 1);
            }

            // The label list spans the whole period, so slots without data still get a date.
            LineData data = new LineData(xValues);

            LineDataSet lineSetHR = new LineDataSet(yHREntries, "");
            lineSetHR.setDrawCubic(false);
            lineSetHR.setDrawCircles(true);
            lineSetHR.setCircleColor(ContextCompat.getColor(activity, R.color.rates_color_hr));
            lineSetHR.setCircleColorHole(ContextCompat.getColor(activity, R.color.rates_color_hr));
            lineSetHR.setDrawHighlightIndicators(false);
            lineSetHR.setFillAlpha(255);
            lineSetHR.setColor(ContextCompat.getColor(activity, R.color.rates_color_hr));
            lineSetHR.setDrawFilled(false);
            lineSetHR.setDrawValues(false);
            lineSetHR.setDrawHorizontalHighlightIndicator(false);
            lineSetHR.setAxisDependency(YAxis.AxisDependency.RIGHT);


            data.addDataSet(lineSetHR);

            LineDataSet lineSetRR = new LineDataSet(yRREntries, "");
            lineSetRR.setDrawCubic(false);
            lineSetRR.setDrawCircles(currentFilterType != FilterType.FilterTypeDay);
            lineSetRR.setCircleColor(ContextCompat.getColor(activity, R.color.rates_color_rr));
            lineSetRR.setCircleColorHole(ContextCompat.getColor(activity, R.color.rates_color_rr));
            lineSetRR.setDrawHighlightIndicators(false);
            lineSetRR.setFillAlpha(255);
            lineSetRR.setColor(ContextCompat.getColor(activity, R.color.rates_color_rr));
            lineSetRR.setDrawFilled(false);
            lineSetRR.setDrawValues(false);
            lineSetRR.setDrawHorizontalHighlightIndicator(false);
            lineSetRR.setAxisDependency(YAxis.AxisDependency.RIGHT);

            data.addDataSet(lineSetRR);

            LineDataSet emptyLineSetHR = new LineDataSet(emptyYEntries, "");
            emptyLineSetHR.setDrawCubic(false);
            emptyLineSetHR.setDrawCircles(currentFilterType != FilterType.FilterTypeDay);
            emptyLineSetHR.setCircleColor(ContextCompat.getColor(activity, android.R.color.transparent));
            emptyLineSetHR.setCircleColorHole(ContextCompat.getColor(activity, android.R.color.transparent));
            emptyLineSetHR.setDrawHighlightIndicators(false);
            emptyLineSetHR.setFillAlpha(255);
            emptyLineSetHR.setColor(ContextCompat.getColor(activity, android.R.color.transparent));
            emptyLineSetHR.setDrawFilled(false);
            emptyLineSetHR.setDrawValues(false);
            emptyLineSetHR.setDrawHorizontalHighlightIndicator(false);
            emptyLineSetHR.setAxisDependency(YAxis.AxisDependency.RIGHT);

            data.addDataSet(emptyLineSetHR);


            // Both branches remove the limit lines; they differ only in label spacing, 0 for a
            // week and 4 for a month.
            if (currentFilterType == FilterType.FilterTypeWeek) {
                rightAxis.removeAllLimitLines();
                graphRateWeekMonth.getXAxis().setSpaceBetweenLabels(0);
            } else {
                rightAxis.removeAllLimitLines();
                graphRateWeekMonth.getXAxis().setSpaceBetweenLabels(4);
            }

            graphRateWeekMonth.setData(data);
            graphRateWeekMonth.setDrawGridBackground(false);
            graphRateWeekMonth.setDescription(null);
            graphRateWeekMonth.setLogEnabled(false);
            graphRateWeekMonth.getLegend().setEnabled(false);
            graphRateWeekMonth.setScaleYEnabled(false);
            // Week and month rates cannot be zoomed.
            graphRateWeekMonth.setScaleXEnabled(false);
            graphRateWeekMonth.setLongClickable(false);
            graphRateWeekMonth.setDoubleTapToZoomEnabled(false);

            // The minimum visible range is the point count capped at 40, for example 5 for five
            // days with data.
            graphRateWeekMonth.setVisibleXRangeMinimum(Math.min(40, hrRatesData.size()));
            graphRateWeekMonth.setRendererRightYAxis(new RatesYAxisRenderer(activity, graphRateWeekMonth.getViewPortHandler(), rightAxis, graphRateWeekMonth.getTransformer(YAxis.AxisDependency.RIGHT), graphRateWeekMonth));
            graphRateWeekMonth.setXAxisRenderer(new GraphXAxisRenderer(graphRateWeekMonth.getViewPortHandler(), graphRateWeekMonth.getXAxis(), graphRateWeekMonth.getTransformer(YAxis.AxisDependency.LEFT)));
            graphRateWeekMonth.invalidate();
        }

        /**
         * Empties all four charts and resets the day charts' zoom, so the last filter's data is
         * not shown while the new filter loads. Turning scaling off here is undone when
         * setHypnoGraph and setRatesGraph draw, because they re-enable X scaling.
         */
        private void clearAllGraphsData(){
            graphHypnogram.setScaleEnabled(false);
            graphRates.setScaleEnabled(false);

            graphHypnogram.invalidate();
            graphRates.invalidate();
            graphScores.invalidate();
            graphRateWeekMonth.invalidate();

            graphHypnogram.clear();
            graphRates.clear();
            graphScores.clear();
            graphRateWeekMonth.clear();

            graphRates.fitScreen();
            graphHypnogram.fitScreen();

        }
        //------------------------------------------------------------------------------------------
        // Score
        //------------------------------------------------------------------------------------------

        private void initScoreData() {
            // Builds one score point per sleep day of the week or month that holds the shown
            // summary, using the same range and reduction as ratesDataFilterWeekMonth. A positive
            // score is stored plus 6, so 80 becomes 86; zero or less is stored as 0.
            scoresData = new ArrayList<>();

            Calendar currentDay = TimeUtils.getGmtZeroCalendar();
            currentDay.clear();
            currentDay.setTimeInMillis(TimeUtils.getBeginningOfSleepDay(currentSleepSummary.getSleepParams().getTimestampFrom()) * 1000L);
            long startTimestamp;
            long endTimestamp;

            if (currentFilterType == FilterType.FilterTypeWeek) {
                startTimestamp = TimeUtils.getWeekStart(currentDay).getTime() / 1000;
                endTimestamp = TimeUtils.getWeekEnd(currentDay).getTime() / 1000;
            } else {
                currentDay.setTimeInMillis(TimeUtils.getBeginningOfSleepDay(currentDay.getTimeInMillis() / 1000) * 1000);
                startTimestamp = TimeUtils.getMonthStart(currentDay).getTime() / 1000;
                endTimestamp = TimeUtils.getMonthEnd(currentDay).getTime() / 1000;
            }

            List<SleepSummaryComplete> summariesInRange = DataUtils.getLongestSummaries(HistoryManager.getInstance().getSummariesInRangeFrom(startTimestamp, endTimestamp, UserManager.getUser().getEmail()));
            List<SleepSummaryComplete> summaries = initFilterSummaries(summariesInRange);

            if (summaries.size() > 0) {
                for (SleepSummaryComplete ssc : summaries) {
                    HashMap<String, Long> scoreValues = new HashMap<>();

                    Calendar ssCalendar = TimeUtils.getGmtZeroCalendar();
                    ssCalendar.setTimeInMillis(TimeUtils.getBeginningOfSleepDay(ssc.getSleepParams().getTimestampFrom(), true) * 1000);
                    long valuesTimestamp = ssCalendar.getTimeInMillis() / 1000;

                    scoreValues.put(XVAL, valuesTimestamp);
                    Long sleepScore = (long) ssc.getSleepParams().getSleep();
                    if(sleepScore > 0){
                        scoreValues.put(YVAL, sleepScore + 6);
                    }
                    else{
                        scoreValues.put(YVAL, 0L);
                    }

                    scoresData.add(scoreValues);
                }
            }

        }

        /**
         * Draws the score series on a fixed 0 to 100 axis, placing each point at the same day slot
         * that setGraphRatesWeekMonth uses, with a transparent point at 100 on each day that has
         * data. It also replaces the loading text in the header with the period's date range. The
         * chart uses the hypnogram's top and bottom offsets with the shared 50 and 100 pixel
         * sides.
         */
        private void setScoreGraph() {
            XAxis xAxis = graphScores.getXAxis();

            YAxis rightAxis = graphScores.getAxisRight();
            YAxis leftYAxis = graphScores.getAxisLeft();
            leftYAxis.setEnabled(false);

            //x axis
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawLabels(true);
            xAxis.setDrawGridLines(false);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setAxisLineColor(ContextCompat.getColor(activity, R.color.graph_axis_color_default));
            xAxis.setTextColor(ContextCompat.getColor(activity, R.color.graph_label_color_default));

            //y axis
            rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            rightAxis.setDrawAxisLine(false);
            rightAxis.setDrawLabels(true);
            rightAxis.setDrawGridLines(true);
            rightAxis.setAxisMinValue(0f);
            rightAxis.setAxisMaxValue(100f);
            rightAxis.setAxisLineColor(ContextCompat.getColor(activity, R.color.scores_color_value));
            rightAxis.setGridColor(ContextCompat.getColor(activity, R.color.graph_axis_color_default));
            rightAxis.setTextColor(ContextCompat.getColor(activity, R.color.graph_label_color));
            rightAxis.setAxisLineWidth(2f);
            rightAxis.setLabelCount(10, false);

            if (currentFilterType == FilterType.FilterTypeWeek) {
                xAxis.setSpaceBetweenLabels(0);
            } else if (currentFilterType == FilterType.FilterTypeMonth) {
                xAxis.setSpaceBetweenLabels(4);
            }


            ArrayList<String> xValues = new ArrayList<>();


            ArrayList<Entry> yScoreEntries = new ArrayList<>();
            ArrayList<Entry> emptyYEntries = new ArrayList<>();


            // The slot mapping matches the week and month rate chart, so the score and rate points
            // of a day line up at the same X.
            for (int i = 0; i < scoresData.size(); i++) {

                Calendar currRecordCalendar = TimeUtils.getGmtZeroCalendar();
                currRecordCalendar.setTimeInMillis(scoresData.get(i).get(XVAL) * 1000L);

                int xCord;
                if (currentFilterType == FilterType.FilterTypeWeek) {
                    xCord = currRecordCalendar.get(Calendar.DAY_OF_WEEK);

                    if (xCord < Calendar.MONDAY) {
                        xCord += Calendar.DAY_OF_WEEK;
                    }
                    xCord -= 2;
                } else {
                    xCord = currRecordCalendar.get(Calendar.DAY_OF_MONTH) - 1;
                }

                Entry hrEntry = new Entry(scoresData.get(i).get(YVAL), xCord);
                yScoreEntries.add(hrEntry);


                Entry emptyEntity = new Entry((float) 100, xCord);
                emptyYEntries.add(emptyEntity);
            }

            Calendar currentDay = TimeUtils.getGmtZeroCalendar();
            currentDay.clear();
            currentDay.setTimeInMillis(TimeUtils.getBeginningOfSleepDay(currentSleepSummary.getSleepParams().getTimestampFrom()) * 1000L);

            long startTimestamp;
            long endTimestamp;


            if (currentFilterType == FilterType.FilterTypeWeek) {
                startTimestamp = TimeUtils.getWeekStart(currentDay).getTime() / 1000;
                endTimestamp = TimeUtils.getWeekEnd(currentDay).getTime() / 1000;

                // The week header formats the sleep-day beginning of both bounds as MM/dd/yy; the
                // month header formats the bounds directly.
                dateHeaderTextView.setText(String.format("%s - %s",
                        TimeUtils.getTimeStringFrom(1000 * TimeUtils.getBeginningOfSleepDay(startTimestamp),
                                new SimpleDateFormat("MM/dd/yy", Locale.US), true),
                        TimeUtils.getTimeStringFrom(1000 * TimeUtils.getBeginningOfSleepDay(endTimestamp),
                                new SimpleDateFormat("MM/dd/yy", Locale.US), true)));

            } else {
                currentDay.setTimeInMillis(TimeUtils.getBeginningOfSleepDay(currentDay.getTimeInMillis() / 1000) * 1000);
                startTimestamp = TimeUtils.getMonthStart(currentDay).getTime() / 1000;
                endTimestamp = TimeUtils.getMonthEnd(currentDay).getTime() / 1000;

                dateHeaderTextView.setText(String.format("%s - %s",
                        TimeUtils.getTimeStringFrom(startTimestamp * 1000, new SimpleDateFormat("MM/dd/yy", Locale.US), true),
                        TimeUtils.getTimeStringFrom(endTimestamp * 1000, new SimpleDateFormat("MM/dd/yy", Locale.US), true)));
            }


            Calendar nextTimestamp = TimeUtils.getGmtZeroCalendar();
            nextTimestamp.setTimeInMillis(startTimestamp * 1000L);


            SimpleDateFormat ratesDateFormat = new SimpleDateFormat("MM/dd", Locale.US);
            for (long i = startTimestamp; i <= (86400L + endTimestamp); i += 86400L) {
                xValues.add(TimeUtils.getTimeStringFrom(nextTimestamp.getTimeInMillis(), ratesDateFormat, true));
                nextTimestamp.add(Calendar.DAY_OF_YEAR, 1);
            }

            LineData data = new LineData(xValues);

            LineDataSet lineSetHR = new LineDataSet(yScoreEntries, "");
            lineSetHR.setDrawCubic(false);
            lineSetHR.setDrawCircles(currentFilterType != FilterType.FilterTypeDay);
            lineSetHR.setCircleColor(ContextCompat.getColor(activity, R.color.scores_color_value));
            lineSetHR.setCircleColorHole(ContextCompat.getColor(activity, R.color.scores_color_value));
            lineSetHR.setDrawHighlightIndicators(false);
            lineSetHR.setFillAlpha(255);
            lineSetHR.setColor(ContextCompat.getColor(activity, R.color.scores_color_value));
            lineSetHR.setDrawFilled(false);
            lineSetHR.setDrawValues(false);
            lineSetHR.setDrawHorizontalHighlightIndicator(false);
            lineSetHR.setAxisDependency(YAxis.AxisDependency.LEFT);


            data.addDataSet(lineSetHR);

            LineDataSet emptyLineSetHR = new LineDataSet(emptyYEntries, "");
            emptyLineSetHR.setDrawCubic(false);
            emptyLineSetHR.setDrawCircles(currentFilterType != FilterType.FilterTypeDay);
            emptyLineSetHR.setCircleColor(ContextCompat.getColor(activity, android.R.color.transparent));
            emptyLineSetHR.setCircleColorHole(ContextCompat.getColor(activity, android.R.color.transparent));
            emptyLineSetHR.setDrawHighlightIndicators(false);
            emptyLineSetHR.setFillAlpha(255);
            emptyLineSetHR.setColor(ContextCompat.getColor(activity, android.R.color.transparent));
            emptyLineSetHR.setDrawFilled(false);
            emptyLineSetHR.setDrawValues(false);
            emptyLineSetHR.setDrawHorizontalHighlightIndicator(false);
            emptyLineSetHR.setAxisDependency(YAxis.AxisDependency.LEFT);


            data.addDataSet(emptyLineSetHR);

            graphScores.setData(data);
            graphScores.setDrawGridBackground(false);
            graphScores.setDescription(null);
            graphScores.setLogEnabled(false);
            graphScores.getLegend().setEnabled(false);
            graphScores.setScaleYEnabled(false);
            graphScores.setScaleXEnabled(currentFilterType == FilterType.FilterTypeDay);
            graphScores.setLongClickable(false);
            graphScores.setDoubleTapToZoomEnabled(false);
            graphScores.setViewPortOffsets(50, graphHypnogram.getViewPortHandler().offsetTop(), 100, graphHypnogram.getViewPortHandler().offsetBottom());

            // One more than the point count, capped at 40: 7 points give 8.
            graphScores.setVisibleXRangeMinimum(Math.min(40, scoresData.size() + 1));
            graphScores.setXAxisRenderer(new GraphXAxisRenderer(graphScores.getViewPortHandler(), graphScores.getXAxis(), graphScores.getTransformer(YAxis.AxisDependency.LEFT)));
            graphScores.fitScreen();
            graphScores.invalidate();
        }

    }


    /**
     * Copies the X scale and X translation of the source chart's touch matrix onto the
     * destination, keeping the destination's Y values, and then refreshes the destination's
     * viewport. A destination that is not visible is left alone. Both day charts' gesture
     * listeners call this, with the roles swapped.
     */
    public void syncCharts(Chart srcChart, Chart dstChart) {
        float[] srcVals = new float[9];
        float[] dstVals = new float[9];

        Matrix srcMatrix;

        // get src chart translation matrix:
        srcMatrix = srcChart.getViewPortHandler().getMatrixTouch();
        // getValues fills the nine matrix values in row-major order. Slot 0 is MSCALE_X and slot 2
        // is MTRANS_X.
        srcMatrix.getValues(srcVals);
        if (dstChart.getVisibility() == View.VISIBLE) {
            Matrix dstMatrix;
            // apply X axis scaling and position to dst chart:
            dstMatrix = dstChart.getViewPortHandler().getMatrixTouch();
            dstMatrix.getValues(dstVals);
            // Only the X scale and X translation are copied, so each chart keeps its own vertical
            // scale and position.
            dstVals[0] = srcVals[0];
            dstVals[2] = srcVals[2];
            dstMatrix.setValues(dstVals);
            // refresh with invalidate set applies the new matrix and redraws the destination
            // chart.
            dstChart.getViewPortHandler().refresh(dstMatrix, dstChart, true);
        }
    }

    /**
     * Keeps one summary per sleep day, the one with the largest actual sleep time. Each summary is
     * compared only with the last one kept, so summaries of one day must be adjacent in the input.
     * Example: A and B on one day with sleep times 300 and 420, then C on the next day: A is kept,
     * B replaces it, and C is added, giving [B, C]. On a tie the earlier summary stays.
     */
    private List<SleepSummaryComplete> initFilterSummaries(List<SleepSummaryComplete> summariesInRange) {
        List<SleepSummaryComplete> summaries = new ArrayList<>();
        SleepSummaryComplete tempSummary = null;
        for (SleepSummaryComplete summary : summariesInRange) {
            if (tempSummary == null || TimeUtils.getBeginningOfSleepDay(tempSummary.getSleepParams().getTimestampFrom())
                    != TimeUtils.getBeginningOfSleepDay(summary.getSleepParams().getTimestampFrom())) {
                tempSummary = summary;
                summaries.add(summary);
            } else if(tempSummary != null){
                if(tempSummary.getSleepParams().getActualSleepTime() < summary.getSleepParams().getActualSleepTime()){
                    // The replaced summary is always the last one kept. Removing it and appending
                    // the new summary therefore keeps the list in day order.
                    summaries.remove(tempSummary);
                    summaries.add(summary);
                    tempSummary = summary;
                }
            }
        }
        return summaries;
    }

}
