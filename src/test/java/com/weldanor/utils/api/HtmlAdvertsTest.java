/*
 * Runs HtmlAdverts against a local HttpServer on a free port. The path /banner answers 200 with a
 * script address; any other path answers 500 with "error". load runs the task, waits up to five
 * seconds and then runs the main looper so the result reaches the WebView. A served advert must be
 * loaded as HTML holding a script tag for that address, and an error status must load nothing.
 */
package com.weldanor.utils.api;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** HtmlAdverts against an advert server started on this machine by the test. */
@RunWith(RobolectricTestRunner.class)
public class HtmlAdvertsTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            boolean ok = exchange.getRequestURI().getPath().equals("/banner");
            // The banner body is base plus advert.js, an address on the same server.
            byte[] body = (ok ? base + "advert.js" : "error").getBytes(StandardCharsets.UTF_8);
            // The length given is the exact body size, so the client reads an answer of fixed
            // length.
            exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges, so each test frees its port.
        server.stop(0);
    }

    /** As BaseActivity.createHtmlAdvert runs it: execute, wait for the answer, then the main thread loads it. */
    private WebView load(String url) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WebView webView = new WebView(context);
        // get blocks until the background work ends and fails after five seconds rather than
        // hanging.
        new HtmlAdverts(context, webView, true).execute(url).get(5, TimeUnit.SECONDS);
        // The result is posted to the main thread, which runs only when the paused looper is idled
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        return webView;
    }

    @Test
    public void servedAdvertIsLoadedIntoTheWebViewAndAnErrorLeavesItEmpty() throws Exception {
        String html = shadowOf(load(base + "banner")).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<script src=\"" + base + "advert.js"));

        // After an error answer, loadDataWithBaseURL was never called, so there is no last call to
        // read.
        assertNull(shadowOf(load(base + "missing")).getLastLoadDataWithBaseURL());
    }
}
