// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.a;

import org.bouncycastle.asn1.DEROctetString;

/** DER octet string. */
public class d1 extends DEROctetString {
    public d1(byte[] octets) {
        super(octets);
    }

    public byte[] g() {
        return getOctets();
    }
}
