/*
 * Null-or-empty checks and conversions of bytes to an int, a string to ASCII bytes, and bytes to
 * hex text.
 */
package com.valdelix.baselibrary.utils;

import java.nio.charset.StandardCharsets;

public class ObjectUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Four bytes, high byte first: {0x00, 0x01, 0x02, 0x03} gives 0x00010203.
     */
    public static int bytesToInt2(byte[] src) {
        // Reads only src[0..3]; a shorter array throws ArrayIndexOutOfBoundsException.
        return ((src[0] & 0xFF) << 24) | ((src[1] & 0xFF) << 16) | ((src[2] & 0xFF) << 8) | (src[3] & 0xFF);
    }

    public static byte[] parseAscii(String s) {
        // Characters outside ASCII become '?'.
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    // "66 14 80" style, for the logs.
    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) sb.append(' ');
            // The mask keeps negative bytes from sign-extending, so (byte) -1 prints "FF".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
