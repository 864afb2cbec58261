/*
 * Presents a wheel time picker in a titled dialog. OK passes the picker's current time string to
 * an optional listener and closes the dialog, while Cancel closes it without a callback. Interval,
 * start, end, current time and data setup are all forwarded to the public picker, and
 * getTimeInSeconds reads the picker's value back directly.
 */
package com.obnomex.icon.widgets.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.widgets.wheelView.TimePicker;

public class TimerPickerDialog extends Dialog {
    public TimePicker timePicker;
    private TextView okTextView;
    private TextView cancelTextView;
    private String title;
    private TimePickerDialogListener listener;
    private boolean valuesStyle;
    private RelativeLayout dialogLayout;

    public TimerPickerDialog(Context context, String tittle) {
        super(context, R.style.AlertTheme);
        setContentView(R.layout.dialog_time_layout);
        title = tittle;
        setTitle(title);
        initView();
        initListeners();
    }

    private void initListeners() {
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The callback receives the picker's time as a string, while getTimeInSeconds
                    // gives the numeric value from the same picker.
                    listener.onOkButtonClicked(timePicker.getCurrentTime());
                }
                TimerPickerDialog.this.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimerPickerDialog.this.dismiss();
            }
        });
    }

    /**
     * This method is public even though the constructor already calls it. Calling it again only
     * repeats the lookups by id and attaches no listeners.
     */
    public void initView() {
        dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
        timePicker = (TimePicker) findViewById(R.id.sleep_time_picker);
        okTextView = (TextView) findViewById(R.id.ok_text_view);
        cancelTextView = (TextView) findViewById(R.id.cancel_text_view);
    }

    public void setCurrentItem(long timeInMili) {
        timePicker.setCurrentTime(timeInMili);
    }


    public void setInterval(int interval) {
        timePicker.setIntervalTime(interval);
    }

    public void setStartTime(int startTime) {
        timePicker.setStartValue(startTime);
    }

    public void setEndTime(int endTime) {
        timePicker.setEndValue(endTime);
    }

    /**
     * The constructor does not call initData, so the picker's data setup runs only when a caller
     * invokes this method.
     */
    public void initData() {
        timePicker.initData();
    }

    public interface TimePickerDialogListener {
        public void onOkButtonClicked(String time);
    }

    /**
     * One listener is held at a time, and null simply turns off the OK callback.
     */
    public void setDialogListener(TimePickerDialogListener numberPickerDialogListener) {
        listener = numberPickerDialogListener;
    }

    public long getTimeInSeconds() {
        return timePicker.getTimeInSeconds();
    }
}
