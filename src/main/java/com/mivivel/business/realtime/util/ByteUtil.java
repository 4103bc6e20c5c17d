/*
 * Converts ByteBuffer contents to byte arrays or buffer copies, and packs bytes into 16-bit values
 * in big-endian order and back.
 */
package com.mivivel.business.realtime.util;

import java.nio.ByteBuffer;

public class ByteUtil {
    public static byte[] conver(ByteBuffer buffer) {
        // Copies the bytes between position and limit and advances position to limit; a read-only
        // buffer returns null and is left untouched.
        byte[] data = new byte[buffer.limit() - buffer.position()];
        if (buffer.isReadOnly()) {
            return null;
        }
        buffer.get(data);
        return data;
    }

    public static ByteBuffer deepCopy(ByteBuffer buffer, ByteBuffer temp) {
        // Position and limit are saved because put(buffer) advances the source, and restoring them
        // lets the caller read the source again unchanged.
        int i = buffer.position();
        int j = buffer.limit();

        // 初始化deepCopy
        if (temp == null) {
            // A supplied temp needs at least remaining() free bytes, or put throws
            // BufferOverflowException.
            temp = ByteBuffer.allocate(buffer.remaining());
        }
        temp.put(buffer);

        // 恢复原始状态
        temp.flip();
        buffer.position(i);
        buffer.limit(j);
        return temp;
    }


    public static short[] toShortArray(byte[] src) {

        // For an odd length the last byte is dropped.
        int count = src.length >> 1;
        short[] dest = new short[count];
        for (int i = 0; i < count; i++) {
            // The high byte is shifted left and the low byte is masked to 0..255, so 0x12,0x34
            // gives 0x1234 and 0xFF,0x80 gives (short)0xFF80, which is -128.
            dest[i] = (short) ((src[i * 2] << 8) | src[2 * i + 1] & 0xff);
        }
        return dest;
    }

    public static byte[] toByteArray(short[] src) {

        int count = src.length;
        byte[] dest = new byte[count << 1];
        for (int i = 0; i < count; i++) {

            // This is the inverse of toShortArray: the high byte is written first, then the low
            // byte.
            dest[i * 2] = (byte) (src[i] >> 8);
            dest[i * 2 + 1] = (byte) (src[i] >> 0);
        }

        return dest;
    }
}
