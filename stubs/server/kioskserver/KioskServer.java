/*
 * Stand-in for the app's kiosk, announcement and update server, for local runs and tests.
 * The JVM's HTTP proxy settings route the app's URLs here, so requests arrive in absolute
 * form and are answered by the asked host and path. Each request re-reads the data files.
 */
package kioskserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class KioskServer {
	private static final String KIOSK_HOST = "www.app-service.example";
	private static final String[] FIELDS = {"kioskid", "kioskalias", "geographic", "location",
			"concrete", "imagepath", "xcoords", "ycoords"};
	private static final List<String> ACTIONS = Arrays.asList("/getKiosksByDistance.action",
			"/getKioskByID.action", "/findKioskByPartUnit.action");

	private final File dataDir;
	private HttpServer server;

	public KioskServer(File dataDir) {
		this.dataDir = dataDir;
	}

	public int start() throws IOException {
		return start(0);
	}

	private int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				send(ex, 500, "text/plain", ("Error: " + e).getBytes("UTF-8"));
			} finally {
				ex.close();
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void handle(HttpExchange ex) throws Exception {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) host = ex.getRequestURI().getHost();
		host = host == null ? "" : host.replaceFirst(":\\d*$", "").toLowerCase();
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());

		if (!host.equals(KIOSK_HOST) || !ACTIONS.contains(path)) {
			serveFile(ex, host, path);
			return;
		}
		boolean near = path.equals("/getKiosksByDistance.action");
		List<Map<String, String>> found = new ArrayList<>();
		ToDoubleFunction<Map<String, String>> metres = k -> distance(num(q, "mycoords"),
				num(q, "mxcoords"), num(k, "ycoords"), num(k, "xcoords"));
		for (Map<String, String> k : readKiosks()) {
			if (near) {
				if (metres.applyAsDouble(k) <= 3000) found.add(k);
			} else if (path.equals("/getKioskByID.action")) {
				if (k.get("kioskid").equals(q.get("kioskid"))) found.add(k);
			} else if (k.get("geographic").equals(q.get("partition"))
					&& k.get("unit").equals(q.get("unit"))) {
				found.add(k);
			}
		}
		if (near) found.sort(Comparator.comparingDouble(metres));
		StringBuilder sb = new StringBuilder("<kiosks>");
		for (Map<String, String> k : found) {
			sb.append("<kiosk>");
			for (String f : FIELDS) {
				String v = k.get(f).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				sb.append('<').append(f).append('>').append(v).append("</").append(f).append('>');
			}
			sb.append("</kiosk>");
		}
		sb.append("</kiosks>");
		send(ex, 200, "text/xml; charset=utf-8", sb.toString().getBytes("UTF-8"));
	}

	private static double num(Map<String, String> m, String key) {
		return Double.parseDouble(m.get(key));
	}

	/** data/HOST/PATH, where a path ending in "/" means its index.xml. */
	private void serveFile(HttpExchange ex, String host, String path) throws IOException {
		File f = new File(new File(dataDir, host), path.endsWith("/") ? path + "index.xml" : path);
		if (host.isEmpty() || !f.isFile()) {
			send(ex, 404, "text/plain", "Not found".getBytes("UTF-8"));
			return;
		}
		String name = f.getName();
		String type = name.endsWith(".xml") ? "text/xml; charset=utf-8"
				: name.endsWith(".png") ? "image/png" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		for (String part : raw == null ? new String[0] : raw.split("&")) {
			int eq = part.indexOf('=');
			q.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	/** Each kiosk of data/kiosks.xml as a map of FIELDS plus "unit". */
	private List<Map<String, String>> readKiosks() throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(dataDir, "kiosks.xml")).getElementsByTagName("kiosk");
		List<Map<String, String>> list = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			Map<String, String> k = new HashMap<>();
			for (String field : FIELDS) k.put(field, text(e, field));
			k.put("unit", text(e, "unit"));
			list.add(k);
		}
		return list;
	}

	private static String text(Element e, String tag) {
		NodeList n = e.getElementsByTagName(tag);
		return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
	}

	/** Great-circle (haversine) distance in metres between two points in degrees. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** Arguments: port [dataDir]; dataDir defaults to stubs/server/data. */
	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		System.out.println(new KioskServer(dir).start(Integer.parseInt(args[0])));
	}
}
