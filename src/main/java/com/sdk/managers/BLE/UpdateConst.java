package com.sdk.managers.BLE;

import java.util.UUID;

/**
 * UUIDs of the sensor's over-the-air download (OAD) firmware update service.
 */
public class UpdateConst {
    public static final UUID OAD_SERVICE_UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
