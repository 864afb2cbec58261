package com.sdk.datamodel;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * A bed sensor: its MAC address, advertised name and firmware version (null until read).
 * Two devices are the same sensor when their addresses match.
 */
public class BleDevice {
    private String mMacAddress;
    private String mName;
    private String mVersion;

    public BleDevice(String macAddress, String name) {
        mMacAddress = macAddress;
        mName = name;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    // Returns null for empty or malformed JSON: no last sensor.
    public static @Nullable
    BleDevice fromJson(String json) {
        try {
            return new Gson().fromJson(json, BleDevice.class);
        } catch (JsonSyntaxException jse) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BleDevice && mMacAddress != null && mMacAddress.equals(((BleDevice) o).mMacAddress);
    }

    @Override
    public int hashCode() {
        return mMacAddress == null ? 0 : mMacAddress.hashCode();
    }
}
