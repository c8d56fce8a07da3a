/*
 * Computes the 16-byte MD5 digest of a byte array, using a new MessageDigest on each call so that
 * no state is shared.
 */
package com.pridetra.openbank.h5sdk.network.encrypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /**
     * * 对byte数组进行加密输出byte数组 *
     *
     * ● 参数： ● data : 需要被加密的数据 ● return : 加密后的数据
     */
    public static byte[] encryptMD5(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(data);
        return md5.digest();
    }
}
