/*
 * Wraps a wheel date picker in a titled dialog. OK reports the selected month, day and year to an
 * optional listener and then closes the dialog, while Cancel only closes it. The constructor loads
 * the layout, looks up the views and then wires the buttons, and that order matters because views
 * can only be found once the layout is in place.
 */
package com.obnomex.icon.widgets.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.widgets.wheelView.CalenderPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

public class CalendarPickerDialog extends Dialog {
    private CalenderPicker calendarPicker;
    private TextView okTextView;
    private TextView cancelTextView;
    private String title;
    private CalendarPickerDialogListener listener;
    private boolean valuesStyle;

    public CalendarPickerDialog(Context context, String tittle) {
        super(context, R.style.AlertTheme);
        setContentView(R.layout.dialog_calendar_layout);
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
                    // The month name is turned into its zero-based position in the US English
                    // month names, so a picker month of "March" is sent as "2". A name that is not
                    // in that list gives ArrayUtils' not-found value and is sent as "-1".
                    listener.onOkButtonClicked(String.valueOf(ArrayUtils.indexOf(new DateFormatSymbols(Locale.US).getMonths(), calendarPicker.getCurrentMonth())), calendarPicker.getCurrentDay(), calendarPicker.getCurrentYear());
                }
                // The dialog is dismissed after the listener call, whether or not a listener is
                // set.
                CalendarPickerDialog.this.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarPickerDialog.this.dismiss();
            }
        });
    }

    public void setCurrentDate(Calendar calendar) {
        calendarPicker.setCurrentDate(calendar);
    }

    private void initView() {
        calendarPicker = (CalenderPicker) findViewById(R.id.clock_time_picker);
        okTextView = (TextView) findViewById(R.id.ok_text_view);
        cancelTextView = (TextView) findViewById(R.id.cancel_text_view);
    }

    public interface CalendarPickerDialogListener {
        public void onOkButtonClicked(String month, String day, String year);
    }

    public void setDialogListener(CalendarPickerDialogListener numberPickerDialogListener) {
        listener = numberPickerDialogListener;
    }
}
