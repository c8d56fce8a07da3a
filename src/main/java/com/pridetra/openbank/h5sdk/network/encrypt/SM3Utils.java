/*
 * Computes SM3 digests of strings and checks them, with signInner as the one hashing step that
 * every other method goes through. Text becomes bytes through String.getBytes(), which uses the
 * platform default charset, so the same string can hash differently where defaults differ. Checks
 * recompute the digest, encode it and compare the strings, so the expected value must match the
 * encoder's exact output.
 */
package com.pridetra.openbank.h5sdk.network.encrypt;

import android.util.Base64;

public class SM3Utils {

    /**
     * 返回字符串的Base64编码后的Hash值
     *
     * @param a_data 字符串数据
     * @return base64编码后的Hash值
     */
    public String toBase64(String a_data) {
        byte[] data = a_data.getBytes();

        byte[] hash = signInner(data);

        return Base64.encodeToString(hash, Base64.NO_WRAP);
    }

    /**
     * 返回字符串的Hex编码Hash值
     *
     * @param a_data 字符串数据
     * @return Hex编码后的Hash值
     */
    public static String toHex(String a_data) {
        byte[] data = a_data.getBytes();

        byte[] hash = signInner(data);

        return Utils.bytes2HexString(hash);
    }

    /**
     * 验证签名值
     *
     * @param a_data          字符串数据
     * @param a_base64SignStr 字符串Hash值的base64值
     * @return 验证结果
     */
    public boolean checkSignBase64(String a_data, String a_base64SignStr) {
        byte[] data = a_data.getBytes();

        byte[] hash = signInner(data);
        String base64SignStr = Base64.encodeToString(hash, Base64.NO_WRAP);

        // String.equals is case- and padding-sensitive; a null expected value gives false, while a
        // null a_data throws before this.
        return base64SignStr.equals(a_base64SignStr);
    }

    /**
     * 验证签名值
     *
     * @param a_data       字符串数据
     * @param a_hexSignStr 字符串Hash值的Hex值
     * @return 验证结果
     */
    public boolean checkSignHex(String a_data, String a_hexSignStr) {
        byte[] data = a_data.getBytes();

        byte[] hash = signInner(data);
        String hexSignStr = Utils.bytes2HexString(hash);

        return hexSignStr.equals(a_hexSignStr);
    }

    public static byte[] signInner(byte[] a_data) {
        SM3Digest sm3 = new SM3Digest();
        sm3.update(a_data, 0, a_data.length);
        // SM3 output is 32 bytes, so this buffer written from offset 0 holds the whole digest.
        byte[] hash = new byte[32];
        sm3.doFinal(hash, 0);

        return hash;
    }
}
