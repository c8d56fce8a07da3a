/*
 * Checks the app's crypto helpers against each other and against reference implementations. It
 * covers RSA encryption and signatures, AES-128-CBC with a fixed IV, an HMAC-SHA256 header
 * signature, SM2 encryption and signing cross-checked with BouncyCastle, and SM3 and MD5 digests
 * against fixed expected values. Each test makes its own keys and input, and no state is shared
 * between tests.
 */
package com.pridetra.openbank.h5sdk.network.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.pridetra.openbank.h5sdk.network.encrypt.factory.AESCrypt;
import com.pridetra.openbank.h5sdk.network.encrypt.factory.RSACrypt;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenBankCryptoTest {

    @Test
    public void rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // other is a second pair, used only to show that a key of the wrong pair fails.
        KeyPair keys = generator.generateKeyPair(), other = generator.generateKeyPair();
        // Keys are passed to the helpers as Base64 of their encoded forms.
        String pub = Base64Util.encode(keys.getPublic().getEncoded()), pri = Base64Util.encode(keys.getPrivate().getEncoded());

        // RSACrypt and RSAV2Util must agree: a cipher made by one decrypts with the other.
        String cipher = new RSACrypt().encrypt(pub, "aesKey0123456789");
        assertEquals("aesKey0123456789", RSAV2Util.decrypt2String(cipher, pri));
        // Both the String and the byte-array overloads of encrypt2String must round-trip.
        assertEquals("aesKey0123456789", RSAV2Util.decrypt2String(RSAV2Util.encrypt2String("aesKey0123456789", pub), pri));
        assertEquals("aesKey0123456789", RSAV2Util.decrypt2String(RSAV2Util.encrypt2String("aesKey0123456789".getBytes(), pub), pri));
        try {
            RSAV2Util.decrypt2String(cipher, Base64Util.encode(other.getPrivate().getEncoded()));
            fail();
        } catch (BadPaddingException | IllegalBlockSizeException expected) {
            // a wrong key gives bad padding, or a number past its modulus
        }

        // The signature must verify only for the same text and the matching public key: a changed
        // amount or the other pair's key fails.
        String sign = EncryptHelper.sign(EncryptHelper.getPrivateKey(pri), "{\"amount\":1}");
        assertTrue(EncryptHelper.verifySign(EncryptHelper.getPublicKey(pub), "{\"amount\":1}", sign));
        assertFalse(EncryptHelper.verifySign(EncryptHelper.getPublicKey(pub), "{\"amount\":9}", sign));
        assertFalse(EncryptHelper.verifySign(EncryptHelper.getPublicKey(Base64Util.encode(other.getPublic().getEncoded())), "{\"amount\":1}", sign));
    }

    @Test
    public void aes() throws Exception {
        // AESCrypt encrypts with the IV constant it exposes, so the util decrypts with that same
        // IV.
        String cipher = new AESCrypt().encrypt("0123456789abcdef", "{\"sceneCode\":\"IQ3001\"}");
        assertEquals("{\"sceneCode\":\"IQ3001\"}", Aes128CbcWithIVUtil.decrypt(cipher, "0123456789abcdef", AESCrypt.IV));
        String wrong;
        // A wrong key either throws bad padding (kept as null) or decrypts to other text; either
        // passes as long as the original text does not come back.
        try {
            wrong = Aes128CbcWithIVUtil.decrypt(cipher, "fedcba9876543210", AESCrypt.IV);
        } catch (BadPaddingException e) {
            wrong = null;
        }
        assertNotEquals("{\"sceneCode\":\"IQ3001\"}", wrong);
    }

    @Test
    public void hmac() throws Exception {
        // The expected bytes below show the signed string: date, app id, path, digest and content
        // type, one per line. The empty-string and null arguments add no line to it.
        String sign = EncryptHelper.signMAC256("secret", "/v1/query", "app1", "", "Mon, 01 Jan 2024", null, "SHA-256=abc", "application/json", "hmac-sha256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(), "HmacSHA256"));
        byte[] expected = mac.doFinal("Mon, 01 Jan 2024\napp1\n/v1/query\nSHA-256=abc\napplication/json".getBytes());
        assertEquals(Base64Util.encode(expected), sign);
        // A different secret must give a different signature over the same fields.
        assertNotEquals(sign, EncryptHelper.signMAC256("secret2", "/v1/query", "app1", "", "Mon, 01 Jan 2024", null, "SHA-256=abc", "application/json", "hmac-sha256"));
    }

    @Test
    public void sm2() throws Exception {
        SM2Impl.SM2KeyPair keys = null;
        // createKeyPair can return null, so it is called again until a pair comes back.
        while (keys == null) {
            keys = SM2Utils.createKeyPair();
        }
        String pub = SM2Utils.getPublicKey(keys), pri = SM2Utils.getPrivateKey(keys);
        byte[] pubBytes = Base64Util.decode(pub), priBytes = Base64Util.decode(pri);

        // The plain text goes in; the result is Base64 of a DER sequence, which is decoded below.
        String cipher = SM2Utils.encryptBase64ToBase64("开户 IQ3001", pub);
        assertEquals("开户 IQ3001", SM2Utils.SM2DecryptBase64Base64ToString(cipher, pri));
        // Empty text gives null instead of a cipher.
        assertNull(SM2Utils.encryptBase64ToBase64("", pub));
        byte[] der = Base64Util.decode(cipher);
        // The hex-based decrypt must read the same DER bytes when given as hex, together with the
        // hex private key.
        assertEquals("开户 IQ3001", SM2Utils.SM2DecryptHexToString(Utils.bytes2HexString(der), Utils.bytes2HexString(priBytes)));
        // the standard SM2 (C1 || C3 || C2) decrypts it as well
        ASN1Sequence seq = ASN1Sequence.getInstance(der);
        // The DER sequence holds C1's x and y as integers, then C3 and then C2 as octet strings.
        // They are rejoined as an uncompressed C1 point followed by C3 and C2 for BouncyCastle's
        // engine.
        byte[] c1 = SM2.SM2_P256.getCurve().createPoint(ASN1Integer.getInstance(seq.getObjectAt(0)).getValue(), ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()).getEncoded(false);
        byte[] c1c3c2 = Arrays.concatenate(c1, ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets(), ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets());
        ECDomainParameters domain = new ECDomainParameters(SM2.SM2_P256.getCurve(), SM2.SM2_P256.getG(), SM2.SM2_P256.getN());
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // The raw private key bytes are read as an unsigned big integer on the SM2 P-256 domain.
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, priBytes), domain));
        assertArrayEquals("开户 IQ3001".getBytes(StandardCharsets.UTF_8), engine.processBlock(c1c3c2, 0, c1c3c2.length));
        // Flipping the lowest bit of the last byte corrupts the cipher, and decrypt must throw
        // IOException.
        der[der.length - 1] ^= 1;
        try {
            SM2Utils.decrypt(der, priBytes);
            fail();
        } catch (IOException expected) {
        }

        // The same 16-byte ID must be given when signing and when verifying, here and in
        // BouncyCastle's verifier below.
        byte[] id = "1234567812345678".getBytes(), msg = "hello".getBytes();
        byte[] sign = SM2Utils.sign(id, priBytes, msg);
        assertTrue(SM2Utils.verifySign(id, pubBytes, msg, sign));
        // Changing one letter of the message makes verification fail.
        assertFalse(SM2Utils.verifySign(id, pubBytes, "hellp".getBytes(), sign));
        SM2Signer signer = new SM2Signer();
        // pubBytes is an encoded curve point, decoded on the SM2 curve for the verifier.
        signer.init(false, new ParametersWithID(new ECPublicKeyParameters(SM2.SM2_P256.getCurve().decodePoint(pubBytes), domain), id));
        signer.update(msg, 0, msg.length);
        assertTrue(signer.verifySignature(sign));
        // a private key whose first byte is 0x80 or higher
        BigInteger high = new BigInteger("80" + "11".repeat(31), 16);
        byte[] highPub = SM2.SM2_P256.getG().multiply(high).getEncoded(false);
        // With the top bit set, toByteArray gives 33 bytes, a zero sign byte first; copyOfRange
        // keeps the 32 key bytes. The public key is G times the key.
        assertTrue(SM2Utils.verifySign(id, highPub, msg, SM2Utils.sign(id, Arrays.copyOfRange(high.toByteArray(), 1, 33), msg)));
    }

    @Test
    public void sm3AndMd5() throws Exception {
        String hex = SM3Utils.toHex("abc");
        // A fixed expected SM3 digest of abc, in upper-case hex.
        assertEquals("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0", hex);
        SM3Utils sm3 = new SM3Utils();
        // Base64 and hex checks must accept a matching digest and reject one over other text.
        assertTrue(sm3.checkSignBase64("abc", sm3.toBase64("abc")));
        assertFalse(sm3.checkSignHex("abd", hex));
        // The fixed expected MD5 of abc, read through the same hex helper.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Utils.bytes2HexString(MD5.encryptMD5("abc".getBytes())));
    }
}
