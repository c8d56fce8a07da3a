// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.b.f;

import java.math.BigInteger;

/** EC private key parameters. */
public class e {
    private final BigInteger d;

    public e(BigInteger d) {
        this.d = d;
    }

    public BigInteger a() {
        return d;
    }
}
