/*
 * A date picker built from three CustomWheelPicker wheels for day, month and year, inflated from a
 * layout into this RelativeLayout. Each wheel's value is an index; monthMap, yearMap and dayMap
 * turn that index into its shown text, and dayPosition, monthPosition and yearPosition hold the
 * current indexes. Changing the month or year rebuilds the day wheel through updateDays, and every
 * wheel change reports the three strings to an optional WheelCalendarListener. setCurrentDate
 * moves all three wheels at once, and the getters read the stored positions back as text.
 */
package com.obnomex.icon.widgets.wheelView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.obnomex.icon.R;
import com.obnomex.icon.widgets.pickers.CustomWheelPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

public class CalenderPicker extends RelativeLayout{
    private Context mContext;
    private Calendar calendar;
    private String[] monthArray,yearArray,dayArray;
    private CustomWheelPicker dayWheelPicker,monthWheelPicker,yearWheelPicker;
    /**
     * With the one-argument constructor maxYear stays 0 until createView sets it to the current
     * year.
     */
    private int maxYear ,minYear;


    /**
     * Text of the day last chosen by the user or by setCurrentDate; updateDays uses it to keep the
     * same day number when the month or year changes.
     */
    private String currentDayString;
    private int dayPosition =0,monthPosition=0,yearPosition=0;
    private int textSize =25;
    private int textColor = Color.BLACK;
    private int selectedColor = Color.BLACK;

    private HashMap<Integer, String> monthMap = new HashMap<Integer, String>();
    private HashMap<Integer, String> yearMap = new HashMap<Integer, String>();
    private HashMap<Integer, String> dayMap = new HashMap<Integer, String>();

    private WheelCalendarListener listener;


    public CalenderPicker(Context context) {
        super(context);
        this.mContext = context;
        minYear = 1900;
        createView();
    }



    public CalenderPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        
        setAttributeSet(attrs);
        createView();
    }


    public CalenderPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        setAttributeSet(attrs);
        createView();
    }

    private void setAttributeSet(AttributeSet attrs){
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.calenderPicker);

        // Attributes are read by their index in the calenderPicker styleable array: 0 gives
        // minYear (default 1900), 1 gives maxYear (default the current year), and 3 gives
        // textColor.
        minYear = a.getInt(0,1900);
        maxYear = a.getInt(1,Calendar.getInstance().get(Calendar.YEAR));
        textColor = a.getInt(3,Color.BLACK);


        a.recycle();
    }

    private void createView() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout is added under this view, and the lookups below search
        // those children.
        View view = mInflater.inflate(R.layout.calender_picker, this, true);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.date_time_layout);


        // The layout must hold CustomWheelPicker views under these ids, or the casts fail.
        dayWheelPicker = (CustomWheelPicker) view.findViewById(R.id.day);
        monthWheelPicker = (CustomWheelPicker) view.findViewById(R.id.month);
        yearWheelPicker = (CustomWheelPicker) view.findViewById(R.id.year);


        calendar = Calendar.getInstance();

        dayWheelPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dayPosition = newVal;
                // The day's text is stored so that a later month or year change can look it up in
                // the new day list.
                currentDayString = dayMap.get(dayPosition);
                if(listener != null){
                    listener.onDateChanged(dayMap.get(dayPosition),monthMap.get(monthPosition),yearMap.get(yearPosition));
                }
            }
        });

        monthWheelPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                monthPosition = newVal;
                // updateDays reads monthPosition and yearPosition from the fields rather than from
                // the wheels, so the field is set first.
                updateDays(yearWheelPicker, monthWheelPicker, dayWheelPicker);
                if(listener != null){
                    listener.onDateChanged(dayMap.get(dayPosition),monthMap.get(monthPosition),yearMap.get(yearPosition));
                }
            }
        });

        yearWheelPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                yearPosition = newVal;
                updateDays(yearWheelPicker, monthWheelPicker, dayWheelPicker);
                if(listener != null){
                    listener.onDateChanged(dayMap.get(dayPosition),monthMap.get(monthPosition),yearMap.get(yearPosition));
                }
            }
        });



        // Month names are always English via Locale.US whatever the device locale, and wheel index
        // x matches Calendar month x, with 0 for January.
        monthArray = new DateFormatSymbols(Locale.US).getMonths();

        for (int x = 0 ; x < monthArray.length; x++){
            monthMap.put(x,monthArray[x]);
        }

        monthPosition = calendar.get(Calendar.MONTH);

        monthWheelPicker.setMinValue(0);
        monthWheelPicker.setMaxValue(monthArray.length -1);
        monthWheelPicker.setDisplayedValues(monthArray);
        monthWheelPicker.setValue(monthPosition);


        // The year range ends at maxYear, the current year unless the layout sets one; minYear 1900
        // and maxYear 2000 give 101 entries at positions 0..100.
        if (maxYear == 0) {
            maxYear = calendar.get(Calendar.YEAR);
        }
        yearArray = new String[maxYear - minYear + 1];
        int secondY = minYear;
        yearMap.clear();

        for (int x = 0; x < yearArray.length; x++){
            String text = String.valueOf(secondY);
            yearArray[x] = text;
            yearMap.put(x,text);
            secondY++;
        }

//        Move to current year
        yearPosition = ArrayUtils.indexOf(yearArray,String.valueOf(calendar.get(Calendar.YEAR)));
        // When the current year lies outside minYear..maxYear, the wheel starts on its last entry.
        if (yearPosition == -1) {
            yearPosition = yearArray.length - 1;
        }

        yearWheelPicker.setMinValue(0);
        yearWheelPicker.setMaxValue(yearArray.length -1);
        yearWheelPicker.setDisplayedValues(yearArray);
        yearWheelPicker.setValue(yearPosition);


        // currentDayString is still null here, so updateDays finds no match and selects the
        // month's last day, setting dayPosition to it; in a 30-day month that is index 29.
        dayPosition = 0;
        updateDays(yearWheelPicker, monthWheelPicker, dayWheelPicker);
        dayWheelPicker.setValue(dayPosition);


        // The day wheel's wrapping is turned off inside updateDays instead, since that wheel is
        // rebuilt on every month or year change.
        monthWheelPicker.setWrapSelectorWheel(false);
        yearWheelPicker.setWrapSelectorWheel(false);
    }

    private void updateDays(CustomWheelPicker year, CustomWheelPicker month, CustomWheelPicker day) {
        Calendar calendar = Calendar.getInstance();
        // Only the year and month are set on a fresh Calendar before getActualMaximum supplies the
        // day count.
        calendar.set(Calendar.YEAR, Integer.valueOf(yearMap.get(yearPosition)));
        calendar.set(Calendar.MONTH, monthPosition );

        int daysMaxMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

//        Clear day values
        dayMap.clear();
        // Position x holds day x+1, so a 31-day month gives texts "1".."31" at indexes 0..30.
        dayArray = new String[daysMaxMonth];

        int secondDay = 1;

        for (int x = 0; x < dayArray.length; x++){
            String text = String.valueOf(secondDay);
            dayArray[x] = text;
            dayMap.put(x,text);

            secondDay ++;
        }
        // Clearing the displayed values first lets the range grow past the old array's length, as
        // from 28 to 31 days, before the matching array is set.
        day.setDisplayedValues(null);
        day.setMinValue(0);
        day.setMaxValue(dayArray.length-1);
        day.setDisplayedValues(dayArray);

        int lastPosition = ArrayUtils.indexOf(dayArray,currentDayString);

        // A kept day stays where it was: "15" is index 14 in every month. A day missing from the
        // new month, such as "31" when moving to a 30-day month, falls to the last day, and
        // dayPosition follows.
        if(lastPosition != -1){
            day.setValue(lastPosition);
        }else {
            day.setValue(dayArray.length-1);
            dayPosition = dayArray.length-1;
        }

        day.setWrapSelectorWheel(false);
    }

    public void setCurrentDate(Calendar date) {
        monthPosition = date.get(Calendar.MONTH);
        // A year outside minYear..maxYear is moved to the nearest end of the range.
        yearPosition = ArrayUtils.indexOf(yearArray,String.valueOf(date.get(Calendar.YEAR)));
        if (yearPosition == -1) {
            yearPosition = date.get(Calendar.YEAR) < minYear ? 0 : yearArray.length - 1;
        }
        monthPosition = date.get(Calendar.MONTH);

        // The day wheel is rebuilt for the new year and month before the day index is taken from
        // it.
        updateDays(yearWheelPicker, monthWheelPicker, dayWheelPicker);

        // Day of month minus one gives the index, so 15 March becomes 14.
        dayPosition = date.get(Calendar.DAY_OF_MONTH)-1;
        currentDayString = dayArray[dayPosition];


        // NumberPicker.setValue does not fire the change listeners, so the WheelCalendarListener
        // is not called for this update.
        yearWheelPicker.setValue(yearPosition);
        monthWheelPicker.setValue(monthPosition);
        dayWheelPicker.setValue(dayPosition);

    }



    public String getCurrentYear(){
        // If the position has no entry, the last year in the range is returned instead.
        return yearMap.get(yearPosition) == null ? yearMap.get(yearArray.length - 1) : yearMap.get(yearPosition);
    }

    public String getCurrentMonth(){
        // Falls back to the first month name when the position has no entry.
        return monthMap.get(monthPosition) == null ? monthMap.get(0) : monthMap.get(monthPosition);
    }

    public String getCurrentDay(){
        // Falls back to the first day's text when the position has no entry.
        return dayMap.get(dayPosition) == null ? dayMap.get(0) : dayMap.get(dayPosition);
    }



    public void setWheelCalendarListener(WheelCalendarListener l) {
        // Only one listener is kept; a new call replaces it, and null stops the callbacks.
        this.listener = l;
    }

    public interface WheelCalendarListener {
        /**
         * The arguments are the shown texts: the month as an English name, the day and year as
         * decimal numbers.
         */
        public void onDateChanged(String day, String month, String year);
    }

}
