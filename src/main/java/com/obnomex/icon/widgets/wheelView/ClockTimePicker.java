/*
 * Builds a wheel-based time picker with hour, minute and AM/PM wheels from one inflated layout, in
 * either 24-hour or 12-hour style chosen by clockStyle. The style is read from XML attributes
 * before createView inflates the layout and fills the wheels. Each fill routine rebuilds the label
 * arrays and index-keyed maps that the change listeners, setCurrentTime, getTimeInSeconds and
 * getCurrentItem all read. Wheel positions are held as indices in hour, minute and amPmIndex, and
 * are turned back into labels or numbers through those maps. Times go in and out as seconds
 * counted from midnight.
 */
package com.obnomex.icon.widgets.wheelView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.widgets.pickers.CustomWheelPicker;
import com.obnomex.icon.widgets.pickers.PickerRelativeLayout;
import com.obnomex.icon.widgets.wheelView.listeners.OnClockListener;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class ClockTimePicker extends PickerRelativeLayout {
    private Context mContext;
    private CustomWheelPicker hourPicker;
    private CustomWheelPicker minutePicker;
    private CustomWheelPicker amPm;
    private int textSize = 25;
    private int textColor = Color.BLACK;
    private int selectedColor = Color.BLACK;
    /**
     * Index-keyed lookups filled by the init routines: the dec maps give the numeric hour or
     * minute for a wheel index, and the String maps give its two-digit label; in AM/PM style index
     * 0 maps to hour 1 and label "01".
     */
    private HashMap<Integer, Integer> decMinutesMap = new HashMap<>();
    private HashMap<Integer, Integer> decHoursMap = new HashMap<>();
    private HashMap<Integer, String> minutesMap = new HashMap<>();
    private HashMap<Integer, String> hoursMap = new HashMap<>();
    private HashMap<Integer, String> amPmMap = new HashMap<>();
    private OnClockListener listener;
    private String minutesArray[];
    private String hoursArray[];
    private int clockStyle;
    private int hour;
    private int minute;
    private int amPmIndex;
    /**
     * Upper bound in seconds, 24*3600 + 59*60 = 89940, so an hour of 24 can reach setCurrentTime,
     * matching the values getTimeInSeconds returns for 12 AM.
     */
    private long maxTime = 24 * 60 * 60 + 60 * 59;
    private long minTime = 0L;
    private long currentTime;

    public ClockTimePicker(Context context) {
        super(context);
        mContext = context;
        createView();
    }

    public ClockTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setAttributeSet(attrs);
        createView();
    }

    public ClockTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setAttributeSet(attrs);
        createView();
    }

    private void setAttributeSet(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,R.styleable.clockTimePicker);
        // Attribute index 2 holds the style (0 for 24-hour, 1 for AM/PM, default 0) and index 1
        // holds the text color; both must be read before createView so that the matching setup
        // runs and the spacer gets the color.
        this.clockStyle = attributes.getInt(2,0);
        this.textColor = attributes.getColor(1, Color.BLACK);
        attributes.recycle();
    }

    private void createView() {
        // Any style value other than 1 falls back to the 24-hour wheels.
        if(this.clockStyle == 0){
            clock24Style();
        }else if(this.clockStyle == 1){
            clockAMPMStyle();
        }else {
            clock24Style();
        }
    }

    private void clock24Style(){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.clock_picker_layout, this, true);
        TextView spacer = (TextView) view.findViewById(R.id.spacer_text_view);
        // The spacer text is drawn 4.7 larger than the wheels' textSize.
        spacer.setTextSize((float) (textSize + 4.7));
        spacer.setTextColor(textColor);
        spacer.setTypeface(Typeface.SANS_SERIF);
        this.hourPicker = (CustomWheelPicker) view.findViewById(R.id.hour);
        this.minutePicker = (CustomWheelPicker) view.findViewById(R.id.minute);
        this.amPm = (CustomWheelPicker) view.findViewById(R.id.clock_style);
        // The AM/PM wheel is part of the shared layout in both styles, so 24-hour style hides it
        // rather than leaving it out.
        this.amPm.setVisibility(GONE);
        initClock24Data();
    }

    private void clockAMPMStyle(){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.clock_picker_layout, this, true);
        TextView spacer = (TextView) view.findViewById(R.id.spacer_text_view);
        spacer.setTextSize((float) (textSize + 4.7));
        spacer.setTextColor(textColor);
        spacer.setTypeface(Typeface.SANS_SERIF);
        this.hourPicker = (CustomWheelPicker) view.findViewById(R.id.hour);
        this.minutePicker = (CustomWheelPicker) view.findViewById(R.id.minute);
        this.amPm = (CustomWheelPicker) view.findViewById(R.id.clock_style);
        initAMPMData();
    }

    /**
     * Rebuilds the wheel data for the current clockStyle without inflating again; call it after
     * setIs24Style so the wheels match the new style.
     */
    public void initData(){
        if(this.clockStyle == 0){
            initClock24Data();
        }else if(this.clockStyle == 1){
            initAMPMData();
        }else {
            initClock24Data();
        }
    }

    public void initClock24Data() {
        this.amPm.setVisibility(GONE);
        // In 24-hour style the listeners pass an empty string as the AM/PM label.
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hour = newVal;
                if (listener != null) {
                    listener.onClockChangedListener(hoursMap.get(hour), minutesMap.get(minute), "");
                }
            }
        });
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minute = newVal;
                if (listener != null) {
                    listener.onClockChangedListener(hoursMap.get(hour), minutesMap.get(minute), "");
                }
            }
        });

        // Index i shows as i zero-padded, so wheel value 7 displays "07" and maps to hour 7.
        decHoursMap.clear();
        hoursMap.clear();
        hoursArray = new String[24];
        for (int i = 0; i < 24; i++) {
            hoursArray[i] = String.format("%02d", i);
            hoursMap.put(i, String.format("%02d", i));
            decHoursMap.put(i, i);
        }
        hourPicker.setDisplayedValues(hoursArray);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setWrapSelectorWheel(false);

        decMinutesMap.clear();
        minutesMap.clear();
        minutesArray = new String[60];
        for (int i = 0; i < 60; i++) {
            minutesArray[i] = String.format("%02d", i);
            minutesMap.put(i, String.format("%02d", i));
            decMinutesMap.put(i, i);
        }
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setDisplayedValues(minutesArray);
        minutePicker.setWrapSelectorWheel(false);
    }

    public void initAMPMData() {
        this.amPm.setVisibility(VISIBLE);
        // Each listener reports the whole time through hoursMap, minutesMap and amPmMap, so a
        // change on any one wheel sends all three labels.
        this.amPm.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                amPmIndex = newVal;
                if (listener != null) {
                    listener.onClockChangedListener(hoursMap.get(hour), minutesMap.get(minute), amPmMap.get(amPmIndex));
                }
            }
        });
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hour = newVal;
                if (listener != null) {
                    listener.onClockChangedListener(hoursMap.get(hour), minutesMap.get(minute), amPmMap.get(amPmIndex));
                }
            }
        });
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minute = newVal;
                if (listener != null) {
                    listener.onClockChangedListener(hoursMap.get(hour), minutesMap.get(minute), amPmMap.get(amPmIndex));
                }
            }
        });

        hoursMap.clear();
        decHoursMap.clear();
        hoursArray = new String[12];
        // i is the wheel index and k the shown hour, so index 0 is "01" and index 11 is "12".
        for (int i = 0, k=1; i < 12; i++, k++) {
            hoursArray[i] = String.format("%02d", k);
            hoursMap.put(i, String.format("%02d", k));
            decHoursMap.put(i, k);
        }
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(11);
        hourPicker.setDisplayedValues(hoursArray);
        hourPicker.setWrapSelectorWheel(false);

        decMinutesMap.clear();
        minutesMap.clear();
        minutesArray = new String[60];
        for (int i = 0; i < 60; i++) {
            minutesArray[i] = String.format("%02d", i);
            minutesMap.put(i, String.format("%02d", i));
            decMinutesMap.put(i, i);
        }
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setDisplayedValues(minutesArray);
        minutePicker.setWrapSelectorWheel(false);

        // Index 0 is AM and 1 is PM; getTimeInSeconds and setCurrentTime rely on this order.
        amPmMap.clear();
        String[] ampmArray = new String[]{"AM", "PM"};
        amPmMap.put(0, "AM");
        amPmMap.put(1, "PM");
        amPm.setMinValue(0);
        amPm.setMaxValue(1);
        amPm.setDisplayedValues(ampmArray);
        amPm.setWrapSelectorWheel(false);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setOnClockListener(OnClockListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int textColor) {
        // Expects a color resource id, not a color value, and stores the resolved color.
        this.textColor = ContextCompat.getColor(mContext, textColor);
    }

    public void setCurrentTime(long time){
        // Clamps the input to the range 0 to 89940 seconds.
        if (time > maxTime) {
            currentTime = maxTime;
        }else if (time < minTime){
            currentTime = minTime;
        }else {
            currentTime = time;
        }
        // Splits the seconds into hour and minute; for example, 48600 gives hour 13 and minute 30.
        int currentHour = (int)(this.currentTime / 3600d);
        int currentMinute = (int)((this.currentTime % 3600) / 60);
        // The wheel index is found by looking up the padded label; for minutes it equals the
        // minute itself.
        minute = ArrayUtils.indexOf(minutesArray, String.format("%02d", currentMinute));
        minutePicker.setValue(minute);
        if(clockStyle == 1){
            // In AM/PM style, hours 13 to 23 become 1 to 11 PM and 12 stays 12 PM. Hour 24, which
            // is how getTimeInSeconds encodes 12 AM, becomes 12 AM, and hours 0 to 11 stay AM with
            // 0 shown as 12. For example, 48600 becomes 01:30 PM.
            if (currentHour > 12 && currentHour < 24) {
                currentHour -= 12;
                amPm.setValue(1);
                amPmIndex = 1;
            } else if (currentHour == 12) {
                amPm.setValue(1);
                amPmIndex = 1;
            } else if(currentHour == 24) {
                currentHour -= 12;
                amPm.setValue(0);
                amPmIndex = 0;
            }else {
                if (currentHour == 0) {
                    currentHour = 12;
                }
                amPm.setValue(0);
                amPmIndex = 0;
            }
        } else if (currentHour == 24) {
            currentHour = 0;
        }

        // In AM/PM style this yields the label's position, so hour 1 gives index 0 and hour 12
        // gives index 11.
        hour = ArrayUtils.indexOf(hoursArray, String.format("%02d", currentHour));
        hourPicker.setValue(hour);
    }

    /**
     * Converts the selected indices back to seconds, returning -1 when either index has no entry
     * in the decimal maps. In AM/PM style 12 PM counts as hour 12 and other PM hours add 12, so
     * 05:20 PM gives 17*3600 + 20*60 = 62400.
     */
    public long getTimeInSeconds() {
        long requestTime = -1;
        if(this.clockStyle == 0){
            if (decMinutesMap.get(minute) != null && decHoursMap.get(hour) != null) {
                // The local hour shadows the field, so the field is reached through this.hour.
                int hour = decHoursMap.get(this.hour) * 3600;
                requestTime = decMinutesMap.get(minute) * 60 + hour;
            }
        }else {
            if (decMinutesMap.get(minute) != null && decHoursMap.get(hour) != null) {
                if (amPmMap.get(amPmIndex).equals("PM")) {
                    if (decHoursMap.get(hour) == 12) {
                        int hour = decHoursMap.get(this.hour) * 3600;
                        requestTime = decMinutesMap.get(minute) * 60 + hour;
                    } else {
                        int hour = (decHoursMap.get(this.hour) + 12) * 3600;
                        requestTime = decMinutesMap.get(minute) * 60 + hour;
                    }
                } else {
                    // 12 AM is counted as hour 24
                    if (decHoursMap.get(hour) == 12) {
                        // For example, 12:15 AM gives 24*3600 + 15*60 = 87300, which is within
                        // maxTime and which setCurrentTime maps back to 12:15 AM.
                        int hour = (decHoursMap.get(this.hour) + 12) * 3600;
                        requestTime = decMinutesMap.get(minute) * 60 + hour;
                    } else {
                        int hour = decHoursMap.get(this.hour) * 3600;
                        requestTime = decMinutesMap.get(minute) * 60 + hour;
                    }
                }
            }
        }
        return requestTime;
    }

    public String getCurrentItem(){
        if(this.clockStyle == 0){
            // Gives, for example, "07:05" in 24-hour style and "07:05 PM" in AM/PM style.
            return String.format("%s:%s", hoursMap.get(hour), minutesMap.get(minute));
        }else {
            return String.format("%s:%s %s", hoursMap.get(hour), minutesMap.get(minute), amPmMap.get(amPmIndex));
        }
    }

    /**
     * Only records the style; the wheels keep their old data until initData is called.
     */
    public void setIs24Style(boolean is24Value){
        if(is24Value){
            this.clockStyle = 0;
        }else {
            this.clockStyle = 1;
        }
    }
}
