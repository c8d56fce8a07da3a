// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.a;

import org.bouncycastle.asn1.ASN1Integer;

import java.math.BigInteger;

/** DER integer. */
public class y0 extends ASN1Integer {
    public y0(BigInteger value) {
        super(value);
    }

    public BigInteger g() {
        return getValue();
    }
}
