package com.pridetra.openbank.h5sdk.network.encrypt;

import b.a.a.d;
import b.a.a.h1;
import b.a.a.y0;
import b.a.b.a;
import b.a.c.a.c;
import b.a.c.a.e;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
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
    public final c ecc_curve = new c(SM2_P256.getCurve());
    public final e ecc_point_g = new e(SM2_P256.getG());
    public final b.a.b.e.a ecc_key_pair_generator = new b.a.b.e.a(
            new ECDomainParameters(SM2_P256.getCurve(), SM2_P256.getG(), SM2_P256.getN(), SM2_P256.getH()), new SecureRandom());

    /**
     * 大整数转成32字节无符号大端表示
     */
    public static byte[] bigInteger2Bytes(BigInteger n) {
        return BigIntegers.asUnsignedByteArray(32, n);
    }

    /**
     * Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA)
     */
    public byte[] sm2GetZ(byte[] userId, e userKey) {
        SM3Digest sm3 = new SM3Digest();
        int entl = userId.length * 8;
        sm3.update((byte) (entl >> 8));
        sm3.update((byte) entl);
        sm3.update(userId, 0, userId.length);
        BigInteger[] values = {SM2_P256.getCurve().getA().toBigInteger(), SM2_P256.getCurve().getB().toBigInteger(),
                ecc_point_g.d().e(), ecc_point_g.e().e(), userKey.d().e(), userKey.e().e()};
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
        BigInteger digest = new BigInteger(1, md);
        BigInteger r;
        BigInteger s;
        do {
            BigInteger k;
            do {
                a keyPair = ecc_key_pair_generator.a();
                k = ((b.a.b.f.e) keyPair.a()).a();
                BigInteger x1 = ((b.a.b.f.f) keyPair.b()).a().d().e();
                r = digest.add(x1).mod(ecc_n);
            } while (r.signum() == 0 || r.add(k).equals(ecc_n));
            s = userD.add(BigInteger.ONE).modInverse(ecc_n).multiply(k.subtract(r.multiply(userD))).mod(ecc_n);
        } while (s.signum() == 0);

        d v = new d();
        v.a(new y0(r));
        v.a(new y0(s));
        try {
            return new h1(v).getEncoded(ASN1Encoding.DER);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * 验证摘要的签名 (r, s)
     */
    public boolean sm2Verify(byte[] md, e userKey, BigInteger r, BigInteger s) {
        if (r.signum() <= 0 || r.compareTo(ecc_n) >= 0 || s.signum() <= 0 || s.compareTo(ecc_n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(ecc_n);
        if (t.signum() == 0) {
            return false;
        }
        BigInteger x1 = ecc_point_g.point.multiply(s).add(userKey.point.multiply(t)).normalize().getAffineXCoord().toBigInteger();
        return r.equals(new BigInteger(1, md).add(x1).mod(ecc_n));
    }
}
