// Stand-in for the app's server: one small working replacement on 127.0.0.1 that keeps what it is
// sent and answers each request from that state in the JSON shape the app's handler classes parse.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

	/** One answer to one request: the object is written as JSON. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	public static class Request {
		public String method;
		public String path;
		public Map<String, String> params = new LinkedHashMap<String, String>();
		public Map<String, String> headers = new LinkedHashMap<String, String>();
		public byte[] body;
		public Matcher match;

		public String param(String name) {
			return params.get(name);
		}

		/** The caller: user_id in the params, else u= in the KS-Sig header. */
		public String user() {
			if (params.get("user_id") != null) {
				return params.get("user_id");
			}
			String sig = headers.get("ks-sig");
			Matcher m = sig == null ? null : Pattern.compile("u=(\\d+)").matcher(sig);
			return m != null && m.find() ? m.group(1) : null;
		}

		public JsonObject json() {
			return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private static class Route {
		String method;
		Pattern path;
		Handler handler;
	}

	private static AppServer running;

	/** Stored rows by table name. */
	public final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<String, List<JsonObject>>();
	private final AtomicInteger ids = new AtomicInteger(1000);
	private final List<Route> routes = new ArrayList<Route>();
	private HttpServer http;
	private ServerSocket front;
	/** The push WebSocket server's own port, behind the one public port. */
	int pushPort;

	/** Starts the one server of this process and points Config's addresses at it. */
	public static synchronized AppServer start() throws Exception {
		if (running == null) {
			AppServer server = new AppServer();
			server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.http.createContext("/", server::serve);
			server.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			server.http.start();
			AccountRoutes.register(server);
			KidRoutes.register(server);
			NoticeRoutes.register(server);
			HomeworkRoutes.register(server);
			AlbumRoutes.register(server);
			ChatRoutes.register(server);
			ParentingRoutes.register(server);
			ChannelRoutes.register(server);
			MapRoutes.register(server);
			CameraRoutes.register(server);
			server.front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Thread accept = new Thread(server::front, "stub-front");
			accept.setDaemon(true);
			accept.start();
			running = server;
			System.setProperty("app.server", "http://127.0.0.1:" + server.port());
		}
		return running;
	}

	public int port() {
		return front.getLocalPort();
	}

	/** The one public port: a WebSocket upgrade goes on to the push server, the rest to the HTTP server. */
	private void front() {
		while (true) {
			try {
				final Socket client = front.accept();
				new Thread(() -> {
					try {
						InputStream in = client.getInputStream();
						ByteArrayOutputStream head = new ByteArrayOutputStream();
						for (int b; !head.toString("ISO-8859-1").endsWith("\r\n\r\n") && (b = in.read()) >= 0;) {
							head.write(b);
						}
						boolean upgrade = head.toString("ISO-8859-1").toLowerCase().contains("upgrade: websocket");
						Socket back = new Socket("127.0.0.1", upgrade ? pushPort : http.getAddress().getPort());
						back.getOutputStream().write(head.toByteArray());
						pump(back.getInputStream(), client.getOutputStream(), client, back);
						pump(in, back.getOutputStream(), back, client);
					} catch (Exception e) {
						close(client);
					}
				}).start();
			} catch (Exception e) {
				return;
			}
		}
	}

	private static void pump(final InputStream from, final OutputStream to, final Socket... sockets) {
		Thread thread = new Thread(() -> {
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = from.read(buffer)) >= 0;) {
					to.write(buffer, 0, n);
					to.flush();
				}
			} catch (Exception ignored) {
			}
			for (Socket socket : sockets) {
				close(socket);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (Exception ignored) {
		}
	}

	public int nextId() {
		return ids.incrementAndGet();
	}

	public synchronized List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			// Requests run on threads of their own, and a test reads while one writes.
			rows = new java.util.concurrent.CopyOnWriteArrayList<JsonObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row of a table whose field has the value, or null. */
	public synchronized JsonObject find(String table, String field, Object value) {
		for (JsonObject row : table(table)) {
			if (row.has(field) && !row.get(field).isJsonNull()
					&& row.get(field).getAsString().equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** Registers a handler for a method ("*" for any) and a path pattern without the leading slash. */
	public void on(String method, String path, Handler handler) {
		Route route = new Route();
		route.method = method;
		route.path = Pattern.compile(path);
		route.handler = handler;
		routes.add(route);
	}

	public static JsonObject ok(Object data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", 0);
		answer.addProperty("message", "ok");
		answer.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
		return answer;
	}

	public static JsonObject fail(int code, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		answer.addProperty("message", message);
		return answer;
	}

	public static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		for (JsonObject row : rows) {
			array.add(row);
		}
		return array;
	}

	private void serve(HttpExchange exchange) {
		try {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			request.path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
			for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
				request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
			}
			request.body = read(exchange.getRequestBody());
			parse(exchange.getRequestURI().getRawQuery(), request.params);
			String type = request.headers.get("content-type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(request.body, StandardCharsets.UTF_8), request.params);
			}
			Object answer = fail(404, "no such path: " + request.path);
			for (Route route : routes) {
				Matcher m = route.path.matcher(request.path);
				if ((route.method.equals("*") || route.method.equalsIgnoreCase(request.method)) && m.matches()) {
					request.match = m;
					answer = route.handler.handle(request);
					break;
				}
			}
			byte[] out = (answer instanceof byte[]) ? (byte[]) answer
					: new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parse(String query, Map<String, String> into) throws Exception {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}
}
