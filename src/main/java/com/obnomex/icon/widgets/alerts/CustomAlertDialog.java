/*
 * Builds a reusable alert with an icon chosen by type, an optional title and message, a close
 * button and up to two text buttons. The constructor stores the content and onCreate turns it into
 * views, so button text and listeners must be set with the two setter methods before the dialog
 * first creates its views. After that point, onCreate has already copied the stored text into the
 * views. Each button runs its listener, if one is set, and then dismisses the dialog. Touching
 * outside the dialog does not cancel it.
 */
package com.obnomex.icon.widgets.alerts;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnomex.icon.R;

public class CustomAlertDialog extends Dialog {

	/**
	 * Picks the icon image in onCreate. Each of the three values maps to its own drawable.
	 */
	public enum AlertType {
		Info, Question, Warning
	}

	private AlertType type;
	private String title;
	private String message;
	private TextView negativeButton;
	private TextView positiveButton;
	private ImageButton closeButton;
	private TextView titleTextView;
	private TextView messageTextView;
	private ImageView iconImageView;

	private OnNegativeButtonClickListener negativeButtonListener = null;

	private OnPositiveButtonClickListener positiveButtonListener = null;

	/**
	 * A null text means the button was never configured. onCreate then leaves the button in
	 * whatever visibility the layout gives it.
	 */
	private String negativeButtonString = null;
	private String positiveButtonString = null;

	public CustomAlertDialog(Context context, AlertType type,
			String tittle, String message) {
		super(context, R.style.calendarGoToDialog);
		this.type = type;
		this.title = tittle;
		this.message = message;
		// Only the close button, the two option buttons or an explicit dismiss can close the
		// dialog. A tap outside it does nothing.
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_layout);
		
		closeButton = (ImageButton) findViewById(R.id.alert_close_button);
		
		// The positive action is wired to alert_option_1 and the negative action to
		// alert_option_2.
		positiveButton = (TextView) findViewById(R.id.alert_option_1);
		negativeButton = (TextView) findViewById(R.id.alert_option_2);
		
		iconImageView = (ImageView) findViewById(R.id.alert_icon);
		titleTextView = (TextView) findViewById(R.id.alert_title);
		messageTextView = (TextView) findViewById(R.id.alert_message);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positiveButtonListener != null)
					positiveButtonListener.onPositiveButtonClick();
				
				dismiss();
			}
		});
		
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (negativeButtonListener != null)
					negativeButtonListener.onNegativeButtonClick();
				
				dismiss();
			}
		});

		// Switching on a null enum throws NullPointerException, so type must not be null. Each of
		// the three declared values sets an icon.
		switch (type) {
			case Info:
				iconImageView.setImageResource(R.drawable.alert_i_icon);
				break;
			case Question:
				iconImageView.setImageResource(R.drawable.alert_question_icon);
				break;
			case Warning:
				iconImageView.setImageResource(R.drawable.alert_exclamation_icon);
				break;
		}

		// A null or empty title hides the title view entirely instead of leaving a blank line. The
		// message below is handled the same way.
		if (title == null || title.isEmpty())
			titleTextView.setVisibility(View.GONE);
		else
			titleTextView.setText(title);

		if (message == null || message.isEmpty())
			messageTextView.setVisibility(View.GONE);
		else
			messageTextView.setText(message);
		
		// The button is made visible only when text was supplied, so passing null text with a
		// listener leaves the listener reachable only if the layout already shows the button.
		if (negativeButtonString != null) {
			negativeButton.setText(negativeButtonString);
			negativeButton.setVisibility(View.VISIBLE);
		}
		
		if (positiveButtonString != null) {
			positiveButton.setText(positiveButtonString);
			positiveButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both the label and the listener are read later in onCreate, so this must be called before
	 * the dialog is first shown. A null listener is allowed and the button then just dismisses.
	 */
	public void setNegativeButtonListener(String text, OnNegativeButtonClickListener negativeButtonLisner) {
		this.negativeButtonListener = negativeButtonLisner;
		this.negativeButtonString = text;
	}

	public void setPositiveButtonListener(String text, OnPositiveButtonClickListener positiveButtonLisner) {
		this.positiveButtonListener = positiveButtonLisner;
		this.positiveButtonString = text;
	}

	public static interface OnPositiveButtonClickListener {
		public void onPositiveButtonClick();
	}

	public static interface OnNegativeButtonClickListener {
		public void onNegativeButtonClick();
	}
}
