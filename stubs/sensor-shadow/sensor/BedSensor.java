/*
 * Stand-in for the bed sensor (a Bluetooth LE device that can't be had), played through
 * Robolectric's Bluetooth shadows for the tests and the start. It advertises the data service
 * (0000fff0-...) under an "ES-Sensor" name, answers a connection with the device information
 * service (firmware revision 2a28), the data service (notifying characteristic fff6) and the OAD
 * firmware-update service (identify ffc1, block ffc2), and sends the bed's signal as
 * notifications: signed 8-bit samples at 50 Hz, breathing and heart beat while someone lies in
 * bed, large swings while they move, near silence when the bed is empty (the algorithm stand-in,
 * stubs/libEsense, reads its values off this signal). Each notification is one frame of 90
 * samples: 0x55 0xAA, the size 100, a body of 97 bytes (three zero bytes, the packet counter, the
 * samples, three zero bytes), two checksum bytes (the body's sum less 86 plus 100, high byte
 * first) and 0xCC.
 */
package sensor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class BedSensor {
    public static final int SAMPLES_PER_SECOND = 50;
    private static final int SAMPLES_PER_FRAME = 90;
    private static final UUID DATA_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID DATA = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    private static final UUID INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    private static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    private static final UUID OAD_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    private static final UUID OAD_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    private static final java.util.concurrent.Executor RADIO = java.util.concurrent.Executors.newSingleThreadExecutor();
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String address;
    private final String name;
    private final String firmware;
    // The image this sensor runs: its type ('A' or 'B') and version, as in an OAD image header.
    private char imageType = 'A';
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic data;
    private long samples;
    private final ByteArrayOutputStream unsent = new ByteArrayOutputStream();
    private byte counter;
    private int connections;
    private final ByteArrayOutputStream receivedImage = new ByteArrayOutputStream();
    private int expectedImageBytes;

    public BedSensor(String address, String name, String firmware) {
        this.address = address;
        this.name = name;
        this.firmware = firmware;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnection);
    }

    /** Advertises once: every scan running now whose filters match reports this sensor. */
    public void advertise() {
        byte[] nameBytes = name.getBytes();
        ByteBuffer record = ByteBuffer.allocate(3 + 4 + 2 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        record.put(new byte[]{2, 0x01, 0x06});                      // flags
        record.put(new byte[]{3, 0x03}).putShort((short) 0xfff0);   // complete list of 16-bit service UUIDs
        record.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes); // complete local name
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                ScanRecord.parseFromBytes(record.array()), -50, System.nanoTime());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            boolean matches = scan.scanFilters() == null || scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters() == null ? java.util.Collections.<ScanFilter>emptyList() : scan.scanFilters()) {
                matches |= filter.matches(result);
            }
            if (matches && scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** How many times a phone connected to it. */
    public int connections() {
        return connections;
    }

    public boolean isConnected() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    /** Sends this many seconds of signal: someone in or out of bed, at these rates, moving or still. */
    public void send(int seconds, int heartRate, int breathingRate, boolean inBed, boolean moving) {
        unsent.writeBytes(signal(seconds, heartRate, breathingRate, inBed, moving));
        byte[] signal = unsent.toByteArray();
        int at = 0;
        for (; at + SAMPLES_PER_FRAME <= signal.length; at += SAMPLES_PER_FRAME) {
            notify(data, frame(signal, at));
        }
        unsent.reset();
        unsent.write(signal, at, signal.length - at);
    }

    private byte[] frame(byte[] signal, int at) {
        byte[] frame = new byte[103];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = 100;
        frame[6] = counter++;
        System.arraycopy(signal, at, frame, 7, SAMPLES_PER_FRAME);
        int sum = 100 - 86;
        for (int i = 3; i < 3 + 97; i++) {
            sum += frame[i] & 0xff;
        }
        frame[100] = (byte) (sum >> 8);
        frame[101] = (byte) sum;
        frame[102] = (byte) 0xCC;
        return frame;
    }

    /** The samples this sensor gives for that many seconds, as recordings keep them (it sends them in frames). */
    public byte[] signal(int seconds, int heartRate, int breathingRate, boolean inBed, boolean moving) {
        byte[] signal = new byte[seconds * SAMPLES_PER_SECOND];
        for (int i = 0; i < signal.length; i++) {
            double t = (double) samples++ / SAMPLES_PER_SECOND;
            double value = (samples % 2 == 0 ? 1 : -1);
            if (inBed) {
                value += 30 * Math.sin(2 * Math.PI * breathingRate / 60.0 * t) + 12 * Math.sin(2 * Math.PI * heartRate / 60.0 * t);
            }
            if (moving) {
                value += samples % 10 < 5 ? 110 : -110;
            }
            signal[i] = (byte) Math.max(-127, Math.min(127, Math.round(value)));
        }
        return signal;
    }

    /** The connection drops, as when the sensor loses power. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    /** The firmware image that an OAD update wrote into this sensor, once all its blocks came. */
    public byte[] installedImage() {
        return expectedImageBytes > 0 && receivedImage.size() >= expectedImageBytes ? receivedImage.toByteArray() : null;
    }

    private void onConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        connections++;
        BluetoothGattService info = new BluetoothGattService(INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic revision = new BluetoothGattCharacteristic(FIRMWARE_REVISION,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        revision.setValue(firmware);
        info.addCharacteristic(revision);

        BluetoothGattService dataService = new BluetoothGattService(DATA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = notifying(DATA, 0);
        dataService.addCharacteristic(data);

        BluetoothGattService oad = new BluetoothGattService(OAD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic identify = notifying(OAD_IDENTIFY, BluetoothGattCharacteristic.PROPERTY_WRITE);
        final BluetoothGattCharacteristic block = new BluetoothGattCharacteristic(OAD_BLOCK,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        oad.addCharacteristic(identify);
        oad.addCharacteristic(block);

        for (BluetoothGattService service : new BluetoothGattService[]{info, dataService, oad}) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        post(() -> {
            // The phone's writes reach the sensor on their way to the phone's callback.
            shadowOf(gatt).setGattCallback(new Radio(shadowOf(gatt).getGattCallback(), identify));
            shadowOf(gatt).notifyConnection(address);
        });
    }

    /** What the sensor does with a value the phone wrote. */
    private void onWrite(BluetoothGattCharacteristic characteristic, BluetoothGattCharacteristic identify) {
        byte[] value = characteristic.getValue();
        if (characteristic.getUuid().equals(OAD_IDENTIFY)) {
            if (value.length == 1 && value[0] == (imageType == 'B' ? 1 : 0)) {
                // Asked about the image type it runs: it answers with that image's header,
                // version and type, then size.
                ByteBuffer header = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
                header.putShort((short) ((1 << 1) | (imageType == 'B' ? 1 : 0))).putShort((short) 0);
                post(() -> notify(identify, header.array()));
            } else if (value.length >= 4) {
                // The header of the image about to come: its size in 4-byte words.
                receivedImage.reset();
                expectedImageBytes = (ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getShort(2) & 0xffff) * 4;
            }
        } else if (characteristic.getUuid().equals(OAD_BLOCK)) {
            receivedImage.write(value, 2, value.length - 2);
            if (installedImage() != null) {
                imageType = imageType == 'A' ? 'B' : 'A';
            }
        }
    }

    /** The link between the phone's GATT client and this sensor. */
    private class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;
        private final BluetoothGattCharacteristic identify;

        Radio(BluetoothGattCallback phone, BluetoothGattCharacteristic identify) {
            this.phone = phone;
            this.identify = identify;
        }

        // A write is confirmed later, from the radio's own thread, as Android does.
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onWrite(characteristic, identify);
            RADIO.execute(() -> phone.onCharacteristicWrite(g, characteristic, status));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            phone.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            phone.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            phone.onCharacteristicChanged(g, characteristic, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorWrite(g, descriptor, status);
        }
    }

    private BluetoothGattCharacteristic notifying(UUID uuid, int moreProperties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | moreProperties, BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        return characteristic;
    }

    private void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (isConnected()) {
            characteristic.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
        }
    }

    // The radio answers after the phone's call returns, on the phone's main thread.
    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
