// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.d.c;

import org.bouncycastle.util.encoders.Hex;

/** Hex decoder. */
public class b {
    public static byte[] a(byte[] hex) {
        return Hex.decode(hex);
    }
}
