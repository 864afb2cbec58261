/*
 * A LineDataSet that also carries a list of background colors for other code to read. The
 * label-only constructor leaves that list null, and the color constructor uses an empty label.
 */
package com.obnomex.icon.global.custom.controls.graphcustoms;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class MultiColoredLineDataSet extends LineDataSet {

    private List<Integer> backgroundColors;

    public MultiColoredLineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public MultiColoredLineDataSet(List<Entry> yVals, List<Integer> backgroundColors) {
        super(yVals, "");
        this.backgroundColors = backgroundColors;
    }

    public List<Integer> getBackgroundColors() {
        return this.backgroundColors;
    }
}
