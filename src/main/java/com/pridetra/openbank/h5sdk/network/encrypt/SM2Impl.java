package com.pridetra.openbank.h5sdk.network.encrypt;

import b.a.a.d;
import b.a.a.d1;
import b.a.a.f1;
import b.a.a.h;
import b.a.a.h1;
import b.a.a.q;
import b.a.a.y0;
import b.a.b.a;
import b.a.b.f.f;
import b.a.c.a.e;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Enumeration;

/**
 * Wraps SM2 encrypt, decrypt, sign and verify. Every method builds a fresh SM2 instance, so no
 * curve or key state carries over between calls.
 */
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

        // Signum 1 reads the key bytes as unsigned, so a leading byte of 0x80 or higher still
        // gives a positive scalar.
        BigInteger userD = new BigInteger(1, a_privateKey);

        ByteArrayInputStream bis = new ByteArrayInputStream(a_cipher);
        h derIn = new h(bis);
        // The sequence order is fixed as x, y, C3, C2. Index 3 is the ciphertext and index 2 is
        // the check value, matching what encrypt writes.
        q sequence = derIn.c();
        y0 x = (y0) sequence.a(0);
        y0 y = (y0) sequence.a(1);
        // Rebuilds the C1 point from its two integer coordinates. The third argument is passed
        // through to the curve as given.
        e c1 = sm2.ecc_curve.a(x.g(), y.g(), true);

        // 用私钥和C1点初始化解密
        SM2Cipher sm2Cipher = new SM2Cipher();
        sm2Cipher.init_dec(userD, c1);
        d1 derString = (d1) sequence.a(3);
        // 原地解密C2
        byte[] data = derString.g();
        sm2Cipher.decrypt(data);
        byte[] c3 = new byte[32];
        // doFinal must come after decrypt, because C3 covers the plaintext that decrypt has just
        // produced.
        sm2Cipher.doFinal(c3);

        d1 derC3 = (d1) sequence.a(2);
        // Uses a constant-time comparison. A mismatch throws rather than returning plaintext that
        // has not been checked.
        if (!MessageDigest.isEqual(c3, derC3.g())) {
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
        e userKey = sm2.ecc_curve.a(a_publicKey);

        // 加密对称密钥
        e c1P = sm2Cipher.init_enc(sm2, userKey);

        // Encrypts the caller's array in place. After this call a_plaintext holds C2, not the
        // original data.
        sm2Cipher.encrypt(a_plaintext);

        byte[] c3 = new byte[32];
        sm2Cipher.doFinal(c3);

        // The coordinates are stored as DER integers, and decrypt reads them back by position 0
        // and 1.
        y0 derX = new y0(c1P.d().e());
        y0 derY = new y0(c1P.e().e());
        d1 derC3 = new d1(c3);
        d1 derCipherText = new d1(a_plaintext);

        d v = new d();

        //依次传参，x，y，C3，C2
        v.a(derX);
        v.a(derY);
        v.a(derC3);
        v.a(derCipherText);
        h1 derObject = new h1(v);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        f1 dos = new f1(bos);
        dos.a(derObject);

        return bos.toByteArray();
    }

    /**
     * 生成公私钥匙对
     *
     * @return 密钥对，私钥不是32字节时返回null
     */
    public SM2KeyPair genKeyPair() {
        SM2 sm2 = new SM2();

        a keyPair = sm2.ecc_key_pair_generator.a();
        b.a.b.f.e privateKey = (b.a.b.f.e) keyPair.a();

        // 确保私钥是32字节的
        int priKeyLen = privateKey.a().toByteArray().length;
        // Rejects keys whose two's-complement form is not 32 bytes. A key with its high bit set
        // gets a 33-byte encoding, and a small key gets fewer, so either case returns null and the
        // caller must retry.
        if (priKeyLen != 32) {
            return null;
        }

        f publicKey = (f) keyPair.b();

        return new SM2KeyPair(privateKey.a(), publicKey.a());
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
        if (a_priKey == null || a_priKey.length == 0 || a_hash == null || a_hash.length == 0) {
            return null;
        }

        SM2 sm2 = new SM2();

        // 将私钥转换成biginterger
        BigInteger userD = new BigInteger(1, a_priKey);

        //生成公钥
        e userKey = sm2.ecc_point_g.a(userD);

        // 创建签名
        SM3Digest sm3 = new SM3Digest();
        // The digest that gets signed is SM3(Z || a_hash), where Z is taken from the user ID and
        // the public key derived from the private key.
        byte[] z = sm2.sm2GetZ(a_userID, userKey);
        sm3.update(z, 0, z.length);
        sm3.update(a_hash, 0, a_hash.length);
        byte[] eHi = new byte[32];
        sm3.doFinal(eHi, 0);

        return sm2.sm2Sign(eHi, userD);
    }

    public static class SM2KeyPair {
        public BigInteger privateKey; //私钥
        public e publicKey; //公钥

        private SM2KeyPair(BigInteger privateKey, e publicKey) {
            this.privateKey = privateKey;
            this.publicKey = publicKey;
        }

        public BigInteger getPrivateKey() {
            return privateKey;
        }

        public e getPublicKey() {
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
        // a_sign is not checked here, so a null or malformed signature fails during parsing
        // instead of returning false.
        if (a_pubKey == null || a_pubKey.length == 0 || a_hash == null || a_hash.length == 0) {
            return false;
        }

        SM2 sm2 = new SM2();

        //获取公钥
        e userKey = sm2.ecc_curve.a(a_pubKey);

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
        h derIn = new h(bis);
        q sequence = derIn.c();
        // Only the first two elements, r and s, are read. Any extra elements are ignored.
        Enumeration elements = sequence.g();
        y0 r = (y0) elements.nextElement();
        y0 s = (y0) elements.nextElement();

        return sm2.sm2Verify(eHi, userKey, r.g(), s.g());
    }
}
