/*
 * Callbacks reporting upgrade progress, remote image header, completion and failure.
 */
package com.sdk.managers.BLE;

public interface SensorUpdateListener {
    public void onUpdateProgress(int progress);
    public void onUpdateRemoteHeader(ImageHeader remoteImageHeader);
    public void onUpgradeFinished();
    public void onUpgradeFailed();
}
