/*
 * Starts a bare JDK HTTP server on a free local port that answers 502 with no body. The app's
 * httpGet must then give an ExceptionHandle with no toast decision and the server-problem message.
 */
package com.orange.flower.server;

import com.orange.flower.AppTestBase;
import com.orange.flower.util.ExceptionHandle;

import org.junit.Test;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HttpServerTest extends AppTestBase {
    @Test
    public void failureWithNoBodyIsReportedAsAServerProblem() throws Exception {
        com.sun.net.httpserver.HttpServer bare = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 makes the exchange send headers only, with no body at all.
        bare.createContext("/", ex -> { ex.sendResponseHeaders(502, -1); ex.close(); });
        bare.start();
        try {
            ExceptionHandle h = new HttpServer().httpGet("http://127.0.0.1:" + bare.getAddress().getPort() + "/api/product/rates");
            assertNull(h.isToast(app()));
            assertEquals("服务器出问题了！！", h.msg);
        } finally {
            bare.stop(0);
        }
    }
}
