/*
 * Robolectric tests of NetManagerApache and ZipManager. Before each test, a connected Wi-Fi
 * network is made the active one in the shadow ConnectivityManager, and a local HttpServer is
 * started on a free port. The server answers every path with the request method, raw query and
 * body joined by spaces, and compresses the reply when the path begins with /gzip or /deflate. The
 * request tests compare the echo, which shows what was sent and that each encoding was decoded.
 * The zip test checks where entries land and when unpacking must fail.
 */
package cn.fenvilix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.lannenia.calculate.AppState;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NetManagerApacheTest {

    private HttpServer server;
    private String base;

    /** Echoes method, query and body; gzips or deflates the reply when the path says so. */
    @Before
    public void startServer() throws Exception {
        AppState.fresh();
        // Code that asks this ConnectivityManager finds a connected Wi-Fi network. mTypeName is
        // set by reflection so that the network's type name also reads WIFI.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            // getRawQuery() returns null when there is no query, and string concatenation writes
            // it as "null", as the POST tests expect. An empty body leaves a trailing space, as
            // the GET tests expect.
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body;
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().startsWith("/gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write(bytes);
                }
                bytes = zipped.toByteArray();
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            } else if (exchange.getRequestURI().getPath().startsWith("/deflate")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (DeflaterOutputStream deflater = new DeflaterOutputStream(zipped)) {
                    deflater.write(bytes);
                }
                bytes = zipped.toByteArray();
                exchange.getResponseHeaders().add("Content-Encoding", "deflate");
            }
            // The declared length is that of the bytes actually written, which are compressed when
            // an encoding is applied.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Reads until end of stream without closing it.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void getReadsPlainAndGzipRepliesWithTheQuery() throws Exception {
        NetManagerApache net = NetManagerApache.getInstance(RuntimeEnvironment.getApplication());
        Map<String, String> params = new HashMap<>();
        params.put("city", "a b");

        // A URL without a query is expected to get "&city=a+b", with a leading & and the space
        // form-encoded as +. Plain, gzip and deflate replies must all decode to the same text.
        assertEquals("GET &city=a+b ", net.doGetAsString(base + "/plain", params));
        assertEquals("GET &city=a+b ", net.doGetAsString(base + "/gzip", params));
        assertEquals("GET &city=a+b ", net.doGetAsString(base + "/deflate", params));
        // The parameters are appended to the query already in the URL, giving x=1&city=a+b. The
        // stream form must come back already decompressed.
        String viaStream = new String(readAll(net.doGetAsInputstream(base + "/gzip?x=1", params)), StandardCharsets.UTF_8);
        assertEquals("GET x=1&city=a+b ", viaStream);
    }

    @Test
    public void postSendsTheFormAndReadsTheReply() throws Exception {
        NetManagerApache net = NetManagerApache.getInstance(RuntimeEnvironment.getApplication());
        Hashtable<String, String> form = new Hashtable<>();
        form.put("dex", "1");

        // A POST has no query, hence "null", and the form is sent as dex=1. The gzip reply must be
        // decompressed here too.
        assertEquals("POST null dex=1", net.doPostAsString(base + "/gzip", form));
        String viaStream = new String(readAll(net.doPostAsInputstream(base + "/plain", form)), StandardCharsets.UTF_8);
        assertEquals("POST null dex=1", viaStream);
    }

    @Test
    public void requestsGoOutWhenTheAppDeclaresNoMetaData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With the application's meta-data removed and APPID emptied, GET and POST must still
        // reach the server and return the same echoes as the other tests.
        Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = null;
        NetManagerApache.APPID = "";
        NetManagerApache net = NetManagerApache.getInstance(context);

        assertEquals("GET &city=x ", net.doGetAsString(base + "/plain", Collections.singletonMap("city", "x")));
        assertEquals("POST null dex=1", net.doPostAsString(base + "/plain", new Hashtable<>(Collections.singletonMap("dex", "1"))));
    }

    @Test
    public void zipManagerUnpacksIntoItsFolderAndRefusesEscapingEntries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("zip").toFile();
        // The folder path ends in a separator and is passed twice, with the same final argument 1
        // in every call.
        String zipDir = dir.getPath() + "/";

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("res/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("res/a.txt"));
            zip.write("hello".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // A folder entry followed by a file inside it: unpacking succeeds and the file holds
        // exactly its bytes.
        assertTrue(ZipManager.extNativeZipFile(context, new ByteArrayInputStream(zipped.toByteArray()), zipDir, zipDir, 1));
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "res/a.txt").toPath()), StandardCharsets.UTF_8));

        ByteArrayOutputStream evil = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(evil)) {
            // An entry whose name climbs out of the folder makes the call return false, and no
            // file appears next to the folder.
            zip.putNextEntry(new ZipEntry("../b.txt"));
            zip.write(1);
            zip.closeEntry();
        }
        assertFalse(ZipManager.extNativeZipFile(context, new ByteArrayInputStream(evil.toByteArray()), zipDir, zipDir, 1));
        assertFalse(new File(dir.getParentFile(), "b.txt").exists());

        // a folder entry under a name that a file already holds cannot be made
        ByteArrayOutputStream blocked = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(blocked)) {
            // res/a.txt is still a file left in the same folder by the first archive, so this case
            // depends on that earlier unpacking.
            zip.putNextEntry(new ZipEntry("res/a.txt/sub/"));
            zip.closeEntry();
        }
        assertFalse(ZipManager.extNativeZipFile(context, new ByteArrayInputStream(blocked.toByteArray()), zipDir, zipDir, 1));
    }
}
