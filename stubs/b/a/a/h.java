// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.a;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;
import java.io.InputStream;

/** ASN.1 input stream; reads a sequence. */
public class h extends ASN1InputStream {
    public h(InputStream in) {
        super(in);
    }

    public q c() throws IOException {
        return new q((ASN1Sequence) readObject());
    }
}
