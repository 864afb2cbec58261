/*
 * A layout with two wheel pickers, one for kilograms and one for pounds, of which only the active
 * one is visible. Each wheel shows a "none" label at index 0 and then consecutive whole numbers,
 * and a map turns each wheel index back into a weight as a double. The pound range comes from
 * converting the kilogram bounds and rounding them. The wheels' change listeners record the index
 * and pass the mapped value to the registered listener. setWeightType picks which wheel the
 * getters read, and setMinMaxValues rebuilds both wheels for new bounds.
 */
package com.obnomex.icon.widgets.wheelView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.obnomex.icon.R;
import com.obnomex.icon.utils.UnitsConverter;
import com.obnomex.icon.widgets.pickers.CustomWheelPicker;
import com.obnomex.icon.widgets.pickers.PickerRelativeLayout;
import com.obnomex.icon.widgets.wheelView.listeners.OnNumberPickerListener;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class WeightPicker extends PickerRelativeLayout {

    /**
     * Reported for the "none" entry at index 0, and by the kg/lbs getters when no weight is
     * selected.
     */
    public static final double NONE_VALUE = 0d;

    private Handler timerHandler = new Handler();

    private int textSize = 30;
    private int textColor = Color.BLACK;
    private int selectedColor = Color.BLACK;
    private Context mContext;
    /**
     * Inclusive kilogram bounds; each wheel has one more slot than its number range because of the
     * "none" entry. The one-argument constructor skips the attributes, so both bounds stay 0.
     */
    private int minNumber, maxNumber;
    /**
     * Wheel indexes kept by the change listeners and setCurrentItem; -1 means a label was not
     * found, and the getters treat it as "none".
     */
    private int kgPosition;
    private int lbsPosition;
    private boolean isLbs;
    private String[] kgArray;
    private String[] lbsArray;
    private CustomWheelPicker kgPicker;
    private CustomWheelPicker lbsPicker;
    private RelativeLayout lbsLayout;
    private RelativeLayout kgLayout;
    private OnNumberPickerListener listener;
    /**
     * Maps a wheel index to its weight; index 0 maps to NONE_VALUE, and every other index maps to
     * the number shown at that slot.
     */
    private HashMap<Integer, Double> kgMap = new HashMap<>();
    private HashMap<Integer, Double> lbsMap = new HashMap<>();

    public WeightPicker(Context context) {
        super(context);
        mContext = context;
        createView();
    }

    public WeightPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setAttributeSet(attrs);
        createView();
    }

    public WeightPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setAttributeSet(attrs);
        createView();
    }

    private void setAttributeSet(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.numberPicker);

        // Styleable attributes are read by position: 0 is the minimum, 1 is the maximum (defaults
        // 0 and 100), and 3 is the text colour as a plain int.
        minNumber = typedArray.getInt(0, 0);
        maxNumber = typedArray.getInt(1, 100);
        textColor = typedArray.getInt(3, Color.BLACK);

        typedArray.recycle();
    }

    private void createView() {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.picker_weight_layout, this, true);
        kgPicker = (CustomWheelPicker) view.findViewById(R.id.kg_picker);
        lbsPicker = (CustomWheelPicker) view.findViewById(R.id.lbs_picker);

        lbsLayout = (RelativeLayout) view.findViewById(R.id.lbs_layout);
        kgLayout = (RelativeLayout) view.findViewById(R.id.kg_layout);

        lbsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                lbsPosition = newVal;

                if (listener != null) {
                    // The map has an entry for every index from 0 to the wheel's maximum, so the
                    // lookup finds a value for any index the wheel reports.
                    listener.onNumberPickerListener(lbsMap.get(lbsPosition));
                }
            }
        });

        kgPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                kgPosition = newVal;
                if (listener != null) {
                    listener.onNumberPickerListener(kgMap.get(kgPosition));
                }
            }
        });

        // For example, min 40 and max 42 give a length of 4: labels none, 40, 41, 42, and a map of
        // {0:0, 1:40, 2:41, 3:42}.
        double numbersIndex = minNumber;
        kgArray = new String[maxNumber - minNumber + 2];
        for (int i = 0; i < kgArray.length; i++) {
            if (i == 0) {
                kgArray[i] = mContext.getString(R.string.none_text);
                kgMap.put(i, NONE_VALUE);
            } else {
                kgArray[i] = String.valueOf((int) numbersIndex);
                kgMap.put(i, numbersIndex);
                numbersIndex++;
            }
        }

        kgPicker.setMinValue(0);
        kgPicker.setMaxValue(kgArray.length - 1);
        kgPicker.setDisplayedValues(kgArray);
        kgPicker.setWrapSelectorWheel(false);

        // The pound wheel steps by one whole pound between the rounded converted bounds, so its
        // entries are not converted kilogram entries.
        int lbsMaxNum = (int) Math.round(UnitsConverter.kgToIbs(maxNumber));
        int lbsMinNum = (int) Math.round(UnitsConverter.kgToIbs(minNumber));

        numbersIndex = lbsMinNum;

        lbsArray = new String[lbsMaxNum - lbsMinNum + 2];
        for (int i = 0; i < lbsArray.length; i++) {
            if (i == 0) {
                lbsArray[i] = mContext.getString(R.string.none_text);
                lbsMap.put(i, NONE_VALUE);
            } else {
                lbsArray[i] = String.valueOf((int) numbersIndex);
                lbsMap.put(i, numbersIndex);
                numbersIndex++;
            }
        }

        lbsPicker.setMinValue(0);
        lbsPicker.setMaxValue(lbsArray.length - 1);
        lbsPicker.setDisplayedValues(lbsArray);
        lbsPicker.setWrapSelectorWheel(false);
    }

    /**
     * INVISIBLE hides the unused wheel but keeps its space. The flag also decides which wheel
     * setCurrentItem and the getters use.
     */
    public void setWeightType(boolean isLbs) {
        this.isLbs = isLbs;
        if (isLbs) {
            kgLayout.setVisibility(View.INVISIBLE);
            lbsLayout.setVisibility(View.VISIBLE);
        } else {
            kgLayout.setVisibility(View.VISIBLE);
            lbsLayout.setVisibility(View.INVISIBLE);
        }
    }

    public boolean getWeightType() {
        return this.isLbs;
    }

    /**
     * "0" resets both wheels to "none". Any other string must exactly match a label on the active
     * wheel only, for example "72". If there is no match, indexOf gives -1, and that is stored as
     * the position. s must not be null.
     */
    public void setCurrentItem(String s) {
        if (s.equals("0")) {
            lbsPosition = 0;
            lbsPicker.setValue(lbsPosition);

            kgPosition = 0;
            kgPicker.setValue(kgPosition);
        } else {
            if (getWeightType()) {
                lbsPosition = ArrayUtils.indexOf(lbsArray, s);
                lbsPicker.setValue(lbsPosition);
            } else {
                kgPosition = ArrayUtils.indexOf(kgArray, s);
                kgPicker.setValue(kgPosition);
            }
        }
    }

    /**
     * Returns the weight in the active unit; a position of -1 falls back to index 0, which is
     * NONE_VALUE.
     */
    public double getCurrentItem() {
        if (getWeightType()) {
            if (lbsPosition != -1) {
                return lbsMap.get(lbsPosition);
            } else {
                return lbsMap.get(0);
            }
        } else {
            if (kgPosition != -1) {
                return kgMap.get(kgPosition);
            } else {
                return kgMap.get(0);
            }
        }
    }

    /**
     * Converts a pound choice to kilograms. For "none" or -1, it sets the stored index to 0
     * without moving the wheel.
     */
    public double getCurrentItemInKg() {
        if (getWeightType()) {
            if (lbsPosition != -1 && lbsPosition != 0) {
                return UnitsConverter.lbToKg(lbsMap.get(lbsPosition));
            }
            lbsPosition = 0;
            return NONE_VALUE;
        } else {
            if (kgPosition != -1 && kgPosition != 0) {
                return kgMap.get(kgPosition);
            }
            kgPosition = 0;
            return NONE_VALUE;
        }
    }

    /**
     * Converts a kilogram choice to pounds and handles "none" and -1 the same way as
     * getCurrentItemInKg.
     */
    public double getCurrentItemInLbs() {
        if (getWeightType()) {
            if (lbsPosition != -1 && lbsPosition != 0) {
                return lbsMap.get(lbsPosition);
            }
            lbsPosition = 0;
            return NONE_VALUE;
        } else {
            if (kgPosition != -1 && kgPosition != 0) {
                return UnitsConverter.kgToIbs(kgMap.get(kgPosition));
            }
            kgPosition = 0;
            return NONE_VALUE;
        }
    }

    public void setMinMaxValues(int min, int max) {
        minNumber = min;
        maxNumber = max;

        // The new arrays must be sized before refillWheel fills them, because it writes into the
        // arrays it is given.
        kgArray = new String[maxNumber - minNumber + 2];
        refillWheel(kgPicker, kgArray, kgMap, minNumber);
        // The positions are read back from the pickers, since changing the min/max can move a
        // wheel's current value.
        kgPosition = kgPicker.getValue();

        int lbsMaxNum = (int) Math.round(UnitsConverter.kgToIbs(maxNumber));
        int lbsMinNum = (int) Math.round(UnitsConverter.kgToIbs(minNumber));
        lbsArray = new String[lbsMaxNum - lbsMinNum + 2];
        refillWheel(lbsPicker, lbsArray, lbsMap, lbsMinNum);
        lbsPosition = lbsPicker.getValue();
    }

    private void refillWheel(CustomWheelPicker picker, String[] values, HashMap<Integer, Double> map, int lower) {
        map.clear();
        for (int i = 0; i < values.length; i++) {
            if (i == 0) {
                values[i] = mContext.getString(R.string.none_text);
                map.put(i, NONE_VALUE);
            } else {
                // Slot i shows lower + i - 1, so slot 1 holds lower itself.
                values[i] = String.valueOf(lower + i - 1);
                map.put(i, (double) (lower + i - 1));
            }
        }
        // Clearing the labels first stops NumberPicker from checking a new, larger range against
        // the old, shorter label array.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setNumberPickerListener(OnNumberPickerListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a colour resource id, not a colour value. The two-argument getColor exists only from
     * API 23.
     */
    public void setTextColor(int textColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.textColor = mContext.getResources().getColor(textColor, null);
        } else {
            this.textColor = mContext.getResources().getColor(textColor);
        }
    }
}
