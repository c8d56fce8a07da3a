// Stand-in for the upgrade servers (APK upgrade check, H5 resource version): compares the client's "version" with the latest it is given; the APK check answers encrypted.
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class VersionCheck implements HttpHandler {
    private String latest;
    private String url;
    private String md5;
    private boolean forced;
    private final boolean encrypt;

    /**
     * @param latest  the newest version the server offers
     * @param url     where it is downloaded
     * @param md5     the package's MD5, or null
     * @param encrypt answer as {key, body}: body AES/ECB under the Base64 key, as the gateway does
     */
    public VersionCheck(String latest, String url, String md5, boolean encrypt) {
        this.latest = latest;
        this.url = url;
        this.md5 = md5;
        this.encrypt = encrypt;
    }

    /** From now on the server offers {@code latest} from {@code url}, as a forced update or not. */
    public void offer(String latest, String url, String md5, boolean forced) {
        this.latest = latest;
        this.url = url;
        this.md5 = md5;
        this.forced = forced;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            String version = JsonParser.parseString(LocalServer.body(exchange)).getAsJsonObject().get("version").getAsString();
            JsonObject data = new JsonObject();
            data.addProperty("consistent", compare(version, latest) >= 0);
            data.addProperty("version", latest);
            data.addProperty("updateurl", url);
            data.addProperty("forcedupdates", forced ? 1 : 0);
            data.addProperty("md5", md5);
            answer.addProperty("code", "True");
            answer.add("data", data);
        } catch (RuntimeException e) {
            answer.addProperty("code", "False");
            answer.addProperty("msg", "no version in the request");
        }
        if (!encrypt) {
            LocalServer.replyJson(exchange, answer.toString());
            return;
        }
        try {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            JsonObject reply = new JsonObject();
            reply.addProperty("key", Base64.getEncoder().encodeToString(key));
            reply.addProperty("body", Base64.getEncoder().encodeToString(cipher.doFinal(answer.toString().getBytes(StandardCharsets.UTF_8))));
            LocalServer.replyJson(exchange, reply.toString());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Dotted versions compared part by part as numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
