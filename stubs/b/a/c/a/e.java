// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.c.a;

import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

/** Point on the curve, kept normalized. */
public class e {
    public final ECPoint point;

    public e(ECPoint point) {
        this.point = point.normalize();
    }

    /** Scalar multiplication. */
    public e a(BigInteger k) {
        return new e(point.multiply(k));
    }

    /** Uncompressed encoding. */
    public byte[] c() {
        return point.getEncoded(false);
    }

    public d d() {
        return new d(point.getAffineXCoord());
    }

    public d e() {
        return new d(point.getAffineYCoord());
    }
}
