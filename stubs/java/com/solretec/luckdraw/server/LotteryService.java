/*
 * Working replacement for the app's LotteryService back end, written for this project: the
 * methods the app calls (network/NetWorkUtils, /api/LotteryService/<Method>), on an in-memory
 * store filled from seed.json. LotteryServer puts it on HTTP.
 */
package com.solretec.luckdraw.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

class LotteryService {

	/** A reply with a negative status: {"status":status,"message":message,"data":""}. */
	static class ApiError extends Exception {
		final int status;

		ApiError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static final long MINUTE = 60 * 1000L;
	static final long HOUR = 60 * MINUTE;
	static final long DAY = 24 * HOUR;
	static final long TOKEN_LIFE = 30 * DAY;
	static final long CODE_LIFE = 10 * MINUTE;
	static final String WEB = "http://www.luckdraw-service.example";

	static class User {
		String id, account = "", digest = "", nickName = "", phone = "", userType = "00", thirdPartID = "", headPic = "";
		String token = "";
		boolean firstLogin = true;
		int points;
		Set<String> checkins = new TreeSet<String>();
		Map<String, JSONObject> bindings = new LinkedHashMap<String, JSONObject>();
		LinkedHashMap<String, Long> footprints = new LinkedHashMap<String, Long>();
		LinkedHashMap<String, Long> joined = new LinkedHashMap<String, Long>();
		Map<String, Integer> used = new HashMap<String, Integer>();
		Map<String, Integer> unconfirmed = new HashMap<String, Integer>();
		Map<String, Integer> shares = new HashMap<String, Integer>();
		List<JSONObject> addresses = new ArrayList<JSONObject>();
		List<JSONObject> orders = new ArrayList<JSONObject>();
		JSONObject column;
	}

	static class Prize {
		String id, grade, name;
		double odds;
		int count;
	}

	static class Lottery {
		String id, sourceID, templateID, authorID, authorNickName, authorIconUrl, title, content, imageUrl;
		String prizeTypeID, bigPrize, currentPrice, priceInfo, leftCount, extraType;
		long regist, begin, end, drawAt;
		boolean drawn;
		int dailyTimes, clickNumber, viewNumber;
		JSONObject rule;
		List<Prize> prizes = new ArrayList<Prize>();
		Set<String> participants = new HashSet<String>();
		List<String> tickets = new ArrayList<String>();
	}

	static class Win {
		String lotteryID, userID;
		Prize prize;
		long time;
	}

	static class Comment {
		String id, lotteryID, userID, parentID, text;
		long time;
		Set<String> likes = new HashSet<String>();
	}

	private final long startTime = now();
	private final Random random = new Random();
	private final JSONObject seed;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Long> tokenTimes = new HashMap<String, Long>();
	private final Map<String, Lottery> lotteries = new LinkedHashMap<String, Lottery>();
	private final List<Win> wins = new ArrayList<Win>();
	private final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
	private final Map<String, JSONObject> goods = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Integer> stock = new HashMap<String, Integer>();
	private final List<JSONObject> apps = new ArrayList<JSONObject>();
	private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private int nextUserID = 10001, nextCommentID = 1, nextAddressID = 1, nextColumnID = 1;

	LotteryService() {
		seed = JSON.parseObject(readResource("seed.json"), com.alibaba.fastjson.parser.Feature.OrderedField);
		for (JSONObject o : objects("Users")) {
			User u = new User();
			u.id = o.getString("UserID");
			u.account = o.getString("Account");
			u.phone = u.account;
			u.digest = md5(u.account + o.getString("Password"));
			u.nickName = o.getString("NickName");
			u.headPic = o.getString("HeadPic");
			u.points = o.getIntValue("Points");
			users.put(u.id, u);
			nextUserID = Math.max(nextUserID, Integer.parseInt(u.id) + 1);
		}
		for (JSONObject o : objects("Lotteries")) {
			Lottery l = new Lottery();
			l.id = o.getString("LotteryID");
			l.sourceID = o.getString("SourceID");
			l.templateID = o.getString("TemplateID");
			l.authorID = o.getString("AuthorID");
			l.authorNickName = o.getString("AuthorNickName");
			l.authorIconUrl = o.getString("AuthorIconUrl");
			l.title = o.getString("Title");
			l.content = o.getString("Content");
			l.imageUrl = o.getString("ImageUrl");
			l.prizeTypeID = text(o, "PrizeTypeID");
			l.bigPrize = o.containsKey("BigPrize") ? o.getString("BigPrize") : "0";
			l.currentPrice = text(o, "CurrentPrice");
			l.priceInfo = text(o, "PriceInfo");
			l.leftCount = text(o, "LeftCount");
			l.extraType = text(o, "ExtraType");
			l.regist = at(o.getString("Regist"));
			l.begin = at(o.getString("Begin"));
			l.end = at(o.getString("End"));
			l.drawAt = o.containsKey("DrawAt") ? at(o.getString("DrawAt")) : l.end;
			l.drawn = o.getBooleanValue("Drawn");
			l.dailyTimes = o.getIntValue("DailyTimes");
			l.clickNumber = o.getIntValue("ClickNumber");
			l.rule = o.containsKey("Rule") ? o.getJSONObject("Rule") : new JSONObject();
			if (o.containsKey("Prizes")) {
				for (Object p : o.getJSONArray("Prizes")) {
					JSONObject po = (JSONObject) p;
					Prize prize = new Prize();
					prize.id = po.getString("PrizeID");
					prize.grade = po.getString("PrizeGrade");
					prize.name = po.getString("PrizeName");
					prize.odds = po.getDoubleValue("Odds");
					prize.count = po.getIntValue("Count");
					l.prizes.add(prize);
				}
			}
			lotteries.put(l.id, l);
		}
		for (JSONObject o : objects("Winners")) {
			Lottery l = lotteries.get(o.getString("LotteryID"));
			addWin(l, o.getString("UserID"), prize(l, o.getString("PrizeID")), at(o.getString("Time")));
		}
		for (JSONObject o : objects("Comments")) {
			Comment c = new Comment();
			c.id = o.getString("CommentID");
			c.lotteryID = o.getString("LotteryID");
			c.userID = o.getString("UserID");
			c.text = o.getString("Comment");
			c.time = at(o.getString("Time"));
			c.parentID = o.containsKey("ParentCommentID") ? o.getString("ParentCommentID") : "0";
			for (Object like : o.getJSONArray("Likes")) {
				c.likes.add((String) like);
			}
			comments.put(c.id, c);
			nextCommentID = Math.max(nextCommentID, Integer.parseInt(c.id) + 1);
		}
		for (JSONObject o : objects("Goods")) {
			goods.put(o.getString("GoodsID"), o);
			stock.put(o.getString("GoodsID"), o.getIntValue("Stock"));
		}
		apps.addAll(objects("RecommendApps"));
	}

	// ------------------------------------------------------------------ the methods

	synchronized Object call(String method, Map<String, String> p) throws ApiError {
		settleDraws();
		switch (method) {
			// configuration and lists the home and discover tabs show
			case "GetConfigInfoByKey":
				return seed.getJSONObject("Config");
			case "GetKeyWordList": {
				JSONArray words = new JSONArray();
				for (Object w : seed.getJSONArray("SearchWords")) {
					words.add(obj("Word", w));
				}
				return words;
			}
			case "GetCampaignInfo":
				return seed.getJSONArray("Campaigns");
			case "GetHotKeyword":
				return seed.getJSONArray("HotKeywords");
			case "GetPrizeType":
				return seed.getJSONArray("PrizeTypes");
			case "GetBannerList":
				return bannerList(p);
			case "GetProductVersion":
				return obj("LatestVersion", seed.getString("LatestVersion"));
			case "GetRecommendAppList":
				return recommendApps();

			// lottery lists
			case "GetLotteryListOrder":
				return page(select(campaign(p.get("CampaignID")).and(source(p.get("LotterySourceID")))), p);
			case "GetLotteryListByKeyword": {
				final String keyword = p.get("Keyword");
				return page(select(source(p.get("LotterySourceID")).and(l -> matches(l, keyword))), p);
			}
			case "GetLotteryListByType": {
				final String type = p.get("PrizeTypeID");
				return page(select(source(p.get("LotterySourceID")).and(l -> l.prizeTypeID.equals(type))), p);
			}
			case "GetLotteryListByWay": {
				final String way = p.get("ParticipateTypeID");
				return page(select(source(p.get("LotterySourceID")).and(l -> l.templateID.equals(way))), p);
			}
			case "GetOwnHistory": {
				final String author = p.get("AuthorID");
				return page(select(l -> l.authorID.equals(author)), p);
			}
			case "GetLotteryInfoByColumnID":
				return columnLotteries(p);
			case "GetLotteryCount":
				return lotteryCount(p.get("CampaignID"));
			case "GetLotteryListByUser":
				return userLotteries(p);
			case "GetLotteryClickNumber":
				return clickNumbers(p.get("LotteryIDs"));

			// one lottery
			case "GetLotteryInfo":
				return detail(lottery(p.get("LotteryID")));
			case "GetLotteryMaxPrize":
				return obj("MaxPrize", String.valueOf(lottery(p.get("LotteryID")).prizes.size()));
			case "SetLotteryView":
				return setLotteryView(p);
			case "SetLotteryClick":
				return setLotteryClick(p);
			case "GetLeftDrawTimes": {
				User u = auth(p);
				return obj("LeftTimes", String.valueOf(leftTimes(u, lottery(p.get("LotteryID")))));
			}
			case "SetOwnLotteryClick":
				return setOwnLotteryClick(auth(p), lottery(p.get("LotteryID")));
			case "SetForwardHistory":
				return setForwardHistory(p);
			case "GetPrize":
				return getPrize(auth(p), lottery(p.get("LotteryID")));
			case "GetPrizeResult":
				return prizeResult(auth(p), lottery(p.get("LotteryID")));
			case "GetPrizeWinner":
				return recentWinners();
			case "GetPrizeWinnerByTime":
				return winners(lottery(p.get("LotteryID")), false);
			case "GetPrizeWinnerList":
				return winners(lottery(p.get("LotteryID")), true);

			// comments
			case "GetCommentInfo":
				return commentRows(p.get("LotteryID"), "0", true);
			case "GetCommentList":
				return commentRows(p.get("LotteryID"), p.get("CommentID"), false);
			case "SaveCommentInfo":
				return saveComment(auth(p), p);
			case "Setlike":
				return setLike(auth(p), comment(p.get("CommentID")));
			case "GetlikeCount":
				return obj("likeCount", String.valueOf(comment(p.get("CommentID")).likes.size()));

			// accounts
			case "GetUserIDByAccount": {
				User u = byAccount(p.get("Account"));
				return returnValue(u == null ? "-1" : u.id);
			}
			case "GetRandomNumber":
				return returnValue(sendCode(p.get("PhoneNumber")) ? "1" : "0");
			case "CheckRandomNumber":
				return returnValue(codeMatches(p.get("PhoneNumber"), p.get("RandomNumber"), false) ? "1" : "0");
			case "RegisterUser":
				return register(p);
			case "DoLogin":
				return doLogin(p);
			case "ThirdPartRegister":
				return thirdPartRegister(p);
			case "SetAuthorize":
				return setAuthorize(auth(p), p);
			case "GetAuthorizeList":
				return new JSONArray(new ArrayList<Object>(auth(p).bindings.values()));
			case "ForgetPassword":
				return forgetPassword(p);
			case "VerifyPassword": {
				User u = users.get(p.get("UserID"));
				return obj("PasswordOK", u != null && u.digest.equals(p.get("Password")) ? "1" : "0");
			}
			case "UpdatePassword": {
				User u = auth(p);
				u.digest = p.get("Password");
				return returnValue("1");
			}
			case "SetBindPhoneNumber":
				return bindPhone(auth(p), p.get("PhoneNumber"));
			case "UpdateNickname": {
				User u = auth(p);
				String nickName = p.get("NickName").trim();
				if (nickName.isEmpty()) {
					return returnValue("0");
				}
				u.nickName = nickName;
				return returnValue("1");
			}
			case "GetUserInfo": {
				User u = auth(p);
				return obj("UserID", u.id, "NickName", u.nickName, "PhoneNumber", u.phone, "UserType", u.userType,
						"HeadPic", u.headPic);
			}
			case "GetViewHistoryNumber": {
				User u = users.get(p.get("UserID"));
				if (u == null) {
					return obj("ViewNumber", "0", "ClickNumber", "0", "WinNumber", "0", "NickName", "");
				}
				return obj("ViewNumber", String.valueOf(u.footprints.size()), "ClickNumber",
						String.valueOf(u.joined.size()), "WinNumber", String.valueOf(wonLotteries(u).size()),
						"NickName", u.nickName);
			}
			case "DeleteViewHistory": {
				User u = auth(p);
				for (String id : p.get("LotteryIDs").split(",")) {
					u.footprints.remove(id.trim());
				}
				return returnValue("1");
			}

			// columns
			case "GetColumnInfo": {
				User u = auth(p);
				return u.column == null ? "" : u.column;
			}
			case "SaveColumnInfo":
				return saveColumn(auth(p), p);

			// points, check-in, goods
			case "GetCheckInPoints":
				return checkInPoints(auth(p));
			case "GetCheckInInfoByDate":
				return returnValue(auth(p).checkins.contains(day(now())) ? "1" : "0");
			case "CheckIn":
				return checkIn(auth(p));
			case "GetCheckInInfoByMonth":
				return checkInMonth(auth(p), p);
			case "GetPointsByUserID":
				return obj("points", String.valueOf(auth(p).points), "CheckedCount", String.valueOf(checkedToday()));
			case "GetGoodsList":
				return goodsList();
			case "GetGoodsDetail":
				return goodsDetail(goodsItem(p.get("GoodsID")), users.get(p.get("UserID")));
			case "Exchange":
				return exchange(auth(p), goodsItem(p.get("GoodsID")));
			case "GetUserOrderList": {
				List<JSONObject> orders = new ArrayList<JSONObject>(auth(p).orders);
				Collections.reverse(orders);
				return new JSONArray(new ArrayList<Object>(orders));
			}

			// addresses
			case "GetUserAddress":
				return addresses(auth(p));
			case "SetUserAddress":
				return saveAddress(auth(p), null, p);
			case "EditUserAddress": {
				User u = auth(p);
				return saveAddress(u, address(u, p.get("AddressID")), p);
			}
			case "DeleteUserAddress": {
				User u = auth(p);
				return returnValue(u.addresses.remove(address(u, p.get("AddressID"))) ? "1" : "0");
			}

			// feedback
			case "SaveFeedBackData":
				return saveFeedback(p);

			default:
				throw new ApiError(-1, "未知的方法：" + method);
		}
	}

	// ------------------------------------------------------------------ test and command helpers

	synchronized String[] addUser(String phone, String password) {
		User u = newUser();
		u.account = phone;
		u.phone = phone;
		u.digest = md5(phone + password);
		u.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
		return new String[] { u.id, issueToken(u) };
	}

	synchronized String login(String phone, String password) {
		User u = byAccount(phone);
		if (u == null || !u.digest.equals(md5(phone + password))) {
			return null;
		}
		return issueToken(u);
	}

	synchronized void expireToken(String token) {
		tokens.remove(token);
		tokenTimes.remove(token);
	}

	synchronized void setPoints(String userID, int points) {
		users.get(userID).points = points;
	}

	synchronized String smsCode(String phone) {
		return lastCodes.get(phone);
	}

	/** Counts a served download of a recommended app; the path is the one its DownloadURL names. */
	synchronized void countDownload(String path) {
		for (JSONObject app : apps) {
			if (app.getString("DownloadURL").endsWith(path)) {
				app.put("DownloadNumber", app.getIntValue("DownloadNumber") + 1);
			}
		}
	}

	/** Title and text of a lottery for its web page, null when there is none. */
	synchronized String[] pageOf(String lotteryID) {
		Lottery l = lotteries.get(lotteryID);
		return l == null ? null : new String[] { l.title, l.authorNickName, l.content };
	}

	// ------------------------------------------------------------------ accounts

	private User auth(Map<String, String> p) throws ApiError {
		String token = p.get("Token");
		String userID = tokens.get(token);
		if (userID != null && now() - tokenTimes.get(token) > TOKEN_LIFE) {
			expireToken(token);
			userID = null;
		}
		if (userID == null) {
			throw new ApiError(-3, "登录已过期，请重新登录");
		}
		User u = users.get(userID);
		if (!token.equals(u.token)) {
			throw new ApiError(-2, "您的账号已在其他终端登录");
		}
		return u;
	}

	private String issueToken(User u) {
		u.token = md5(u.id + ":" + now() + ":" + random.nextLong());
		tokens.put(u.token, u.id);
		tokenTimes.put(u.token, now());
		return u.token;
	}

	private User newUser() {
		User u = new User();
		u.id = String.valueOf(nextUserID++);
		users.put(u.id, u);
		return u;
	}

	private User byAccount(String account) {
		for (User u : users.values()) {
			if (!account.isEmpty() && (account.equals(u.account) || account.equals(u.phone))) {
				return u;
			}
		}
		return null;
	}

	/** The SMS stand-in: the code is printed as the text message would show it. */
	private boolean sendCode(String phone) {
		if (phone.isEmpty()) {
			return false;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new String[] { code, String.valueOf(now()) });
		lastCodes.put(phone, code);
		System.out.println("[SMS " + phone + "] 您的验证码是" + code + "，10分钟内有效。");
		return true;
	}

	private boolean codeMatches(String phone, String code, boolean consume) {
		String[] sent = codes.get(phone);
		boolean ok = sent != null && sent[0].equals(code) && now() - Long.parseLong(sent[1]) <= CODE_LIFE;
		if (ok && consume) {
			codes.remove(phone);
		}
		return ok;
	}

	private Object register(Map<String, String> p) throws ApiError {
		String account = p.get("Account");
		if (!codeMatches(p.get("PhoneNumber"), p.get("RandomNumber"), true)) {
			throw new ApiError(-1, "验证码错误");
		}
		if (byAccount(account) != null) {
			throw new ApiError(-1, "该手机号已注册");
		}
		User u = newUser();
		u.account = account;
		u.phone = p.get("PhoneNumber");
		u.digest = p.get("Password");
		u.nickName = "用户" + account.substring(Math.max(0, account.length() - 4));
		return obj("UserID", u.id, "Token", issueToken(u));
	}

	private Object doLogin(Map<String, String> p) {
		User u = byAccount(p.get("Account"));
		if (u == null || u.digest.isEmpty() || !u.digest.equals(p.get("Password"))) {
			return obj("UserID", "-1", "Token", "", "NickName", "", "UpdateServiceinfo", "0");
		}
		return loginReply(u);
	}

	private Object loginReply(User u) {
		String update = u.firstLogin ? "1" : "0";
		u.firstLogin = false;
		return obj("UserID", u.id, "Token", issueToken(u), "NickName", u.nickName, "UpdateServiceinfo", update);
	}

	private Object thirdPartRegister(Map<String, String> p) {
		String thirdPartID = p.get("ThirdPartID");
		String sourceID = p.get("SourceID");
		if (thirdPartID.isEmpty()) {
			return obj("UserID", "-1", "Token", "", "NickName", "", "UpdateServiceinfo", "0");
		}
		User found = null;
		for (User u : users.values()) {
			if (thirdPartID.equals(u.thirdPartID) && sourceID.equals(u.userType)) {
				found = u;
			}
		}
		if (found == null) {
			found = newUser();
			found.thirdPartID = thirdPartID;
			found.userType = sourceID;
			found.nickName = p.get("NickName");
		}
		if (!p.get("HeadImageUrl").isEmpty()) {
			found.headPic = p.get("HeadImageUrl");
		}
		return loginReply(found);
	}

	private Object setAuthorize(User u, Map<String, String> p) {
		JSONObject binding = obj("SourceID", p.get("SourceID"), "ThirdPartID", p.get("ThirdPartID"), "AccessToken",
				p.get("AccessToken"), "RefreshToken", p.get("RefreshToken"), "ExpireDate", p.get("ExpireDate"));
		u.bindings.put(p.get("SourceID"), binding);
		return returnValue("1");
	}

	private Object forgetPassword(Map<String, String> p) throws ApiError {
		String phone = p.get("PhoneNumber");
		if (!codeMatches(phone, p.get("RandomNumber"), true)) {
			throw new ApiError(-1, "验证码错误");
		}
		User u = byAccount(phone);
		if (u == null) {
			throw new ApiError(-1, "该手机号未注册");
		}
		if (u.account.isEmpty()) {
			u.account = phone;
		}
		u.digest = p.get("Password");
		return returnValue("1");
	}

	private Object bindPhone(User u, String phone) {
		User other = byAccount(phone);
		if (phone.isEmpty() || (other != null && other != u)) {
			return returnValue("0");
		}
		u.phone = phone;
		return returnValue("1");
	}

	// ------------------------------------------------------------------ lotteries

	private Lottery lottery(String id) throws ApiError {
		Lottery l = lotteries.get(id);
		if (l == null) {
			throw new ApiError(-1, "活动不存在");
		}
		return l;
	}

	private static boolean isDeal(Lottery l) {
		return !"01".equals(l.sourceID) && !"02".equals(l.sourceID) && !"11".equals(l.sourceID);
	}

	private boolean ended(Lottery l) {
		return now() >= l.end;
	}

	/** isRun of the detail page: 0 running, 1 waiting for the draw, 2 ended, 3 not started. */
	private String detailState(Lottery l) {
		long now = now();
		if (now < l.begin) {
			return "3";
		}
		if (now < l.end) {
			return "0";
		}
		return now < l.drawAt ? "1" : "2";
	}

	/** isRun of a list row: 0 running, 1 not started, 2 ended. */
	private String listState(Lottery l) {
		String state = detailState(l);
		return "3".equals(state) ? "1" : "1".equals(state) ? "2" : state;
	}

	private Predicate<Lottery> campaign(String campaignID) {
		final long now = now();
		switch (campaignID) {
			case "01":
				return l -> !isDeal(l) && !ended(l);
			case "02":
				return l -> "01".equals(l.sourceID) && !ended(l);
			case "03":
				return l -> "02".equals(l.sourceID) && !ended(l);
			case "04":
				return l -> !isDeal(l) && "1".equals(l.bigPrize) && !ended(l);
			case "05":
				return l -> !isDeal(l) && now < l.begin;
			case "06":
				return l -> !isDeal(l) && now - l.regist < DAY && !ended(l);
			case "07":
				return l -> !isDeal(l) && ended(l);
			default:
				// 08..14: the deals of one category; a deal's source is its campaign less five
				try {
					final String source = String.format("%02d", Integer.parseInt(campaignID) - 5);
					return l -> isDeal(l) && l.sourceID.equals(source) && !ended(l);
				} catch (NumberFormatException e) {
					return l -> false;
				}
		}
	}

	private static Predicate<Lottery> source(String sourceID) {
		switch (sourceID) {
			case "":
			case "00":
				return l -> true;
			case "91":
				return l -> !isDeal(l);
			case "92":
				return l -> isDeal(l);
			default:
				return l -> l.sourceID.equals(sourceID);
		}
	}

	private static boolean matches(Lottery l, String keyword) {
		return !keyword.isEmpty() && (l.title.contains(keyword) || l.content.contains(keyword)
				|| l.authorNickName.contains(keyword));
	}

	private List<Lottery> select(Predicate<Lottery> filter) {
		List<Lottery> list = new ArrayList<Lottery>();
		for (Lottery l : lotteries.values()) {
			if (filter.test(l)) {
				list.add(l);
			}
		}
		return list;
	}

	/** Sorts by OrderField/ascordec ("1" = most first) and cuts the page RecordBeginIndex, PageSize. */
	private JSONArray page(List<Lottery> list, Map<String, String> p) {
		final long now = now();
		Comparator<Lottery> order;
		switch (p.get("OrderField")) {
			case "01":
				order = Comparator.comparingLong(l -> l.end - now);
				break;
			case "02":
				order = Comparator.comparingInt(l -> l.clickNumber);
				break;
			case "03":
				order = Comparator.comparingDouble(l -> number(l.currentPrice));
				break;
			default:
				order = Comparator.comparingLong(l -> l.regist);
				break;
		}
		if ("1".equals(p.get("ascordec")) || "00".equals(p.get("OrderField")) || p.get("OrderField").isEmpty()) {
			order = order.reversed();
		}
		list.sort(order);
		JSONArray rows = new JSONArray();
		for (Lottery l : slice(list, p)) {
			rows.add(row(l, 0));
		}
		return rows;
	}

	private static <T> List<T> slice(List<T> list, Map<String, String> p) {
		int from = Math.max(0, (int) number(p.get("RecordBeginIndex")));
		int size = p.get("PageSize").isEmpty() ? 10 : (int) number(p.get("PageSize"));
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return list.subList(from, Math.min(list.size(), from + size));
	}

	private JSONObject row(Lottery l, long operationTime) {
		return obj("lotteryID", l.id, "contentID", l.id, "authorID", l.authorID, "authorNickName", l.authorNickName,
				"authorIconUrl", l.authorIconUrl, "lotteryTitle", l.title, "imageUrl", l.imageUrl, "lotterySourceID",
				l.sourceID, "registTime", format(l.regist), "lotteryEndtime", format(l.end), "isRun", listState(l),
				"clickNumber", String.valueOf(l.clickNumber), "operationTime",
				operationTime == 0 ? "" : format(operationTime), "BigPrize", l.bigPrize, "CurrentPrice",
				l.currentPrice, "PriceInfo", l.priceInfo, "LeftCount", l.leftCount, "ExtraType", l.extraType);
	}

	private JSONObject detail(Lottery l) {
		JSONObject rule = obj("TemplateID", l.templateID, "OperationType", text(l.rule, "OperationType"), "authorID",
				l.authorID, "weiboID", text(l.rule, "weiboID"), "needComment", text(l.rule, "needComment"),
				"followID", text(l.rule, "followID"), "atFirendsNumber",
				l.rule.containsKey("atFirendsNumber") ? l.rule.getString("atFirendsNumber") : "0");
		String url = WEB + "/page/lottery/" + l.id + ".html";
		return obj("LotteryID", l.id, "contentID", l.id, "lotterySourceID", l.sourceID, "authorID", l.authorID,
				"authorNickName", l.authorNickName, "authorIconUrl", l.authorIconUrl, "contentText", l.content,
				"imageUrl", l.imageUrl, "ClickNumber", String.valueOf(l.clickNumber), "isRun", detailState(l),
				"lotteryBegintime", format(l.begin), "lotteryEndtime", format(l.end), "contentURL", url,
				"ContentURL", url, "lotteryRule", rule.toJSONString());
	}

	private JSONArray lotteryCount(String campaignID) {
		JSONArray counts = new JSONArray();
		for (String source : new String[] { "00", "01", "02" }) {
			int n = select(campaign(campaignID).and(source(source))).size();
			counts.add(obj("LotterySourceID", source, "LotteryCount", String.valueOf(n)));
		}
		return counts;
	}

	private JSONArray clickNumbers(String ids) {
		JSONArray counts = new JSONArray();
		for (String id : ids.split(",")) {
			Lottery l = lotteries.get(id.trim());
			if (l != null) {
				counts.add(obj("LotteryID", l.id, "ClickNumber", String.valueOf(l.clickNumber)));
			}
		}
		return counts;
	}

	/** Type 01 footprints, 02 joined, 03 won; the newest first, operationTime = when. */
	private JSONArray userLotteries(Map<String, String> p) throws ApiError {
		User u = auth(p);
		LinkedHashMap<String, Long> marks;
		switch (p.get("Type")) {
			case "01":
				marks = u.footprints;
				break;
			case "02":
				marks = u.joined;
				break;
			default:
				marks = wonLotteries(u);
				break;
		}
		List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(marks.entrySet());
		entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		JSONArray rows = new JSONArray();
		for (Map.Entry<String, Long> e : slice(entries, p)) {
			rows.add(row(lotteries.get(e.getKey()), e.getValue()));
		}
		return rows;
	}

	private LinkedHashMap<String, Long> wonLotteries(User u) {
		LinkedHashMap<String, Long> won = new LinkedHashMap<String, Long>();
		for (Win w : wins) {
			if (w.userID.equals(u.id)) {
				won.put(w.lotteryID, w.time);
			}
		}
		return won;
	}

	private Object setLotteryView(Map<String, String> p) throws ApiError {
		Lottery l = lottery(p.get("LotteryID"));
		l.viewNumber++;
		User u = users.get(p.get("UserID"));
		if (u != null) {
			u.footprints.remove(l.id);
			u.footprints.put(l.id, now());
		}
		return returnValue("1");
	}

	private Object setLotteryClick(Map<String, String> p) throws ApiError {
		Lottery l = lottery(p.get("LotteryID"));
		User u = users.get(p.get("UserID"));
		if (u == null) {
			return returnValue("0");
		}
		join(u, l);
		return returnValue("1");
	}

	private void join(User u, Lottery l) {
		if (l.participants.add(u.id)) {
			l.clickNumber++;
		}
		u.joined.remove(l.id);
		u.joined.put(l.id, now());
	}

	/** Chances for today: the lottery's daily times plus today's shares less today's draws. */
	private int leftTimes(User u, Lottery l) {
		String key = day(now()) + "|" + l.id;
		return Math.max(0, l.dailyTimes + count(u.shares, key) - count(u.used, key));
	}

	/**
	 * Uses a chance: after a shake or wheel draw it confirms the chance GetPrize took; on a free draw
	 * (template 01) it takes one and puts the user in the coming draw.
	 */
	private Object setOwnLotteryClick(User u, Lottery l) {
		String key = day(now()) + "|" + l.id;
		if (count(u.unconfirmed, key) > 0) {
			u.unconfirmed.put(key, count(u.unconfirmed, key) - 1);
			return returnValue("1");
		}
		if (!"0".equals(detailState(l)) || leftTimes(u, l) < 1) {
			return returnValue("0");
		}
		u.used.put(key, count(u.used, key) + 1);
		if ("01".equals(l.templateID)) {
			l.tickets.add(u.id);
		}
		join(u, l);
		return returnValue("1");
	}

	private Object setForwardHistory(Map<String, String> p) throws ApiError {
		Lottery l = lottery(p.get("LotteryID"));
		User u = users.get(p.get("UserID"));
		if (u == null) {
			return returnValue("0");
		}
		String key = day(now()) + "|" + l.id;
		u.shares.put(key, count(u.shares, key) + 1);
		return returnValue("1");
	}

	/** A shake or wheel draw: at random from the prize table, while the lottery runs and a chance is left. */
	private Object getPrize(User u, Lottery l) throws ApiError {
		if (!"0".equals(detailState(l))) {
			throw new ApiError(-1, "3".equals(detailState(l)) ? "活动尚未开始" : "活动已经结束");
		}
		if (leftTimes(u, l) < 1) {
			throw new ApiError(-1, "今天的抽奖机会已用完");
		}
		String key = day(now()) + "|" + l.id;
		u.used.put(key, count(u.used, key) + 1);
		u.unconfirmed.put(key, count(u.unconfirmed, key) + 1);
		join(u, l);
		double r = random.nextDouble();
		double bound = 0;
		for (Prize prize : l.prizes) {
			bound += prize.odds;
			if (r < bound) {
				if (prize.count < 1) {
					break;
				}
				prize.count--;
				addWin(l, u.id, prize, now());
				return prizeJson(prize);
			}
		}
		return obj("PrizeID", "0", "PrizeGrade", "", "PrizeName", "");
	}

	private Object prizeResult(User u, Lottery l) {
		Win mine = null;
		for (Win w : wins) {
			if (w.lotteryID.equals(l.id) && w.userID.equals(u.id)) {
				mine = w;
			}
		}
		return mine == null ? obj("PrizeID", "0", "PrizeGrade", "", "PrizeName", "") : prizeJson(mine.prize);
	}

	private static JSONObject prizeJson(Prize prize) {
		return obj("PrizeID", prize.id, "PrizeGrade", prize.grade, "PrizeName", prize.name);
	}

	private static Prize prize(Lottery l, String prizeID) {
		for (Prize prize : l.prizes) {
			if (prize.id.equals(prizeID)) {
				return prize;
			}
		}
		return null;
	}

	private void addWin(Lottery l, String userID, Prize prize, long time) {
		Win w = new Win();
		w.lotteryID = l.id;
		w.userID = userID;
		w.prize = prize;
		w.time = time;
		wins.add(w);
	}

	/** The free draws (template 01) whose draw time has come: each prize to a ticket holder not yet drawn. */
	private void settleDraws() {
		long now = now();
		for (Lottery l : lotteries.values()) {
			if (!"01".equals(l.templateID) || l.drawn || l.prizes.isEmpty() || now < l.drawAt) {
				continue;
			}
			l.drawn = true;
			List<String> tickets = new ArrayList<String>(l.tickets);
			Collections.shuffle(tickets, random);
			Set<String> drawnUsers = new HashSet<String>();
			for (Prize prize : l.prizes) {
				for (int i = 0; i < prize.count; i++) {
					while (!tickets.isEmpty() && drawnUsers.contains(tickets.get(0))) {
						tickets.remove(0);
					}
					if (tickets.isEmpty()) {
						break;
					}
					drawnUsers.add(tickets.get(0));
					addWin(l, tickets.remove(0), prize, l.drawAt);
				}
			}
		}
	}

	private JSONArray recentWinners() {
		List<Win> list = new ArrayList<Win>(wins);
		list.sort((a, b) -> Long.compare(b.time, a.time));
		JSONArray rows = new JSONArray();
		for (Win w : list.subList(0, Math.min(20, list.size()))) {
			rows.add(obj("LotteryID", w.lotteryID, "NickName", nickName(w.userID), "PrizeGrade", w.prize.grade));
		}
		return rows;
	}

	/** The winners of one lottery: the newest first, or by prize grade for the full list. */
	private JSONArray winners(Lottery l, boolean byGrade) {
		List<Win> list = new ArrayList<Win>();
		for (Win w : wins) {
			if (w.lotteryID.equals(l.id)) {
				list.add(w);
			}
		}
		list.sort((a, b) -> Long.compare(b.time, a.time));
		if (byGrade) {
			list.sort(Comparator.comparingInt(w -> l.prizes.indexOf(w.prize)));
		}
		JSONArray rows = new JSONArray();
		for (Win w : list) {
			User u = users.get(w.userID);
			rows.add(obj("NickName", nickName(w.userID), "PrizeGrade", w.prize.grade, "PrizeName", w.prize.name,
					"PhoneNumber", u == null ? "" : u.phone));
		}
		return rows;
	}

	private String nickName(String userID) {
		User u = users.get(userID);
		return u == null ? "" : u.nickName;
	}

	private JSONArray bannerList(Map<String, String> p) {
		List<JSONObject> banners = new ArrayList<JSONObject>();
		for (JSONObject b : objects("Banners")) {
			long begin = at(b.getString("beginTime"));
			Lottery l = lotteries.get(b.getString("contentID"));
			if ("05".equals(p.get("AppID")) && (!"1".equals(p.get("IsShow")) || begin <= now())) {
				banners.add(obj("bannerTypeID", b.getString("bannerTypeID"), "imageUrl", b.getString("imageUrl"),
						"beginTime", format(begin), "displayOrder", b.getString("displayOrder"), "contentID",
						b.getString("contentID"), "templateID", l == null ? "" : l.templateID));
			}
		}
		banners.sort(Comparator.comparingDouble(b -> number(b.getString("displayOrder"))));
		return new JSONArray(new ArrayList<Object>(banners));
	}

	// ------------------------------------------------------------------ columns

	private Object saveColumn(User u, Map<String, String> p) {
		if ("@".equals(p.get("ColumnName"))) {
			u.column = null;
			return returnValue("1");
		}
		if (u.column == null) {
			u.column = obj("ColumnID", String.valueOf(nextColumnID++), "ColumnName", "", "Keywords", "");
		}
		u.column.put("ColumnName", p.get("ColumnName"));
		u.column.put("Keywords", p.get("Keywords"));
		return returnValue("1");
	}

	/** The lotteries matching any keyword of the column (keywords split by spaces or commas). */
	private JSONArray columnLotteries(Map<String, String> p) throws ApiError {
		auth(p);
		JSONObject column = null;
		for (User u : users.values()) {
			if (u.column != null && u.column.getString("ColumnID").equals(p.get("ColumnID"))) {
				column = u.column;
			}
		}
		if (column == null) {
			return new JSONArray();
		}
		final String[] keywords = column.getString("Keywords").trim().split("[\\s,，、]+");
		return page(select(l -> {
			for (String keyword : keywords) {
				if (matches(l, keyword)) {
					return true;
				}
			}
			return false;
		}), p);
	}

	// ------------------------------------------------------------------ comments

	private Comment comment(String id) throws ApiError {
		Comment c = comments.get(id);
		if (c == null) {
			throw new ApiError(-1, "评论不存在");
		}
		return c;
	}

	private JSONArray commentRows(String lotteryID, String parentID, boolean newestFirst) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments.values()) {
			if (c.lotteryID.equals(lotteryID) && c.parentID.equals(parentID)) {
				list.add(c);
			}
		}
		list.sort(Comparator.comparingLong(c -> c.time));
		if (newestFirst) {
			Collections.reverse(list);
		}
		JSONArray rows = new JSONArray();
		for (Comment c : list) {
			int replies = 0;
			for (Comment other : comments.values()) {
				if (other.parentID.equals(c.id)) {
					replies++;
				}
			}
			User u = users.get(c.userID);
			rows.add(obj("CommentID", c.id, "UserName", nickName(c.userID), "Comment", c.text, "CreatTime",
					format(c.time), "LikeCount", String.valueOf(c.likes.size()), "ReplyCount", String.valueOf(replies),
					"HeadPic", u == null ? "" : u.headPic));
		}
		return rows;
	}

	private Object saveComment(User u, Map<String, String> p) throws ApiError {
		Lottery l = lottery(p.get("LotteryID"));
		String parentID = p.get("ParentCommentID").isEmpty() ? "0" : p.get("ParentCommentID");
		String text = p.get("Comment").trim();
		if (text.isEmpty() || (!"0".equals(parentID) && !comments.containsKey(parentID))) {
			return returnValue("0");
		}
		Comment c = new Comment();
		c.id = String.valueOf(nextCommentID++);
		c.lotteryID = l.id;
		c.userID = u.id;
		c.parentID = parentID;
		c.text = text;
		c.time = now();
		comments.put(c.id, c);
		return returnValue("1");
	}

	private Object setLike(User u, Comment c) throws ApiError {
		if (!c.likes.add(u.id)) {
			throw new ApiError(-5, "您已经赞过了");
		}
		return returnValue("1");
	}

	// ------------------------------------------------------------------ points, check-in, goods

	/** Points of the n-th day in a row: 5 on the first, one more each day, at most 10. */
	private static int dayPoints(int n) {
		return Math.min(4 + n, 10);
	}

	/** Days in a row checked in, counting back from the given day. */
	private int streak(User u, long dayTime) {
		int n = 0;
		while (u.checkins.contains(day(dayTime - n * DAY))) {
			n++;
		}
		return n;
	}

	private Object checkInPoints(User u) {
		long now = now();
		boolean today = u.checkins.contains(day(now));
		int n = today ? streak(u, now) : streak(u, now - DAY) + 1;
		return obj("todayPoints", String.valueOf(dayPoints(n)), "tomorrowPoints", String.valueOf(dayPoints(n + 1)));
	}

	private Object checkIn(User u) {
		long now = now();
		if (u.checkins.contains(day(now))) {
			return returnValue("0");
		}
		u.points += dayPoints(streak(u, now - DAY) + 1);
		u.checkins.add(day(now));
		return returnValue("1");
	}

	private Object checkInMonth(User u, Map<String, String> p) {
		String prefix = String.format("%04d-%02d", (int) number(p.get("Year")), (int) number(p.get("Month")));
		JSONArray days = new JSONArray();
		for (String d : u.checkins) {
			if (d.startsWith(prefix)) {
				days.add(obj("checkedday", d));
			}
		}
		return days;
	}

	private int checkedToday() {
		int n = 0;
		for (User u : users.values()) {
			if (u.checkins.contains(day(now()))) {
				n++;
			}
		}
		return n;
	}

	private JSONObject goodsItem(String id) throws ApiError {
		JSONObject g = goods.get(id);
		if (g == null) {
			throw new ApiError(-1, "商品不存在");
		}
		return g;
	}

	/** 1 can be exchanged, 2 sold out, 3 over. */
	private int goodsState(JSONObject g) {
		if (now() >= at(g.getString("End"))) {
			return 3;
		}
		return stock.get(g.getString("GoodsID")) > 0 ? 1 : 2;
	}

	private JSONArray goodsList() {
		JSONArray rows = new JSONArray();
		for (JSONObject g : goods.values()) {
			JSONObject row = obj("GoodsID", g.getString("GoodsID"), "GoodsName", g.getString("GoodsName"),
					"ExchangePoints", g.getString("ExchangePoints"), "GoodsPrice", g.getString("GoodsPrice"),
					"SmallIconPath", g.getString("SmallIconPath"));
			row.put("State", goodsState(g));
			rows.add(row);
		}
		return rows;
	}

	/** How many more times the user may exchange the goods now. */
	private int allowed(JSONObject g, User u) {
		if (goodsState(g) != 1) {
			return 0;
		}
		int done = 0;
		if (u != null) {
			for (JSONObject order : u.orders) {
				if (order.getString("GoodsID").equals(g.getString("GoodsID"))) {
					done++;
				}
			}
		}
		return Math.max(0, Math.min(stock.get(g.getString("GoodsID")), g.getIntValue("PerUser") - done));
	}

	private Object goodsDetail(JSONObject g, User u) {
		return obj("GoodsID", g.getString("GoodsID"), "GoodsName", g.getString("GoodsName"), "FoodsPicturePath",
				g.getString("PicturePath"), "EndDate", new SimpleDateFormat("yyyy-MM-dd").format(
						new Date(at(g.getString("End")))), "AllowedCheckCount", String.valueOf(allowed(g, u)),
				"ExchangePoints", g.getString("ExchangePoints"), "ExchangeRules", g.getString("ExchangeRules"));
	}

	/** Exchanges points for the goods: the exchange code, or "" when refused. */
	private Object exchange(User u, JSONObject g) {
		int cost = g.getIntValue("ExchangePoints");
		if (allowed(g, u) < 1 || u.points < cost) {
			return returnValue("");
		}
		u.points -= cost;
		stock.put(g.getString("GoodsID"), stock.get(g.getString("GoodsID")) - 1);
		String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			code.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		u.orders.add(obj("GoodsID", g.getString("GoodsID"), "GoodsName", g.getString("GoodsName"), "ExchangePoints",
				g.getString("ExchangePoints"), "ExchangeCode", code.toString(), "GoodsPrice", g.getString("GoodsPrice"),
				"CreateDate", format(now()), "SmallIconPath", g.getString("SmallIconPath"), "ExchangeTime", "",
				"Status", "01"));
		return returnValue(code.toString());
	}

	private JSONArray recommendApps() {
		JSONArray rows = new JSONArray();
		for (JSONObject app : apps) {
			JSONObject row = new JSONObject(true);
			for (Map.Entry<String, Object> e : app.entrySet()) {
				row.put(e.getKey(), String.valueOf(e.getValue()));
			}
			rows.add(row);
		}
		return rows;
	}

	// ------------------------------------------------------------------ addresses, feedback

	private JSONObject address(User u, String id) throws ApiError {
		for (JSONObject a : u.addresses) {
			if (a.getString("AddressID").equals(id)) {
				return a;
			}
		}
		throw new ApiError(-1, "地址不存在");
	}

	/** The addresses, the default one first; [] when none. */
	private JSONArray addresses(User u) {
		List<JSONObject> list = new ArrayList<JSONObject>(u.addresses);
		list.sort(Comparator.comparing(a -> "1".equals(a.getString("IsDefault")) ? 0 : 1));
		return new JSONArray(new ArrayList<Object>(list));
	}

	private Object saveAddress(User u, JSONObject address, Map<String, String> p) {
		if (p.get("ReceiverName").isEmpty() || p.get("ReceiverPhone").isEmpty() || p.get("Address").isEmpty()) {
			return returnValue("0");
		}
		if (address == null) {
			address = obj("AddressID", String.valueOf(nextAddressID++));
			u.addresses.add(address);
		}
		boolean isDefault = "1".equals(p.get("IsDefault")) || u.addresses.size() == 1;
		if (isDefault) {
			for (JSONObject a : u.addresses) {
				a.put("IsDefault", "0");
			}
		}
		for (String key : new String[] { "CityCode", "ReceiverName", "ReceiverPhone", "PostCode", "Address" }) {
			address.put(key, p.get(key));
		}
		address.put("IsDefault", isDefault ? "1" : "0");
		return returnValue("1");
	}

	private Object saveFeedback(Map<String, String> p) {
		if (p.get("Content").trim().isEmpty()) {
			return returnValue("0");
		}
		JSONObject feedback = new JSONObject(true);
		feedback.putAll(p);
		feedback.put("Time", format(now()));
		feedbacks.add(feedback);
		return returnValue("1");
	}

	// ------------------------------------------------------------------ small helpers

	static long now() {
		return new Date().getTime();
	}

	/** A seed time: an offset from the server's start like -2h, +5d, -30m. */
	private long at(String offset) {
		char unit = offset.charAt(offset.length() - 1);
		long n = Long.parseLong(offset.substring(0, offset.length() - 1).replace("+", ""));
		return startTime + n * (unit == 'd' ? DAY : unit == 'h' ? HOUR : MINUTE);
	}

	static String format(long time) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(time));
	}

	private static String day(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static int count(Map<String, Integer> counts, String key) {
		Integer n = counts.get(key);
		return n == null ? 0 : n;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String text(JSONObject o, String key) {
		return o.containsKey(key) ? o.getString(key) : "";
	}

	private List<JSONObject> objects(String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : seed.getJSONArray(key)) {
			list.add((JSONObject) o);
		}
		return list;
	}

	static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	private static JSONObject returnValue(String value) {
		return obj("ReturnValue", value);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] resourceBytes(String name) {
		try (InputStream in = LotteryService.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		} catch (Exception e) {
			throw new IllegalStateException("missing resource " + name, e);
		}
	}

	static String readResource(String name) {
		return new String(resourceBytes(name), StandardCharsets.UTF_8);
	}
}
