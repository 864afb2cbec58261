/*
 * Lets the user pick a height on one of two wheels: a feet-and-inches wheel inside feetLayout, and
 * a centimetre wheel. isFeetType decides which wheel is visible and which one the getters read.
 * createView fills both wheels once, each with a none row at index 0. The feet wheel then covers
 * 37 to 108 inches and the metric wheel 94 to 275 cm, and map and map1 turn a wheel index back
 * into the stored inch or centimetre string. The change listeners keep standardPosition and
 * metricPosition in step with scrolling, setCurrentItem moves a wheel from code, and the getters
 * turn the saved index into a label, centimetres or inches.
 */
package com.obnomex.icon.widgets.wheelView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.obnomex.icon.R;
import com.obnomex.icon.utils.UnitsConverter;
import com.obnomex.icon.widgets.pickers.CustomWheelPicker;
import com.obnomex.icon.widgets.pickers.PickerRelativeLayout;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class HeightPicker extends PickerRelativeLayout {

    private CustomWheelPicker standardPicker;
    private CustomWheelPicker metricPicker;
    private int textColor;
    /**
     * Row on the metric wheel. 0 is the none row, and setCurrentItem can leave -1 when a value is
     * not found, which the getters fold back to 0.
     */
    private int metricPosition;
    private int standardPosition;
    private String centimeters = "150";
    private String[] values;
    private String[] values1;
    /**
     * Index to inch count as a decimal string, for example 34 to "70", with the none text at 0.
     * The wheel shows these counts reformatted by convertInchToFeetFormat.
     */
    private HashMap<Integer, String> map = new HashMap<>();
    /**
     * Index to centimetre string, holding the same text as values1, so index 57 maps to "150".
     */
    private HashMap<Integer, String> map1 = new HashMap<>();
    private LinearLayout feetLayout;
    private boolean isFeetType = true;
    private Context mContext;
    private FeetListener feetListener;
    private MetricListener metricListener;

    public HeightPicker(Context context) {
        super(context);
        mContext = context;
        createView();
    }

    public HeightPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setAttributeSet(attrs);
        createView();
    }

    public HeightPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setAttributeSet(attrs);
        createView();
    }

    /**
     * Reads the colour at index 1 of the feetPicker styleable, black when absent; the TypedArray
     * has to be recycled once read.
     */
    private void setAttributeSet(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.feetPicker);
        textColor = a.getColor(1, Color.BLACK);
        a.recycle();
    }

    private void createView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.feet_picker_layout, this, true);
        feetLayout = (LinearLayout) view.findViewById(R.id.feet_layout);
        standardPicker = (CustomWheelPicker) view.findViewById(R.id.inches);
        standardPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                // Fires for any scroll of the feet wheel, whatever isFeetType says, and passes the
                // inch count or none text rather than the feet-and-inches label.
                standardPosition = newVal;
                if (feetListener != null) {
                    if (feetListener != null) {
                        feetListener.onFeetWheelScrollFinished(String.valueOf(map.get(standardPosition)));
                    }
                }
            }
        });
        metricPicker = (CustomWheelPicker) view.findViewById(R.id.metric_picker);
        metricPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                // Metric scrolls update metricPosition and notify only while the metric wheel is
                // the active type.
                if(!getPickerType()){
                    metricPosition = newVal;
                    if (metricListener != null) {
                        metricListener.onMetricWheelScrollFinished(map1.get(metricPosition));
                    }
                }


            }
        });

        // Row i from 1 on holds year = 36 + i inches, so row 1 is 37 ("3'1''") and row 72 is 108
        // ("9'0'').
        int year = 37;
        values = new String[73];
        map.clear();
        for (int i = 0; i < values.length; i++) {

            if (i == 0) {
                values[i] = mContext.getString(R.string.none_text);
                map.put(i, mContext.getString(R.string.none_text));
            } else {
                String value = convertInchToFeetFormat(year);
                values[i] = value;
                map.put(i, String.valueOf(year));
                ++year;
            }
        }
        standardPicker.setMinValue(0);
        // The displayed array must cover max - min + 1 rows, hence max is the last index.
        standardPicker.setMaxValue(values.length - 1);
        standardPicker.setDisplayedValues(values);

        // Row i from 1 on holds 93 + i cm, so row 1 is "94" and row 182 is "275".
        int centimeter = 94;
        values1 = new String[183];
        for (int i = 0; i < values1.length; i++) {
            if (i == 0) {
                values1[i] = mContext.getString(R.string.none_text);
                map1.put(i, mContext.getString(R.string.none_text));
            } else {
                values1[i] = String.format("%d", centimeter);
                map1.put(i, String.format("%d", centimeter));
                ++centimeter;
            }
        }
        metricPicker.setMinValue(0);
        metricPicker.setMaxValue(values1.length - 1);
        metricPicker.setDisplayedValues(values1);
        // With wrapping off, scrolling stops at the none row and at the largest value instead of
        // cycling between them.
        standardPicker.setWrapSelectorWheel(false);
        metricPicker.setWrapSelectorWheel(false);

    }

    /**
     * Takes an inch count in feet mode or a centimetre string in metric mode; null is treated as
     * "100", and "0" resets both wheels to the none row.
     */
    public void setCurrentItem(String position) {
        if (position == null) {
            position = "100";
        }
        if (position.equals("0")) {
            standardPosition = 0;
            metricPosition = 0;
            metricPicker.setValue(metricPosition);
            standardPicker.setValue(standardPosition);
        } else {
            if (getPickerType()) {
                // The count is matched by its label, so 70 becomes "5'10''" and lands on row 34;
                // an unknown count falls back to row 0, and non-numeric text throws
                // NumberFormatException.
                position = convertInchToFeetFormat(Integer.valueOf(position));
                int index = ArrayUtils.indexOf(values, position);
                if (index != -1) {
                    standardPosition = index;
                } else {
                    standardPosition = 0;
                }
                standardPicker.setValue(standardPosition);
            } else {
                // Matched against the displayed strings, so "150" gives row 57; a value outside 94
                // to 275 gives -1, which is stored and passed to setValue as it is.
                metricPosition = ArrayUtils.indexOf(values1, position);
                metricPicker.setValue(metricPosition);
            }
        }
    }

    /**
     * Returns the none text for row 0 or -1, otherwise the feet-and-inches label or the centimetre
     * string; a -1 position is reset to 0 on the way.
     */
    public String getCurrentItem() {
        String result;
        if (getPickerType()) {
            if (standardPosition == -1 || standardPosition == 0) {
                standardPosition = 0;
                result = map.get(standardPosition);
            } else {
                result = convertInchToFeetFormat(Integer.valueOf(map.get(standardPosition)));
            }

        } else {
            if (metricPosition == -1 || metricPosition == 0) {
                metricPosition = 0;
                result = map1.get(metricPosition);
            } else {
                result = String.format("%s", map1.get(metricPosition));
            }
        }
        return result;
    }

    /**
     * Reads the feet wheel whatever isFeetType says, giving its label or the none text.
     */
    public String getFeetWheelItem(){
        String result;
        if (standardPosition == 0) {
            result = map.get(standardPosition);
        } else {
            result = convertInchToFeetFormat(Integer.valueOf(map.get(standardPosition)));
        }
        return result;
    }

    /**
     * Returns "0" for none. In feet mode the inch count goes through UnitsConverter.incToCm and is
     * formatted with %d; in metric mode the stored centimetre string comes back.
     */
    public String getCurrentCentimeters() {
        String result;
        if (getPickerType()) {
            if (standardPosition == -1 || standardPosition == 0) {
                standardPosition = 0;
                result = "0";
            } else {
                double position = Integer.valueOf(map.get(standardPosition));
                result = String.format("%d", UnitsConverter.incToCm(position));
            }
        } else {
            if (metricPosition == -1 || metricPosition == 0) {
                metricPosition = 0;
                result = "0";
            } else {
                result = String.format("%s", map1.get(metricPosition));
            }
        }
        return result;
    }


    /**
     * Yields a total inch count, not feet. In feet mode it is the stored count (row 34 gives
     * "70"); in metric mode it is UnitsConverter.cmToInc truncated to int. None gives "0".
     */
    public String getCurrentFeet() {
        String result;
        if (getPickerType()) {
            if (standardPosition == -1 || standardPosition == 0) {
                standardPosition = 0;
                result = "0";
            } else {
                result = String.format("%s", map.get(standardPosition));
            }
        } else {
            if (metricPosition == -1 || metricPosition == 0) {
                metricPosition = 0;
                result = "0";
            } else {
                Integer value = Integer.valueOf(map1.get(metricPosition));
                result = String.format("%s", String.valueOf((int) UnitsConverter.cmToInc(value)));
            }
        }

        return result;

    }

    /**
     * Hides the other wheel with INVISIBLE, so it keeps its layout space; neither wheel's
     * selection changes.
     */
    public void setPickerType(boolean isFeet) {
        this.isFeetType = isFeet;
        if (isFeetType) {
            feetLayout.setVisibility(VISIBLE);
            metricPicker.setVisibility(INVISIBLE);
        } else {
            feetLayout.setVisibility(INVISIBLE);
            metricPicker.setVisibility(VISIBLE);
        }
    }

    public boolean getPickerType() {
        return this.isFeetType;
    }

    /**
     * Truncates the product toward zero, so "150" gives 4.8 and then "4".
     */
    private String centimeterToFeet(String cm) {
        int value = (int) (Integer.valueOf(cm) * 0.032);
        return String.valueOf(value);
    }

    private String afterCommaToInch(String cm) {
        int value = (int) (Integer.valueOf(cm) * 0.032 % 1.0 * 10.0);
        return String.valueOf(value);
    }

    public void setFeetListener(FeetListener listener) {
        this.feetListener = listener;
    }

    public interface FeetListener {
        void onFeetWheelScrollFinished(String feet);
    }

    public void setMetricListener(MetricListener listener) {
        this.metricListener = listener;
    }

    public interface MetricListener {
        void onMetricWheelScrollFinished(String feet);
    }

    /**
     * Resolves a colour resource id into textColor, using the theme-aware getColor overload from
     * API 23 and the single-argument one before it.
     */
    public void setTextColor(int color) {
        if (Build.VERSION.SDK_INT >= 23) {
            textColor = mContext.getResources().getColor(color, null);
        } else {
            textColor = mContext.getResources().getColor(color);
        }
    }

    /**
     * Splits whole inches into feet and remaining inches, so 70 gives "5'10''". setCurrentItem
     * finds rows by this exact text, so the format must match how values is filled.
     */
    public String convertInchToFeetFormat(int inch) {
        int convertInch = Math.round(inch);
        int feet = convertInch / 12;
        int restInch = convertInch % 12;
        String result = String.format("%d'%d''", feet, restInch);
        return result;
    }
}
