/*
 * A plain stand-in for the vendor's data server, not the real one: a small HTTP server on the
 * loopback address and port that R.string.server_api names (127.0.0.1:18765), built on the JDK's
 * com.sun.net.httpserver. It answers from its data folder, which src/main/sql/build-data.sh
 * writes (target/yphz/server): cities.txt (id|name|data version, one city a line),
 * citylist_version.txt, app_version.txt, each city's <id>.zip holding <id>.db and each shop's
 * details page detail/<shop id>.html.
 *   /dict.php?city=<list version>&...       the city list: cityversion, then cityid and cityname
 *   /update.php?city=<id>&dv=<version>&...  the city's data version and the url of its zip
 *   /<id>.zip                               the zip, with its Content-Length
 *   /report.php?comment=&contact=&...       keeps the suggestion (reports()) and answers OK
 *   /chkupdate.php?...                      the newest app version
 *   /getdetailinfo.php?shop=<id>&...        the shop's details page (404 for an unknown shop)
 * Tests and the start run it in their own JVM (start/stop); main runs it alone.
 */
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataServer {
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 18765;

	private static HttpServer server;
	private static File dataDir;
	private static final List<String> reports = Collections
			.synchronizedList(new ArrayList<String>());

	/**
	 * Starts serving dir; does nothing while it already runs.
	 */
	public static synchronized void start(File dir) {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		dataDir = dir;
		server.createContext("/", new Handler());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/**
	 * The suggestions (report.php's comment) received, oldest first.
	 */
	public static List<String> reports() {
		return reports;
	}

	public static void main(String[] args) {
		File dir = new File(args.length > 0 ? args[0] : "target/yphz/server");
		start(dir);
		System.out.println("data server on http://" + HOST + ":" + PORT + "/ serving "
				+ dir.getAbsolutePath());
	}

	private static class Handler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			if (path.equals("/dict.php")) {
				// The whole list every time: the app keeps the cities it downloaded and
				// replaces the other rows with it.
				StringBuilder xml = new StringBuilder(
						"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<citys>\n<cityversion>"
								+ readLine("citylist_version.txt") + "</cityversion>\n");
				for (String[] city : cities()) {
					xml.append("<city><cityid>").append(city[0]).append("</cityid><cityname>")
							.append(city[1]).append("</cityname></city>\n");
				}
				xml.append("</citys>\n");
				send(ex, 200, "text/xml; charset=utf-8",
						xml.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/update.php")) {
				// Pure ASCII, so the readers decoding it as gbk and as utf-8 both get it right.
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<update>");
				for (String[] city : cities()) {
					if (city[0].equals(query.get("city"))) {
						xml.append("<version>").append(city[2]).append("</version><url>http://")
								.append(HOST).append(":").append(PORT).append("/")
								.append(city[0]).append(".zip</url>");
					}
				}
				xml.append("</update>\n");
				send(ex, 200, "text/xml", xml.toString().getBytes(StandardCharsets.US_ASCII));
			} else if (path.equals("/report.php")) {
				String comment = query.get("comment");
				reports.add(comment == null ? "" : comment);
				send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.US_ASCII));
			} else if (path.equals("/chkupdate.php")) {
				String xml = "<update><version>" + readLine("app_version.txt")
						+ "</version></update>";
				send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.US_ASCII));
			} else if (path.equals("/getdetailinfo.php") && query.containsKey("shop")
					&& query.get("shop").matches("[0-9]+")
					&& new File(dataDir, "detail/" + query.get("shop") + ".html").isFile()) {
				send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(
						new File(dataDir, "detail/" + query.get("shop") + ".html").toPath()));
			} else if (path.matches("/[0-9]+\\.zip") && new File(dataDir, path.substring(1)).isFile()) {
				send(ex, 200, "application/zip",
						Files.readAllBytes(new File(dataDir, path.substring(1)).toPath()));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
			}
		}
	}

	/**
	 * The "&"-separated name=value pairs of a raw query, decoded as UTF-8; the first of a name
	 * wins.
	 */
	static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> map = new HashMap<String, String>();
		if (rawQuery == null)
			return map;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq),
					StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1),
					StandardCharsets.UTF_8);
			if (!map.containsKey(name))
				map.put(name, value);
		}
		return map;
	}

	/**
	 * cities.txt as {id, name, data version} rows.
	 */
	private static List<String[]> cities() throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dataDir, "cities.txt").toPath(),
				StandardCharsets.UTF_8)) {
			if (line.trim().length() > 0)
				list.add(line.trim().split("\\|"));
		}
		return list;
	}

	private static String readLine(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()),
				StandardCharsets.UTF_8).trim();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
