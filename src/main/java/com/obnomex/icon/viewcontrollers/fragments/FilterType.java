package com.obnomex.icon.viewcontrollers.fragments;

/**
 * The graph's period, in the order of its tabs: day, week, month.
 */
public enum FilterType {
    FilterTypeDay, FilterTypeWeek, FilterTypeMonth;

    public static FilterType getValueById(int id) {
        return values()[id];
    }
}
