/*
 * Encrypts request text with AES by delegating to Aes128CbcWithIVUtil. The caller supplies the
 * key, and the IV is the fixed constant below, so equal key and text always give equal ciphertext.
 */
package com.pridetra.openbank.h5sdk.network.encrypt.factory;

import com.pridetra.openbank.h5sdk.network.encrypt.Aes128CbcWithIVUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 请求报文的AES加密，与应答报文使用同一向量
 */
public class AESCrypt {
    /**
     * Sixteen ASCII characters make the 16 UTF-8 bytes that CBC needs as its IV.
     */
    public static final String IV = "16-Bytes--String";

    public String encrypt(String key, String data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // The arguments are in a different order here: (key, data) in this class, but (data, key,
        // iv) in the util.
        return Aes128CbcWithIVUtil.encrypt(data, key, IV);
    }
}
