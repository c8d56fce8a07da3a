// Stand-in for the OpenBank page query server (pageUrlQuery): decrypts the RSA-wrapped AES key and the body, answers an encrypted {code, msg, body}.
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PageUrlQuery implements HttpHandler {
    private static final String IV = "16-Bytes--String";
    private final PrivateKey serverKey;
    private final PublicKey appKey;
    private final String pageUrl;

    /**
     * @param serverKey private half of the public key the app encrypts requests with
     * @param appKey    public half of the private key the app decrypts answers with
     * @param pageUrl   the card opening page; the answer adds the request's sceneCode
     */
    public PageUrlQuery(PrivateKey serverKey, PublicKey appKey, String pageUrl) {
        this.serverKey = serverKey;
        this.appKey = appKey;
        this.pageUrl = pageUrl;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            JsonObject request = JsonParser.parseString(LocalServer.body(exchange)).getAsJsonObject();
            String key = new String(crypt("RSA/ECB/PKCS1Padding", Cipher.DECRYPT_MODE, serverKey, null, Base64.getDecoder().decode(request.get("key").getAsString())), StandardCharsets.UTF_8);
            JsonObject body = JsonParser.parseString(new String(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(request.get("body").getAsString())), StandardCharsets.UTF_8)).getAsJsonObject();
            if (body.has("sceneCode")) {
                answer.addProperty("code", "0000");
                answer.addProperty("msg", "成功");
                answer.addProperty("body", pageUrl + "?sceneCode=" + body.get("sceneCode").getAsString());
            } else {
                answer.addProperty("code", "1001");
                answer.addProperty("msg", "缺少sceneCode");
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            answer.addProperty("code", "1000");
            answer.addProperty("msg", "报文解密失败");
        }
        try {
            byte[] raw = new byte[8];
            new SecureRandom().nextBytes(raw);
            String key = String.format("%016x", new BigInteger(1, raw));
            JsonObject reply = new JsonObject();
            reply.addProperty("key", Base64.getEncoder().encodeToString(crypt("RSA/ECB/PKCS1Padding", Cipher.ENCRYPT_MODE, appKey, null, key.getBytes(StandardCharsets.UTF_8))));
            reply.addProperty("body", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, answer.toString().getBytes(StandardCharsets.UTF_8))));
            LocalServer.replyJson(exchange, reply.toString());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static byte[] aes(int mode, String key, byte[] data) throws GeneralSecurityException {
        return crypt("AES/CBC/PKCS5Padding", mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)), data);
    }

    private static byte[] crypt(String algorithm, int mode, Key key, IvParameterSpec iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(mode, key, iv);
        return cipher.doFinal(data);
    }
}
