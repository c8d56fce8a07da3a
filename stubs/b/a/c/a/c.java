// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.c.a;

import org.bouncycastle.math.ec.ECCurve;

import java.math.BigInteger;

/** Elliptic curve: makes points from coordinates or from their encoding. */
public class c {
    private final ECCurve curve;

    public c(ECCurve curve) {
        this.curve = curve;
    }

    /** withCompression only chose the encoding in older releases; points encode uncompressed here. */
    public e a(BigInteger x, BigInteger y, boolean withCompression) {
        return new e(curve.createPoint(x, y));
    }

    public e a(byte[] encoded) {
        return new e(curve.decodePoint(encoded));
    }
}
