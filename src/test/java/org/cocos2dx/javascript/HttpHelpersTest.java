package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

import org.cocos2dx.javascript.network.WHttpUtil;
import org.cocos2dx.javascript.network.WTaskTool;
import org.cocos2dx.javascript.util.HttpUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** WHttpUtil, WTaskTool and HttpUtil against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    private HttpServer server;
    private String base;
    private volatile String query;
    private volatile String body;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 uses the system default; base
        // is built after start from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops at once without waiting for open exchanges; the next test starts its own server.
        server.stop(0);
    }

    /** Answers path with code and content, gzip-encoded when asked, and keeps the request's query and body. */
    private void serve(String path, int code, byte[] content, boolean gzip) {
        // A server accepts each path only once, since HttpServer rejects a duplicate context, so a
        // test needing two different answers registers two paths.
        server.createContext(path, exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            // The body is read before the response is sent, and the query is kept raw so that
            // percent-encoding is compared exactly as sent.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = content;
            // With gzip, the bytes are compressed and Content-Encoding is set, so the helper under
            // test must decode them itself.
            if (gzip) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
                    z.write(content);
                }
                out = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            // Fixes the response length to the bytes actually written, compressed or not; headers
            // must go out before the body stream is used.
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
    }

    private void serve(String path, int code, String content) {
        serve(path, code, content.getBytes(StandardCharsets.UTF_8), false);
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a black 3-by-2 RGB image, so the image tests can check width 3 and height 2 on
        // the decoded bitmap.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper until done, as the app's UI thread would. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 seconds; each round runs the main looper's pending
        // tasks before checking again.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within the limit.
        assertTrue(done.getAsBoolean());
    }

    private static String closedUrl() throws IOException {
        // The port was free a moment ago, and once the try closes the socket nothing listens
        // there, so a request to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            return "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
    }

    private static HashMap<String, String> params(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    @Test
    public void getJsonSendsParamsAndDecodesGzip() {
        serve("/json", 200, "{\"a\":1}".getBytes(StandardCharsets.UTF_8), true);
        // The response is gzip-compressed, yet the plain text is expected, so the helper must
        // decompress it.
        assertEquals("{\"a\":1}", WHttpUtil.GetJson(base + "/json", params("k", "a b&中")));
        // Form encoding: the space becomes +, & becomes %26, and the non-ASCII character becomes
        // its UTF-8 bytes in percent form.
        assertEquals("k=a+b%26%E4%B8%AD", query);
    }

    @Test
    public void getJsonGivesEmptyOnErrorStatusOrNullMap() {
        serve("/json", 404, "missing");
        // A 404 status gives an empty string rather than the body.
        assertEquals("", WHttpUtil.GetJson(base + "/json", new HashMap<String, String>()));
        serve("/ok", 200, "ok");
        // A null parameter map gives an empty string even though the server answers 200.
        assertEquals("", WHttpUtil.GetJson(base + "/ok", null));
    }

    @Test
    public void httpPostSendsFormAndJoinsLines() {
        serve("/post", 200, "line1\nline2");
        // The answer's lines are joined with no separator, so "line1\nline2" becomes "line1line2".
        assertEquals("line1line2", WHttpUtil.httpPost(base + "/post", params("k", "中 a&b=c+d%")));
        // The parameters travel in the POST body, with =, + and % escaped as well.
        assertEquals("k=%E4%B8%AD+a%26b%3Dc%2Bd%25", body);
    }

    @Test
    public void httpPostReportsStatusAndRefusedConnection() throws IOException {
        serve("/post", 500, "error");
        // A non-200 status gives a fixed message that includes the code; a refused connection
        // gives a different fixed message.
        assertEquals("连接失败 responseCode = 500", WHttpUtil.httpPost(base + "/post", params("k", "v")));
        assertEquals("连接超时", WHttpUtil.httpPost(closedUrl(), params("k", "v")));
    }

    @Test
    public void loadImageSetsBitmapOnImageView() throws Exception {
        serve("/img.png", 200, png(), false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView imageView = new ImageView(activity);
        WHttpUtil.loadImage(activity, imageView, base + "/img.png");
        // loadImage returns before the image arrives, so the test waits until the view has a
        // drawable.
        await(() -> imageView.getDrawable() != null);
        assertEquals(3, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void loadImageCallbackGetsBitmapOrNull() throws Exception {
        serve("/img.png", 200, png(), false);
        serve("/none.png", 404, "missing");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Bitmap> got = new AtomicReference<>();
        WHttpUtil.loadImage(activity, base + "/img.png", got::set);
        await(() -> got.get() != null);
        assertEquals(2, got.get().getHeight());

        // Both a 404 and a refused connection must produce a null bitmap.
        for (String url : new String[] {base + "/none.png", closedUrl()}) {
            AtomicReference<Thread> thread = new AtomicReference<>();
            // The thread is recorded only for a null bitmap; a non-null bitmap would leave it
            // unset and make await fail.
            WHttpUtil.loadImage(activity, url, bitmap -> thread.set(bitmap == null ? Thread.currentThread() : null));
            await(() -> thread.get() != null);
            // The null result must still be delivered on the main thread.
            assertSame(Looper.getMainLooper().getThread(), thread.get());
        }
    }

    @Test
    public void taskToolGetDeliversBodyOnMainThread() throws Exception {
        serve("/task", 200, "done");
        AtomicReference<String> got = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        WTaskTool.get(base + "/task", null, new WTaskTool.RequestCallback() {
            @Override public void onProgress(Integer progess) {}
            @Override public void onGot(String res) {
                got.set(res);
                thread.set(Thread.currentThread());
            }
            @Override public void onCancel(String reason) {}
        });
        await(() -> got.get() != null);
        assertEquals("done", got.get());
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        // With null parameters, no query string is appended to the URL.
        assertNull(query);
    }

    @Test
    public void httpUtilEncodesParamsAndLogsUrlAndAnswer() {
        serve("/get", 200, "answer");
        // Keys are encoded too: "a b" is sent as a+b.
        assertEquals("answer", HttpUtil.GetJson(base + "/get", params("a b", "c&d")));
        assertEquals("a+b=c%26d", query);
        // HttpUtil logs under the tag "-------" first the full URL with its query, then the
        // answer.
        assertEquals(base + "/get?a+b=c%26d", ShadowLog.getLogsForTag("-------").get(0).msg);
        assertEquals("answer", ShadowLog.getLogsForTag("-------").get(1).msg);
    }
}
