/*
 * Asks the user for an email address to reset a password. The entered text is handed to the
 * listener only after it passes validation. Cancel just dismisses. Send runs isValid, which shows
 * a separate alert and keeps this dialog open when the input is rejected. When the input is
 * accepted, send passes the raw text to the listener and then closes the dialog. The context is
 * kept so those validation alerts can be built against it.
 */
package com.obnomex.icon.widgets.alerts;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.obnomex.icon.R;
import com.obnomex.icon.global.Utilities;

public class ForgotPasswordAlertDialog extends Dialog {

	private View sendButton;
	private View cancelButton;
	private EditText resetEmailEditText;
	
	private final OnPositiveClickListener positiveClickListener;
	/**
	 * Kept separately because isValid builds its validation alerts from the context passed to the
	 * constructor.
	 */
	private final Context context;
	
	public ForgotPasswordAlertDialog(Context context, OnPositiveClickListener positiveClickListener) {
		super(context, R.style.calendarGoToDialog);
		this.context = context;
		this.positiveClickListener = positiveClickListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_forget_password);
		
		resetEmailEditText = (EditText) findViewById(R.id.reset_password_editText);
		cancelButton = findViewById(R.id.reset_password_cancel_button);
		sendButton = findViewById(R.id.reset_password_send_button);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On invalid input, isValid has already shown an alert, so this branch is skipped
				// and the dialog stays open for correction.
				if (isValid()) {
					if (positiveClickListener != null)
						positiveClickListener.onPositiveClick(resetEmailEditText.getText().toString());
					
					dismiss();
				}
			}
		});
	}
	
	/**
	 * Returns true only when the field is non-empty and Utilities.isEmailValid accepts it. The
	 * empty check comes first, so empty input gets the missing-information alert, not the
	 * invalid-email alert. Each failure shows exactly one alert with a close button and no action.
	 */
	private boolean isValid() {
		boolean isValid = true;

		if (resetEmailEditText.getText().toString().isEmpty()) {
			new AlertDialog.Builder(context, R.style.AlertTheme)
			.setTitle(R.string.register_missing_information_alert_title)
			.setMessage(R.string.registration_missing_information_alert_message)
			.setPositiveButton(R.string.close, null).show();
			isValid = false;
		} else if (!Utilities.isEmailValid(resetEmailEditText.getText().toString())) {
			new AlertDialog.Builder(context, R.style.AlertTheme)
			.setTitle(R.string.register_invalid_email_alert_title)
			.setMessage(R.string.registration_invalid_email_alert_message)
			.setPositiveButton(R.string.close, null).show();
			isValid = false;
		}

		return isValid;
	}
	
	public static interface OnPositiveClickListener {
		public void onPositiveClick(String email);
	}
}
