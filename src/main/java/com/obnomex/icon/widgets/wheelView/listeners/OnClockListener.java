/*
 * Callback contract reporting a clock choice as AM/PM, hour and minute strings.
 */
package com.obnomex.icon.widgets.wheelView.listeners;

public interface OnClockListener {
    void onClockChangedListener(String amPm, String hour, String min);
}
