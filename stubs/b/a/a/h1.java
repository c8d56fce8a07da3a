// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.a;

import org.bouncycastle.asn1.DERSequence;

/** DER sequence. */
public class h1 extends DERSequence {
    public h1(d elements) {
        super(elements);
    }
}
