// Stand-in for the app's backend server, which can't be had (stubs/server): written from the app's callers alone.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server, which can't be had; written from the app's callers alone.
 * POST /api/&lt;name&gt; answers JSON {code, msg, data} (always HTTP 200); every other path is a static file
 * from stubs/server/files (or an uploaded avatar). State is in memory, seeded from stubs/server/seed.json.
 * Run alone: {@code main([port])}; in tests: {@code StubServer.start()} ... {@code stop()}.
 */
public class StubServer {
	public final Store store;
	public final int port;
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>()); // "METHOD /path", in order
	private final Api api;
	private final File files;
	private final HttpServer http;
	private final ExecutorService pool;

	private StubServer(int port, File dir) throws IOException {
		this.port = port;
		this.files = new File(dir, "files").getCanonicalFile();
		this.store = Api.GSON.fromJson(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
				StandardCharsets.UTF_8), Store.class);
		this.api = new Api(store);
		HttpServer h = null;
		for (int i = 0; h == null; i++) { // the port of a server just stopped may take a moment to free
			try {
				h = HttpServer.create(new InetSocketAddress(port), 50);
			} catch (BindException e) {
				if (i == 40) throw e;
				try {
					Thread.sleep(50);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
		http = h;
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts on the port of BASE_URL in src/main/assets/configuration.properties. */
	public static StubServer start() {
		return start(configuredPort());
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port, new File(System.getProperty("stubserver.dir", "stubs/server")));
		} catch (IOException e) {
			throw new RuntimeException("stub server can't start on port " + port, e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : configuredPort());
		System.out.println("[stubserver] listening on port " + s.port + ", files " + s.files);
	}

	static int configuredPort() {
		Properties pr = new Properties();
		InputStream res = StubServer.class.getResourceAsStream("/assets/configuration.properties");
		try (InputStream in = res != null ? res : new FileInputStream("src/main/assets/configuration.properties")) {
			pr.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			return new URL(pr.getProperty("BASE_URL")).getPort();
		} catch (IOException e) {
			throw new RuntimeException("can't read BASE_URL from configuration.properties", e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			requests.add(ex.getRequestMethod() + " " + path);
			if (path.startsWith("/api/")) api(ex, path.substring(5));
			else file(ex, path.substring(1));
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			try {
				reply(ex, Api.r(500, "服务器内部错误", null));
			} catch (IOException | RuntimeException ignored) {
				// headers were already sent
			}
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String name) throws IOException {
		String id = null;
		if (name.contains("/")) { // getNewsDetail/<id>, studyNewsDetail/<id>, RankDetail/<id>
			id = name.substring(name.indexOf('/') + 1);
			name = name.substring(0, name.indexOf('/'));
		}
		Map<String, String> p = new LinkedHashMap<>();
		Map<String, Api.Part> parts = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = read(ex.getRequestBody());
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (ct.toLowerCase().startsWith("multipart/form-data")) multipart(body, ct, p, parts);
		else form(new String(body, StandardCharsets.UTF_8), p);
		StringBuilder log = new StringBuilder("[stubserver] " + ex.getRequestMethod() + " /api/" + name
				+ (id == null ? "" : "/" + id) + " " + p);
		for (Map.Entry<String, Api.Part> e : parts.entrySet())
			log.append(" ").append(e.getKey()).append("=").append(e.getValue().filename).append("(").append(e.getValue().data.length).append(" bytes)");
		System.out.println(log);
		Map<String, Object> r;
		synchronized (store) {
			r = api.call(name, id, p, parts);
		}
		reply(ex, r);
	}

	private void reply(HttpExchange ex, Map<String, Object> r) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		// {BASE} in seeded HTML stands for the server's root, so pages loaded with a null base URL get absolute links
		byte[] out = Api.GSON.toJson(r).replace("{BASE}", "http://" + (host == null ? "127.0.0.1:" + port : host) + "/")
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
	}

	private void file(HttpExchange ex, String path) throws IOException {
		System.out.println("[stubserver] " + ex.getRequestMethod() + " /" + path);
		byte[] data;
		synchronized (store) {
			data = store.uploads.get(path);
		}
		File f = new File(files, path).getCanonicalFile();
		if (data == null && f.isFile() && f.getPath().startsWith(files.getPath() + File.separator))
			data = Files.readAllBytes(f.toPath());
		Headers h = ex.getResponseHeaders();
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (data == null || !(head || "GET".equals(ex.getRequestMethod()))) {
			ex.sendResponseHeaders(data == null ? 404 : 405, -1);
			return;
		}
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		h.set("Content-Type", ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg"
				: ext.equals("mp4") ? "video/mp4" : ext.equals("apk") ? "application/vnd.android.package-archive"
				: ext.equals("html") ? "text/html; charset=utf-8" : "application/octet-stream");
		if (head) {
			h.set("Content-Length", String.valueOf(data.length));
			ex.sendResponseHeaders(200, -1);
		} else {
			ex.sendResponseHeaders(200, data.length);
			ex.getResponseBody().write(data);
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** x-www-form-urlencoded (Volley ends each field with "&"); a key with spaces around it also goes in trimmed. */
	static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s == null) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
			p.put(k, v);
			p.putIfAbsent(k.trim(), v);
		}
	}

	/** multipart/form-data as android-async-http sends it: text parts go to p, file parts to parts. */
	static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, Api.Part> parts) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		if (!bm.find()) return;
		String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
		int pos = all.indexOf(delim);
		while (pos >= 0 && !all.startsWith("--", pos + delim.length())) {
			int start = pos + delim.length(), next = all.indexOf("\r\n" + delim, start), h = all.indexOf("\r\n\r\n", start);
			if (next < 0) break;
			if (h >= 0 && h < next) {
				String head = all.substring(start, h), name = attr(head, "name"), fn = attr(head, "filename");
				byte[] data = all.substring(h + 4, next).getBytes(StandardCharsets.ISO_8859_1);
				if (fn != null) {
					Api.Part part = new Api.Part();
					part.filename = fn;
					part.data = data;
					parts.put(name, part);
				} else if (name != null) {
					p.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next + 2;
		}
	}

	private static String attr(String head, String a) {
		Matcher m = Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}
}
