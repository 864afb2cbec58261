/*
 * Shows a fixed informational dialog with a title, a second title, a message and a background
 * image on a cover layout, plus a close icon that dismisses it. Unlike the other dialogs, it sets
 * its content view and fills every view inside the constructor, so it is complete as soon as it is
 * built. The text and background cannot be changed afterwards.
 */
package com.obnomex.icon.widgets.alerts;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnomex.icon.R;

public class SleepStatisticDialog extends Dialog {

	private final String message;
	private final String title;
	private final String secondTitle;
	/**
	 * This is a drawable resource id passed to setBackgroundResource on the cover layout, not a
	 * color value.
	 */
	private final int background;
	private ImageView closeImageView;
	private TextView titleTextView;
	private TextView messageTextView;
	private TextView secondTitleTextView;
	private RelativeLayout coverImageView;

	public SleepStatisticDialog(Context context, String tittle, String secondTitle,
			String message, int background_resource) {
		super(context, R.style.calendarGoToDialog);

		// The layout is inflated here, not in onCreate, so findViewById in initView already finds
		// the views.
		setContentView(R.layout.dialog_sleep_statistic_layout);
		// All four fields must be assigned before initView runs, because initView copies them into
		// the views and nothing copies them again later.
		this.title = tittle;
		this.message = message;
		this.background = background_resource;
		this.secondTitle = secondTitle;
		initView();
		// This must follow initView, because it uses closeImageView, which initView looks up.
		initListeners();
	}

	private void initListeners() {

		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dismiss();
			}
		});
	}

	private void initView() {
		closeImageView = (ImageView) findViewById(R.id.close_dialog_image_viwe);
		messageTextView = (TextView) findViewById(R.id.dialog_message_text_view);
		titleTextView = (TextView) findViewById(R.id.dialog_title_text_view);
		coverImageView = (RelativeLayout) findViewById(R.id.cover_layout);
		secondTitleTextView = (TextView) findViewById(R.id.dialog_third_title_text_view);
		messageTextView.setText(message);
		titleTextView.setText(title);
		secondTitleTextView.setText(secondTitle);
		coverImageView.setBackgroundResource(background);

	}
}
