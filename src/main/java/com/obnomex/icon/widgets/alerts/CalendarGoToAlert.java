/*
 * Shows a small dialog that offers up to two follow-up actions, sleep statistics and diary, plus a
 * close button. The two flags passed to the constructor decide which actions are shown, and
 * onCreate applies them after it looks up the views. Tapping an action calls the registered
 * listener, if one is set, and then dismisses the dialog. The listener is read at click time, so
 * it can be set before or after the dialog is shown.
 */
package com.obnomex.icon.widgets.alerts;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.obnomex.icon.R;

public class CalendarGoToAlert extends Dialog {

	private ImageButton closeButton;
	private View sleepStatisticButton;
	private View diaryButton;
	private View separatorLine;

	/**
	 * Final and set only by the constructor, so which actions are shown is fixed for the life of
	 * the dialog.
	 */
	private final boolean haveSleepStatistics;
	private final boolean haveDiary;

	/**
	 * Package-private and may stay null, so every click handler checks it before calling it.
	 */
	OnActionsButtonClickListener onActionsButtonClickListener;

	public CalendarGoToAlert(Context context, boolean haveSleepStatistic,
			boolean haveDiary) {
		super(context, R.style.calendarGoToDialog);
		this.haveSleepStatistics = haveSleepStatistic;
		this.haveDiary = haveDiary;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_go_to_dialog);

		closeButton = (ImageButton) findViewById(R.id.calendar_go_to_close_button);
		sleepStatisticButton = findViewById(R.id.calendar_go_to_sleep_statistic);
		diaryButton = findViewById(R.id.calendar_go_to_diary);
		separatorLine = findViewById(R.id.calendar_go_to_separator);

		// The separator is hidden as soon as either action is missing. For example,
		// haveSleepStatistics=true and haveDiary=false leaves only the sleep button, with no line
		// under it.
		if (!haveSleepStatistics) {
			separatorLine.setVisibility(View.GONE);
			sleepStatisticButton.setVisibility(View.GONE);
		}

		if (!haveDiary) {
			separatorLine.setVisibility(View.GONE);
			diaryButton.setVisibility(View.GONE);
		}

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		sleepStatisticButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss(), so the listener still sees the dialog while
				// it is showing.
				if (onActionsButtonClickListener != null)
					onActionsButtonClickListener.onSleepStatisticsClick();
				dismiss();
			}
		});

		diaryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onActionsButtonClickListener != null)
					onActionsButtonClickListener.onDiaryClick();
				dismiss();
			}
		});
	}

	public static interface OnActionsButtonClickListener {
		public void onSleepStatisticsClick();

		public void onDiaryClick();
	}

	public OnActionsButtonClickListener getOnActionsButtonClickListener() {
		return onActionsButtonClickListener;
	}

	public void setOnActionsButtonClickListener(
			OnActionsButtonClickListener onActionsButtonClickListener) {
		this.onActionsButtonClickListener = onActionsButtonClickListener;
	}
}
