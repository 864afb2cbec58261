package com.sdk.datamodel.realmObjects;

import io.realm.RealmObject;

/**
 * Object to save week day and is selected flag for alarm
 */
public class DayObject extends RealmObject {

    private boolean isSelected;
    /**
     * Only printed; the alarm calculations take the weekday from the list position, not from this
     * number.
     */
    private int dayNumber;


    /**
     * Realm needs a public no-argument constructor.
     */
    public DayObject() {
    }


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
    }
}
