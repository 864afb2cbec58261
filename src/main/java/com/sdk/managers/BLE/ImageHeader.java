/*
 * Holds a copy of a firmware image header (SIZE is 12 bytes) and decodes it as little-endian
 * 16-bit words. Bit 0 of the first word gives slot 'A' (0) or 'B' (1), its other bits give the
 * version, and the second word times four gives the size. Example: bytes 03 00 10 00 give type
 * 'B', version 1 and size 64.
 */
package com.sdk.managers.BLE;

import java.nio.ByteBuffer;

public class ImageHeader {

    public static final int SIZE = 12;
    byte _data[];

    public ImageHeader(byte[] Header) {
        _data = java.util.Arrays.copyOf(Header, Header.length);
    }

    public int getVersion() {
        ByteBuffer LittleBytes = ByteBuffer.wrap(_data);
        LittleBytes.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        return LittleBytes.getShort() >> 1;
    }

    public char getType() {
        ByteBuffer LittleBytes = ByteBuffer.wrap(_data);
        LittleBytes.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        return (LittleBytes.getShort() & 0x01) == 0x01 ? 'B' : 'A';
    }

    public int getSize() {
        ByteBuffer LittleBytes = ByteBuffer.wrap(_data);
        LittleBytes.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        return (LittleBytes.getShort(2) & 0xFFFF) * 4;
    }

    public byte[] getData() {
        return _data;
    }
}
