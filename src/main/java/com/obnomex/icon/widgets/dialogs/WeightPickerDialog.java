/*
 * Shows a wheel weight picker in a titled dialog and hands the chosen weight to an optional
 * listener as a Double on OK before closing. Cancel only closes the dialog. A boolean unit style,
 * taken from Utilities or from the caller, sets the picker's weight type and chooses which default
 * weight is shown first. The picker can also report its current value in kilograms or in pounds.
 */
package com.obnomex.icon.widgets.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.global.Utilities;
import com.obnomex.icon.widgets.wheelView.WeightPicker;

public class WeightPickerDialog extends Dialog {
    public WeightPicker weightPicker;
    private TextView okTextView;
    private TextView cancelTextView;
    private String title;
    private WeightPickerDialogListener listener;
    private boolean valuesStyle;
    private RelativeLayout dialogLayout;

    public WeightPickerDialog(Context context, String title) {
        super(context, R.style.AlertTheme);
        setContentView(R.layout.dialog_weight_layout);
        // The style is read before initView because initView uses it for both the weight type and
        // the default item.
        valuesStyle = Utilities.getUnitsType();
        this.title = title;
        setTitle(this.title);
        initView();
        initListeners();
    }

    public WeightPickerDialog(Context context, String tittle, boolean valuesStyle) {
        super(context, R.style.AlertTheme);
        setContentView(R.layout.dialog_weight_layout);
        this.valuesStyle = valuesStyle;
        this.title = tittle;
        setTitle(this.title);
        initView();
        initListeners();
    }

    private void initListeners() {
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener runs before dismiss. With no listener set, the value is simply
                    // not delivered.
                    listener.onOkButtonClicked(weightPicker.getCurrentItem());
                }
                WeightPickerDialog.this.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeightPickerDialog.this.dismiss();
            }
        });
    }

    private void initView() {
        dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
        weightPicker = (WeightPicker) findViewById(R.id.weight_picker);
        okTextView = (TextView) findViewById(R.id.ok_text_view);
        cancelTextView = (TextView) findViewById(R.id.cancel_text_view);
        weightPicker.setWeightType(valuesStyle);
        // A true style starts on the pounds default string and false starts on default_weight.
        weightPicker.setCurrentItem(valuesStyle ? getContext().getString(R.string.default_weight_lbs) : getContext().getString(R.string.default_weight));
    }

    /**
     * Switching style after construction changes the weight type but keeps the current item, so
     * the default for the new style is not applied again. Call setCurrentItem if a different value
     * is needed.
     */
    public void setValuesStyle(boolean valuesStyle) {
        this.valuesStyle = valuesStyle;
        weightPicker.setWeightType(valuesStyle);
    }

    public void setCurrentItem(String item) {
        weightPicker.setCurrentItem(item);
    }

    public boolean getValuesType() {
        return valuesStyle;
    }

    public interface WeightPickerDialogListener {
        public void onOkButtonClicked(Double weightObj);
    }

    public void setDialogListener(WeightPickerDialogListener numberPickerDialogListener) {
        listener = numberPickerDialogListener;
    }

    /**
     * These read from the live picker, so they reflect the wheel position even if OK was never
     * pressed.
     */
    public double getCurrentWeightInKg() {
        return weightPicker.getCurrentItemInKg();
    }

    public double getCurrentWeightInLbs() {
        return weightPicker.getCurrentItemInLbs();
    }
}
