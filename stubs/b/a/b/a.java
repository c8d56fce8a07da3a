// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.b;

/** Key pair: a() the private, b() the public key parameters. */
public class a {
    private final Object privateKey;
    private final Object publicKey;

    public a(Object privateKey, Object publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public Object a() {
        return privateKey;
    }

    public Object b() {
        return publicKey;
    }
}
