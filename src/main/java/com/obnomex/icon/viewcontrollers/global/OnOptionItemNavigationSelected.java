/*
 * Declares item-click callbacks for the sleep statistics, graphical view and calendar screens.
 */
package com.obnomex.icon.viewcontrollers.global;

public interface OnOptionItemNavigationSelected {
    void onSleepStatisticsItemClick(long recId, boolean isYearChanged);
    void onGraphicalViewItemClick(long recId, boolean isYearChanged);
    void onCalendarItemClick(long recId);
}
