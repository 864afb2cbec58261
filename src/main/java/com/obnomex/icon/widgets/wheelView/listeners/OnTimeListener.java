/*
 * Callback contract reporting a time choice as AM/PM and hour strings only.
 */
package com.obnomex.icon.widgets.wheelView.listeners;

public interface OnTimeListener {
    void onTimeListener(String amPm, String hour);
}
