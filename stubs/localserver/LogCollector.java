// Stand-in for the gateway's log collector (log/log-collector/t0001): keeps each event it receives with the request's headers.
package localserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogCollector implements HttpHandler {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final List<Headers> headers = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        headers.add(exchange.getRequestHeaders());
        events.add(LocalServer.body(exchange));
        LocalServer.replyJson(exchange, "{\"code\":\"0\",\"msg\":\"received\"}");
    }
}
