/*
 * Realm model for one diary entry, tying a set of ratings and free-text notes to a user id and a
 * time stamp. Every accessor is a plain get or set with no checks, so nulls and negative or
 * out-of-range ratings are stored exactly as given.
 */
package com.sdk.datamodel.realmObjects;

import io.realm.RealmObject;

public class Diary extends RealmObject {

    private String id;


    //Additional data
    private String userId;

    private long timeStamp;

    //Diary data
    private int mood;
    /**
     * Nothing marks this or sensor as required, so either string may be stored as null.
     */
    private String other;
    /**
     * The int ratings default to 0 when never set, so an unset rating cannot be told apart from an
     * explicit 0.
     */
    private int fitness;
    private int meal;
    private int caffeine;
    private int alcohol;
    private String sensor;
    private int stress;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public int getFitness() {
        return fitness;
    }

    public void setFitness(int fitness) {
        this.fitness = fitness;
    }

    public int getMeal() {
        return meal;
    }

    public void setMeal(int meal) {
        this.meal = meal;
    }

    public int getCaffeine() {
        return caffeine;
    }

    public void setCaffeine(int caffeine) {
        this.caffeine = caffeine;
    }

    public int getAlcohol() {
        return alcohol;
    }

    public void setAlcohol(int alcohol) {
        this.alcohol = alcohol;
    }

    public String getSensor() {
        return sensor;
    }

    public void setSensor(String sensor) {
        this.sensor = sensor;
    }

    public int getStress() {
        return stress;
    }

    public void setStress(int stress) {
        this.stress = stress;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }
}
