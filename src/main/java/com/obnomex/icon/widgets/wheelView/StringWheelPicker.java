/*
 * Shows a caller-supplied list of strings on a single wheel and reports the chosen string.
 * setWheelItems loads the list into stringsArray and stringsMap and resets the wheel. The change
 * listener records the row in number and forwards the mapped string, and getCurrentItem and
 * setCurrentItem read and write that same number. The scroll and touch listeners maintain the
 * isScrolling and isTouch flags inherited from PickerRelativeLayout, with isScrolling cleared 300
 * ms after the wheel goes idle.
 */
package com.obnomex.icon.widgets.wheelView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;

import com.obnomex.icon.R;
import com.obnomex.icon.widgets.pickers.CustomWheelPicker;
import com.obnomex.icon.widgets.pickers.PickerRelativeLayout;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class StringWheelPicker extends PickerRelativeLayout {
    private String[] stringsArray;
    private HashMap<Integer, String> stringsMap = new HashMap<>();
    private CustomWheelPicker stringPicker;
    private int textSize;
    private int textColor;
    private int selectedColor;
    private StringPickerListener listener;
    private int minNumber;
    private int maxNumber;
    private int number;
    private Context mContext;
    private Handler timerHandler = new Handler();
    private Runnable timerRunnable;

    public StringWheelPicker(Context context) {
        super(context);
        textSize = 30;
        textColor = Color.BLACK;
        selectedColor = Color.BLACK;
        mContext = context;
        createView();
    }

    public StringWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 30;
        textColor = Color.BLACK;
        selectedColor = Color.BLACK;
        mContext = context;
        setAttributeSet(attrs);
        createView();
    }

    public StringWheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = 30;
        textColor = Color.BLACK;
        selectedColor = Color.BLACK;
        mContext = context;
        setAttributeSet(attrs);
        createView();
    }

    /**
     * Reads index 1 of the stringPicker styleable as an int colour, black when absent.
     */
    private void setAttributeSet(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.stringPicker);
        textColor = a.getInt(1, Color.BLACK);
        a.recycle();
    }

    private void createView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_number_picker, this, true);
        stringPicker = (CustomWheelPicker) view.findViewById(R.id.number_wheel_picker);
        stringPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                number = newVal;
                if (listener != null) {
                    listener.onStringPickerEvent(stringsMap.get(number));
                }
            }
        });
        stringPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {
                // State 0 is idle: clearing isScrolling is delayed by 300 ms, while any other
                // state sets it at once.
                if (scrollState == 0) {
                    timerHandler.postDelayed(timerRunnable, 300);
                } else {
                    isScrolling = true;
                }
            }
        });
        stringPicker.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // True only for ACTION_DOWN and ACTION_HOVER_MOVE and false for every other
                // action, such as MOVE or UP; returning false leaves the event to the picker.
                isTouch = !(event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_HOVER_MOVE);
                return false;
            }
        });

        // Assigned after the scroll listener is registered, which works because that listener
        // reads the field only when a scroll happens, after createView has returned.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                isScrolling = false;
            }
        };
    }

    /**
     * The list must not be empty, since NumberPicker rejects a max value of -1. The wheel is
     * centred on length / 2 truncated, for example row 2 of 5, but number is not updated by this
     * call.
     */
    public void setWheelItems(List<String> stringsList) {
        stringsArray = new String[stringsList.size()];
        for (int i = 0; i < stringsList.size(); i++) {
            stringsArray[i] = stringsList.get(i);
            stringsMap.put(i, stringsList.get(i));
        }

        stringPicker.setMinValue(0);
        stringPicker.setMaxValue(stringsArray.length - 1);
        stringPicker.setDisplayedValues(stringsArray);
        stringPicker.setValue((int) (stringsArray.length * 0.5));

    }



    public void setCurrentItem(String value) {
        // An unknown value, or a call before setWheelItems while stringsArray is null, gives -1
        // from ArrayUtils.indexOf and so selects row 0.
        number = ArrayUtils.indexOf(stringsArray, value);
        if (number != -1) {
            stringPicker.setValue(number);
        } else {
            number = 0;
            stringPicker.setValue(0);
        }
    }

    public String getCurrentItem() {
        // Null when no item is mapped at the recorded row.
        return stringsMap.get(number);
    }

    public void setMinMaxValues(int minValue, int maxValue) {
        this.minNumber = minValue;
        this.maxNumber = maxValue;
    }


    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setStringPickerListener(StringPickerListener listener) {
        this.listener = listener;
    }


    public interface StringPickerListener {
        void onStringPickerEvent(String value);
    }

    /**
     * Resolves a colour resource id, using the theme-aware getColor overload from API 23 and the
     * older one before it.
     */
    public void setTextColor(int color) {
        if (Build.VERSION.SDK_INT >= 23) {
            textColor = mContext.getResources().getColor(color, null);
        } else {
            textColor = mContext.getResources().getColor(color);
        }
    }
}
