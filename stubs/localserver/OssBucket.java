// Stand-in for the Aliyun OSS server: keeps what a PUT signed with its key pair stores under /bucket/key, serves it back on GET.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OssBucket implements HttpHandler {
    private final String accessKeyId;
    private final String accessKeySecret;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public OssBucket(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("PUT".equals(exchange.getRequestMethod())) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String date = exchange.getRequestHeaders().getFirst("Date");
            // Unlike OSS, the string signed here always has an empty Content-MD5 line and no
            // x-oss- headers, so a request that signs either gets 403.
            String expected = "OSS " + accessKeyId + ":" + sign("PUT\n\n" + type + "\n" + date + "\n" + path);
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                LocalServer.reply(exchange, 403, "text/plain", "SignatureDoesNotMatch".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            objects.put(path, body.toByteArray());
            LocalServer.reply(exchange, 200, "text/plain", new byte[0]);
        } else if (objects.containsKey(path)) {
            LocalServer.reply(exchange, 200, "application/octet-stream", objects.get(path));
        } else {
            LocalServer.reply(exchange, 404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String sign(String text) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
