/*
 * Stand-in for the servers that the app names and that can't be had here: the download hosts,
 * the statistics server and the feedback server. One small HTTP server on 127.0.0.1, on an
 * ephemeral port, started in-process by runs and tests. Fixed hosts written into the code reach it
 * through the JVM's http.proxyHost/http.proxyPort (useAsProxy); the statistics agent and the
 * feedback client are pointed at url() through their own settings.
 *
 * - GET <path>: the file of that path in the folder it serves; with ?chunked, sent without its length.
 * - POST /statistics/<name>.json: HttpPoster's body, gzip bytes; the envelope's signature is
 *   checked and each DATA record kept under <name>.
 *   config.json answers the settings of config.json in the folder, update.json the release of
 *   update.json in the folder (or RC 0 alone); answers are URL-encoded, as HttpPoster decodes them.
 * - POST /feedback/reply: keeps the user reply; POST /feedback/fetch: the developer replies of
 *   dev_replies.json in the folder, for the conversations asked, newer than the one named.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    private final File folder;
    private final HttpServer server;
    private final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();
    private final Map<String, List<JSONObject>> userReplies = new HashMap<String, List<JSONObject>>();

    public StandInServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public File folder() {
        return folder;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sends the requests for fixed hosts that the code names to this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** The statistics records posted to /statistics/<endpoint>.json, oldest first. */
    public synchronized List<JSONObject> records(String endpoint) {
        List<JSONObject> kept = records.get(endpoint);
        return kept == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(kept);
    }

    /** The user replies sent for one conversation. */
    public synchronized List<JSONObject> userReplies(String conversationId) {
        List<JSONObject> kept = userReplies.get(conversationId);
        return kept == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(kept);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // a proxied request names the whole URL: only its path counts
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/statistics/")) {
                String endpoint = path.substring("/statistics/".length()).replace(".json", "");
                String answer = statistics(endpoint, body);
                send(exchange, 200, URLEncoder.encode(answer, "UTF-8").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/feedback/reply")) {
                JSONObject reply = new JSONObject(new String(body, StandardCharsets.UTF_8));
                keep(userReplies, reply.getString("feedback_id"), reply);
                send(exchange, 200, "{\"state\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/feedback/fetch")) {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONObject answer = new JSONObject().put("state", "ok").put("replies", devReplies(request));
                send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(exchange, new File(folder, path));
            }
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String statistics(String endpoint, byte[] gzip) throws Exception {
        JSONObject envelope = new JSONObject(new String(
                readAll(new GZIPInputStream(new ByteArrayInputStream(gzip))), StandardCharsets.UTF_8));
        if (!md5Hex(envelope.getLong("TM") + "123456").equals(envelope.getString("SIGN"))) {
            throw new IOException("bad signature");
        }
        JSONArray data = envelope.getJSONArray("DATA");
        for (int i = 0; i < data.length(); i++) {
            keep(records, endpoint, data.getJSONObject(i));
        }
        JSONObject answer = new JSONObject().put("RC", "0");
        File config = new File(folder, "config.json");
        File release = new File(folder, "update.json");
        if (endpoint.equals("config") && config.exists()) {
            JSONObject settings = new JSONObject(read(config));
            answer.put("CVER", settings.opt("CVER")).put("DATA", settings.get("DATA"));
        } else if (endpoint.equals("update") && release.exists()) {
            answer.put("UPT", "1").put("DATA", new JSONObject(read(release)));
        }
        return answer.toString();
    }

    private JSONArray devReplies(JSONObject request) throws Exception {
        JSONArray answer = new JSONArray();
        File file = new File(folder, "dev_replies.json");
        if (!file.exists()) return answer;
        JSONArray all = new JSONArray(read(file));
        List<String> conversations = new ArrayList<String>();
        JSONArray asked = request.getJSONArray("feedback_id");
        for (int i = 0; i < asked.length(); i++) {
            conversations.add(asked.getString(i));
        }
        long after = Long.MIN_VALUE;
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("reply_id").equals(request.optString("last_reply_id"))) {
                after = all.getJSONObject(i).getLong("datetime");
            }
        }
        for (int i = 0; i < all.length(); i++) {
            JSONObject reply = all.getJSONObject(i);
            if (conversations.contains(reply.getString("feedback_id")) && reply.getLong("datetime") > after) {
                answer.put(reply);
            }
        }
        return answer;
    }

    private synchronized void keep(Map<String, List<JSONObject>> map, String key, JSONObject value) {
        if (!map.containsKey(key)) map.put(key, new ArrayList<JSONObject>());
        map.get(key).add(value);
    }

    private void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        exchange.sendResponseHeaders(200, "chunked".equals(exchange.getRequestURI().getQuery()) ? 0 : file.length());
        InputStream in = new FileInputStream(file);
        OutputStream out = exchange.getResponseBody();
        byte[] buffer = new byte[16 * 1024];
        int len;
        try {
            // paced at about 1.6 MB/s, so a download lasts long enough to be measured
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                out.flush();
                Thread.sleep(10);
            }
        } catch (InterruptedException | IOException e) {
            // the client went away
        } finally {
            in.close();
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(File file) throws IOException {
        return new String(readAll(new FileInputStream(file)), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static String md5Hex(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, hash));
    }
}
