/*
 * Callback contract; WeightPicker sends it the mapped weight whenever a wheel changes.
 */
package com.obnomex.icon.widgets.wheelView.listeners;

public interface OnNumberPickerListener {
    void onNumberPickerListener(double data);
}
