/*
 * Runs a small forwarding HTTP proxy on a free local port. It demands Basic credentials with a
 * 407. When they arrive, it records the target URI with the credentials, forwards the POST body to
 * that URI with the JDK HttpClient and copies the status and body back. The service is pointed at
 * this proxy with a user and password and given a profile with an http and an https backend URL.
 * The test expects both sends to reach the backend stub, but only the http one to pass through the
 * proxy.
 */
package com.dalvalio;

import static com.dalvalio.TestSupport.await;
import static com.dalvalio.TestSupport.events;
import static com.dalvalio.TestSupport.stub;
import static org.junit.Assert.assertEquals;

import com.dalvalio.service.CallHome;
import com.dalvalio.util.PDConstants;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Job 4: with an authenticating HTTP proxy turned on, the send to an http URL goes through it. */
public class ProxyTest {

    @Test
    public void sendGoesThroughTheProxyWithItsCredentials() throws Exception {
        List<String> proxied = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port, read back from getAddress when the service is
        // configured.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            String credentials = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
            // A request without credentials gets 407 with a Basic challenge, so a client that only
            // answers challenges sends the request again with Proxy-Authorization; only that
            // second request is recorded.
            if (credentials == null) {
                exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
                // A length of -1 sends the response with no body.
                exchange.sendResponseHeaders(407, -1);
                exchange.close();
                return;
            }
            // A request sent through a proxy carries the absolute URL in its request line, so
            // getRequestURI is the full backend URL compared below.
            proxied.add(exchange.getRequestURI() + " " + credentials);
            HttpResponse<byte[]> answer;
            try {
                answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(exchange.getRequestURI())
                        .POST(HttpRequest.BodyPublishers.ofByteArray(exchange.getRequestBody().readAllBytes())).build(),
                        HttpResponse.BodyHandlers.ofByteArray());
            } catch (InterruptedException e) {
                // The handler may throw only IOException, so the interruption is wrapped in an
                // unchecked exception.
                throw new IllegalStateException(e);
            }
            exchange.sendResponseHeaders(answer.statusCode(), answer.body().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body());
            }
        });
        proxy.start();

        CallHome ch = TestSupport.startService();
        ch.turnOnHttpProxyWithAuth("127.0.0.1", String.valueOf(proxy.getAddress().getPort()), "proxyuser", "proxypass");
        // The CA file lets the https send verify the backend stub's self-signed certificate.
        ch.setDefaultCAFilePath(stub.caFile());
        // no HTTPS proxy is set: the https URL after the http one goes direct
        TestSupport.addHttpProfile("proxied", PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, stub.httpUrl(), stub.httpsUrl());
        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG));

        // Two events are expected: one through the proxy to the http URL and one direct to the
        // https URL.
        await(10000, () -> events().size() == 2);
        // Basic credentials are the Base64 encoding of user:password in UTF-8.
        String basic = "Basic " + Base64.getEncoder().encodeToString("proxyuser:proxypass".getBytes("UTF-8"));
        // A single entry, because the unauthenticated 407 round is not recorded and the https send
        // bypasses the proxy.
        assertEquals(1, proxied.size());
        assertEquals(stub.httpUrl() + " " + basic, proxied.get(0));
        proxy.stop(0);
    }
}
