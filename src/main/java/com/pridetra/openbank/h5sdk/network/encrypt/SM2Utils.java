package com.pridetra.openbank.h5sdk.network.encrypt;

import android.util.Base64;

import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;

/**
 * Static helpers that decode Base64 or hex input before delegating to SM2Impl. Every call creates
 * a new SM2Impl.
 */
public class SM2Utils {

    /**
     * 使用私钥对数据进行解密
     *
     * @param a_cipherText     base64方式编码的数据
     * @param a_base64PriKeyHex base64方式编码的私钥
     * @return 解密后的数据
     */
    public static byte[] SM2DecryptBase64Base64(String a_cipherText, String a_base64PriKeyHex)
            throws IOException {
        // NO_WRAP matches the encoders below. Base64 input with line breaks is not expected here.
        byte[] cipherText = Base64.decode(a_cipherText, Base64.NO_WRAP);
        byte[] priKey = Base64.decode(a_base64PriKeyHex, Base64.NO_WRAP);
        return decrypt(cipherText, priKey);
    }

    /**
     * 使用私钥对数据进行解密
     *
     * @param a_cipherText     Hex方式编码的数据
     * @param a_base64PriKeyHex base64方式编码的私钥
     * @return 解密后的数据
     */
    public static byte[] SM2DecryptBase64Hex(String a_cipherText, String a_base64PriKeyHex)
            throws IOException {
        byte[] cipherText = Utils.hexString2Bytes(a_cipherText);
        byte[] priKey = Base64.decode(a_base64PriKeyHex, Base64.NO_WRAP);
        return decrypt(cipherText, priKey);
    }

    /**
     * 使用私钥对数据进行解密
     *
     * @param a_cipherText     base64方式编码的数据
     * @param a_base64PriKeyHex 私钥
     * @return 解密后的数据
     */
    public static byte[] SM2DecryptBase64(String a_cipherText, String a_base64PriKeyHex)
            throws IOException {
        byte[] cipherText = Base64.decode(a_cipherText, Base64.NO_WRAP);
        // In the methods without "Base64" in their names, the key string goes through Hex.decode rather
        // than Base64 decoding, even though the parameter name mentions base64.
        byte[] priKey = Hex.decode(a_base64PriKeyHex.getBytes());
        return decrypt(cipherText, priKey);
    }

    /**
     * 使用私钥对数据进行解密
     *
     * @param a_cipherText     base64方式编码的数据
     * @param a_base64PriKeyHex base64方式编码的私钥
     * @return 解密后的字符串
     */
    public static String SM2DecryptBase64Base64ToString(String a_cipherText, String a_base64PriKeyHex)
            throws IOException {
        byte[] cipherText = Base64.decode(a_cipherText, Base64.NO_WRAP);
        byte[] priKey = Base64.decode(a_base64PriKeyHex, Base64.NO_WRAP);
        // If decrypt returns null for empty input, that null is passed straight to bytes2String.
        return Utils.bytes2String(decrypt(cipherText, priKey));
    }

    /**
     * 使用私钥对数据进行解密
     *
     * @param a_cipherText     Hex方式编码的数据
     * @param a_base64PriKeyHex base64方式编码的私钥
     * @return 解密后的字符串
     */
    public static String SM2DecryptBase64HexToString(String a_cipherText, String a_base64PriKeyHex)
            throws IOException {
        byte[] cipherText = Utils.hexString2Bytes(a_cipherText);
        byte[] priKey = Base64.decode(a_base64PriKeyHex, Base64.NO_WRAP);
        return Utils.bytes2String(decrypt(cipherText, priKey));
    }

    /**
     * 使用私钥对数据进行解密
     *
     * @param a_cipherText     base64方式编码的数据
     * @param a_base64PriKeyHex 私钥
     * @return 解密后的字符串
     */
    public static String SM2DecryptBase64ToString(String a_cipherText, String a_base64PriKeyHex)
            throws IOException {
        byte[] cipherText = Base64.decode(a_cipherText, Base64.NO_WRAP);
        byte[] priKey = Hex.decode(a_base64PriKeyHex.getBytes());
        return Utils.bytes2String(decrypt(cipherText, priKey));
    }

    /**
     * 使用私钥对数据进行解密
     *
     * @param a_cipherText     Hex方式编码的数据
     * @param a_base64PriKeyHex 私钥
     * @return 解密后的数据
     */
    public static byte[] SM2DecryptHex(String a_cipherText, String a_base64PriKeyHex) throws IOException {
        byte[] cipherText = Utils.hexString2Bytes(a_cipherText);
        byte[] priKey = Hex.decode(a_base64PriKeyHex.getBytes());
        return decrypt(cipherText, priKey);
    }

    /**
     * 使用私钥对数据进行解密
     *
     * @param a_cipherText     Hex方式编码的数据
     * @param a_base64PriKeyHex 私钥
     * @return 解密后的字符串
     */
    public static String SM2DecryptHexToString(String a_cipherText, String a_base64PriKeyHex) throws IOException {
        byte[] cipherText = Utils.hexString2Bytes(a_cipherText);
        byte[] priKey = Hex.decode(a_base64PriKeyHex.getBytes());
        return Utils.bytes2String(decrypt(cipherText, priKey));
    }

    /**
     * 创建公钥和私钥对
     *
     * @return 密钥对，生成失败时返回null
     */
    public static SM2Impl.SM2KeyPair createKeyPair() {
        return (new SM2Impl()).genKeyPair();
    }

    /**
     * 使用私钥对密文进行解密，并返回对应的明文数据
     *
     * @param a_encryptData 密文，DER编码的序列 (x, y, C3, C2)
     * @param a_privateKey  自己的私钥
     * @return 返回解密后的数据
     * @throws IOException
     */
    public static byte[] decrypt(byte[] a_encryptData, byte[] a_privateKey) throws IOException {
        // Returns null when either array is null or empty, and throws IOException on malformed DER
        // or a C3 mismatch.
        return (new SM2Impl()).decrypt(a_encryptData, a_privateKey);
    }

    /**
     * 使用对端公钥对明文数据进行加密
     *
     * @param a_data      明文
     * @param a_publicKey 对端公钥
     * @return 加密后的数据，DER编码的序列 (x, y, C3, C2)
     * @throws IOException
     */
    public static byte[] encrypt(byte[] a_data, byte[] a_publicKey) throws IOException {
        // The plaintext array is overwritten with ciphertext. Pass a copy if a_data must stay
        // unchanged.
        return (new SM2Impl()).encrypt(a_data, a_publicKey);
    }

    /**
     * 使用对端公钥对明文数据进行加密,并采用base64方式返回加密后的数据
     *
     * @param a_data      明文数据
     * @param a_publicKey 外部公钥数据
     * @return 返回加密后的密文数据，使用base64Encode编码
     * @throws IOException
     */
    public static String encryptBase64(byte[] a_data, byte[] a_publicKey) throws IOException {
        // encrypt returns null for empty input, and so does this.
        byte[] encryptData = encrypt(a_data, a_publicKey);
        return encryptData == null ? null : Base64.encodeToString(encryptData, Base64.NO_WRAP);
    }

    /**
     * 使用对端公钥对明文数据进行加密,并采用base64方式返回加密后的数据:
     *
     * @param a_data            字符串数据
     * @param a_base64PublicKey base64编码的公钥数据
     * @return base64编码后的密文数据
     * @throws IOException
     */
    public static String encryptBase64ToBase64(String a_data, String a_base64PublicKey) throws IOException {
        byte[] pubKey = Base64.decode(a_base64PublicKey, Base64.NO_WRAP);
        // The string is converted to bytes here, so the in-place encryption only alters this
        // temporary array and never the caller's string.
        byte[] data = Utils.string2Bytes(a_data);

        return encryptBase64(data, pubKey);
    }

    /**
     * 使用对端公钥对明文数据进行加密,并采用hex方式返回加密后的数据
     *
     * @param a_data            字符串数据
     * @param a_base64PublicKey base64编码的公钥数据
     * @return hex编码后的密文数据
     * @throws IOException
     */
    public static String encryptBase64ToHex(String a_data, String a_base64PublicKey) throws IOException {
        byte[] pubKey = Base64.decode(a_base64PublicKey, Base64.NO_WRAP);
        byte[] data = Utils.string2Bytes(a_data);

        return encryptHex(data, pubKey);
    }

    /**
     * 使用对端公钥对明文数据进行加密,并采用hex方式返回加密后的数据
     *
     * @param a_data      明文数据
     * @param a_publicKey 外部公钥数据
     * @return 返回加密后的密文数据，使用hex编码
     * @throws IOException
     */
    public static String encryptHex(byte[] a_data, byte[] a_publicKey) throws IOException {
        byte[] encryptData = encrypt(a_data, a_publicKey);
        return encryptData == null ? null : Utils.bytes2HexString(encryptData);
    }

    /**
     * 使用对端公钥对明文数据进行加密,并采用base64方式返回加密后的数据
     *
     * @param a_data         字符串数据
     * @param a_hexPublicKey hex编码的公钥数据
     * @return base64编码后的密文数据
     * @throws IOException
     */
    public static String encryptHexToBase64(String a_data, String a_hexPublicKey) throws IOException {
        byte[] pubKey = Utils.hexString2Bytes(a_hexPublicKey);
        byte[] data = Utils.string2Bytes(a_data);

        return encryptBase64(data, pubKey);
    }

    /**
     * 使用对端公钥对明文数据进行加密,并采用hex方式返回加密后的数据
     *
     * @param a_data         字符串数据
     * @param a_hexPublicKey hex编码的公钥数据
     * @return hex编码后的密文数据
     * @throws IOException
     */
    public static String encryptHexToHex(String a_data, String a_hexPublicKey) throws IOException {
        byte[] pubKey = Utils.hexString2Bytes(a_hexPublicKey);
        byte[] data = Utils.string2Bytes(a_data);

        return encryptHex(data, pubKey);
    }

    /**
     * Returns the private key as Base64 of SM2.bigInteger2Bytes, or null when there is no key
     * pair.
     */
    public static String getPrivateKey(SM2Impl.SM2KeyPair a_keyPair) {
        if (a_keyPair == null) {
            return null;
        }

        // The byte form comes from SM2.bigInteger2Bytes, not from BigInteger.toByteArray as used
        // in genKeyPair.
        byte[] prikeyBuff = SM2.bigInteger2Bytes(a_keyPair.getPrivateKey());
        if (prikeyBuff != null) {
            return Base64.encodeToString(prikeyBuff, Base64.NO_WRAP);
        }

        return null;
    }

    /**
     * Returns the Base64 encoding of the public key point's byte form.
     */
    public static String getPublicKey(SM2Impl.SM2KeyPair a_keyPair) {
        if (a_keyPair == null) {
            return null;
        }

        // getPublicKey() is dereferenced without a check. Only the key pair itself is
        // null-checked.
        byte[] pubKeyBuff = a_keyPair.getPublicKey().getEncoded(false);
        if (pubKeyBuff != null) {
            return Base64.encodeToString(pubKeyBuff, Base64.NO_WRAP);
        }

        return null;
    }

    /**
     * 使用消息签名
     *
     * @param a_userID  用户ID
     * @param a_priKey  私钥
     * @param a_wrapHex 消息，签名之前会先与Z值一起做一次SM3摘要后再签名
     * @return 返回签名后的数据
     */
    public static byte[] sign(byte[] a_userID, byte[] a_priKey, byte[] a_wrapHex) {
        // Returns null if the private key or the message is null or empty.
        return (new SM2Impl()).sign(a_userID, a_priKey, a_wrapHex);
    }

    /**
     * 验证使用消息签名
     *
     * @param a_userID   用户ID
     * @param a_pubKey   公钥
     * @param a_wrapHash 消息
     * @param a_sign     签名数据
     * @return 返回验证结果
     */
    public static boolean verifySign(byte[] a_userID, byte[] a_pubKey, byte[] a_wrapHash, byte[] a_sign) throws IOException {
        // Returns false if the public key or the message is null or empty. A bad signature
        // encoding throws instead of returning false.
        return (new SM2Impl()).verifySign(a_userID, a_pubKey, a_wrapHash, a_sign);
    }
}
