/*
 * Shows a month calendar that opens on a chosen day or on today, and turns a tap on a day into a
 * choice between that day's sleep statistics and its diary. newInstance stores the day in seconds
 * in the arguments, and onCreateView reads it back, builds the CalendarView and wires its
 * listeners. While a month loads, the app's shared progress dialog is shown and then hidden. A day
 * tap opens a CalendarGoToAlert built with the day's summary and diary flags.
 */
package com.obnomex.icon.viewcontrollers.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnomex.icon.managers.AppDialogManager;
import com.obnomex.icon.utils.TimeUtils;
import com.obnomex.icon.viewcontrollers.activities.JournalActivity;
import com.obnomex.icon.viewcontrollers.global.OnOptionItemNavigationSelected;
import com.obnomex.icon.widgets.CalendarView;
import com.obnomex.icon.widgets.alerts.CalendarGoToAlert;

import java.util.Calendar;

/**
 * The month calendar. A day with a summary or a diary offers to open them.
 */
public class CalendarFragment extends Fragment {

    /**
     * Argument key for the selected day; newInstance writes it and only onCreateView reads it.
     */
    private static final String SELECTED_TIMESTAMP = "com.obnomex.icon.CalendarFragment.SelectedTimestamp";

    /**
     * The host activity, set in onAttach; the statistics action navigates through it.
     */
    private OnOptionItemNavigationSelected mCallbacks;

    /**
     * @param selectedTimestamp the day to show, in seconds
     */
    public static CalendarFragment newInstance(long selectedTimestamp) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putLong(SELECTED_TIMESTAMP, selectedTimestamp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnOptionItemNavigationSelected; any other activity makes this
        // cast throw ClassCastException when the fragment attaches.
        mCallbacks = (OnOptionItemNavigationSelected) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code with no layout, so the CalendarView itself is the fragment's
        // root view.
        CalendarView calendarView = new CalendarView(getActivity());
        calendarView.setLoadingMonthListener(new CalendarView.LoadingPageMonthListener() {
            @Override
            public void onStart() {
                AppDialogManager.getInstance(getActivity()).showAppDialog();
            }

            @Override
            public void onEnd() {
                AppDialogManager.getInstance(getActivity()).hideAppDialog();
            }
        });
        calendarView.setOnDayClickListener(new CalendarView.OnDayClickListener() {
            @Override
            public void onDayClick(final long timestamp, boolean diaryEntryExists, boolean summaryExists) {
                CalendarGoToAlert goToAlert = new CalendarGoToAlert(getActivity(), summaryExists, diaryEntryExists);
                goToAlert.setOnActionsButtonClickListener(new CalendarGoToAlert.OnActionsButtonClickListener() {
                    @Override
                    public void onSleepStatisticsClick() {
                        // The tapped day arrives in milliseconds and both actions pass seconds,
                        // e.g. 1500000000000 becomes 1500000000.
                        mCallbacks.onSleepStatisticsItemClick(timestamp / 1000, true);
                    }

                    @Override
                    public void onDiaryClick() {
                        Intent diaryIntent = new Intent(getActivity(), JournalActivity.class);
                        diaryIntent.putExtra(JournalActivity.DIARY_DATE, timestamp / 1000);
                        startActivity(diaryIntent);
                    }
                });
                goToAlert.show();
            }
        });
        // Without arguments, as when the fragment is made by its no-argument constructor instead
        // of newInstance, the view jumps to today.
        if (getArguments() != null) {
            Calendar selectedDay = TimeUtils.getGmtZeroCalendar();
            // Seconds back to milliseconds: 86400 becomes 86400000, one day after the epoch, read
            // in the calendar that TimeUtils.getGmtZeroCalendar returns.
            selectedDay.setTimeInMillis(getArguments().getLong(SELECTED_TIMESTAMP) * 1000);
            calendarView.setSelectedDay(selectedDay);
        } else {
            calendarView.goToToday();
        }
        return calendarView;
    }
}
