// Stand-in vCenter (test/example replacement of a real server): the HTTP file server (datastore files; other stand-in parts add contexts).
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Plain http on loopback at the port of the endpoint address, one server per port, started by the first
 * retrieveServiceContent. {@code /folder/<path>?dcPath=<datacenter>&dsName=<datastore>}: GET and PUT of the datastore's
 * files, for a request with the cookie of a live vim session (else 401); 404 for an unknown datacenter or datastore, a
 * path outside the datastore, or (GET) a file that does not exist.
 */
public class HttpFiles {
	private static final Map<Integer, HttpServer> servers = new HashMap<>();
	private static final Map<String, HttpHandler> contexts = new HashMap<>();

	/** starts the server at the port of the endpoint address "protocol://server:port/sdk" unless it runs already */
	public static synchronized void start(String endpoint) {
		try {
			URL u = new URL(endpoint);
			int port = u.getPort() < 0 ? u.getDefaultPort() : u.getPort();
			if (servers.containsKey(port)) {
				return;
			}
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}));
			s.createContext("/folder/", HttpFiles::folder);
			for (Map.Entry<String, HttpHandler> e : contexts.entrySet()) {
				s.createContext(e.getKey(), e.getValue());
			}
			// the dispatcher thread takes the daemon state of the thread that starts it: it must not keep the process alive
			Thread t = new Thread(s::start);
			t.setDaemon(true);
			t.start();
			t.join();
			servers.put(port, s);
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("stand-in http server at " + endpoint + ": " + e, e);
		}
	}

	/** serves the path (prefix) with the handler on every server, running and to come */
	public static synchronized void context(String path, HttpHandler h) {
		contexts.put(path, h);
		for (HttpServer s : servers.values()) {
			s.createContext(path, h);
		}
	}

	/** true when the request carries the cookie of a live vim session */
	public static boolean authenticated(HttpExchange x) {
		for (String c : x.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String p : c.split(";")) {
				String[] kv = p.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("vmware_soap_session") && VimPortImpl.isSessionCookie(kv[1])) {
					return true;
				}
			}
		}
		return false;
	}

	/** the query's parameters, decoded */
	public static Map<String, String> query(HttpExchange x) {
		Map<String, String> q = new HashMap<>();
		String raw = x.getRequestURI().getRawQuery();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = p.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return q;
	}

	/** answers with a status and a body */
	public static void reply(HttpExchange x, int status, byte[] body) throws IOException {
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	/** GET sends the file, PUT writes the request body into it */
	public static void transfer(HttpExchange x, File f) throws IOException {
		if (x.getRequestMethod().equals("GET")) {
			if (!f.isFile()) {
				reply(x, 404, ("Not found: " + x.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			x.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
			try (OutputStream o = x.getResponseBody()) {
				Files.copy(f.toPath(), o);
			}
		} else if (x.getRequestMethod().equals("PUT")) {
			boolean created = !f.exists();
			f.getParentFile().mkdirs();
			try (InputStream in = x.getRequestBody()) {
				Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
			reply(x, created ? 201 : 200, new byte[0]);
		} else {
			reply(x, 405, new byte[0]);
		}
	}

	private static void folder(HttpExchange x) throws IOException {
		try (x) {
			if (!authenticated(x)) {
				reply(x, 401, "Unauthorized".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> q = query(x);
			String path = x.getRequestURI().getPath().substring("/folder/".length());
			File f = null;
			synchronized (Inventory.class) {
				Mo dc = Inventory.find(null, "Datacenter", q.get("dcPath"));
				Mo ds = dc == null ? null : Inventory.find(dc, "Datastore", q.get("dsName"));
				if (ds != null) {
					File dir = Inventory.dsDir(ds).getAbsoluteFile().toPath().normalize().toFile();
					File g = new File(dir, path).toPath().normalize().toFile();
					f = g.toPath().startsWith(dir.toPath()) && !g.equals(dir) ? g : null;
				}
			}
			if (f == null) {
				reply(x, 404, ("Not found: " + x.getRequestURI()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			transfer(x, f);
		}
	}
}
