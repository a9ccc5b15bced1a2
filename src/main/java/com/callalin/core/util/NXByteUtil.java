/*
 * Converts between byte arrays and lower-case hex strings.
 */
package com.callalin.core.util;

public class NXByteUtil
{
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Lower-case hex, two characters a byte; null for null. */
    public static String bytesToHexString(byte[] bytes)
    {
        if (bytes == null) return null;
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // The mask drops the sign bits that >> copies in, so byte -1 gives "ff" and 10 gives
            // "0a".
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    public static byte[] HexStringToBytes(String hex)
    {
        if (hex == null) return null;
        // Odd lengths lose their last character, so "abc" gives the single byte 0xab. A non-hex
        // pair throws NumberFormatException, and "ff" casts to byte -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
