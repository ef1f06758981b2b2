// Stand-in for the outside content server (api.service.example, terminal.device.example) and the account and billing backends.
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

/**
 * Usage: java ContentServer [port [dataDir]] (defaults 80 and stubs/server/data), listening on 127.0.0.1.
 * The Host header is ignored for routing (the two hosts' paths differ); URLs handed out start with it.
 * The pay status reads paid only while the file named by -Dstub.paid.file exists (written by tests).
 */
public class ContentServer implements HttpHandler {

	private final Map<String, Map<String, Object>> games = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> gamesByPackage = new HashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> topics = new HashMap<String, Map<String, Object>>();
	private final List<Object> wallGroups;
	private final Map<String, Object> imageKinds;
	private final Map<String, Object> imageColors;
	private final Map<String, byte[]> fileCache = new ConcurrentHashMap<String, byte[]>();
	private final Billing billing;

	@SuppressWarnings("unchecked")
	ContentServer(File dataDir) throws IOException {
		for (Object o : (List<Object>) read(dataDir, "games.json").get("games")) {
			Map<String, Object> game = (Map<String, Object>) o;
			games.put((String) game.get("subId"), game);
			gamesByPackage.put((String) game.get("packageName"), game);
		}
		wallGroups = (List<Object>) read(dataDir, "wall.json").get("groups");
		Map<String, Object> topicFile = read(dataDir, "topics.json");
		for (Object o : (List<Object>) topicFile.get("topics")) {
			Map<String, Object> topic = (Map<String, Object>) o;
			topics.put((String) topic.get("id"), topic);
		}
		Map<String, Object> images = read(dataDir, "images.json");
		imageKinds = (Map<String, Object>) images.get("kinds");
		imageColors = (Map<String, Object>) images.get("colors");
		String paidFile = System.getProperty("stub.paid.file");
		billing = new Billing(paidFile == null ? null : new File(paidFile));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> read(File dir, String name) throws IOException {
		return (Map<String, Object>) Json.parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", new ContentServer(dataDir));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("ContentServer listening on 127.0.0.1:" + port);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int code = 500;
		String path = exchange.getRequestURI().getPath();
		try {
			Map<String, String> params = params(exchange);
			String base = "http://" + (exchange.getRequestHeaders().getFirst("Host") != null ? exchange.getRequestHeaders().getFirst("Host") : "api.service.example");
			String page = billing.page(path, params);
			if (path.startsWith("/img/")) {
				code = image(exchange, path);
			} else if (path.startsWith("/apk/")) {
				code = apk(exchange, path);
			} else if (page != null) {
				code = send(exchange, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
			} else {
				Object answer;
				if (path.equals("/ad/tvimgad.do")) {
					answer = wall(base);
				} else if (path.equals("/product/simpleDetail.do")) {
					answer = detail(params, base);
				} else if (path.equals("/product/autoUpdate.do")) {
					answer = autoUpdate(params);
				} else if (path.equals("/topical/tpclistbytimeComH5.do")) {
					answer = topic(params, base);
				} else if (path.equals("/v2/uuid")) {
					answer = uuid(params);
				} else {
					answer = billing.answer(path, params);
				}
				if (answer == null) {
					code = send(exchange, 404, "application/json;charset=UTF-8", Json.write(map("status", "error", "msg", "no such path")).getBytes(StandardCharsets.UTF_8));
				} else {
					code = send(exchange, 200, "application/json;charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
			exchange.close();
		}
	}

	/** Query and form body together; the body wins. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		decode(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
		return params;
	}

	private static void decode(String text, Map<String, String> params) {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() == 0) {
				continue;
			}
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				params.put(key, value);
			}
		}
	}

	private static int send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			exchange.sendResponseHeaders(code, -1);
		} else {
			exchange.sendResponseHeaders(code, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		return code;
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static int toInt(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	/** Copies data for an answer: paths of images and APKs it serves become URLs on this host. */
	@SuppressWarnings("unchecked")
	private static Object publish(Object value, String base) {
		if (value instanceof String) {
			String s = (String) value;
			return s.startsWith("/img/") || s.startsWith("/apk/") ? base + s : s;
		}
		if (value instanceof Map) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				copy.put(entry.getKey(), publish(entry.getValue(), base));
			}
			return copy;
		}
		if (value instanceof List) {
			List<Object> copy = new ArrayList<Object>();
			for (Object o : (List<Object>) value) {
				copy.add(publish(o, base));
			}
			return copy;
		}
		return value;
	}

	/** A game as the app's GameHolder reads it: previewMap and handleModeSupport as JSON text. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> publishGame(Map<String, Object> game, String base) {
		Map<String, Object> out = (Map<String, Object>) publish(game, base);
		out.remove("color");
		out.put("previewMap", Json.write(out.get("previewMap")));
		out.put("handleModeSupport", Json.write(out.get("handleModeSupport")));
		return out;
	}

	/** The wall: each item's game id is replaced by the game; a group naming an unknown game is left out. */
	@SuppressWarnings("unchecked")
	private Object wall(String base) {
		List<Object> groups = new ArrayList<Object>();
		for (Object g : wallGroups) {
			Map<String, Object> group = (Map<String, Object>) publish(g, base);
			boolean complete = true;
			for (Object i : (List<Object>) group.get("items")) {
				Map<String, Object> item = (Map<String, Object>) i;
				if (item.containsKey("game")) {
					Map<String, Object> game = games.get(item.get("game"));
					if (game == null) {
						complete = false;
					} else {
						item.put("game", publishGame(game, base));
					}
				}
			}
			if (complete) {
				groups.add(group);
			}
		}
		return map("status", "ok", "data", map("groups", groups));
	}

	private Object detail(Map<String, String> params, String base) {
		Map<String, Object> game = games.get(params.get("pId"));
		if (game == null) {
			return map("status", "error", "msg", "product not found");
		}
		return map("status", "ok", "data", publishGame(game, base));
	}

	/** apkList of installed packages: each known package with updateTag when the server's versionCode is higher. */
	@SuppressWarnings("unchecked")
	private Object autoUpdate(Map<String, String> params) {
		List<Object> apks;
		try {
			apks = (List<Object>) Json.parse(params.get("apkList"));
		} catch (Exception e) {
			return map("status", "error", "msg", "apkList required", "data", new ArrayList<Object>());
		}
		boolean showAll = "yes".equals(params.get("showAll"));
		List<Object> data = new ArrayList<Object>();
		for (Object o : apks) {
			Map<String, Object> apk = (Map<String, Object>) o;
			Map<String, Object> game = gamesByPackage.get(apk.get("package_name"));
			if (game == null) {
				continue;
			}
			long installed = toInt(String.valueOf(apk.get("apk_version_code")), 0);
			long latest = ((Number) game.get("versionCode")).longValue();
			boolean update = latest > installed;
			if (showAll || update) {
				data.add(map("id", game.get("subId"), "packageName", game.get("packageName"), "updateTag", Boolean.valueOf(update),
						"versionCode", game.get("versionCode"), "versionName", game.get("versionName")));
			}
		}
		return map("status", "ok", "data", data);
	}

	/** One page of a topic; num games a page, and a page past the end gives the last page. */
	@SuppressWarnings("unchecked")
	private Object topic(Map<String, String> params, String base) {
		Map<String, Object> topic = topics.get(params.get("topicId"));
		if (topic == null) {
			return map("status", "error", "msg", "topic not found");
		}
		List<Object> ids = (List<Object>) topic.get("games");
		int num = Math.max(1, toInt(params.get("num"), 10));
		int totalPage = (ids.size() + num - 1) / num;
		int page = Math.max(1, Math.min(toInt(params.get("page"), 1), Math.max(1, totalPage)));
		List<Object> data = new ArrayList<Object>();
		for (int i = (page - 1) * num; i < Math.min(ids.size(), page * num); i++) {
			Map<String, Object> game = games.get(ids.get(i));
			if (game != null) {
				data.add(publishGame(game, base));
			}
		}
		Map<String, Object> info = map("id", topic.get("id"), "describe", topic.get("describe"), "logo", topic.get("logo"),
				"lastModifyTime", topic.get("lastModifyTime"));
		return map("status", "ok", "page", Integer.valueOf(page), "num", Integer.valueOf(num), "total", Integer.valueOf(ids.size()),
				"totalPage", Integer.valueOf(totalPage), "data", data, "topicInfo", publish(info, base));
	}

	/** One uid per device: derived from the device id and the two MAC addresses sent. */
	private Object uuid(Map<String, String> params) {
		String device = params.get("device") == null ? "" : params.get("device");
		String cmac = params.get("cmac") == null ? "" : params.get("cmac");
		String wmac = params.get("wmac") == null ? "" : params.get("wmac");
		if (device.length() == 0 && cmac.length() == 0 && wmac.length() == 0) {
			return map("code", Integer.valueOf(400), "msg", "device required");
		}
		String id = UUID.nameUUIDFromBytes((device + "|" + cmac + "|" + wmac).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		return map("code", Integer.valueOf(200), "newdata", map("id", id));
	}

	/** /img/<kind>/<name>.png, drawn in the size of its kind and the colour of its game (or of the colours table). */
	@SuppressWarnings("unchecked")
	private int image(HttpExchange exchange, String path) throws IOException {
		String[] parts = path.split("/");
		if (parts.length != 4 || !parts[3].matches("[A-Za-z0-9_-]+\\.png") || !imageKinds.containsKey(parts[2])) {
			return send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
		}
		byte[] png = fileCache.get(path);
		if (png == null) {
			Map<String, Object> kind = (Map<String, Object>) imageKinds.get(parts[2]);
			String name = parts[3].substring(0, parts[3].length() - 4);
			String id = name.indexOf('-') > 0 ? name.substring(0, name.indexOf('-')) : name;
			String color;
			if (games.containsKey(id)) {
				color = (String) games.get(id).get("color");
			} else if (imageColors.containsKey(name)) {
				color = (String) imageColors.get(name);
			} else {
				color = String.format("#%06x", name.hashCode() & 0xffffff);
			}
			int rgb = Integer.parseInt(color.substring(1), 16);
			if (!name.equals(id)) {
				// screenshots of one game differ in shade
				rgb = (rgb + 0x202020 * (name.hashCode() & 3)) & 0xffffff;
			}
			png = Png.draw(((Number) kind.get("width")).intValue(), ((Number) kind.get("height")).intValue(), rgb, Boolean.TRUE.equals(kind.get("badge")));
			fileCache.put(path, png);
		}
		return send(exchange, 200, "image/png", png);
	}

	/** /apk/<subId>.apk: a zip (as an APK is) exactly the game's size long; answers a Range from byte N too. */
	private int apk(HttpExchange exchange, String path) throws IOException {
		String name = path.substring("/apk/".length());
		Map<String, Object> game = name.endsWith(".apk") ? games.get(name.substring(0, name.length() - 4)) : null;
		if (game == null) {
			return send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		}
		byte[] file = fileCache.get(path);
		if (file == null) {
			file = zip(game);
			fileCache.put(path, file);
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		Headers headers = exchange.getResponseHeaders();
		headers.set("Accept-Ranges", "bytes");
		if (range != null && range.matches("bytes=\\d+-")) {
			int from = toInt(range.substring(6, range.length() - 1), 0);
			if (from >= file.length) {
				headers.set("Content-Range", "bytes */" + file.length);
				return send(exchange, 416, "text/plain", new byte[0]);
			}
			byte[] part = new byte[file.length - from];
			System.arraycopy(file, from, part, 0, part.length);
			headers.set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
			return send(exchange, 206, "application/vnd.android.package-archive", part);
		}
		return send(exchange, 200, "application/vnd.android.package-archive", file);
	}

	/** One stored entry holding a line about the game, padded with zeros so the whole file is size bytes. */
	private static byte[] zip(Map<String, Object> game) {
		int size = ((Number) game.get("size")).intValue();
		byte[] entryName = "assets/game.txt".getBytes(StandardCharsets.US_ASCII);
		int dataLength = Math.max(0, size - 98 - 2 * entryName.length);
		byte[] data = new byte[dataLength];
		byte[] line = (game.get("packageName") + " " + game.get("versionName") + " (" + game.get("versionCode") + ") " + game.get("name") + "\n").getBytes(StandardCharsets.UTF_8);
		System.arraycopy(line, 0, data, 0, Math.min(line.length, data.length));
		CRC32 crc = new CRC32();
		crc.update(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(size, 0));
		int date = ((2024 - 1980) << 9) | (1 << 5) | 1;
		// local file header
		le(out, 0x04034b50, 4); le(out, 10, 2); le(out, 0, 2); le(out, 0, 2); le(out, 0, 2); le(out, date, 2);
		le(out, (int) crc.getValue(), 4); le(out, dataLength, 4); le(out, dataLength, 4); le(out, entryName.length, 2); le(out, 0, 2);
		out.write(entryName, 0, entryName.length);
		out.write(data, 0, data.length);
		int central = out.size();
		le(out, 0x02014b50, 4); le(out, 20, 2); le(out, 10, 2); le(out, 0, 2); le(out, 0, 2); le(out, 0, 2); le(out, date, 2);
		le(out, (int) crc.getValue(), 4); le(out, dataLength, 4); le(out, dataLength, 4); le(out, entryName.length, 2);
		le(out, 0, 2); le(out, 0, 2); le(out, 0, 2); le(out, 0, 2); le(out, 0, 4); le(out, 0, 4);
		out.write(entryName, 0, entryName.length);
		int centralLength = out.size() - central;
		le(out, 0x06054b50, 4); le(out, 0, 2); le(out, 0, 2); le(out, 1, 2); le(out, 1, 2);
		le(out, centralLength, 4); le(out, central, 4); le(out, 0, 2);
		return out.toByteArray();
	}

	private static void le(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write((value >> (8 * i)) & 0xff);
		}
	}
}
