/*
 * Static helpers for request signing in the network layer. RSA keys are rebuilt from Base64 PKCS#8
 * or X.509 text, SHA256withRSA signs a body and checks a signature, and HMAC signs a
 * newline-joined string of request fields with an algorithm chosen by name. The class keeps no
 * state beyond constants, and each method makes its own KeyFactory, Signature or Mac, so the
 * methods can be called in any order.
 */
package com.pridetra.openbank.h5sdk.network.encrypt;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用来做加解密、签名与验签
 */
public class EncryptHelper {

    /**
     * 签名使用的算法
     */
    public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    /**
     * HMAC 签名算法
     */
    public static final String SIGNATURE_ALGORITHM_MAC_1 = "HmacSHA1";
    public static final String SIGNATURE_ALGORITHM_MAC_256 = "HmacSHA256";
    public static final String SIGNATURE_ALGORITHM_MAC_512 = "HmacSHA512";
    /**
     * 信息摘要的算法
     */
    public static final String ENCODE_ALGORITHM = "SHA-256";

    /**
     * 根据签名方式名称获取 HMAC 算法名，未知时默认 HmacSHA256
     */
    public static String getAlgorithm(String signature) {
        // Matching is exact and case-sensitive, so null or any other spelling falls through to
        // HmacSHA256 below; for example, "HMAC-SHA1" gets HmacSHA256, not HmacSHA1.
        if ("hmac-sha1".equals(signature)) {
            return SIGNATURE_ALGORITHM_MAC_1;
        } else if ("hmac-sha256".equals(signature)) {
            return SIGNATURE_ALGORITHM_MAC_256;
        } else if ("hmac-sha512".equals(signature)) {
            return SIGNATURE_ALGORITHM_MAC_512;
        }
        return SIGNATURE_ALGORITHM_MAC_256;
    }

    /**
     * 1. 通过 base64 编码的私钥获取私钥
     */
    public static PrivateKey getPrivateKey(String key) {
        try {
            // The key text must be Base64 of a PKCS#8 DER private key, decoded through Base64Util,
            // while getPublicKey below uses Android's Base64 instead.
            byte[] pkcs8Bytes = Base64Util.decode(key);//privateBytes解码
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pkcs8Bytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(keySpec);
        } catch (Throwable e) {
            // Any failure, including checked ones such as InvalidKeySpecException, reaches the
            // caller unwrapped through sneakyThrow, although this method declares no checked
            // exceptions.
            throw sneakyThrow(e);
        }
    }

    /**
     * 获取公钥
     */
    public static PublicKey getPublicKey(String key) {
        try {
            // getBytes uses the platform default charset, and the decoded bytes must be an X.509
            // SubjectPublicKeyInfo DER encoding.
            byte[] encodedKey = Base64.decode(key.getBytes(), Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(keySpec);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 2. 生成随机 AES 密钥（取十六进制串的前 16 位）
     */
    public static String randomAESKey() throws NoSuchAlgorithmException {

        KeyGenerator kgen = KeyGenerator.getInstance("AES");

        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();

        // Only the first 16 characters of the converted key bytes are kept and returned as text,
        // so callers always get a 16-character String whatever key size the provider chose.
        return Utils.bytes2HexString(raw).substring(0,16);
    }

    /**
     * 3. 签名
     *
     * @param body
     * @return
     */
    public static String sign(PrivateKey privateKey, String body) {
        byte[] signature = null;
        try {
            // Signs the body's bytes in the platform default charset, so verifySign must be given
            // the same text to match.
            Signature signatureInstance = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureInstance.initSign(privateKey);
            signatureInstance.update(body.getBytes());//签名
            signature = signatureInstance.sign();
        } catch (NoSuchAlgorithmException|InvalidKeyException| SignatureException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(signature, Base64.NO_WRAP);
    }

    public static String signMAC256(String appSecret, String vurl, String appId, String traceId,
                                    String date, String signed, String digest, String contentType, String algorithm){
        try {
            // The signed text is date, appId, traceId, signed, vurl and digest, each followed by
            // "\n", then contentType with no newline. traceId, signed and contentType are skipped
            // when null or empty, and a null date, appId, vurl or digest is appended as the text
            // "null". For example, date "D", appId "A", vurl "/v", digest "X" and the rest empty
            // gives "D\nA\n/v\nX\n".
            StringBuffer sb = new StringBuffer();
            sb.append(date);sb.append("\n");
            sb.append(appId);sb.append("\n");
            if (!TextUtils.isEmpty(traceId)){
                sb.append(traceId);sb.append("\n");
            }
            if (!TextUtils.isEmpty(signed)){
                sb.append(signed);sb.append("\n");
            }
            sb.append(vurl);sb.append("\n");
            sb.append(digest);sb.append("\n");
            if (!TextUtils.isEmpty(contentType)){
                sb.append(contentType);
            }
            // For example, "hmac-sha512" selects HmacSHA512, while null or an unknown name selects
            // HmacSHA256.
            String signatureAlgorithm = getAlgorithm(algorithm);
            Mac mac = Mac.getInstance(signatureAlgorithm);
            // The secret's bytes come from the platform default charset. An empty appSecret makes
            // SecretKeySpec throw IllegalArgumentException, which neither catch handles.
            SecretKeySpec secretKey = new SecretKeySpec(appSecret.getBytes(), signatureAlgorithm);
            mac.init(secretKey);
            byte[] signature = mac.doFinal(sb.toString().getBytes());
            return Base64Util.encode(signature);
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        }
        // Reached only when the Mac algorithm or key is rejected, so callers get an empty string
        // instead of an exception.
        return "";
    }
    /**
     * 4. 验证签名
     *
     * @param publicKey
     * @param body
     * @param signatureStr
     * @return
     */
    public static boolean verifySign(PublicKey publicKey, String body, String signatureStr) {
        // Any caught exception, for instance a key the Signature rejects, leaves verified false,
        // so false covers both a mismatched signature and a failed check.
        boolean verified = false;
        try {
            Signature signatureInstance = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureInstance.initVerify(publicKey);
            signatureInstance.update(body.getBytes());
            verified = signatureInstance.verify(Base64.decode(signatureStr, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException | InvalidKeyException|SignatureException e) {
            e.printStackTrace();
        }
        return verified;
    }

    /**
     * 4. 验证签名 MAC 256
     *
     * @param publicKey
     * @param body
     * @param signatureStr
     * @return
     */
    public static boolean verifySignMAC256(PublicKey publicKey, String body, String signatureStr) {
        boolean verified = false;
        try {
            Signature signatureInstance = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureInstance.initVerify(publicKey);
            signatureInstance.update(body.getBytes());
            verified = signatureInstance.verify(Base64.decode(signatureStr, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException | InvalidKeyException|SignatureException e) {
            e.printStackTrace();
        }
        return verified;
    }

    /**
     * 不声明受检异常而原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast is unchecked and the original throwable is rethrown as is.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e) so the
        // compiler sees the branch end.
        throw (T) thrown;
    }

}
