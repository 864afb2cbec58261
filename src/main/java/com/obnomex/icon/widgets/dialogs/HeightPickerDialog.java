/*
 * Shows a wheel height picker in a titled dialog and passes the chosen height string to an
 * optional listener on OK before closing. A boolean unit style sets the picker's unit mode; it is
 * either read from Utilities or given by the caller. The picker can also report the current value
 * in centimeters or in feet. Cancel closes the dialog without calling the listener.
 */
package com.obnomex.icon.widgets.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.global.Utilities;
import com.obnomex.icon.widgets.wheelView.HeightPicker;

public class HeightPickerDialog extends Dialog {
    public HeightPicker heightPicker;
    private TextView okTextView;
    private TextView cancelTextView;
    private String title;
    private HeightPickerDialogListener listener;
    private boolean valuesStyle;

    public HeightPickerDialog(Context context, String tittle) {
        super(context, R.style.AlertTheme);
        setContentView(R.layout.dialog_height_layout);
        // The style must be set before initView, which applies it to the picker. If the order were
        // swapped, the picker would be set up with the field's default of false.
        valuesStyle = Utilities.getUnitsType();
        title = tittle;
        setTitle(title);
        initView();
        initListeners();
    }

    public HeightPickerDialog(Context context, String tittle, boolean valuesStyle) {
        super(context, R.style.AlertTheme);
        setContentView(R.layout.dialog_height_layout);
        this.valuesStyle = valuesStyle;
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
                    listener.onOkButtonClicked(heightPicker.getCurrentItem());
                }
                HeightPickerDialog.this.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeightPickerDialog.this.dismiss();
            }
        });
    }

    public void setCurrentItem(String item) {
        heightPicker.setCurrentItem(item);
    }


    private void initView() {
        heightPicker = (HeightPicker) findViewById(R.id.height_number_picker);
        okTextView = (TextView) findViewById(R.id.ok_text_view);
        cancelTextView = (TextView) findViewById(R.id.cancel_text_view);
        heightPicker.setPickerType(valuesStyle);
        // The default height is set after the unit mode every time a dialog is built. Callers
        // replace it with setCurrentItem.
        heightPicker.setCurrentItem(getContext().getString(R.string.default_hight));

    }

    /**
     * Changing the style updates the field and the picker but leaves the current item as it was.
     * Construction is different, because it also loads the default height.
     */
    public void setValuesStyle(boolean valueStyle) {
        this.valuesStyle = valueStyle;
        heightPicker.setPickerType(valuesStyle);
    }

    public String getCurrentHeightInCentimeters() {
        return heightPicker.getCurrentCentimeters();
    }

    public String getCurrentHeightInFeet() {
        return heightPicker.getCurrentFeet();
    }

    public boolean getValuesStyle() {
        return valuesStyle;
    }

    public interface HeightPickerDialogListener {
        public void onOkButtonClicked(String height);
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    public void setDialogListener(HeightPickerDialogListener numberPickerDialogListener) {
        listener = numberPickerDialogListener;
    }
}
