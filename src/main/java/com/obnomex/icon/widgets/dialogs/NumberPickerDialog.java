/*
 * Wraps a wheel number picker in a titled dialog. OK gives the picker's current item to an
 * optional listener as a Double and closes the dialog, while Cancel only closes it. Callers can
 * change the range and the selected item through setters that forward to the picker.
 */
package com.obnomex.icon.widgets.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.widgets.wheelView.CustomNumberPicker;

public class NumberPickerDialog extends Dialog {
    private CustomNumberPicker numberPicker;
    private TextView okTextView;
    private TextView cancelTextView;
    private String title;
    private NumberPickerDialogListener listener;

    public NumberPickerDialog(Context context, String tittle) {
        super(context, R.style.AlertTheme);
        setContentView(R.layout.dialog_number_layout);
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
                    // The listener is called before dismiss, and a missing listener just skips the
                    // callback.
                    listener.onOkButtonClicked(numberPicker.getCurrentItem());
                }
                NumberPickerDialog.this.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberPickerDialog.this.dismiss();
            }
        });

    }

    private void initView() {
        numberPicker = (CustomNumberPicker) findViewById(R.id.register_birthday_calendar_picker);
        // Each new dialog starts on the default birth-year string, which is set before any range
        // from setMinMaxValue can be applied.
        numberPicker.setCurrentItem(getContext().getString(R.string.default_birthyear));
        okTextView = (TextView) findViewById(R.id.ok_text_view);
        cancelTextView = (TextView) findViewById(R.id.cancel_text_view);
    }

    public void setMinMaxValue(int min, int max) {
        numberPicker.setMinMaxValues(min, max);
    }

    /**
     * Used after construction to replace the default birth-year selection.
     */
    public void setCurrentItem(String item) {
        numberPicker.setCurrentItem(item);
    }

    public interface NumberPickerDialogListener {
        public void onOkButtonClicked(Double value);
    }

    /**
     * A later call replaces the held listener, and null turns the callback off.
     */
    public void setDialogListener(NumberPickerDialogListener numberPickerDialogListener) {
        listener = numberPickerDialogListener;
    }
}
