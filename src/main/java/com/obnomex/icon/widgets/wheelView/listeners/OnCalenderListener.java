/*
 * Callback contract reporting a picked date as day, month text and year.
 */
package com.obnomex.icon.widgets.wheelView.listeners;

public interface OnCalenderListener {
    void onCalenderPickerEvent(int dateOfMonth, String month, int year);
}
