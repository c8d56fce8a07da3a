// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.a;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;

import java.util.Enumeration;
import java.util.Vector;

/** A parsed sequence whose integers and octet strings read back as y0 and d1. */
public class q {
    private final ASN1Sequence sequence;

    public q(ASN1Sequence sequence) {
        this.sequence = sequence;
    }

    public ASN1Encodable a(int index) {
        return wrap(sequence.getObjectAt(index));
    }

    public Enumeration g() {
        Vector<ASN1Encodable> elements = new Vector<>();
        for (ASN1Encodable element : sequence) {
            elements.add(wrap(element));
        }
        return elements.elements();
    }

    private static ASN1Encodable wrap(ASN1Encodable element) {
        if (element instanceof ASN1Integer) {
            return new y0(((ASN1Integer) element).getValue());
        }
        if (element instanceof ASN1OctetString) {
            return new d1(((ASN1OctetString) element).getOctets());
        }
        return element;
    }
}
