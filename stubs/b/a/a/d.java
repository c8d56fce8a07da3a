// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.a;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;

/** Element list of a sequence. */
public class d extends ASN1EncodableVector {
    public void a(ASN1Encodable element) {
        add(element);
    }
}
