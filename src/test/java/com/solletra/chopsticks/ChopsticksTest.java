/*
 * Robolectric tests for the Chopsticks singleton, which fetches JSON from URLs added with
 * addFilePath and hands registered listeners a Peanut of the keys it read. Each test starts an
 * HttpServer on a free local port with handlers that count requests. A listener copies deliveries
 * into a BlockingQueue, so the test thread can wait for them with a timeout. The first test checks
 * how keys from two paths merge and that release ends both deliveries and requests. The second
 * test adds a path while a request to another path is still open.
 */
package com.solletra.chopsticks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ChopsticksTest {

    /**
     * Answers every request with status 200, a fixed Content-Length and the same JSON, and counts
     * each request in hits so a test can tell whether fetching still goes on.
     */
    private static void serve(HttpServer server, String path, final String json, final AtomicInteger hits) {
        server.createContext(path, exchange -> {
            hits.incrementAndGet();
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @Test
    public void deliversMergedKeysFromEveryPathAndStopsOnRelease() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back into base; a backlog of 0 leaves
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger hits = new AtomicInteger();
        serve(server, "/a.json", "{\"version\": 3, \"name\": \"a\"}", hits);
        serve(server, "/b.json", "{\"name\": \"b\", \"ratio\": 0.5}", hits);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            final BlockingQueue<Peanut> received = new LinkedBlockingQueue<>();
            Chopsticks.ChopsticksListener listener = (id, data) -> received.add(data);
            Chopsticks chopsticks = Chopsticks.getInstance();
            chopsticks.addFilePath(base + "/a.json");
            chopsticks.addFilePath(base + "/b.json");
            chopsticks.addListener(listener);

            Peanut peanut;
            // Early deliveries may carry only a.json's keys, so the loop waits for one that also
            // has "ratio"; 12 s with no delivery leaves peanut null and the next line fails.
            do {
                peanut = received.poll(12, TimeUnit.SECONDS);
            } while (peanut != null && peanut.getDouble("ratio") == null);
            // version appears only in a.json, so finding it next to ratio shows the keys of both
            // files were merged.
            assertEquals(Integer.valueOf(3), peanut.getInt("version"));
            assertEquals("b", peanut.getString("name"));          // the later path wins
            assertEquals(Double.valueOf(0.5), peanut.getDouble("ratio"));

            chopsticks.release();
            // The first wait lets any request already in flight finish and deliver; only then are
            // the queue and hit count taken as the baseline, and the second wait must add neither
            // a delivery nor a request.
            Thread.sleep(5500);
            received.clear();
            int hitsAfterRelease = hits.get();
            Thread.sleep(5500);
            assertTrue(received.isEmpty());
            assertEquals(hitsAfterRelease, hits.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aPathAddedDuringAPollIsPolledTooAndTheOthersGoOn() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Counted down by the first request to the slow path, so the late path is added only once
        // that request is under way.
        final CountDownLatch polling = new CountDownLatch(1);
        AtomicInteger slowHits = new AtomicInteger();
        server.createContext("/slow.json", exchange -> {
            slowHits.incrementAndGet();
            polling.countDown();
            try {
                // Holds the slow request open for 1.5 s so that the late path is added during it.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                // HttpHandler.handle may throw only IOException, so the interruption is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            byte[] body = "{\"slow\": 1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        serve(server, "/late.json", "{\"late\": 2}", new AtomicInteger());
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Chopsticks chopsticks = Chopsticks.getInstance();
        try {
            final BlockingQueue<Peanut> received = new LinkedBlockingQueue<>();
            chopsticks.addListener((id, data) -> received.add(data));
            chopsticks.addFilePath(base + "/slow.json");
            // await returns false if no request reaches the slow path within 10 s, which fails the
            // test.
            assertTrue(polling.await(10, TimeUnit.SECONDS));
            chopsticks.addFilePath(base + "/late.json");   // while the slow path is being read

            Peanut peanut;
            do {
                peanut = received.poll(12, TimeUnit.SECONDS);
            } while (peanut != null && peanut.getInt("late") == null);
            assertEquals(Integer.valueOf(2), peanut.getInt("late"));
            // When the late key arrives, the slow path has had its first request and exactly one
            // more, so its polling went on after the new path was added.
            assertEquals(2, slowHits.get());
        } finally {
            // Chopsticks.getInstance hands back a shared instance, so it is released even when an
            // assertion fails.
            chopsticks.release();
            server.stop(0);
        }
    }
}
