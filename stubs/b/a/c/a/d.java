// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.c.a;

import org.bouncycastle.math.ec.ECFieldElement;

import java.math.BigInteger;

/** Field element (a point coordinate). */
public class d {
    private final ECFieldElement element;

    public d(ECFieldElement element) {
        this.element = element;
    }

    public BigInteger e() {
        return element.toBigInteger();
    }
}
