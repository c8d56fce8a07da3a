/*
 * Encrypts UTF-8 text with an RSA public key that RSAV2Util.getPublicKey builds from the given
 * string. The result is Base64 of the PKCS#1 v1.5 ciphertext, and each call uses a new Cipher.
 */
package com.pridetra.openbank.h5sdk.network.encrypt.factory;

import com.pridetra.openbank.h5sdk.network.encrypt.Base64Util;
import com.pridetra.openbank.h5sdk.network.encrypt.RSAV2Util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 用Base64编码的公钥做RSA/ECB/PKCS1Padding加密，密文以Base64表示（RSAV2Util.decrypt2String可解）
 */
public class RSACrypt {

    public String encrypt(String publicKey, String data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        try {
            // The key-spec exception is wrapped as InvalidKeyException, so a malformed key reaches
            // callers through the method's declared exceptions.
            cipher.init(Cipher.ENCRYPT_MODE, RSAV2Util.getPublicKey(publicKey));
        } catch (InvalidKeySpecException e) {
            throw new InvalidKeyException(e);
        }
        // PKCS#1 v1.5 allows at most the key size in bytes minus 11. For example, a 2048-bit key
        // takes up to 245 bytes of UTF-8, and more throws IllegalBlockSizeException.
        return Base64Util.encode(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
