/*
 * Diary entry holding integer ratings for alcohol, caffeine, fitness, meal, stress and mood, plus
 * free text, with field names for both Jackson and Gson. Callers building an entry pass the user
 * email, device id and timestamp, and the full constructor packs these into a nested diary request
 * Session rather than storing them directly. The ten-argument constructor forwards to the
 * eleven-argument one with mood set to -1. Mood is the only field with a setter, so it is the only
 * value that can change after construction.
 */
package com.sdk.datamodel.networkObjects.history;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class Diary {
    @JsonProperty("id")
    @SerializedName("id")
    private String mId;

    @JsonProperty("alcohol")
    @SerializedName("alcohol")
    private int mAlcohol;

    @JsonProperty("caffeine")
    @SerializedName("caffeine")
    private int mCaffeine;

    @JsonProperty("fitness")
    @SerializedName("fitness")
    private int mFitness;

    @JsonProperty("meal")
    @SerializedName("meal")
    private int mMeal;

    /**
     * Only a Jackson key is given here and on mMood, so Gson derives the keys for these two fields
     * from its own naming policy.
     */
    @JsonProperty("stressfulDay")
    private int mStress;

    @JsonProperty("currentMood")
    private int mMood;

    @JsonProperty("other")
    @SerializedName("other")
    private String mOther;

    @JsonProperty("session")
    @SerializedName("session")
    private com.sdk.datamodel.networkObjects.history.diary.req.Session mSession;

    /**
     * No-argument constructor lets deserializers create an empty instance before filling its
     * fields.
     */
    public Diary() {
        super();
        //Empty constructor
    }

    public Diary(int alcohol,
                 int caffeine,
                 int fitness,
                 int meal,
                 int stress,
                 String other,
                 String userEmail,
                 String deviceId,
                 long timeStamp,
                 String id) {
        // Passes -1 as the mood; setMood can replace it later.
        this(alcohol, caffeine, fitness, meal, stress, -1, other, userEmail, deviceId, timeStamp, id);
    }

    public Diary(int alcohol,
                 int caffeine,
                 int fitness,
                 int meal,
                 int stress,
                 int mood,
                 String other,
                 String userEmail,
                 String deviceId,
                 long timeStamp,
                 String id) {
        mAlcohol = alcohol;
        mCaffeine = caffeine;
        mFitness = fitness;
        mMeal = meal;
        mStress = stress;
        mMood = mood;
        mOther = other;
        mId = id;
        // Each call builds a new nested Session from the three identity values.
        mSession = new com.sdk.datamodel.networkObjects.history.diary.req.Session(userEmail, deviceId, timeStamp);
    }

    public String getId() {
        return mId;
    }

    public String getOther() {
        return mOther;
    }

    public int getMeal() {
        return mMeal;
    }

    public int getFitness() {
        return mFitness;
    }

    public int getCaffeine() {
        return mCaffeine;
    }

    public int getAlcohol() {
        return mAlcohol;
    }

    public com.sdk.datamodel.networkObjects.history.diary.req.Session getSession() {
        return mSession;
    }

    public int getStress() {
        return mStress;
    }

    public int getMood() {
        return mMood;
    }

    public void setMood(int mood) {
        this.mMood = mood;
    }
}
