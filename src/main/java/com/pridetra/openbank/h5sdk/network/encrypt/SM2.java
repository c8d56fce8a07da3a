/*
 * Implements SM2 signing and verification with BouncyCastle's sm2p256v1 curve, plus the Z value
 * that binds a user id and public key into the hash. Each instance builds a key-pair generator on
 * that curve. sm2Sign and SM2Cipher use it to draw the random k together with kG. sm2Sign returns
 * a DER sequence (r, s). sm2Verify instead takes r and s as separate integers, so a signature from
 * sm2Sign has to be parsed from DER before it can be checked.
 */
package com.pridetra.openbank.h5sdk.network.encrypt;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2推荐曲线 sm2p256v1 上的签名、验签与Z值计算
 */
public class SM2 {
    public static final X9ECParameters SM2_P256 = GMNamedCurves.getByName("sm2p256v1");

    public final BigInteger ecc_n = SM2_P256.getN();
    public final ECCurve ecc_curve = SM2_P256.getCurve();
    public final ECPoint ecc_point_g = SM2_P256.getG();
    /**
     * Seeded with a SecureRandom in the constructor; every generateKeyPair call yields a fresh k
     * and the point kG.
     */
    public final ECKeyPairGenerator ecc_key_pair_generator = new ECKeyPairGenerator();

    public SM2() {
        ecc_key_pair_generator.init(new ECKeyGenerationParameters(
                new ECDomainParameters(SM2_P256.getCurve(), SM2_P256.getG(), SM2_P256.getN(), SM2_P256.getH()), new SecureRandom()));
    }

    /**
     * 大整数转成32字节无符号大端表示
     */
    public static byte[] bigInteger2Bytes(BigInteger n) {
        // Pads with leading zeros to 32 bytes, the size of a field element on this curve. A value
        // that needs more than 32 bytes makes the call throw.
        return BigIntegers.asUnsignedByteArray(32, n);
    }

    /**
     * Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA)
     */
    public byte[] sm2GetZ(byte[] userId, ECPoint userKey) {
        SM3Digest sm3 = new SM3Digest();
        // ENTL is the id length in bits written as two big-endian bytes. For example, a 16-byte id
        // gives 128, so the bytes are 0x00 and 0x80.
        int entl = userId.length * 8;
        sm3.update((byte) (entl >> 8));
        sm3.update((byte) entl);
        sm3.update(userId, 0, userId.length);
        // getAffineXCoord needs a normalized point, so userKey must already be normalized. The
        // order a, b, xG, yG, xA, yA is fixed by SM2, and each value adds 32 bytes to the hash.
        BigInteger[] values = {SM2_P256.getCurve().getA().toBigInteger(), SM2_P256.getCurve().getB().toBigInteger(),
                ecc_point_g.getAffineXCoord().toBigInteger(), ecc_point_g.getAffineYCoord().toBigInteger(),
                userKey.getAffineXCoord().toBigInteger(), userKey.getAffineYCoord().toBigInteger()};
        for (BigInteger value : values) {
            byte[] bytes = bigInteger2Bytes(value);
            sm3.update(bytes, 0, bytes.length);
        }
        byte[] z = new byte[32];
        sm3.doFinal(z, 0);
        return z;
    }

    /**
     * 对摘要签名，返回DER编码的序列 (r, s)
     */
    public byte[] sm2Sign(byte[] md, BigInteger userD) {
        // The digest is read as an unsigned big-endian integer e, so a leading 0xFF byte stays
        // positive.
        BigInteger digest = new BigInteger(1, md);
        BigInteger r;
        BigInteger s;
        do {
            BigInteger k;
            do {
                // A fresh key pair supplies the nonce k as its private part, and x1 of kG as its
                // public point.
                AsymmetricCipherKeyPair keyPair = ecc_key_pair_generator.generateKeyPair();
                k = ((ECPrivateKeyParameters) keyPair.getPrivate()).getD();
                BigInteger x1 = ((ECPublicKeyParameters) keyPair.getPublic()).getQ().getAffineXCoord().toBigInteger();
                r = digest.add(x1).mod(ecc_n);
            } while (r.signum() == 0 || r.add(k).equals(ecc_n));
            // Computes s = (1 + d)^-1 · (k − r·d) mod n. BigInteger.mod always returns a
            // non-negative value even when k − r·d is negative. modInverse throws when d + 1 is a
            // multiple of n.
            s = userD.add(BigInteger.ONE).modInverse(ecc_n).multiply(k.subtract(r.multiply(userD))).mod(ecc_n);
        } while (s.signum() == 0);

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(r));
        v.add(new ASN1Integer(s));
        try {
            // Encodes SEQUENCE { INTEGER r, INTEGER s }. An encoding IOException returns null, so
            // callers must check for null.
            return new DERSequence(v).getEncoded(ASN1Encoding.DER);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * 验证摘要的签名 (r, s)
     */
    public boolean sm2Verify(byte[] md, ECPoint userKey, BigInteger r, BigInteger s) {
        // Both r and s must lie in [1, n−1], otherwise the signature is rejected without any point
        // arithmetic.
        if (r.signum() <= 0 || r.compareTo(ecc_n) >= 0 || s.signum() <= 0 || s.compareTo(ecc_n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(ecc_n);
        if (t.signum() == 0) {
            return false;
        }
        // Computes x1 of s·G + t·P. normalize is needed before the affine x can be read.
        BigInteger x1 = ecc_point_g.multiply(s).add(userKey.multiply(t)).normalize().getAffineXCoord().toBigInteger();
        // Accepts the signature when (e + x1) mod n equals r, the same relation sm2Sign used to
        // make r.
        return r.equals(new BigInteger(1, md).add(x1).mod(ecc_n));
    }
}
