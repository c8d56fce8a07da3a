/*
 * Streams SM2 encryption and decryption. Call init_enc or init_dec first; either one derives the
 * shared point (x2, y2) and resets the key stream and the C3 hash. Then pass the message in
 * chunks, in order, to encrypt or decrypt, which transform the bytes in place. Finally, doFinal
 * writes C3. The key stream runs on across calls, so chunk boundaries do not change the output.
 */
package com.pridetra.openbank.h5sdk.network.encrypt;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Pack;

import java.math.BigInteger;

/**
 * SM2加解密过程：C1 = kG，(x2, y2) = k·公钥 = 私钥·C1，C2 = M 异或 KDF(x2 || y2)，C3 = SM3(x2 || M || y2)
 */
public class SM2Cipher {
    /**
     * x2 followed by y2, 64 bytes: the fixed input to every KDF block.
     */
    private byte[] xy;
    /**
     * Kept for doFinal, since C3 ends with y2 after the message.
     */
    private byte[] y2;
    private SM3Digest c3;
    /**
     * One 32-byte SM3 output of key stream. keyOff marks the next unused byte and ct is the next
     * KDF counter.
     */
    private final byte[] key = new byte[32];
    private int keyOff;
    private int ct;

    /**
     * 用随机数k和对端公钥初始化加密，返回C1点
     */
    public ECPoint init_enc(SM2 sm2, ECPoint userKey) {
        // The fresh k is used for this message only; C1 = kG is returned so the receiver can
        // rebuild the shared point.
        AsymmetricCipherKeyPair keyPair = sm2.ecc_key_pair_generator.generateKeyPair();
        BigInteger k = ((ECPrivateKeyParameters) keyPair.getPrivate()).getD();
        // k·P on the sender side equals d·C1 on the receiver side, since both are k·d·G.
        reset(userKey.multiply(k));
        return ((ECPublicKeyParameters) keyPair.getPublic()).getQ();
    }

    /**
     * 用私钥和C1点初始化解密
     */
    public void init_dec(BigInteger userD, ECPoint c1) {
        // d·C1 gives the same x2 and y2 that the sender derived.
        reset(c1.multiply(userD));
    }

    /**
     * 原地加密
     */
    public void encrypt(byte[] data) {
        // C3 hashes the plaintext, so it is fed before the XOR turns the bytes into ciphertext.
        c3.update(data, 0, data.length);
        xorKey(data);
    }

    /**
     * 原地解密
     */
    public void decrypt(byte[] data) {
        // XOR first, so C3 again hashes plaintext and both sides reach the same value.
        xorKey(data);
        c3.update(data, 0, data.length);
    }

    /**
     * 输出32字节的C3
     */
    public void doFinal(byte[] out) {
        c3.update(y2, 0, y2.length);
        c3.doFinal(out, 0);
    }

    private void reset(ECPoint p2) {
        // Affine coordinates can be read only after normalize.
        p2 = p2.normalize();
        byte[] x2 = SM2.bigInteger2Bytes(p2.getAffineXCoord().toBigInteger());
        y2 = SM2.bigInteger2Bytes(p2.getAffineYCoord().toBigInteger());
        xy = Arrays.concatenate(x2, y2);
        c3 = new SM3Digest();
        c3.update(x2, 0, x2.length);
        ct = 1;
        // Setting keyOff to the buffer length forces the first xorKey byte to generate block ct =
        // 1.
        keyOff = key.length;
    }

    /**
     * 与密钥流 KDF(x2 || y2) = SM3(x2 || y2 || ct) ... 异或
     */
    private void xorKey(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            // For example, 40 bytes use block 1 for bytes 0 to 31 and block 2 for bytes 32 to 39.
            // The remaining 24 bytes of block 2 serve the next call.
            if (keyOff == key.length) {
                SM3Digest kdf = new SM3Digest();
                kdf.update(xy, 0, xy.length);
                // The counter goes in as 4 big-endian bytes and then advances.
                kdf.update(Pack.intToBigEndian(ct++), 0, 4);
                kdf.doFinal(key, 0);
                keyOff = 0;
            }
            data[i] ^= key[keyOff++];
        }
    }
}
