/*
 * Shows an hour wheel and a minute wheel for picking a time of day within a set hour range and
 * minute step. initData builds both wheels from startTime, endTime and intervalTime, and hoursMap
 * and minutesMap turn a wheel index back into its zero-padded label. The change listeners keep the
 * hour and minute indices and the numeric currentHour and currentMinute in step with scrolling,
 * and forward both labels to the OnTimeListener. setCurrentTime does the same from code after
 * clamping its input. getCurrentTime reads the indices, while getTimeInSeconds reads the numeric
 * fields.
 */
package com.obnomex.icon.widgets.wheelView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.widgets.pickers.CustomWheelPicker;
import com.obnomex.icon.widgets.pickers.PickerRelativeLayout;
import com.obnomex.icon.widgets.wheelView.listeners.OnTimeListener;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class TimePicker extends PickerRelativeLayout {
    private String[] minutesArray;
    private String[] hoursArray;
    private int startTime;
    private int endTime;
    private int intervalTime;
    private long currentTime;
    private int currentHour;
    private int currentMinute;
    private boolean is24Hour;
    private int textSize;
    private int textColor;
    private int selectedColor;
    private CustomWheelPicker hourPicker;
    private CustomWheelPicker minutePicker;
    private int hour;
    private int minute;
    private OnTimeListener listener;
    private HashMap<Integer, String> minutesMap = new HashMap<>();
    private HashMap<Integer, String> hoursMap = new HashMap<>();
    /**
     * Clamp bounds in seconds for setCurrentTime; split by its /3600 and /60 they give 09:30 and
     * 07:00.
     */
    private long maxTime = 34200;
    private long minTime = 25200;
    private Context mContext;
    private Handler timerHandler = new Handler();
    private Runnable timerRunnable;

    public TimePicker(Context context) {
        super(context);
        textSize = 30;
        textColor = Color.BLACK;
        selectedColor = Color.BLACK;
        // Hours 7 to 9 in 15-minute steps when built from code; the XML constructors then replace
        // these in setAttributeSet.
        startTime = 7;
        endTime = 9;
        intervalTime = 15;
        mContext = context;
        createView();

    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 30;
        textColor = Color.BLACK;
        selectedColor = Color.BLACK;
        startTime = 7;
        endTime = 9;
        intervalTime = 15;
        mContext = context;
        setAttributeSet(attrs);
        createView();

    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = 30;
        textColor = Color.BLACK;
        selectedColor = Color.BLACK;
        startTime = 7;
        endTime = 9;
        intervalTime = 15;
        mContext = context;
        setAttributeSet(attrs);
        createView();
    }

    private void setAttributeSet(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.timePicker);
        // Attribute defaults differ from the code-only constructor: with no attributes the wheels
        // span hours 0 to 12 in 1-minute steps. Index 3 is not read, and the colour comes from
        // index 4.
        startTime = a.getInt(0, 0);
        endTime = a.getInt(1, 12);
        intervalTime = a.getInt(2, 1);
        textColor = a.getColor(4, Color.BLACK);
        a.recycle();
    }

    private void createView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.times_picker_layout, this, true);

        TextView spacerTextView = (TextView) view.findViewById(R.id.spacer_text_view);
        // The spacer takes textSize and textColor as they stand at this point, so later
        // setTextSize or setTextColor calls do not restyle it.
        spacerTextView.setTextSize((float) (this.textSize + 4.8));
        spacerTextView.setTextColor(this.textColor);
        spacerTextView.setTypeface(Typeface.SANS_SERIF);

        hourPicker = (CustomWheelPicker) view.findViewById(R.id.hour);
        minutePicker = (CustomWheelPicker) view.findViewById(R.id.minute);

        // Created before the listeners so a scroll can never post a null runnable.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                isScrolling = false;
            }
        };

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                hour = newVal;
                // Re-reads the minute label from the current minute index so the listener always
                // gets both parts; the hour label is parsed back, e.g. "08" gives 8.
                String minute1 = minutesMap.get(minute);
                currentHour = Integer.valueOf(hoursMap.get(hour));
                if (listener != null) {
                    listener.onTimeListener(hoursMap.get(hour), minute1);
                }
            }
        });
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                minute = newVal;
                String minute1 = minutesMap.get(minute);
                currentMinute = Integer.valueOf(minute1);
                if (listener != null) {
                    listener.onTimeListener(hoursMap.get(hour), minute1);
                }
            }
        });
        minutePicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {
                // Non-idle states set isScrolling at once; on idle it is cleared 300 ms later, the
                // same scheme the hour wheel uses.
                if (scrollState != 0) {
                    isScrolling = true;
                } else {
                    timerHandler.postDelayed(timerRunnable, 300);
                }
            }
        });
        minutePicker.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // True only for ACTION_DOWN and ACTION_HOVER_MOVE; returning false lets the picker
                // still handle the event.
                isTouch = !(event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_HOVER_MOVE);
                return false;
            }
        });
        hourPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {
                if (scrollState == 0) {
                    timerHandler.postDelayed(timerRunnable, 300);
                } else {
                    isScrolling = true;
                }
            }
        });
        hourPicker.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouch = !(event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_HOVER_MOVE);
                return false;
            }
        });

        // Runs last because it needs both wheels found above.
        initData();
    }

    /**
     * Public so callers can rebuild the wheels after the start, end and interval setters, which
     * only store values. Hours run inclusively, e.g. 7 to 9 gives "07", "08", "09". An interval of
     * 0 divides by zero, and an end below start gives a negative array size.
     */
    public void initData() {
        int counter = this.startTime;

        //HOURS PICKER
        hoursMap.clear();
        hoursArray = new String[this.endTime - this.startTime + 1];
        for (int i = 0; i < this.hoursArray.length; i++) {
            hoursArray[i] = String.format("%02d", counter);
            hoursMap.put(i, String.format("%02d", counter));
            ++counter;
        }
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(hoursArray.length - 1);
        hourPicker.setDisplayedValues(hoursArray);

        //MINUTES

        counter = 0;
        minutesMap.clear();
        // Only whole steps that fit in 60 are listed: 15 gives "00", "15", "30", "45", while 25
        // gives "00", "25".
        minutesArray = new String[60 / this.intervalTime];
        for (int i = 0; i < (60 / this.intervalTime); i++) {
            minutesArray[i] = String.format("%02d", counter);
            minutesMap.put(i, String.format("%02d", counter));
            counter += this.intervalTime;
        }
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue((60 / this.intervalTime) - 1);
        minutePicker.setDisplayedValues(minutesArray);
        minutePicker.setWrapSelectorWheel(false);
        hourPicker.setWrapSelectorWheel(false);
    }

    /**
     * Clamps to minTime..maxTime, splits seconds into hour and minute, and rounds the minute down
     * to the step. For example 30700 s gives 8 h 31 min, shown as "08:30" with 15-minute steps.
     * The string comes from the computed values, so it is returned even when a label is absent and
     * its index becomes -1.
     */
    public String setCurrentTime(long time) {
        if (time > maxTime) {
            this.currentTime = maxTime;
        } else if (time < minTime) {
            this.currentTime = minTime;
        } else {
            this.currentTime = time;
        }
        int hour = (int) (this.currentTime / 3600);
        int minute = (int) ((this.currentTime % 3600) / 60);
        if (minute % this.intervalTime != 0) {
            minute -= minute % this.intervalTime;
        }
        this.minute = ArrayUtils.indexOf(minutesArray, String.format("%02d", minute));
        // setValue does not fire the change listeners, so currentHour and currentMinute, which
        // feed getTimeInSeconds, are set here.
        currentHour = hour;
        currentMinute = minute;
        minutePicker.setValue(this.minute);
        this.hour = ArrayUtils.indexOf(hoursArray, String.format("%02d", hour));
        hourPicker.setValue(this.hour);
        return String.format("%02d:%02d", hour, minute);
    }

    public String getCurrentTime() {
        // A -1 index left by setCurrentTime falls back to the first hour and first minute labels.
        if (this.hour == -1 || this.minute == -1) {

            return String.format("%s:%s", hoursMap.get(0), minutesMap.get(0));
        } else {
            return String.format("%s:%s", hoursMap.get(this.hour), minutesMap.get(this.minute));
        }
    }

    public long getTimeInSeconds() {
        // Built from the numeric fields, not the indices, e.g. 8 and 30 give 30600; the sum is
        // computed in int and widened to long.
        return (currentHour * 3600) + (currentMinute * 60);
    }

    public void setIntervalTime(int intervalTime) {
        // Takes effect only when initData runs again.
        this.intervalTime = intervalTime;
    }

    public void setStartValue(int startValue) {
        this.startTime = startValue;
    }

    public void setEndValue(int endValue) {
        this.endTime = endValue;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setOnDateTimeListener(OnTimeListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int color) {
        if (Build.VERSION.SDK_INT >= 23) {
            textColor = mContext.getResources().getColor(color, null);
        } else {
            textColor = mContext.getResources().getColor(color);
        }
    }
}
