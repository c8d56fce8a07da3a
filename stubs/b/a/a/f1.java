// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.a;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;

import java.io.IOException;
import java.io.OutputStream;

/** DER output stream. */
public class f1 {
    private final OutputStream out;

    public f1(OutputStream out) {
        this.out = out;
    }

    public void a(ASN1Encodable object) throws IOException {
        out.write(object.toASN1Primitive().getEncoded(ASN1Encoding.DER));
    }
}
