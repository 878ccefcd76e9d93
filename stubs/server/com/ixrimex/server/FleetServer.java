/*
 * Stand-in for the fleet platform server, its talk server and the two reverse geocoders (the
 * real platform commands vehicle terminals and can't be had here). It answers from its data file,
 * stubs/server/fleet-data.json (users, organisations, vehicles with their terminals, channels and
 * positions), and from what it is sent (captured images, PTZ commands, talk audio). It listens on
 * 127.0.0.1 only. Run alone: java com.ixrimex.server.FleetServer [httpPort] [talkPort].
 */
package com.ixrimex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

public class FleetServer {
	public static final String DATA_FILE = "stubs/server/fleet-data.json";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private final JsonObject data;
	private final HttpServer http;
	private final ZContext zmq = new ZContext();
	private final ZMQ.Socket talk;
	private final int talkPort;
	private final Thread talkThread;
	private volatile boolean running = true;
	/** Every request the HTTP side was sent: its endpoint (the last path parts) and parameters. */
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	/** Captured images: vehicle id, channel, time taken, file name. */
	private final List<String[]> images = new ArrayList<String[]>();
	/** Talk messages received, in order, their text up to the content. */
	private final List<String> talkMessages = new ArrayList<String>();

	public FleetServer(int httpPort, int talkPort) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA_FILE).toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		talk = zmq.createSocket(SocketType.ROUTER);
		this.talkPort = talkPort == 0 ? talk.bindToRandomPort("tcp://127.0.0.1") : bind(talkPort);
		talkThread = new Thread(this::serveTalk, "talk-server");
		talkThread.setDaemon(true);
		talkThread.start();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	private int bind(int port) {
		talk.bind("tcp://127.0.0.1:" + port);
		return port;
	}

	public static void main(String[] args) throws IOException {
		FleetServer server = new FleetServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("http port " + server.httpPort() + ", talk port " + server.talkPort());
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int talkPort() {
		return talkPort;
	}

	public void stop() {
		running = false;
		http.stop(0);
		try {
			talkThread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		zmq.close();
	}

	public synchronized List<Map<String, String>> requests(String endpoint) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : requests) {
			if (r.get("endpoint").equals(endpoint)) {
				found.add(r);
			}
		}
		return found;
	}

	public synchronized List<String> talkMessages() {
		return new ArrayList<String>(talkMessages);
	}

	/** Moves a vehicle, as its terminal's next position report would. */
	public synchronized void setPosition(String vid, double latitude, double longitude, int direction, int status) {
		JsonObject v = vehicle("id", vid);
		v.addProperty("latitude", latitude);
		v.addProperty("longitude", longitude);
		v.addProperty("direction", direction);
		v.addProperty("status", status);
	}

	/** A picture the vehicle's terminal took earlier, at taken ("yyyy-MM-dd HH:mm:ss"). */
	public synchronized void addImage(String vid, String channel, String taken) {
		images.add(new String[] {vid, channel, taken, vid + "_" + channel + "_" + (images.size() + 1) + ".png"});
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = params(ex);
			byte[] body;
			String type = "application/json;charset=UTF-8";
			if (path.startsWith("/geocoder/v2/")) {
				body = json(geocode(params.get("location"), false));
			} else if (path.startsWith("/maps/api/geocode/json")) {
				body = json(geocode(params.get("latlng"), true));
			} else if (path.endsWith(".png")) {
				body = placeholderPicture();
				type = "image/png";
			} else {
				String endpoint = endpoint(path);
				params.put("endpoint", endpoint);
				synchronized (this) {
					requests.add(params);
				}
				if (endpoint.equals("loginReturnJson.hd")) {
					ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/");
				}
				JsonElement answer = answer(endpoint, params);
				if (answer == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				body = json(answer);
			}
			ex.getResponseHeaders().add("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} finally {
			ex.close();
		}
	}

	/** The last two path parts for the platform's folders (vehicle/..., term/...), else the last. */
	private static String endpoint(String path) {
		String[] parts = path.split("/");
		String last = parts[parts.length - 1];
		if (parts.length >= 2 && !last.startsWith("loginReturnJson")) {
			String folder = parts[parts.length - 2];
			if (folder.matches("organization|vehicle|term|pic|busmanager")) {
				return folder + "/" + last;
			}
		}
		return last;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		parse(body.toString("UTF-8"), params);
		return params;
	}

	private static void parse(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] json(JsonElement e) {
		return new Gson().toJson(e).getBytes(StandardCharsets.UTF_8);
	}

	private synchronized JsonElement answer(String endpoint, Map<String, String> p) {
		switch (endpoint) {
		case "loginReturnJson.hd":
			return new com.google.gson.JsonPrimitive(login(p.get("name"), p.get("pwd")));
		case "organization/findOrgSimpleTree.hd":
			return organizationTree();
		case "vehicle/findVehicleViewList.hd":
			return vehicleList(p.get("departIds"));
		case "term/getiScanRes.hd":
			return channels(p.get("termSn"));
		case "term/ptzControl.hd":
			return new com.google.gson.JsonPrimitive("0");
		case "term/snapshot.hd":
			return snapshot(p.get("termSn"), p.get("channel"), Integer.parseInt(p.get("numbers")), Integer.parseInt(p.get("interval")));
		case "pic/findImgInfoList.hd":
			return imageList(p.get("id"), p.get("startTime"), p.get("endTime"), Integer.parseInt(p.get("page")),
					Integer.parseInt(p.get("rows")));
		case "busmanager/getEndPosByVid.hd":
			return position(p.get("vid"));
		default:
			return null;
		}
	}

	/** "0" in, "-2" wrong name or password, "-3" a disabled user, "-4" an account past its date. */
	private String login(String name, String pwd) {
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.get("name").getAsString().equals(name) && u.get("pwd").getAsString().equals(pwd)) {
				if (!u.get("enabled").getAsBoolean()) {
					return "-3";
				}
				String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				return today.compareTo(u.get("validUntil").getAsString()) > 0 ? "-4" : "0";
			}
		}
		return "-2";
	}

	/** The company and its direct sub-organisations, each with its children nested below it. */
	private JsonArray organizationTree() {
		JsonArray tree = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("organizations")) {
			JsonObject org = e.getAsJsonObject();
			String pId = org.get("pId").getAsString();
			if (pId.equals("0") || pId.equals(company())) {
				tree.add(withChildren(org, 1));
			}
		}
		return tree;
	}

	private String company() {
		for (JsonElement e : data.getAsJsonArray("organizations")) {
			if (e.getAsJsonObject().get("pId").getAsString().equals("0")) {
				return e.getAsJsonObject().get("id").getAsString();
			}
		}
		return null;
	}

	private JsonObject withChildren(JsonObject org, int level) {
		JsonObject o = org.deepCopy();
		o.addProperty("level", String.valueOf(level));
		JsonArray children = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("organizations")) {
			if (e.getAsJsonObject().get("pId").getAsString().equals(org.get("id").getAsString())) {
				children.add(withChildren(e.getAsJsonObject(), level + 1));
			}
		}
		o.add("children", children);
		return o;
	}

	private JsonObject vehicleList(String departId) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("vehicles")) {
			JsonObject v = e.getAsJsonObject();
			if (v.get("departId").getAsString().equals(departId)) {
				JsonObject row = new JsonObject();
				for (String key : new String[] {"id", "vin", "departId", "termSn", "online"}) {
					row.add(key, v.get(key));
				}
				JsonObject term = new JsonObject();
				term.add("termSn", v.get("termSn"));
				term.add("online", v.get("online"));
				term.addProperty("termType", "3");
				term.addProperty("netType", "3G");
				term.addProperty("csq", "25");
				JsonArray terms = new JsonArray();
				terms.add(term);
				row.add("termList", terms);
				rows.add(row);
			}
		}
		return page(rows);
	}

	private static JsonObject page(JsonArray rows) {
		JsonObject page = new JsonObject();
		page.addProperty("total", 1);
		page.addProperty("page", 1);
		page.addProperty("pageSize", rows.size());
		page.addProperty("records", rows.size());
		page.add("rows", rows);
		return page;
	}

	private JsonObject vehicle(String key, String value) {
		for (JsonElement e : data.getAsJsonArray("vehicles")) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		throw new IllegalArgumentException("no vehicle with " + key + " " + value);
	}

	/** The terminal's channels and where its video and talk are served; "-2" while it is offline. */
	private JsonObject channels(String termSn) {
		JsonObject v = vehicle("termSn", termSn);
		boolean online = "1".equals(v.get("online").getAsString());
		JsonObject reply = new JsonObject();
		reply.addProperty("errorCode", online ? "0" : "-2");
		reply.addProperty("videoId", "V" + termSn);
		reply.addProperty("fepIp", "127.0.0.1");
		reply.addProperty("fepPort", "9000");
		reply.addProperty("fepName", "fep1");
		if (online && !v.has("noServer")) {
			reply.addProperty("svrIp", "127.0.0.1");
			reply.addProperty("svrPort", String.valueOf(talkPort));
		}
		JsonArray list = new JsonArray();
		for (int i = 1; i <= v.get("channels").getAsInt(); i++) {
			JsonObject ch = new JsonObject();
			ch.addProperty("channelNo", String.valueOf(i));
			ch.addProperty("name", "CH" + i);
			list.add(ch);
		}
		reply.add("channelList", list);
		return reply;
	}

	/** The terminal takes that many pictures, one every interval seconds from now. */
	private JsonElement snapshot(String termSn, String channel, int numbers, int interval) {
		String vid = vehicle("termSn", termSn).get("id").getAsString();
		long now = System.currentTimeMillis();
		for (int i = 0; i < numbers; i++) {
			addImage(vid, channel, new SimpleDateFormat(TIME).format(new Date(now + i * interval * 1000L)));
		}
		return new com.google.gson.JsonPrimitive("0");
	}

	/** That page of the vehicle's pictures taken within [start, end], in the order they were taken. */
	private JsonObject imageList(String vid, String start, String end, int pageNo, int pageSize) {
		JsonArray rows = new JsonArray();
		String termSn = vehicle("id", vid).get("termSn").getAsString();
		for (String[] img : images) {
			if (img[0].equals(vid) && img[2].compareTo(start) >= 0 && img[2].compareTo(end) <= 0) {
				JsonObject row = new JsonObject();
				row.addProperty("createDate", img[2]);
				row.addProperty("channlNo", img[1]);
				row.addProperty("termSn", termSn);
				row.addProperty("filename", img[3]);
				row.addProperty("imgPath", "/pic/" + img[3]);
				rows.add(row);
			}
		}
		JsonArray pageRows = new JsonArray();
		for (int i = (pageNo - 1) * pageSize; i < Math.min(rows.size(), pageNo * pageSize); i++) {
			pageRows.add(rows.get(i));
		}
		JsonObject reply = page(pageRows);
		reply.addProperty("total", (rows.size() + pageSize - 1) / pageSize);
		reply.addProperty("page", pageNo);
		reply.addProperty("pageSize", pageSize);
		reply.addProperty("records", rows.size());
		return reply;
	}

	private JsonArray position(String vid) {
		JsonObject v = vehicle("id", vid);
		JsonObject pos = new JsonObject();
		pos.addProperty("vid", vid);
		pos.addProperty("longitude", v.get("longitude").getAsString());
		pos.addProperty("latitude", v.get("latitude").getAsString());
		pos.addProperty("direction", v.get("direction").getAsString());
		pos.addProperty("time", new SimpleDateFormat(TIME).format(new Date()) + ".0");
		pos.addProperty("speed", v.get("speed").getAsString());
		pos.addProperty("status", v.get("status").getAsString());
		JsonArray reply = new JsonArray();
		reply.add(pos);
		return reply;
	}

	/** Both geocoders name the place by the coordinates asked for: "lat,lng". */
	private static JsonObject geocode(String latLng, boolean google) {
		// Google's reverse geocoding answers a latlng with addresses found near that point, often
		// several results, and with status ZERO_RESULTS where there are none. This stub always
		// gives one result built from the coordinates, with status OK.
		String[] ll = latLng.split(",");
		String address = String.format("测试路%.3f号(%.3f)", Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
		JsonObject result = new JsonObject();
		result.addProperty("formatted_address", address);
		JsonObject reply = new JsonObject();
		if (google) {
			JsonArray results = new JsonArray();
			results.add(result);
			reply.add("results", results);
			reply.addProperty("status", "OK");
		} else {
			reply.addProperty("status", 0);
			reply.add("result", result);
		}
		return reply;
	}

	/** One small grey picture, for every captured image. */
	private static byte[] placeholderPicture() throws IOException {
		int w = 64, h = 48;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w * 3; x++) {
				raw[y * (1 + w * 3) + 1 + x] = (byte) 0x90;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buf = new byte[raw.length + 64];
		byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
		chunk(png, "IDAT", idat);
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] {(byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length});
		out.write(t);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
	}

	// ---- talk (ZeroMQ ROUTER) ----

	private void serveTalk() {
		talk.setReceiveTimeOut(100);
		while (running) {
			byte[] identity = talk.recv();
			if (identity == null) {
				continue;
			}
			byte[] message = talk.recv();
			if (message == null) {
				continue;
			}
			String text = new String(message, StandardCharsets.UTF_8);
			int content = text.indexOf("content=");
			String head = content < 0 ? text : text.substring(0, content);
			synchronized (this) {
				talkMessages.add(head);
			}
			byte[] reply = null;
			if (head.startsWith("cmd=requesttalk.iscan")) {
				String sn = field(head, "sn");
				boolean busy;
				synchronized (this) {
					JsonObject v = vehicle("termSn", sn);
					busy = v.has("busy") && v.get("busy").getAsBoolean();
				}
				reply = ("cmd=requesttalk.iscan;session=7;content=<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<cmd name=\"requesttalk.iscan\"><error><code>" + (busy ? "9" : "0") + "</code></error></cmd>")
						.getBytes(StandardCharsets.UTF_8);
			} else if (head.startsWith("cmd=heartbeat")) {
				reply = "cmd=heartbeat;cmdcode=-999;session=7;content=<cmd name=\"heartbeat\"></cmd>".getBytes(StandardCharsets.UTF_8);
			} else if (head.startsWith("cmd=talkdata.iscan") && head.contains("content_type=bin;")) {
				// The terminal talks back: a 164-byte frame of the audio it was sent.
				byte[] audio = java.util.Arrays.copyOfRange(message, message.length - Math.min(164, message.length - content - 8), message.length);
				byte[] frame = java.util.Arrays.copyOf(audio, 164);
				byte[] prefix = ("cmd=talkdata.iscan;cmdcode=-999;talk_id=" + field(head, "talk_id")
						+ ";content_type=bin;content_length=164;content=").getBytes(StandardCharsets.UTF_8);
				reply = java.util.Arrays.copyOf(prefix, prefix.length + 164);
				System.arraycopy(frame, 0, reply, prefix.length, 164);
			}
			if (reply != null) {
				talk.sendMore(identity);
				talk.send(reply);
			}
		}
	}

	private static String field(String head, String name) {
		for (String part : head.split(";")) {
			if (part.startsWith(name + "=")) {
				return part.substring(name.length() + 1);
			}
		}
		return "";
	}
}
