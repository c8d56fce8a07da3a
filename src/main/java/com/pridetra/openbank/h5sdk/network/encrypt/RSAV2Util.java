/*
 * Encrypts and decrypts with RSA under PKCS#1 v1.5 padding, splitting data into chunks because one
 * RSA operation takes only a limited number of bytes. Keys arrive as Base64 text and are rebuilt
 * by getPrivateKey or getPublicKey inside each operation. Results are written to a file or
 * returned as a String. The sizes 117 and 128 fit a 1024-bit key, whose 128-byte block leaves 117
 * bytes for plaintext after 11 bytes of padding; the decrypt loops expect the 128-byte ciphertext
 * blocks such a key produces.
 */
package com.pridetra.openbank.h5sdk.network.encrypt;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * <p>
 * RSAV2加密解密工具
 *
 */
public class RSAV2Util {
    /** 最大加密明文块大小*/
    public static final int MAX_ENCRYPT_BLOCK = 117;  //1024位
    /** 最大解密密文块大小*/
    public static final int MAX_DECRYPT_BLOCK = 128;

    /**
     * 将base64编码后的私钥字符串转成PrivateKey实例
     * @param priKey
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static PrivateKey getPrivateKey(String priKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        //base64 decode
        byte[] priBytes = Base64Util.decode(priKey);

        // priKey must be Base64 of a PKCS#8 DER key, decoded through Base64Util, while
        // getPublicKey uses Android's Base64 with NO_WRAP.
        PKCS8EncodedKeySpec pkcs8ks = new PKCS8EncodedKeySpec(priBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(pkcs8ks);
    }

    /**
     * 将base64编码后的公钥字符串转成PublicKey实例
     * @param publicKey
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static PublicKey getPublicKey(String publicKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        //base64 decode
        byte[] pubBytes = Base64.decode(publicKey, Base64.NO_WRAP);
        // Expects X.509 SubjectPublicKeyInfo DER bytes; a bad encoding throws
        // InvalidKeySpecException to the caller.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }
    /**
     *
     * @param publicKey 公钥
     * @param data      待加密实体源
     * @param fileDir   加密后保存的文件目录
     * @param enFileName 加密后的文件名
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static void encrypt(String publicKey, byte[] data,  String fileDir, String enFileName) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Only the directory is created here. The output path below is fileDir + enFileName with
        // no separator added, so fileDir needs a trailing separator; for example, "/tmp/out/" with
        // "a.bin" gives "/tmp/out/a.bin".
        File file = new File(fileDir);
        if (!file.exists()){
            file.mkdirs();
        }
        // In ECB mode each chunk is encrypted on its own with fresh PKCS#1 padding, and chunks
        // share no state.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        PublicKey publicK = getPublicKey(publicKey);
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        int inputLen = data.length;
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        OutputStream out = new FileOutputStream(new File(fileDir + enFileName));
        try {
            // Worked example: 300 bytes give chunks of 117, 117 and 66 at offsets 0, 117 and 234.
            // offSet then becomes 351 and the loop ends, and with a 1024-bit key three 128-byte
            // blocks, 384 bytes in all, are written. Empty data writes an empty file.
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // offSet is recomputed from the chunk count rather than added to, which gives the
                // same 117-byte steps.
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
        } finally {
            // Closing in finally releases the file even when a chunk fails, but blocks already
            // written stay in it.
            out.close();
        }
    }

    /**
     *  加密即把源 以字符串类型返回 不写入文件中 （bytes太大字符串时会出错）
     * @param source
     * @param publicKey
     * @return
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String encrypt2String(String source, String publicKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
//      Cipher加密用的
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        PublicKey publicK = getPublicKey(publicKey);
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        // getBytes uses the platform default charset, while the decrypt methods read UTF-8, so
        // non-ASCII text round-trips only where the default is UTF-8.
        byte[] data = source.getBytes();
        int inputLen = data.length;
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Same chunking as encrypt: each piece of up to 117 bytes becomes its own ciphertext
        // block, appended in order to the buffer.
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        data = out.toByteArray();
        out.close();
        // The ciphertext is arbitrary binary, so it is returned as Base64, which decrypt2String(String, String) reads.
        return Base64Util.encode(data);
    }

    /**
     * 加密字节流 生成字符串 不写入文件中 （bytes太大字符串时会出错）
     * @param source
     * @param publicKey
     * @return
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String encrypt2String(byte[] source, String publicKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
//      Cipher加密用的
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        PublicKey publicK = getPublicKey(publicKey);
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        // Same chunked encryption as the String overload, but on raw bytes, so no charset is
        // involved.
        int inputLen = source.length;
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(source, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(source, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        source = out.toByteArray();
        out.close();
        // Base64 of the ciphertext, as the String overload.
        return Base64Util.encode(source);
    }

    /**
     * 解密
     *
     * @param encryptedData
     * @param privateKey
     * @param dePath
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static void decrypt(byte[] encryptedData, String privateKey, String dePath) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // dePath is used as given and no directories are created, so its parent must already
        // exist.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        PrivateKey privateK = getPrivateKey(privateKey);
        cipher.init(Cipher.DECRYPT_MODE, privateK);
        int inputLen = encryptedData.length;
        int offSet = 0;
        byte[] cache;
        int i = 0;

        // 对数据分段解密
        OutputStream out = new FileOutputStream(new File(dePath));
        try {
            // Steps in 128-byte blocks, one per ciphertext block of a 1024-bit key, and each block
            // decrypts to at most 117 bytes; for example, 384 input bytes give blocks at offsets
            // 0, 128 and 256.
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(encryptedData, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_DECRYPT_BLOCK;
            }
        } finally {
            out.close();
        }
    }

    /**
     *  解密但不写入文件中 （）全部以字符串出现  （bytes太大字符串时会出错）
     * @param encryptedData
     * @param privateKey
     * @return
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String decrypt2String(String encryptedData, String privateKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        PrivateKey privateK = getPrivateKey(privateKey);
        cipher.init(Cipher.DECRYPT_MODE, privateK);
        // The input must be Base64. The whole decoded array goes through a single doFinal, so it
        // must be one ciphertext block, which with a 1024-bit key holds at most 117 plaintext
        // bytes; multi-block output from encrypt2String is not split here.
        byte[] encryptedBytes = Base64Util.decode(encryptedData);
        int inputLen = encryptedBytes.length;

        // 整体一次解密
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encryptedBytes = cipher.doFinal(encryptedBytes);
        out.close();
        return new String(encryptedBytes, StandardCharsets.UTF_8);
    }

    /**
     * 解密但不写入文件中 以字符串返回
     *
     * @param encryptedData
     * @param privateKey
     * @return
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String decrypt2String(byte[] encryptedData, String privateKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Takes raw ciphertext bytes, not Base64, so output of encrypt2String must be
        // Base64-decoded by the caller before it is passed here.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        PrivateKey privateK = getPrivateKey(privateKey);
        cipher.init(Cipher.DECRYPT_MODE, privateK);
        int inputLen = encryptedData.length;
        int offSet = 0;
        byte[] cache;
        int i = 0;

        // 对数据分段解密
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Decrypts each 128-byte block on its own and joins the plaintext pieces before a single
        // UTF-8 decode, so a multi-byte character split across two chunks is rejoined intact.
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(encryptedData, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        encryptedData = out.toByteArray();
        out.close();
        return new String(encryptedData, StandardCharsets.UTF_8);
    }
}
