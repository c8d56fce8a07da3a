// Stand-in for a shrunk BouncyCastle name used by the OpenBank SM2 code; hands on to bcprov.
package b.a.b.e;

import b.a.b.f.e;
import b.a.b.f.f;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import java.security.SecureRandom;

/** EC key pair generator. */
public class a {
    private final ECKeyPairGenerator generator = new ECKeyPairGenerator();

    public a(ECDomainParameters domain, SecureRandom random) {
        generator.init(new ECKeyGenerationParameters(domain, random));
    }

    public b.a.b.a a() {
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        return new b.a.b.a(new e(((ECPrivateKeyParameters) pair.getPrivate()).getD()),
                new f(new b.a.c.a.e(((ECPublicKeyParameters) pair.getPublic()).getQ())));
    }
}
