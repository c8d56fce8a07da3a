/*
 * Wraps SM2 public-key encryption, decryption, key generation, signing and verification over byte
 * arrays, building a fresh SM2 helper on every call. encrypt and decrypt share one wire format: a
 * DER SEQUENCE of the C1 point's x and y as INTEGERs, then the 32-byte C3 check value and the C2
 * ciphertext as OCTET STRINGs, so the output of one is the input of the other. sign and verifySign
 * both hash Z (from the user ID and public key) followed by the caller's hash with SM3 before the
 * curve step. Null or empty keys or data give null or false instead of an exception.
 */
package com.pridetra.openbank.h5sdk.network.encrypt;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Enumeration;

public class SM2Impl {
    /**
     * 解密
     *
     * @param a_cipher     DER编码的密文序列 (x, y, C3, C2)
     * @param a_privateKey 私钥
     * @return 解密后的数据
     */
    public byte[] decrypt(byte[] a_cipher, byte[] a_privateKey) throws IOException {
        if (a_privateKey == null || a_privateKey.length == 0) {
            return null;
        }

        if (a_cipher == null || a_cipher.length == 0) {
            return null;
        }

        SM2 sm2 = new SM2();

        // Reads the key as an unsigned big-endian number, so a leading byte such as 0xFF counts as
        // 255 rather than making the key negative.
        BigInteger userD = new BigInteger(1, a_privateKey);

        ByteArrayInputStream bis = new ByteArrayInputStream(a_cipher);
        ASN1InputStream derIn = new ASN1InputStream(bis);
        // Element order is fixed by encrypt: 0 and 1 are C1's coordinates, 2 is C3 and 3 is C2.
        // Input that is not a sequence fails with ClassCastException, not IOException.
        ASN1Sequence sequence = (ASN1Sequence) derIn.readObject();
        ASN1Integer x = (ASN1Integer) sequence.getObjectAt(0);
        ASN1Integer y = (ASN1Integer) sequence.getObjectAt(1);
        // Rebuilds the C1 point from its two integer coordinates.
        ECPoint c1 = sm2.ecc_curve.createPoint(x.getValue(), y.getValue());

        // 用私钥和C1点初始化解密
        SM2Cipher sm2Cipher = new SM2Cipher();
        sm2Cipher.init_dec(userD, c1);
        ASN1OctetString derString = (ASN1OctetString) sequence.getObjectAt(3);
        // 原地解密C2
        byte[] data = derString.getOctets();
        sm2Cipher.decrypt(data);
        // doFinal runs only after decrypt and fills a buffer of 32 bytes, the SM3 output size,
        // which is then matched against the stored C3.
        byte[] c3 = new byte[32];
        sm2Cipher.doFinal(c3);

        ASN1OctetString derC3 = (ASN1OctetString) sequence.getObjectAt(2);
        // MessageDigest.isEqual does not stop at the first differing byte; a mismatch rejects the
        // whole message rather than returning the decrypted bytes.
        if (!MessageDigest.isEqual(c3, derC3.getOctets())) {
            throw new IOException("SM2 C3 mismatch");
        }

        return data;
    }

    /**
     * 加密
     *
     * @param a_plaintext 明文，会被原地加密
     * @param a_publicKey 公钥
     * @return DER编码的密文序列 (x, y, C3, C2)
     */
    public byte[] encrypt(byte[] a_plaintext, byte[] a_publicKey) throws IOException {
        if (a_plaintext == null || a_plaintext.length == 0) {
            return null;
        }

        if (a_publicKey == null || a_publicKey.length == 0) {
            return null;
        }

        SM2 sm2 = new SM2();

        SM2Cipher sm2Cipher = new SM2Cipher();

        //从公钥字节转成公钥点
        ECPoint userKey = sm2.ecc_curve.decodePoint(a_publicKey);

        // 加密对称密钥
        ECPoint c1P = sm2Cipher.init_enc(sm2, userKey);

        // The return value is not used: the same a_plaintext array is wrapped as C2 below, so the
        // caller's buffer ends up holding ciphertext.
        sm2Cipher.encrypt(a_plaintext);

        byte[] c3 = new byte[32];
        sm2Cipher.doFinal(c3);

        ASN1Integer derX = new ASN1Integer(c1P.getAffineXCoord().toBigInteger());
        ASN1Integer derY = new ASN1Integer(c1P.getAffineYCoord().toBigInteger());
        DEROctetString derC3 = new DEROctetString(c3);
        DEROctetString derCipherText = new DEROctetString(a_plaintext);

        ASN1EncodableVector v = new ASN1EncodableVector();

        //依次传参，x，y，C3，C2
        v.add(derX);
        v.add(derY);
        v.add(derC3);
        v.add(derCipherText);
        DERSequence derObject = new DERSequence(v);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // DER gives one fixed byte form for the sequence, which decrypt reads back by position.
        ASN1OutputStream dos = ASN1OutputStream.create(bos, ASN1Encoding.DER);
        dos.writeObject(derObject);

        return bos.toByteArray();
    }

    /**
     * 生成公私钥匙对
     *
     * @return 密钥对，私钥不是32字节时返回null
     */
    public SM2KeyPair genKeyPair() {
        SM2 sm2 = new SM2();

        AsymmetricCipherKeyPair keyPair = sm2.ecc_key_pair_generator.generateKeyPair();
        ECPrivateKeyParameters privateKey = (ECPrivateKeyParameters) keyPair.getPrivate();

        // 确保私钥是32字节的
        int priKeyLen = privateKey.getD().toByteArray().length;
        // BigInteger.toByteArray adds a sign byte, so a d with its top bit set gives 33 bytes and
        // one with a leading zero byte gives 31 or fewer; both return null, and only d in [2^248,
        // 2^255) passes.
        if (priKeyLen != 32) {
            return null;
        }

        ECPublicKeyParameters publicKey = (ECPublicKeyParameters) keyPair.getPublic();

        return new SM2KeyPair(privateKey.getD(), publicKey.getQ());
    }

    /**
     * 签名
     *
     * @param a_userID 用户id
     * @param a_priKey 私钥
     * @param a_hash   消息Hash
     * @return 签名数据
     */
    public byte[] sign(byte[] a_userID, byte[] a_priKey, byte[] a_hash) {
        // a_userID is not checked here; it goes straight to sm2GetZ.
        if (a_priKey == null || a_priKey.length == 0 || a_hash == null || a_hash.length == 0) {
            return null;
        }

        SM2 sm2 = new SM2();

        // 将私钥转换成biginterger
        BigInteger userD = new BigInteger(1, a_priKey);

        //生成公钥
        ECPoint userKey = sm2.ecc_point_g.multiply(userD).normalize();

        // 创建签名
        SM3Digest sm3 = new SM3Digest();
        // The digest signed is SM3(Z || a_hash), with Z built from the user ID and the public key
        // recomputed from d, so verifySign needs the same ID and the matching public key.
        byte[] z = sm2.sm2GetZ(a_userID, userKey);
        sm3.update(z, 0, z.length);
        sm3.update(a_hash, 0, a_hash.length);
        byte[] eHi = new byte[32];
        sm3.doFinal(eHi, 0);

        return sm2.sm2Sign(eHi, userD);
    }

    /**
     * The private constructor means only genKeyPair creates a pair; the fields are public and can
     * be changed despite the getters.
     */
    public static class SM2KeyPair {
        public BigInteger privateKey; //私钥
        public ECPoint publicKey; //公钥

        private SM2KeyPair(BigInteger privateKey, ECPoint publicKey) {
            this.privateKey = privateKey;
            this.publicKey = publicKey;
        }

        public BigInteger getPrivateKey() {
            return privateKey;
        }

        public ECPoint getPublicKey() {
            return publicKey;
        }
    }

    /**
     * 验证签名
     *
     * @param a_userID 用户ID
     * @param a_pubKey 公钥
     * @param a_hash   消息Hash
     * @param a_sign   签名
     * @return 验证结果
     */
    public boolean verifySign(byte[] a_userID, byte[] a_pubKey, byte[] a_hash, byte[] a_sign) throws IOException {
        if (a_pubKey == null || a_pubKey.length == 0 || a_hash == null || a_hash.length == 0) {
            return false;
        }

        SM2 sm2 = new SM2();

        //获取公钥
        ECPoint userKey = sm2.ecc_curve.decodePoint(a_pubKey);

        // 获取Z值
        SM3Digest sm3 = new SM3Digest();
        byte[] z = sm2.sm2GetZ(a_userID, userKey);

        // 生成摘要
        sm3.update(z, 0, z.length);
        sm3.update(a_hash, 0, a_hash.length);
        byte[] eHi = new byte[32];
        sm3.doFinal(eHi, 0);

        // 解析签名
        ByteArrayInputStream bis = new ByteArrayInputStream(a_sign);
        ASN1InputStream derIn = new ASN1InputStream(bis);
        ASN1Sequence sequence = (ASN1Sequence) derIn.readObject();
        Enumeration elements = sequence.getObjects();
        // The signature is read as a DER SEQUENCE whose first two INTEGERs are r and s; any
        // further elements are ignored.
        ASN1Integer r = (ASN1Integer) elements.nextElement();
        ASN1Integer s = (ASN1Integer) elements.nextElement();

        return sm2.sm2Verify(eHi, userKey, r.getValue(), s.getValue());
    }
}
