/*
 * Holds a user's account details, body measures, saved summary id range, HRV limits, token and a
 * map of integer settings, and converts it to and from JSON with Gson. The constructor sets
 * starting values, and the getters and setters each read or write one field. toJsonString and
 * deserialize form a round trip over the @SerializedName keys. There is no no-argument
 * constructor, so Gson builds users in deserialize without running the constructor or the field
 * initializers. Any key missing from the JSON therefore leaves its field at 0, false or null, and
 * the null checks on mCustomKeys cover that case.
 */
package com.sdk.datamodel;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess"})
public class User {

    // These are the allowed values for packageLevel, and lint checks them through the
    // PACKAGE_LEVEL annotation, which only getPackageLevel carries.
    public static final int PACKAGE_LEVEL_NORMAL = 0;
    public static final int PACKAGE_LEVEL_PREMIUM = 1;

    // Gson writes the Integer keys as JSON strings and parses them back. For example,
    // addCustomKey(3, 7) serializes as {"3":7}, and getCustomValue(3) returns 7 after a round
    // trip.
    @SerializedName("customKeys")
    private HashMap<Integer, Integer> mCustomKeys = new HashMap<>();

    @SerializedName("firstSummaryIdSaved")
    private long mFirstSummaryIdSaved;
    @SerializedName("lastSummaryIdSaved")
    private long mLastSummaryIdSaved;
    // The four HRV starting values apply only to users made with the constructor; a deserialized
    // user without these keys gets 0 for each.
    @SerializedName("hrvMax")
    private int mHRVMax = 0x000015B3;
    @SerializedName("hrvMin")
    private int mHRVMin = 0x00000001;
    @SerializedName("hrvThreshold1")
    private int mHRVThreshold1 = 0x00000729;
    @SerializedName("hrvThreshold2")
    private int mHRVThreshold2 = 0x00000E8A;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("name")
    private String mName;
    // It is boxed so an unknown birthdate stays null instead of 0, and Gson leaves null fields out
    // of toJsonString output by default.
    @SerializedName("birthdate")
    private Long mBirthdateUnixtime;
    @SerializedName("weight")
    private int mWeight;
    @SerializedName("height")
    private int mHeight;
    @SerializedName("peopleInBed")
    private int mPeopleInBed;
    @SerializedName("gender")
    private int mGender;
    @SerializedName("hasSensor")
    private boolean mHasSensor;
    @SerializedName("password")
    private String mPassword;

    @SerializedName("token")
    private String mToken;
    // It is stored under the expireInSec key and is written only by its setter or by deserialize.
    @SerializedName("expireInSec")
    private long mTokenExpirationUnixtime;

    @SerializedName("lastLoginFromApp")
    private Float mLastLoginFromApp;

    // With no @SerializedName, Gson uses the field name packageLevel as its JSON key.
    private int packageLevel;

    // Weight, height and gender start at -1 and people in bed at 2; deserialize skips these values
    // because it never calls this constructor.
    public User(@NonNull String email, @NonNull String userName) {
        mEmail = email;
        mName = userName;
        mWeight = -1;
        mHeight = -1;
        mPeopleInBed = 2;
        mGender = -1;
    }

    // Returns null when the text does not parse into this shape. Only JsonSyntaxException is
    // caught and printed, so other Gson exceptions reach the caller.
    public static @Nullable
    User deserialize(@NonNull String jsonString) {
        User user = null;
        try {
            Gson gson = new Gson();
            user = gson.fromJson(jsonString, User.class);

        } catch (JsonSyntaxException jse) {
            jse.printStackTrace();
        }

        return user;
    }

    // The key is autoboxed. The result is null both when the map is null and when the key was
    // never added, so callers must check before unboxing.
    public Integer getCustomValue(int key) {

        return mCustomKeys == null ? null : mCustomKeys.get(key);
    }

    public long getFirstSummaryIdSaved() {
        return mFirstSummaryIdSaved;
    }

    public void setFirstSummaryIdSaved(long firstSummaryIdSaved) {
        this.mFirstSummaryIdSaved = firstSummaryIdSaved;
    }

    public long getLastSummaryIdSaved() {
        return mLastSummaryIdSaved;
    }

    public void setLastSummaryIdSaved(long lastSummaryIdSaved) {
        this.mLastSummaryIdSaved = lastSummaryIdSaved;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public Long getBirthdateUnixtime() {
        return mBirthdateUnixtime;
    }

    public void setBirthdateUnixtime(Long mBirthdateUnixtime) {
        this.mBirthdateUnixtime = mBirthdateUnixtime;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int mWeight) {
        this.mWeight = mWeight;
    }

    public int getPeopleInBed() {
        return mPeopleInBed;
    }

    public void setPeopleInBed(int mPeopleInBed) {
        this.mPeopleInBed = mPeopleInBed;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int mGender) {
        this.mGender = mGender;
    }

    public boolean isHasSensor() {
        return mHasSensor;
    }

    public void setHasSensor(boolean mHasSensor) {
        this.mHasSensor = mHasSensor;
    }

    @PACKAGE_LEVEL
    public int getPackageLevel() {
        return packageLevel;
    }

    // Accepts any int, because only the getter carries the PACKAGE_LEVEL constraint.
    public void setPackageLevel(int mode) {
        this.packageLevel = mode;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public int getHRVThreshold2() {
        return mHRVThreshold2;
    }

    public void setHRVThreshold2(int HRVThreshold2) {
        this.mHRVThreshold2 = HRVThreshold2;
    }

    public int getHRVThreshold1() {
        return mHRVThreshold1;
    }

    public void setHRVThreshold1(int HRVThreshold1) {
        this.mHRVThreshold1 = HRVThreshold1;
    }

    public int getHRVMin() {
        return mHRVMin;
    }

    public void setHRVMin(int HRVMin) {
        this.mHRVMin = HRVMin;
    }

    public int getHRVMax() {
        return mHRVMax;
    }

    public void setHRVMax(int HRVMax) {
        this.mHRVMax = HRVMax;
    }

    // The map is created lazily because a deserialized user may have none, and putting a repeated
    // key replaces the earlier value.
    public void addCustomKey(int key, int value) {
        if (mCustomKeys == null) {
            mCustomKeys = new HashMap<>();
        }

        mCustomKeys.put(key, value);
    }

    public void setTokenExpirationUnixtime(long mTokenExpirationUnixtime) {
        this.mTokenExpirationUnixtime = mTokenExpirationUnixtime;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public Float getLastLoginFromApp() {
        return mLastLoginFromApp;
    }

    public void setLastLoginFromApp(Float lastLoginFromApp) {
        this.mLastLoginFromApp = lastLoginFromApp;
    }

    // Writes every non-transient field under its JSON key, packageLevel included, and leaves null
    // fields out.
    public String toJsonString() {
        Gson gson = new Gson();
        String gsonString = gson.toJson(this);

        return gsonString;
    }

    // Returns the live map, not a copy, so a caller's changes alter this user; the result is null
    // after deserialize if the JSON had no customKeys.
    public Map<Integer, Integer> getCustomKeys() {
        return mCustomKeys;
    }

    // Builds debug text from the identity and body fields only; token, password, HRV values and
    // custom keys are not included.
    public String dataToString() {
        return "mEmail = " + mEmail + ", mName = " + mName + ", mWeight = " + mWeight + " , mHeight = " + mHeight + " , mPeopleInBed = " + mPeopleInBed + "mGender = " + mGender;
    }

    // Restricts annotated int values to the two package-level constants for static checks only; it
    // has no effect at runtime.
    @IntDef({PACKAGE_LEVEL_NORMAL, PACKAGE_LEVEL_PREMIUM})
    public @interface PACKAGE_LEVEL {

    }

}
