/*
 * Callback contract passing the gender picker's current choice as a single string.
 */
package com.obnomex.icon.widgets.wheelView.listeners;

public interface OnGenderPickerListener {
    void onGenderPickerListener(String data);
}
