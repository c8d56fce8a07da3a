/*
 * Converts byte arrays to and from hex text and UTF-8 strings. bytes2HexString formats by hand,
 * while hexString2Bytes relies on BouncyCastle's Hex.
 */
package com.pridetra.openbank.h5sdk.network.encrypt;

import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

/**
 * 字节数组与十六进制串、UTF-8字符串之间的转换
 */
public class Utils {

    public static String bytes2HexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xFF stops the sign extension of negative bytes. For example, (byte) −1
            // becomes "FF", not "FFFFFFFF". Output is uppercase with two digits per byte.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexString2Bytes(String hex) {
        return Hex.decode(hex);
    }

    public static byte[] string2Bytes(String data) {
        return data.getBytes(StandardCharsets.UTF_8);
    }

    public static String bytes2String(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
