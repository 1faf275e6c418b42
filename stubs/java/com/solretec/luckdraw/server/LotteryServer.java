/*
 * Working replacement for the app's server side, written for this project: the LotteryService
 * (/api/LotteryService/<Method>, see LotteryService), the tracking server (/tracking/<Method>),
 * the image host (/img/...), app downloads (/download/...), web pages (/page/...), and plain
 * stand-ins of the Weibo open API (/2/...), the WeChat OAuth API (/sns/...) and the SMS gateway.
 * In memory, on the JDK's own HTTP server. The app reaches it through the system property
 * luckdraw.server, which the HTTP client stand-in uses in place of every URL's scheme://host[:port].
 */
package com.solretec.luckdraw.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

public class LotteryServer {

	/** Form values by name; a missing one reads as "". */
	static class Params extends HashMap<String, String> {
		@Override
		public String get(Object key) {
			String value = super.get(key);
			return value == null ? "" : value;
		}
	}

	private static final String[] TRACKING = { "SaveDeviceRunInfo", "SaveDeviceExitInfo", "SaveFunctionInfo",
			"SaveAdImpression", "SaveAdClick" };

	private static String baseUrl;
	private static LotteryService service;
	private static JSONObject seed;
	private static final List<JSONObject> tracked = new ArrayList<JSONObject>();
	private static final Map<String, Set<String>> weiboFollows = new HashMap<String, Set<String>>();
	private static final Map<String, String> wechatTokens = new HashMap<String, String>();
	private static final Random random = new Random();
	private static long nextStatusID = 4100000000000001L;

	/** Starts the server once (per class loader) on 127.0.0.1 at a free port; sets luckdraw.server. */
	public static synchronized String start() {
		if (baseUrl == null) {
			baseUrl = listen(0);
		}
		System.setProperty("luckdraw.server", baseUrl);
		return baseUrl;
	}

	/** Runs the server on its own: java ... LotteryServer [port] (8080 by default). */
	public static void main(String[] args) throws InterruptedException {
		String url;
		synchronized (LotteryServer.class) {
			baseUrl = listen(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
			url = baseUrl;
		}
		System.out.println("LotteryService stand-in running at " + url);
		Thread.currentThread().join();
	}

	/** The last code the SMS stand-in sent to the phone, null when none. */
	public static String smsCode(String phone) {
		return service.smsCode(phone);
	}

	/** Registers an account for the phone and logs it in: {UserID, Token}. */
	public static String[] addUser(String phone, String password) {
		return service.addUser(phone, password);
	}

	/** Logs the account in as from another device: the new Token; the earlier one now answers -2. */
	public static String login(String phone, String password) {
		return service.login(phone, password);
	}

	/** Makes the token unknown, as an expired one: requests with it answer -3. */
	public static void expireToken(String token) {
		service.expireToken(token);
	}

	/** What the tracking server received for a method so far: each report's form, or each batch's records. */
	public static List<Object> tracked(String method) {
		List<Object> data = new ArrayList<Object>();
		synchronized (tracked) {
			for (JSONObject record : tracked) {
				if (method.equals(record.getString("Method"))) {
					data.add(record.get("Data"));
				}
			}
		}
		return data;
	}

	/** Sets a user's points. */
	public static void setPoints(String userID, int points) {
		service.setPoints(userID, points);
	}

	private static String listen(int port) {
		try {
			service = new LotteryService();
			seed = JSON.parseObject(LotteryService.readResource("seed.json"));
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", LotteryServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "lottery-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			return "http://127.0.0.1:" + server.getAddress().getPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Params p = new Params();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			boolean json = type != null && type.contains("json");
			if (!json) {
				parseForm(body, p);
			}
			if (path.startsWith("/api/LotteryService/")) {
				service(ex, path.substring("/api/LotteryService/".length()), p);
			} else if (path.startsWith("/tracking/")) {
				tracking(ex, path.substring("/tracking/".length()), p, json ? body : null);
			} else if (path.startsWith("/2/")) {
				weibo(ex, path, p);
			} else if (path.startsWith("/sns/")) {
				wechat(ex, path, p);
			} else if (path.startsWith("/img/")) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				boolean avatar = name.startsWith("avatar") || name.startsWith("head");
				send(ex, 200, "image/png", LotteryService.resourceBytes(avatar ? "avatar.png" : "picture.png"));
			} else if (path.startsWith("/download/") && path.endsWith(".apk")) {
				service.countDownload(path);
				send(ex, 200, "application/vnd.android.package-archive", LotteryService.resourceBytes("download.apk"));
			} else if (path.startsWith("/page/")) {
				page(ex, path);
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The envelope {"status","message","data"}; data is the JSON value (an object, an array or ""). */
	private static void service(HttpExchange ex, String method, Params p) throws IOException {
		JSONObject reply = new JSONObject(true);
		try {
			Object data = service.call(method, p);
			reply.put("status", 0);
			reply.put("message", "");
			reply.put("data", data);
		} catch (LotteryService.ApiError e) {
			reply.put("status", e.status);
			reply.put("message", e.getMessage());
			reply.put("data", "");
		}
		sendJson(ex, 200, reply);
	}

	/** The tracking server: records what the five report methods send and answers status 0. */
	private static void tracking(HttpExchange ex, String method, Params p, String jsonBody) throws IOException {
		boolean known = false;
		for (String m : TRACKING) {
			known |= m.equals(method);
		}
		JSONObject record = new JSONObject(true);
		record.put("Method", method);
		record.put("Data", jsonBody != null ? JSON.parseObject(jsonBody).get("data") : new JSONObject(
				new HashMap<String, Object>(p)));
		synchronized (tracked) {
			if (known) {
				tracked.add(record);
			}
		}
		sendJson(ex, 200, LotteryService.obj("status", known ? 0 : -1, "message", known ? "" : "未知的方法",
				"data", ""));
	}

	// ------------------------------------------------------------------ Weibo open API stand-in

	/**
	 * Plain stand-in of the Weibo open API calls the app makes: users/show, friendships/friends,
	 * friendships/create, statuses/queryid, statuses/repost. Any non-empty access token is taken.
	 */
	private static void weibo(HttpExchange ex, String path, Params p) throws IOException {
		String token = p.get("access_token");
		if (token.isEmpty()) {
			weiboError(ex, path, 21332, "invalid_access_token");
			return;
		}
		switch (path) {
			case "/2/users/show.json":
				// Only uid is read. A lookup by screen_name, which the Weibo API supports, gets
				// the made-up account of an empty uid here. An unknown uid also gets a made-up
				// account, where the Weibo API answers with an error.
				sendJson(ex, 200, weiboUser(p.get("uid")));
				break;
			case "/2/friendships/friends.json": {
				Set<String> ids = new LinkedHashSet<String>();
				// The count and cursor paging of the Weibo API is ignored, so every friend comes
				// in one reply with next_cursor 0. The uid or screen_name whose friends are asked
				// for is not read either.
				for (Object id : seed.getJSONArray("WeiboFriends")) {
					ids.add((String) id);
				}
				synchronized (weiboFollows) {
					if (weiboFollows.containsKey(token)) {
						ids.addAll(weiboFollows.get(token));
					}
				}
				JSONArray users = new JSONArray();
				for (String id : ids) {
					users.add(weiboUser(id));
				}
				sendJson(ex, 200, LotteryService.obj("users", users, "next_cursor", 0, "previous_cursor", 0,
						"total_number", users.size()));
				break;
			}
			case "/2/friendships/create.json": {
				String uid = p.get("uid");
				if (uid.isEmpty()) {
					weiboError(ex, path, 20003, "User does not exists!");
					return;
				}
				synchronized (weiboFollows) {
					// Here any non-empty uid is taken, and following the same uid twice succeeds;
					// the Weibo API answers an unknown user and an existing follow with an error.
					weiboFollows.computeIfAbsent(token, k -> new LinkedHashSet<String>()).add(uid);
				}
				sendJson(ex, 200, weiboUser(uid));
				break;
			}
			case "/2/statuses/queryid.json": {
				String id = midToId(p.get("mid"));
				if (id == null) {
					weiboError(ex, path, 20101, "Target weibo does not exist!");
					return;
				}
				sendJson(ex, 200, LotteryService.obj("id", id));
				break;
			}
			case "/2/statuses/repost.json": {
				String status = p.get("status");
				// Any non-empty id is reposted here, whether that weibo exists or not, unlike in
				// the Weibo API.
				if (p.get("id").isEmpty()) {
					weiboError(ex, path, 20101, "Target weibo does not exist!");
					return;
				}
				if (status.codePointCount(0, status.length()) > 140) {
					weiboError(ex, path, 20012, "Text too long, please input text less than 140 characters!");
					return;
				}
				String id;
				synchronized (LotteryServer.class) {
					id = String.valueOf(nextStatusID++);
				}
				sendJson(ex, 200, LotteryService.obj("id", id, "idstr", id, "created_at",
						LotteryService.format(LotteryService.now()), "text", status, "retweeted_status",
						LotteryService.obj("id", p.get("id"), "idstr", p.get("id"))));
				break;
			}
			default:
				weiboError(ex, path, 10014, "Request api not found!");
		}
	}

	/** A Weibo account: a known one of the seed, or the stand-in account "微博用户<last 4 of the uid>". */
	private static JSONObject weiboUser(String uid) {
		String name = "微博用户" + uid.substring(Math.max(0, uid.length() - 4));
		for (Object o : seed.getJSONArray("WeiboUsers")) {
			JSONObject known = (JSONObject) o;
			if (known.getString("id").equals(uid)) {
				name = known.getString("screen_name");
			}
		}
		String image = "http://img.luckdraw-service.example/img/avatar_weibo_" + uid + ".png";
		return LotteryService.obj("id", uid, "idstr", uid, "screen_name", name, "name", name, "profile_image_url",
				image, "avatar_large", image);
	}

	/** Weibo's base62 mid to the numeric id: groups of four characters from the right, seven digits each. */
	private static String midToId(String mid) {
		String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		if (mid.isEmpty()) {
			return null;
		}
		StringBuilder id = new StringBuilder();
		for (int end = mid.length(); end > 0; end -= 4) {
			long n = 0;
			for (char c : mid.substring(Math.max(0, end - 4), end).toCharArray()) {
				int digit = alphabet.indexOf(c);
				if (digit < 0) {
					return null;
				}
				n = n * 62 + digit;
			}
			String part = String.valueOf(n);
			if (end - 4 > 0) {
				part = String.format("%07d", n);
			}
			id.insert(0, part);
		}
		return id.toString();
	}

	private static void weiboError(HttpExchange ex, String path, int code, String message) throws IOException {
		sendJson(ex, 400, LotteryService.obj("error", message, "error_code", code, "request", path));
	}

	// ------------------------------------------------------------------ WeChat OAuth stand-in

	/** Plain stand-in of WeChat's sns/oauth2/access_token and sns/userinfo. */
	private static void wechat(HttpExchange ex, String path, Params p) throws IOException {
		if ("/sns/oauth2/access_token".equals(path)) {
			// appid, secret and grant_type are not checked, and the same code works again and
			// again; WeChat takes each code only once and only for a few minutes.
			String code = p.get("code");
			if (code.isEmpty()) {
				sendJson(ex, 200, LotteryService.obj("errcode", 40029, "errmsg", "invalid code"));
				return;
			}
			// A code is "<user>.<random>" (see the WeChat stand-in): the same user keeps one openid.
			String openid = "o" + LotteryService.md5("wechat:" + code.split("\\.")[0]).substring(0, 27);
			// This token never expires, although expires_in says 7200 seconds. The refresh_token
			// sent back can't be used, because a call to sns/oauth2/refresh_token gets the
			// invalid-url reply.
			String token = LotteryService.md5(openid + random.nextLong());
			synchronized (wechatTokens) {
				wechatTokens.put(token, openid);
			}
			sendJson(ex, 200, LotteryService.obj("access_token", token, "expires_in", 7200, "refresh_token",
					LotteryService.md5(token + random.nextLong()), "openid", openid, "scope", "snsapi_userinfo"));
		} else if ("/sns/userinfo".equals(path)) {
			String openid;
			synchronized (wechatTokens) {
				openid = wechatTokens.get(p.get("access_token"));
			}
			if (openid == null || !openid.equals(p.get("openid"))) {
				sendJson(ex, 200, LotteryService.obj("errcode", 40001, "errmsg", "invalid credential"));
				return;
			}
			sendJson(ex, 200, LotteryService.obj("openid", openid, "nickname",
					"微信用户" + openid.substring(openid.length() - 4), "sex", 1, "province", "", "city", "",
					"country", "CN", "headimgurl", "http://img.luckdraw-service.example/img/avatar_wx_" + openid
							+ ".png"));
		} else {
			sendJson(ex, 200, LotteryService.obj("errcode", 40066, "errmsg", "invalid url"));
		}
	}

	// ------------------------------------------------------------------ pages and transport

	/** The web pages the data links to: a lottery's page, or the ad page. */
	private static void page(HttpExchange ex, String path) throws IOException {
		String title = "找抽";
		String text = "每天都有新抽奖。";
		if (path.startsWith("/page/lottery/")) {
			String id = path.substring("/page/lottery/".length()).replace(".html", "");
			String[] lottery = service.pageOf(id);
			if (lottery == null) {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			title = lottery[0];
			text = lottery[1] + "：" + lottery[2];
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + text + "</p></body></html>";
		send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void parseForm(String form, Params p) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void sendJson(HttpExchange ex, int code, Object json) throws IOException {
		send(ex, code, "application/json; charset=UTF-8", JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
