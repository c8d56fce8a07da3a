// Stand-in for the download servers (new APK, H5 resource package): serves the file it is given.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class Download implements HttpHandler {
    private final byte[] file;

    public Download(byte[] file) {
        this.file = file;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        LocalServer.reply(exchange, 200, "application/octet-stream", file);
    }
}
