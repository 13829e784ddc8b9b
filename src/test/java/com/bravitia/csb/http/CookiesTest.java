/*
 * Sends three requests through an OkHttpClient that carries ReadCookiesInterceptor and
 * WriteCookiesInterceptor to a local HttpServer, which records the Cookie header each request
 * arrives with. The server sets a cookie only in its first answer. The recorded list therefore
 * shows the first request going out bare and both later ones carrying the stored value.
 */
package com.bravitia.csb.http;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;

/**
 * The two interceptors HttpManager and the firmware check put on their clients.
 */
@RunWith(RobolectricTestRunner.class)
public class CookiesTest {

    @Test
    public void theCookieOfAnAnswerGoesWithTheNextRequest() throws Exception {
        List<String> cookies = new ArrayList<>();
        // Port 0 lets the system pick a free loopback port, read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
            if (cookies.size() == 1)
                exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ReadCookiesInterceptor())
                .addInterceptor(new WriteCookiesInterceptor())
                .build();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            for (int i = 0; i < 3; i++)
                client.newCall(new Request.Builder().url(url).build()).execute().close();
        } finally {
            // Stopping with a delay of 0 shuts the server at once, even when a call above threw.
            server.stop(0);
        }
        // an answer with no cookie keeps the one stored
        assertEquals(Arrays.asList(null, "sid=abc;", "sid=abc;"), cookies);
    }
}
