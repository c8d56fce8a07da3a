/*
 * Performs AES in CBC mode with PKCS5 padding. encrypt turns UTF-8 text into Base64 ciphertext,
 * decrypt reverses that, and both get their cipher from getCipher. Key and IV are the UTF-8 bytes
 * of the given strings.
 */
package com.pridetra.openbank.h5sdk.network.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5Padding，密钥与向量均为16个字符，密文以Base64表示
 */
public class Aes128CbcWithIVUtil {

    public static String encrypt(String data, String key, String iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Padding always adds between 1 and 16 bytes. For example, five bytes of text become one
        // 16-byte block, which is 24 Base64 characters.
        byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64Util.encode(encrypted);
    }

    public static String decrypt(String data, String key, String iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // A wrong key or IV either fails the padding check with BadPaddingException or produces
        // garbled text.
        byte[] decrypted = getCipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64Util.decode(data));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    public static Cipher getCipher(int mode, String key, String iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key length in bytes picks the AES variant: 16 bytes give AES-128. The IV must be
        // exactly 16 bytes or init throws InvalidAlgorithmParameterException, so non-ASCII
        // characters, which take several UTF-8 bytes, break the 16-character rule.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
