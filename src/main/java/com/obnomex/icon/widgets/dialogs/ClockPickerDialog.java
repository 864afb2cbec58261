/*
 * Presents a wheel clock-time picker in a titled dialog. OK hands the picker's current item to an
 * optional listener as a string and closes the dialog, while Cancel just closes it. The picker
 * field is public and the remaining setters forward straight to it, so the picker itself decides
 * style, start time and data setup.
 */
package com.obnomex.icon.widgets.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.widgets.wheelView.ClockTimePicker;

public class ClockPickerDialog extends Dialog {
    public ClockTimePicker clockTimePicker;
    private TextView okTextView;
    private TextView cancelTextView;
    private String title;
    private ClockPickerDialogListener listener;
    private boolean valuesStyle;

    public ClockPickerDialog(Context context, String tittle) {
        super(context, R.style.AlertTheme);
        setContentView(R.layout.dialog_clock_time_layout);
        title = tittle;
        setTitle(title);
        // Views are looked up only after setContentView, and listeners are attached only after the
        // views exist; otherwise the lookups or the click wiring would hit null.
        initView();
        initListeners();
    }


    private void initListeners() {
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener runs before dismiss, so it still sees the dialog open. With no
                    // listener set, the choice is dropped.
                    listener.onOkButtonClicked(clockTimePicker.getCurrentItem());
                }
                ClockPickerDialog.this.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClockPickerDialog.this.dismiss();
            }
        });
    }

    private void initView() {
        clockTimePicker = (ClockTimePicker) findViewById(R.id.clock_time_picker);
        okTextView = (TextView) findViewById(R.id.ok_text_view);
        cancelTextView = (TextView) findViewById(R.id.cancel_text_view);
    }

    public void setCurrentTime(long currentTimeInSec) {
        clockTimePicker.setCurrentTime(currentTimeInSec);
    }

    public void initData() {
        clockTimePicker.initData();
    }

    public interface ClockPickerDialogListener {
        public void onOkButtonClicked(String time);
    }

    /**
     * Passing null turns off the OK callback without error, because the click handler checks for
     * it.
     */
    public void setDialogListener(ClockPickerDialogListener numberPickerDialogListener) {
        listener = numberPickerDialogListener;
    }

    public long getTimeInSeconds() {
        return clockTimePicker.getTimeInSeconds();
    }

    public void setClockStyle(boolean is24Type) {
        clockTimePicker.setIs24Style(is24Type);

    }
}
