// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.b.f;

/** EC public key parameters. */
public class f {
    private final b.a.c.a.e q;

    public f(b.a.c.a.e q) {
        this.q = q;
    }

    public b.a.c.a.e a() {
        return q;
    }
}
