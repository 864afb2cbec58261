/*
 * Shows one sleep summary: its score ring, stage durations and percentages, average heart and
 * breathing rates, bed exits, efficiency, a notification and a tip. The user can step through the
 * sleep segments of a day. onCreate parses the help-text JSON asset and fills
 * mCurrSegmentSummaryList with the best summaries of the starting summary's sleep day.
 * onViewCreated then binds the views and shows the chosen segment. The list, selectedIndex and
 * currentSummary are shared state read by every navigation and display method.
 * fillUiWithSummaryData sets currentSummary and the arrow visibility before setData writes the
 * views, and the arrows load the neighbouring day when they run past either end of the list.
 */
package com.obnomex.icon.viewcontrollers.summary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obnomex.icon.R;
import com.obnomex.icon.datamodel.NotificationRecord;
import com.obnomex.icon.global.Utilities;
import com.obnomex.icon.utils.DataUtils;
import com.obnomex.icon.utils.TimeUtils;
import com.obnomex.icon.viewcontrollers.activities.JournalActivity;
import com.obnomex.icon.viewcontrollers.global.OnOptionItemNavigationSelected;
import com.obnomex.icon.widgets.CustomCirclePageIndicator;
import com.obnomex.icon.widgets.alerts.SleepStatisticDialog;
import com.sdk.datamodel.SleepParams;
import com.sdk.datamodel.networkObjects.Tip.Tip;
import com.sdk.datamodel.networkObjects.history.SleepSummaryComplete;
import com.sdk.managers.HistoryManager;
import com.sdk.managers.UserManager;
import com.sdk.managers.volley.CloudResponse;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SleepSummaryFragment extends Fragment implements SegmentChangedListener{

    /**
     * Argument keys written by newInstance and read by getSleepSessions, one for the timestamp and
     * one for how to interpret it.
     */
    private static final String SELECTED_TIMESTAMP = "com.obnomex.icon.AfterSleepFragment.SELECTED_TIMESTAMP";
    private static final String IS_DAY_TIMESTAMP = "com.obnomex.icon.AfterSleepFragment.IS_DAY_TIMESTAMP";

    /**
     * Keys of each object in the sleepData.json array; the tap listeners read the same three keys
     * as string literals.
     */
    private final String TITLE_KEY = "title";
    private final String BODY_KEY = "body";
    private final String IDEAL_RANGE_KEY = "ideal_range";

    /**
     * Summaries of one sleep day as returned by DataUtils.getBestSummariesFrom, indexed by
     * selectedIndex. It is never null once getSleepSessions has taken one of its branches, because
     * a missing summary becomes an empty list.
     */
    private List<SleepSummaryComplete> mCurrSegmentSummaryList;

    private int selectedIndex;
    /**
     * Summary whose data is on screen; null until one is chosen and during day switches. Toolbar,
     * calendar and delayed score code all check it before use.
     */
    private SleepSummaryComplete currentSummary = null;

    private TextView                        mDateHeaderTv;
    private View                            mTimeLayout;
    private View                            mPrevSegmentBtn;
    private View                            mNextSegmentBtn;
    private TextView                        sleepSessionTextView;
    private CircleProgressView              sleepScoreCircleProgress;
    private TextView                        sleepTimeTextView;
    private TextView                        deepSleepTextView;
    private TextView                        deepSleepPercentTextView;
    private TextView                        lightSleepTextView;
    private TextView                        lightSleepPercentTextView;
    private TextView                        remSleepTextView;
    private TextView                        remSleepPercentTextView;
    private TextView                        avgHrTextView;
    private TextView                        avgHrHelpTextView;
    private TextView                        avgRrTextView;
    private TextView                        avgRrHelpTextView;
    private TextView                        awakeTimeTextView;
    private TextView                        awakeTimePercentTextView;
    private TextView                        timeInBedTextView;
    private TextView                        timeToFallAsleepTextView;
    private TextView                        exitsOutOfBedTextView;
    private TextView                        timesWokeUpTextView;
    private TextView                        sleepEfficiencyTextView;
    private TextView                        tipTextView;
    private View                            tipLayout;
    private TextView                        notificationTextView;
    private ImageView                       notificationIconImageView;
    private View                            notificationLayout;
    private View                            deepSleepScoreView;
    private View                            remSleepScoreView;
    private View                            remLayout, sleepTimeLayout,timeWokeUpLayout, timeFallAsleepLayout,exitOutOfbedLayout, sleepEfficiencyLayout,timeInBedLayout ,avgRRLayout, awakeTimeLayout,lightSleepLayout, deepSleepLayout, avgHRLayout;
    private View                            sleepTimeScoreView;
    private View                            timesWokeUpScoreView;
    private View                            timeToFallAsleepScoreView;
    private View                            exitsOutOfBedScoreView;
    private View                            sleepEfficiencyScoreView;
    private ViewPager                       pager;
    private CustomCirclePageIndicator       circlePageIndicator;


    /**
     * Chooses between "HH:mm" and "hh:mm aa" when setData formats the session start and end times.
     */
    private boolean is24Hour;

    /**
     * Host activity, cast in onAttach; it receives the graph-view and calendar navigation
     * requests.
     */
    private OnOptionItemNavigationSelected mCallbacks;

    /**
     * With isDayTimesatamp true the timestamp only names a sleep day, and the first summary found
     * in that day is used. With false, the summary that follows the timestamp is used.
     */
    public static SleepSummaryFragment newInstance(long selectedDayTimestamp, boolean isDayTimesatamp){
        SleepSummaryFragment fragment = new SleepSummaryFragment();

        Bundle arguments = new Bundle();
        arguments.putLong(SELECTED_TIMESTAMP, selectedDayTimestamp);
        arguments.putBoolean(IS_DAY_TIMESTAMP, isDayTimesatamp);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mCallbacks = (OnOptionItemNavigationSelected) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement OnOptionItemNavigationSelected.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        initJsonArray();

        is24Hour = Utilities.getTimeFormatType();

        // Get summary data
        getSleepSessions(false);
    }

    /**
     * Fills mCurrSegmentSummaryList from one of three sources: a whole sleep day, the summary
     * after a timestamp, or, with no arguments, the latest summary up to now. With fromToolbar
     * true it also picks selectedIndex and currentSummary. The view is not touched, so it is safe
     * to call before onCreateView.
     */
    private void getSleepSessions(boolean fromToolbar){
        Bundle bundle = getArguments();
        if ( bundle != null ){
            // Day mode: the selected timestamp is widened to its sleep-day bounds, and the day is
            // built from the first summary in that range, or from null when the range is empty.
            if ( bundle.containsKey(IS_DAY_TIMESTAMP) && bundle.getBoolean(IS_DAY_TIMESTAMP, false)){
                long timestampStat = TimeUtils.getBeginningOfSleepDay(bundle.getLong(SELECTED_TIMESTAMP));
                long timestampEnd = TimeUtils.getEndOfSleepDay(bundle.getLong(SELECTED_TIMESTAMP));

                List<SleepSummaryComplete> daySummaries = HistoryManager.getInstance().getSummariesInRangeFrom(timestampStat, timestampEnd, UserManager.getUser().getEmail());
                retrieveSleepSegmentForSummary(daySummaries.isEmpty() ? null : daySummaries.get(0));
            }else if ( bundle.containsKey(SELECTED_TIMESTAMP)){
                // Get the summary starting at the selected timestamp
                long timStamp = bundle.getLong(SELECTED_TIMESTAMP)-100;
                // Moving the search point 100 below the selected timestamp lets getNextSummaryFrom
                // also return a summary that starts exactly at that timestamp.
                currentSummary = HistoryManager.getInstance().getNextSummaryFrom(timStamp, UserManager.getUser().getEmail());
                retrieveSleepSegmentForSummary(currentSummary);
            }
        }else {
            // Get the latest summary till now
            Calendar calendar = TimeUtils.getGmtZeroCalendar();
            calendar.setTimeInMillis(System.currentTimeMillis());
            Date date = TimeUtils.getBeginingOfDay(calendar);
            long l = date.getTime() / 1000;

            // Timestamps are in seconds here, as the division shows. Adding 100 seconds to the
            // current time makes the search for the previous summary include anything that ends up
            // to now.
            SleepSummaryComplete sleepSummaryComplete = HistoryManager.getInstance().getPrevSummaryFrom(System.currentTimeMillis() / 1000 + 100, UserManager.getUser().getEmail());
            retrieveSleepSegmentForSummary(sleepSummaryComplete);
        }

        // Manage summary case come from toolbar request
        if ( fromToolbar && mCurrSegmentSummaryList.size() > 0 ){
            boolean selectFirst = false;
            boolean selectLast = false;

            // Both flags are false here, so the index is currentSummary's position in the list
            // when a summary is set, otherwise the last segment. For example, with three segments
            // and no current summary, index 2 is chosen.
            selectedIndex = selectFirst ? 0 : (selectLast ? mCurrSegmentSummaryList.size()-1 : (currentSummary != null ? DataUtils.indexOfSummaryArray(mCurrSegmentSummaryList, currentSummary) : mCurrSegmentSummaryList.size()-1));
            currentSummary = mCurrSegmentSummaryList.get(selectedIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sleep_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUiRefs(view);
        setOnClickListeners();
        initSegmentsSelectors(false, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sleep_statistics, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case R.id.action_graph_view:
                // If nothing is selected yet, the summaries are reloaded in toolbar mode to pick
                // one. The callback runs only if that produced a summary; with an empty list
                // nothing happens.
                if(currentSummary != null){
                    mCallbacks.onGraphicalViewItemClick(currentSummary.getSleepParams().getTimestampFrom(), false);
                }else {
                    getSleepSessions(true);
                    if(currentSummary != null){
                        mCallbacks.onGraphicalViewItemClick(currentSummary.getSleepParams().getTimestampFrom(), false);
                    }
                }
                break;

            case R.id.action_diary:
                if(currentSummary != null){
                    // The journal receives the session start time (timestampFrom) under its
                    // DiaryDate extra.
                    Intent diaryIntent = new Intent(getActivity(), JournalActivity.class);
                    diaryIntent.putExtra("com.obnomex.icon.JournalActivity.DiaryDate", currentSummary.getSleepParams().getTimestampFrom());
                    startActivity(diaryIntent);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private JsonArray sleepDataJsonArray;

    /**
     * Must run while the fragment is attached, because loadJSONFromAsset reads assets through
     * getActivity(). If that load fails and returns null, the parse call gets null.
     */
    public void initJsonArray(){
        sleepDataJsonArray = new JsonParser().parse(loadJSONFromAsset()).getAsJsonArray();
    }

    /**
     * Binds every view used later. It must run before setOnClickListeners and
     * initSegmentsSelectors, which dereference these fields.
     */
    private void initUiRefs(View view){
        //Segment selectors
        mDateHeaderTv = (TextView) view.findViewById(R.id.sleep_statistics_date_tv);
        mTimeLayout = view.findViewById(R.id.sleep_summary_time_layout);
        mPrevSegmentBtn = view.findViewById(R.id.sleep_statistics_prev_segment_btn);
        mNextSegmentBtn = view.findViewById(R.id.sleep_statistics_next_segment_btn);

        // Summary Widget
        circlePageIndicator = (CustomCirclePageIndicator) view.findViewById(R.id.sleep_summary_view_page_indicator);
        // The indicator only mirrors selectedIndex; swiping it is turned off, so segments change
        // only through the arrow buttons.
        circlePageIndicator.setCanScroll(false);

        // A ViewPager built in code and not placed in the layout by this class. It only carries
        // the page count and position that the circle indicator draws.
        pager = new ViewPager(getActivity());

        ImageView sleepScoreGradient = (ImageView) view.findViewById(R.id.before_bed_gradient);

        // Radial gradient behind the score ring: radius 500 pixels, centred at half the width and
        // 45 percent of the height.
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#9700c9"), Color.parseColor("#5e0098")});

        g.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        g.setGradientRadius(500);
        g.setGradientCenter(0.5f, 0.45f);
        sleepScoreGradient.setImageDrawable(g);

        sleepSessionTextView = (TextView) view.findViewById(R.id.sleep_statistics_time_textView);
        sleepTimeTextView = (TextView) view.findViewById(R.id.sleep_summary_sleep_time);
        deepSleepTextView = (TextView) view.findViewById(R.id.sleep_summary_deep_sleep);
        deepSleepPercentTextView = (TextView) view.findViewById(R.id.sleep_summary_deep_sleep_percentage);
        lightSleepTextView = (TextView) view.findViewById(R.id.sleep_summary_light_sleep);
        lightSleepPercentTextView = (TextView) view.findViewById(R.id.sleep_summary_light_sleep_percentage);
        remSleepTextView = (TextView) view.findViewById(R.id.sleep_summary_rem_sleep);
        remSleepPercentTextView = (TextView) view.findViewById(R.id.sleep_summary_rem_sleep_percentage);
        avgHrTextView = (TextView) view.findViewById(R.id.sleep_summary_avg_hr);
        avgHrHelpTextView = (TextView) view.findViewById(R.id.sleep_summary_avg_hr_help_text);
        avgRrTextView = (TextView) view.findViewById(R.id.sleep_summary_avg_rr);
        avgRrHelpTextView = (TextView) view.findViewById(R.id.sleep_summary_avg_rr_help_text);
        awakeTimeTextView = (TextView) view.findViewById(R.id.sleep_summary_awake_time);
        awakeTimePercentTextView = (TextView) view.findViewById(R.id.sleep_summary_awake_sleep_percentage);
        timeInBedTextView = (TextView) view.findViewById(R.id.sleep_summary_time_in_bed);
        timeToFallAsleepTextView = (TextView) view.findViewById(R.id.sleep_summary_time_to_fall_asleep);
        exitsOutOfBedTextView = (TextView) view.findViewById(R.id.sleep_summary_exits_bed);
        timesWokeUpTextView = (TextView) view.findViewById(R.id.sleep_summary_times_woke_up);
        sleepEfficiencyTextView = (TextView) view.findViewById(R.id.sleep_summary_sleep_efficiency);
        tipLayout = view.findViewById(R.id.sleep_tip_layout);
        tipTextView = (TextView) view.findViewById(R.id.sleep_summary_tip_text);
        notificationLayout = view.findViewById(R.id.sleep_summary_notification_layout);
        notificationTextView = (TextView) view.findViewById(R.id.sleep_summary_notification_text);
        notificationIconImageView = (ImageView) view.findViewById(R.id.sleep_notification_icon);


        sleepScoreCircleProgress = (CircleProgressView) view.findViewById(R.id.after_sleep_circle_progress_bar);
        // Starts at 0 so that the later setValueAnimated call in setData animates up from zero.
        sleepScoreCircleProgress.setValue(0);
        sleepScoreCircleProgress.setTextTypeface(TypefaceUtils.load(getResources().getAssets(),"fonts/martines_no11.otf"));

        deepSleepScoreView = view.findViewById(R.id.sleep_summary_deep_sleep_score);
        remSleepScoreView = view.findViewById(R.id.sleep_summary_rem_sleep_score);
        sleepTimeScoreView = view.findViewById(R.id.sleep_summary_sleep_time_score);
        timesWokeUpScoreView = view.findViewById(R.id.sleep_summary_times_woke_up_score);
        timeToFallAsleepScoreView = view.findViewById(R.id.sleep_summary_time_to_fall_asleep_score);
        exitsOutOfBedScoreView = view.findViewById(R.id.sleep_summary_exits_bed_score);
        sleepEfficiencyScoreView = view.findViewById(R.id.sleep_summary_sleep_efficiency_score);

        avgHRLayout = view.findViewById(R.id.avg_hr_layout);
        avgRRLayout = view.findViewById(R.id.avg_rr_layout);
        awakeTimeLayout = view.findViewById(R.id.awake_layout);
        lightSleepLayout = view.findViewById(R.id.light_sleep_layout);
        deepSleepLayout = view.findViewById(R.id.deep_sleep_layout);
        remLayout = view.findViewById(R.id.rem_sleep_layout);
        sleepTimeLayout = view.findViewById(R.id.sleep_time_layout);
        timeWokeUpLayout = view.findViewById(R.id.times_woke_up_layout);
        timeFallAsleepLayout = view.findViewById(R.id.time_to_fall_asleep_layout);
        exitOutOfbedLayout = view.findViewById(R.id.exist_bed_layout);
        sleepEfficiencyLayout = view.findViewById(R.id.sleep_efficency_layout);
        timeInBedLayout = view.findViewById(R.id.time_in_bed_layout);

    }

    private void setOnClickListeners(){
        // Each statistic row opens a SleepStatisticDialog from a fixed entry of the JSON array:
        // index 0 heart rate, 1 breathing rate, 2 awake time, 3 light, 4 deep, 5 REM, 6 sleep
        // time, 7 times woke up, 8 time to fall asleep, 9 bed exits, 10 efficiency, 11 time in
        // bed. Reordering the asset changes which text each row shows.
        avgHRLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SleepStatisticDialog(getActivity(), sleepDataJsonArray.get(0).getAsJsonObject().get("title").getAsString(), sleepDataJsonArray.get(0).getAsJsonObject().get("ideal_range").getAsString(), sleepDataJsonArray.get(0).getAsJsonObject().get("body").getAsString(), R.drawable.sleep_summary_pop_up_top_avg_heart_rate).show();
            }
        });

        avgRRLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SleepStatisticDialog(getActivity(), sleepDataJsonArray.get(1).getAsJsonObject().get("title").getAsString(), sleepDataJsonArray.get(1).getAsJsonObject().get("ideal_range").getAsString(), sleepDataJsonArray.get(1).getAsJsonObject().get("body").getAsString(), R.drawable.sleep_summary_pop_up_top_avg_resp_rate).show();
            }
        });

        awakeTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SleepStatisticDialog(getActivity(), sleepDataJsonArray.get(2).getAsJsonObject().get("title").getAsString(), sleepDataJsonArray.get(2).getAsJsonObject().get("ideal_range").getAsString(), sleepDataJsonArray.get(2).getAsJsonObject().get("body").getAsString(), R.drawable.sleep_summary_pop_up_top_awake_time).show();
            }
        });

        lightSleepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SleepStatisticDialog(getActivity(), sleepDataJsonArray.get(3).getAsJsonObject().get("title").getAsString(), sleepDataJsonArray.get(3).getAsJsonObject().get("ideal_range").getAsString(), sleepDataJsonArray.get(3).getAsJsonObject().get("body").getAsString(), R.drawable.sleep_summary_pop_up_top_light_sleep).show();
            }
        });

        deepSleepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SleepStatisticDialog(getActivity(), sleepDataJsonArray.get(4).getAsJsonObject().get("title").getAsString(), sleepDataJsonArray.get(4).getAsJsonObject().get("ideal_range").getAsString(), sleepDataJsonArray.get(4).getAsJsonObject().get("body").getAsString(), R.drawable.sleep_summary_pop_up_top_deep_sleep).show();
            }
        });

        remLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SleepStatisticDialog(getActivity(), sleepDataJsonArray.get(5).getAsJsonObject().get("title").getAsString(), sleepDataJsonArray.get(5).getAsJsonObject().get("ideal_range").getAsString(), sleepDataJsonArray.get(5).getAsJsonObject().get("body").getAsString(), R.drawable.sleep_summary_pop_up_top_rem_sleep).show();
            }
        });

        sleepTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SleepStatisticDialog(getActivity(), sleepDataJsonArray.get(6).getAsJsonObject().get("title").getAsString(), sleepDataJsonArray.get(6).getAsJsonObject().get("ideal_range").getAsString(), sleepDataJsonArray.get(6).getAsJsonObject().get("body").getAsString(), R.drawable.sleep_summary_pop_up_top_sleep_time).show();
            }
        });

        timeWokeUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row reuses the awake-time header drawable but reads its text from entry 7.
                new SleepStatisticDialog(getActivity(), sleepDataJsonArray.get(7).getAsJsonObject().get("title").getAsString(), sleepDataJsonArray.get(7).getAsJsonObject().get("ideal_range").getAsString(), sleepDataJsonArray.get(7).getAsJsonObject().get("body").getAsString(), R.drawable.sleep_summary_pop_up_top_awake_time).show();
            }
        });

        timeFallAsleepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SleepStatisticDialog(getActivity(), sleepDataJsonArray.get(8).getAsJsonObject().get("title").getAsString(), sleepDataJsonArray.get(8).getAsJsonObject().get("ideal_range").getAsString(), sleepDataJsonArray.get(8).getAsJsonObject().get("body").getAsString(), R.drawable.sleep_summary_pop_up_top_time_to_fall_asleep).show();
            }
        });

        exitOutOfbedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SleepStatisticDialog(getActivity(), sleepDataJsonArray.get(9).getAsJsonObject().get("title").getAsString(), sleepDataJsonArray.get(9).getAsJsonObject().get("ideal_range").getAsString(), sleepDataJsonArray.get(9).getAsJsonObject().get("body").getAsString(), R.drawable.sleep_summary_pop_up_top_exits_out_of_bed).show();
            }
        });

        sleepEfficiencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SleepStatisticDialog(getActivity(), sleepDataJsonArray.get(10).getAsJsonObject().get("title").getAsString(), sleepDataJsonArray.get(10).getAsJsonObject().get("ideal_range").getAsString(), sleepDataJsonArray.get(10).getAsJsonObject().get("body").getAsString(), R.drawable.sleep_summary_pop_up_top_sleep_efficiency).show();
            }
        });

        timeInBedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SleepStatisticDialog(getActivity(), sleepDataJsonArray.get(11).getAsJsonObject().get("title").getAsString(), sleepDataJsonArray.get(11).getAsJsonObject().get("ideal_range").getAsString(), sleepDataJsonArray.get(11).getAsJsonObject().get("body").getAsString(), R.drawable.sleep_summary_pop_up_top_time_in_bed).show();
            }
        });

        // Within the day, the index is decremented before paging, so the arrow visibility is
        // worked out from the new position. At the first segment the previous day is loaded
        // instead, and its last segment is selected.
        mPrevSegmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SleepSummaryComplete prevSummary = getPrevSummary();
                if(prevSummary != null){
                    if ( selectedIndex > 0 ){
                        currentSummary = prevSummary;
                        pager.setCurrentItem(--selectedIndex, true);
                        fillUiWithSummaryData(currentSummary);
                    }else {
                        retrieveSleepSegmentForSummary(prevSummary);
                        // Cleared because the old summary belongs to the day just replaced;
                        // fillUiWithSummaryData, called from initSegmentsSelectors, sets it again
                        // for the new day.
                        currentSummary = null;
                        initSegmentsSelectors(false, true);
                    }
                }
            }
        });

        // Mirror of the previous-segment button. Past the last segment the following day is loaded
        // and initSegmentsSelectors(true, false) selects its first segment.
        mNextSegmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SleepSummaryComplete nextSummary = getNextSummary();
                if ( nextSummary != null ){
                    if ( selectedIndex < mCurrSegmentSummaryList.size()-1){
                        currentSummary = nextSummary;
                        pager.setCurrentItem(++selectedIndex, true);
                        fillUiWithSummaryData(currentSummary);
                    }else {
                        retrieveSleepSegmentForSummary(nextSummary);
                        currentSummary = null;
                        initSegmentsSelectors(true, false);
                    }
                }
            }
        });

        // The date/time header sends the summary's getTimestamp() value, not timestampFrom, to the
        // host's calendar navigation.
        mTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( currentSummary != null ){
                    mCallbacks.onCalendarItemClick(currentSummary.getSleepParams().getTimestamp());
                }
            }
        });
    }

    /**
     * Returns the next segment in the list, or, at the last index, asks HistoryManager for the
     * summary after the last segment's start. It returns null for an empty list. Because it may
     * query history, fillUiWithSummaryData uses it to decide whether the next arrow is shown.
     */
    private SleepSummaryComplete getNextSummary(){
        return mCurrSegmentSummaryList.size() > 0 ? (selectedIndex < mCurrSegmentSummaryList.size()-1 ? mCurrSegmentSummaryList.get(selectedIndex+1) : HistoryManager.getInstance().getNextSummaryFrom(mCurrSegmentSummaryList.get(mCurrSegmentSummaryList.size()-1).getSleepParams().getTimestampFrom(), UserManager.getUser().getEmail())) : null;
    }

    /**
     * Mirror of getNextSummary: the previous list entry, or at index 0 the summary before the
     * first segment's start. It returns null for an empty list.
     */
    private SleepSummaryComplete getPrevSummary(){
        return mCurrSegmentSummaryList.size() > 0 ? (selectedIndex > 0 ? mCurrSegmentSummaryList.get(selectedIndex-1) : HistoryManager.getInstance().getPrevSummaryFrom(mCurrSegmentSummaryList.get(0).getSleepParams().getTimestampFrom(), UserManager.getUser().getEmail())) : null;
    }

    /**
     * Replaces the whole day list with the summaries in the sleep day containing the given
     * summary's start, filtered by DataUtils.getBestSummariesFrom for the current user. A null
     * summary yields an empty list, so later size checks work and the screen keeps its old values.
     */
    private void retrieveSleepSegmentForSummary(SleepSummaryComplete summary){
        if ( summary != null ){
            long startTime = HistoryManager.getBeginningOfSleepDay(summary.getSleepParams().getTimestampFrom());
            long endTime = HistoryManager.getEndOfSleepDay(summary.getSleepParams().getTimestampFrom());
            mCurrSegmentSummaryList = DataUtils.getBestSummariesFrom(HistoryManager.getInstance().getSummariesInRangeFrom(startTime, endTime, UserManager.getUser().getEmail()));
        } else {
            mCurrSegmentSummaryList = new ArrayList<>();
        }
    }

    /**
     * Renders the current day list. It sets the date header, picks selectedIndex (first, last,
     * currentSummary's position, or last by default) and sets up the indicator. It then shows the
     * chosen segment. For example, with four segments and selectLast, the index is 3. With an
     * empty list it does nothing.
     */
    private void initSegmentsSelectors( boolean selectFirst, boolean selectLast){
        if ( mCurrSegmentSummaryList.size() > 0 ){
            // segment controllers
            mDateHeaderTv.setText(TimeUtils.getTimeStringFrom( (TimeUtils.getBeginningOfSleepDay(mCurrSegmentSummaryList.get(0).getSleepParams().getTimestampFrom(), true) * 1000), new SimpleDateFormat("MM/dd/yyyy", Locale.US), true));

            selectedIndex = selectFirst ? 0 : (selectLast ? mCurrSegmentSummaryList.size()-1 : (currentSummary != null ? DataUtils.indexOfSummaryArray(mCurrSegmentSummaryList, currentSummary) : mCurrSegmentSummaryList.size()-1));

            // The indicator is shown only when there are two or more segments; the adapter only
            // needs getCount for the dots.
            if ( mCurrSegmentSummaryList.size() > 1 ){
                // page indicator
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
                pager.setCurrentItem(selectedIndex);
                circlePageIndicator.setCurrentItem(selectedIndex);
            } else {
                circlePageIndicator.setVisibility(View.INVISIBLE);
            }

            //Get current segment summary
            fillUiWithSummaryData(mCurrSegmentSummaryList.get(selectedIndex));
        }
    }

    /**
     * Writes every field of currentSummary into the views and does nothing when it is null.
     * Negative values from SleepParams are shown as 0 or "--" rather than printed.
     */
    private void setData(){
        if(currentSummary != null){
            SleepParams sleepParams = currentSummary.getSleepParams();

            // Timestamps are in seconds, hence the multiplication by 1000; both ends use the
            // 24-hour or 12-hour pattern chosen in onCreate.
            sleepSessionTextView.setText(String.format("%s - %s",
                    TimeUtils.getTimeStringFrom(sleepParams.getTimestampFrom() * 1000, is24Hour ? new SimpleDateFormat("HH:mm", Locale.US) : new SimpleDateFormat("hh:mm aa", Locale.US), true),
                    TimeUtils.getTimeStringFrom(sleepParams.getTimestampTo() * 1000, is24Hour ? new SimpleDateFormat("HH:mm", Locale.US) : new SimpleDateFormat("hh:mm aa", Locale.US), true))
            );

            // A delay of 0 posts the score update to run after the current main-thread work. The
            // Runnable reads currentSummary again when it runs, because navigation may have
            // changed or cleared it by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ( currentSummary != null ){
                        SleepParams sleepParams = currentSummary.getSleepParams();
                        // Scores under 20 are treated as having no usable score: the ring is
                        // emptied and shows "--" as text instead of the value.
                        if ( sleepParams.getSleep() < 20 ){
                            sleepScoreCircleProgress.setValueAnimated(0);
                            sleepScoreCircleProgress.setText("--");
                            sleepScoreCircleProgress.setTextMode(TextMode.TEXT);
                        }else {
                            sleepScoreCircleProgress.setValueAnimated((float) sleepParams.getSleep());
                            sleepScoreCircleProgress.setTextMode(TextMode.VALUE);
                        }
                    }
                }
            }, 0);

            sleepTimeTextView.setText(String.format("%s", TimeUtils.getHourAndMinsToTimeString(sleepParams.getActualSleepTime())));

            // Negative percentages show as 0, and the cast truncates, so 23.8 is shown as "23%".
            remSleepPercentTextView.setText(String.format("%d%%", (int)(sleepParams.getPercentageREM() >= 0 ? sleepParams.getPercentageREM() : 0)));
            lightSleepPercentTextView.setText(String.format("%d%%", (int)(sleepParams.getPercentageLightSleep() >= 0 ? sleepParams.getPercentageLightSleep() : 0)));
            deepSleepPercentTextView.setText(String.format("%d%%", (int)(sleepParams.getPercentageDeepSleep() >= 0 ? sleepParams.getPercentageDeepSleep() : 0)));

            remSleepTextView.setText(String.format("%s", TimeUtils.getHourAndMinsToTimeString(sleepParams.getMinutesREM())));
            lightSleepTextView.setText(String.format("%s", TimeUtils.getHourAndMinsToTimeString(sleepParams.getMinutesLightSleep())));
            deepSleepTextView.setText(String.format("%s", TimeUtils.getHourAndMinsToTimeString(sleepParams.getMinutesDeepSleep())));

            // A negative average hides both the number and the unit; 61.9 is shown as "61"
            // followed by the bpm string.
            avgHrTextView.setText(String.format("%s %s", sleepParams.getAvgHR() >= 0 ? String.valueOf((int) sleepParams.getAvgHR()) : "--", sleepParams.getAvgHR() >= 0 ? getString(R.string.bpm) : ""));
            // Hidden here, then shown again further down when SleepParams flags an unusual value.
            avgHrHelpTextView.setVisibility(View.GONE);
            avgRrTextView.setText(String.format("%s %s", sleepParams.getAvgRR() >= 0 ? String.valueOf((int) sleepParams.getAvgRR()) : "--", sleepParams.getAvgRR() >= 0 ? getString(R.string.brpm) : ""));
            avgRrHelpTextView.setVisibility(View.GONE);

            awakeTimeTextView.setText(String.format("%s", TimeUtils.getHourAndMinsToTimeString(sleepParams.getMinutesAwake())));

            // The awake percentage is whatever the three clamped, truncated stage percentages
            // leave of 100. For example, deep 20.7, light 50.4 and REM 22.9 become 20 + 50 + 22 =
            // 92, so 8% is shown.
            int percDeepSleep =  (int) (sleepParams.getPercentageDeepSleep() >= 0 ? sleepParams.getPercentageDeepSleep() : 0);
            int percLightSleep = (int) (sleepParams.getPercentageLightSleep() >= 0 ? sleepParams.getPercentageLightSleep() : 0);
            int percRem = (int) (sleepParams.getPercentageREM() >= 0 ? sleepParams.getPercentageREM() : 0);
            awakeTimePercentTextView.setText(String.format("%d%%", 100 - (percDeepSleep + percLightSleep + percRem)));
            timeInBedTextView.setText(String.format("%s", TimeUtils.getHourAndMinsToTimeString(sleepParams.getTotalInBed())));

            timeToFallAsleepTextView.setText(String.format("%s", TimeUtils.getHourAndMinsToTimeString(sleepParams.getTimeToFallAsleep())));
            // Negative counts are shown as 0, as is a negative efficiency below.
            if ( sleepParams.getBedExits() >= 0 ){
                exitsOutOfBedTextView.setText(String.format("%d", sleepParams.getBedExits()));
            }else {
                exitsOutOfBedTextView.setText(String.format("%d", 0));
            }

            if ( sleepParams.getTimesAwakened() >= 0 ){
                timesWokeUpTextView.setText(String.format("%d", sleepParams.getTimesAwakened()));
            }else {
                timesWokeUpTextView.setText(String.format("%d", 0));
            }

            if ( sleepParams.getEfficiency() >= 0 ) {
                sleepEfficiencyTextView.setText(String.format("%d%%", (int) sleepParams.getEfficiency()));
            }else {
                sleepEfficiencyTextView.setText(String.format("%d%%", 0));
            }

            // Only the first notification is shown. Its type chooses the attention icon or the
            // congratulations icon.
            ArrayList<NotificationRecord> mNotificationList = DataUtils.getNotificationForSummary(getActivity(), currentSummary);
            if(mNotificationList.size() > 0){
                notificationLayout.setVisibility(View.VISIBLE);
                notificationTextView.setText(mNotificationList.get(0).getBodyText());

                notificationIconImageView.setImageResource(mNotificationList.get(0).getNotificationType() == NotificationRecord.NotificationType.ATTENTION ? R.drawable.sleep_summary_attention: R.drawable.sleep_summary_congradulations);
            }else{
                notificationLayout.setVisibility(View.GONE);
            }

            // A tip is fetched only when both index and category are set (not -1). On success the
            // tip is shown and on either failure it is hidden. A general error leaves the layout
            // as it was.
            if ( sleepParams.getTipIndex() != -1 && sleepParams.getTipCategory() != -1 ){
                HistoryManager.getInstance().getTip(sleepParams.getTipIndex(), sleepParams.getTipCategory(), new HistoryManager.TipListener() {
                    @Override
                    public void onSuccess(Tip tip) {
                        tipLayout.setVisibility(View.VISIBLE);
                        tipTextView.setText(tip.getTipBody());
                    }

                    @Override
                    public void onServerFailure(CloudResponse cloudResponse) {
                        tipLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onVolleyFailure(VolleyError volleyError) {
                        tipLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onGeneralError() {

                    }
                });
            }else {
                tipLayout.setVisibility(View.GONE);
            }

            // The sign of the unusual-HR flag chooses the increase or decrease message, and the
            // size of the change is passed through Math.abs. RR below follows the same rule.
            if ( sleepParams.getUnusualHR() != 0 ){
                avgHrHelpTextView.setVisibility(View.VISIBLE);
                avgHrHelpTextView.setText(String.format(getString(sleepParams.getUnusualHR() > 0 ? R.string.HR_NOTIFICATION_INCREASE : R.string.HR_NOTIFICATION_DECREASE), Math.abs(sleepParams.getUnusualHRChange())));
            }else {
                avgHrHelpTextView.setVisibility(View.GONE);
            }

            if ( sleepParams.getUnusualRR() != 0 ){
                avgRrHelpTextView.setVisibility(View.VISIBLE);
                avgRrHelpTextView.setText(String.format(getString(sleepParams.getUnusualRR() > 0 ? R.string.RR_NOTIFICATION_INCREASE : R.string.RR_NOTIFICATION_DECREASE), Math.abs(sleepParams.getUnusualRRChange())));
            }else {
                avgRrHelpTextView.setVisibility(View.GONE);
            }

            // Each stage bar is coloured from its bar value by getStatusColor. The sleep-time bar
            // uses getBarsSleepLatency and the time-to-fall-asleep bar uses getBarsScoreLatency.
            deepSleepScoreView.setBackgroundColor(getStatusColor(sleepParams.getBarsDeepSleep()));

            remSleepScoreView.setBackgroundColor(getStatusColor(sleepParams.getBarsREM()));

            sleepTimeScoreView.setBackgroundColor(getStatusColor(sleepParams.getBarsSleepLatency()));

            timesWokeUpScoreView.setBackgroundColor(getStatusColor(sleepParams.getBarsAwake()));

            exitsOutOfBedScoreView.setBackgroundColor(getStatusColor(sleepParams.getBarsBedExit()));

            sleepEfficiencyScoreView.setBackgroundColor(getStatusColor(sleepParams.getBarsSleepScore()));

            timeToFallAsleepScoreView.setBackgroundColor(getStatusColor(sleepParams.getBarsScoreLatency()));

            // Sleep score
            if ( sleepParams.getSleep() > 84 ){
                // show green
                sleepScoreCircleProgress.setTextColor(ContextCompat.getColor(getActivity(), R.color.calendar_above_target));
            }else if ( sleepParams.getSleep() >= 60 && sleepParams.getSleep() < 85){
                // show yellow
                sleepScoreCircleProgress.setTextColor(ContextCompat.getColor(getActivity(), R.color.calendar_mid_target));
            }else if ( sleepParams.getSleep() < 60 && sleepParams.getSleep() >= 20){
                // show red
                sleepScoreCircleProgress.setTextColor(ContextCompat.getColor(getActivity(), R.color.calendar_below_target));
            }else {
                // show white
                sleepScoreCircleProgress.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            }
        }
    }

    /**
     * Maps a bar value to a colour: 8 or more is above target, 4 or less is below, and values
     * strictly between are mid (6 gives mid). Any bar is transparent when the summary's score is
     * under 20. It reads currentSummary without a null check, so it may only be called while a
     * summary is set, as setData ensures.
     */
    private int getStatusColor(double changed){
        int resColor = changed >= 8 ? R.color.calendar_above_target : (changed <= 4 ? R.color.calendar_below_target : R.color.calendar_mid_target);

        if ( currentSummary.getSleepParams().getSleep() < 20 ){
            resColor = android.R.color.transparent;
        }

        return ContextCompat.getColor(getActivity(), resColor);
    }

    /**
     * Makes the summary current, then sets the arrows before setData. The previous arrow stays
     * visible while there is an earlier segment or an earlier summary in history. The next arrow
     * hides only at the last segment when no later summary exists.
     */
    private void fillUiWithSummaryData(SleepSummaryComplete summary) {
        currentSummary = summary;

        // Manage visibilities
        mPrevSegmentBtn.setVisibility(selectedIndex > 0 ? View.VISIBLE : (getPrevSummary() != null ? View.VISIBLE : View.INVISIBLE));
        mNextSegmentBtn.setVisibility(selectedIndex >= mCurrSegmentSummaryList.size()-1 && getNextSummary() == null ? View.INVISIBLE : View.VISIBLE);

        setData();
    }

    @Override
    public void onSegmentChangedListener(int summaryIndex) {
        selectedIndex = summaryIndex;
        currentSummary = mCurrSegmentSummaryList.get(selectedIndex);
    }

    /**
     * Reads the whole sleepData.json asset into a buffer sized by available() and decodes it as
     * UTF-8. On an IOException the stack trace is printed and null is returned.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try{
            InputStream is = getActivity().getAssets().open("sleepData.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        }catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
