/*
 * Wraps a single wheel for picking one whole number from an inclusive range, shown as decimal
 * labels and reported as doubles. The range comes from XML attributes or field defaults. setData
 * builds the label array and the index-to-value map that the change listener, setCurrentItem and
 * getCurrentItem share. The wheel's value is an index into that array, held in number, and
 * setMinMaxValues rebuilds both when the range changes.
 */
package com.obnomex.icon.widgets.wheelView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.obnomex.icon.R;
import com.obnomex.icon.widgets.pickers.CustomWheelPicker;
import com.obnomex.icon.widgets.pickers.PickerRelativeLayout;
import com.obnomex.icon.widgets.wheelView.listeners.OnNumberPickerListener;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class CustomNumberPicker extends PickerRelativeLayout {
    private Context mContext;
    private CustomWheelPicker numberPicker;
    private Runnable timerRunnable;
    private int textSize = 30;
    private int textColor = Color.BLACK;
    private int selectedColor = Color.BLACK;
    private HashMap<Integer, Double> numbersMap = new HashMap<>();
    private OnNumberPickerListener listener;
    private String[] numbersArray;
    private Handler timerHandler = new Handler();
    private boolean isVibrateEnabled;
    private int number;
    /**
     * These defaults apply only with the one-argument constructor; the XML constructors replace
     * them with attribute values, which default to 0 and 100.
     */
    private int maxNumber = 2000;
    private int minNumber = 100;

    public CustomNumberPicker(Context context) {
        super(context);
        mContext = context;
        createView();
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setAttributeSet(attrs);
        createView();
    }

    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setAttributeSet(attrs);
        createView();
    }

    private void setAttributeSet(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.numberPicker);
        this.minNumber = attributes.getInt(0, 0);
        this.maxNumber = attributes.getInt(1, 100);
        this.textColor = attributes.getInt(3, Color.BLACK);
        attributes.recycle();
    }

    private void createView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_number_picker, this, true);
        numberPicker = (CustomWheelPicker) view.findViewById(R.id.number_wheel_picker);

        // Registered before setData fills the wheel; it reports the value mapped from the new
        // index, so index 5 with minNumber 100 gives 105.0.
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                number = newVal;
                if(listener != null){
                    listener.onNumberPickerListener(numbersMap.get(number));
                }
            }
        });
        setData();
    }

    public void setData() {
        numbersMap.clear();
        // One label per whole number from minNumber to maxNumber; for example, 100 to 2000 gives
        // 1901 entries, with index k standing for minNumber + k. If maxNumber is below minNumber -
        // 1 the size is negative and creating the array throws.
        numbersArray = new String[maxNumber - minNumber + 1];
        for (int i = minNumber, k=0; i <= maxNumber; i++, k++) {
            numbersArray[k] = String.valueOf(i);
            numbersMap.put(k, (double) i);
        }
        // The old labels are cleared before the range changes, so the picker never pairs the
        // previous array with a range it may not fit.
        numberPicker.setDisplayedValues(null);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(numbersArray.length - 1);
        numberPicker.setDisplayedValues(numbersArray);
        // Reads back the index the picker holds after the range change, so number stays in step
        // with the wheel.
        number = numberPicker.getValue();
        numberPicker.setWrapSelectorWheel(false);
    }

    public void setCurrentItem(String item) {
        // Matches the exact label text, so "150" matches but "150.0" does not; an unmatched item
        // selects index 0, the minimum.
        number = ArrayUtils.indexOf(numbersArray, item);
        if (number != -1) {
            numberPicker.setValue(number);
        } else {
            number = 0;
            numberPicker.setValue(0);
        }
    }

    public double getCurrentItem() {
        // Looks up the value for the selected index in the map built by setData.
        return numbersMap.get(number);
    }

    /**
     * Rebuilds the wheel at once. The selected index is kept, clamped to the new range.
     */
    public void setMinMaxValues(int minNumber, int maxNumber) {
        // Both bounds are inclusive.
        this.minNumber = minNumber;
        this.maxNumber = maxNumber;
        setData();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setNumberPickerListener(OnNumberPickerListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int textColor) {
        // Expects a color resource id, not a color value, and stores the resolved color.
        this.textColor = ContextCompat.getColor(mContext, textColor);
    }
}
