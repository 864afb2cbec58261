/*
 * Callback interface whose one method receives an int segment value.
 */
package com.obnomex.icon.viewcontrollers.summary;

public interface SegmentChangedListener {
    void onSegmentChangedListener(int segment);
}
