/*
 * Displays a wheel of strings in a titled dialog, returns the selected string to an optional
 * listener when OK is pressed, and then closes. Cancel closes without a callback. The item list
 * comes from setPickerData. Both construction and setPickerData select the default gender string,
 * so any other selection has to be set afterwards.
 */
package com.obnomex.icon.widgets.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.widgets.wheelView.StringWheelPicker;

import java.util.List;

public class StringPickerDialog extends Dialog {
    private StringWheelPicker stringPicker;
    private TextView okTextView;
    private TextView cancelTextView;
    private String title;
    private StringPickerDialogListener listener;
    private RelativeLayout dialogLayout;

    public StringPickerDialog(Context context, String title) {
        super(context, R.style.AlertTheme);
        setContentView(R.layout.dialog_string_layout);
        this.title = title;
        setTitle(this.title);
        initView();
        initListeners();
    }

    private void initListeners() {
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOkButtonClicked(stringPicker.getCurrentItem());
                }
                StringPickerDialog.this.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringPickerDialog.this.dismiss();
            }
        });
    }

    private void initView() {
        dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
        stringPicker = (StringWheelPicker) findViewById(R.id.string_picker);
        // This selection is made before any caller-supplied items exist, and setPickerData makes
        // it again once items are loaded.
        stringPicker.setCurrentItem(getContext().getString(R.string.default_gender_type));
        okTextView = (TextView) findViewById(R.id.ok_text_view);
        cancelTextView = (TextView) findViewById(R.id.cancel_text_view);
    }

    /**
     * Reads the live wheel selection, so it can be queried while the dialog is still open, without
     * OK being pressed.
     */
    public String getCurrentItem() {
        return stringPicker.getCurrentItem();
    }

    public void setCurrentItem(String item) {
        stringPicker.setCurrentItem(item);
    }

    public void setPickerData(List<String> data) {
        stringPicker.setWheelItems(data);
        // Replacing the items resets the selection to the default, so a selection made before this
        // call is lost. For example, calling setCurrentItem("B") and then setPickerData(list)
        // leaves the default selected.
        stringPicker.setCurrentItem(getContext().getString(R.string.default_gender_type));
    }

    public interface StringPickerDialogListener {
        public void onOkButtonClicked(String value);
    }

    public void setOkStringDialogListener(StringPickerDialogListener stringPickerDialogListener) {
        listener = stringPickerDialogListener;
    }

}
