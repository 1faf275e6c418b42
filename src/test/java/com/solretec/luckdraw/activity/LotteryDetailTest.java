/*
 * Robolectric tests of the lottery detail page. The page is reached from the home banners and
 * feed, drawn by button or by shaking the phone depending on the source ("11" own, "01" Weibo,
 * "02" WeChat), and reopened from the prize list to show results. setUp only starts the server and
 * registers an accelerometer, and each test that needs an account calls logIn itself. The tests
 * that never do so check the logged-out draw and the countdown's observer. winOnShake and rowOf
 * are shared by the tests that need a winning account or a row position in a list.
 */
package com.solretec.luckdraw.activity;

import static com.solretec.luckdraw.TestSupport.call;
import static com.solretec.luckdraw.TestSupport.click;
import static com.solretec.luckdraw.TestSupport.follow;
import static com.solretec.luckdraw.TestSupport.idleFor;
import static com.solretec.luckdraw.TestSupport.nextStarted;
import static com.solretec.luckdraw.TestSupport.texts;
import static com.solretec.luckdraw.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.TestSupport;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.utils.CustomDigitalClock;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.widget.FlowGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The lottery detail page (HomeDetailsActivity): opening it, what it shows, the draws by source and the results. */
@RunWith(RobolectricTestRunner.class)
public class LotteryDetailTest {

	/**
	 * Incremented by each logIn and formatted to four digits after 1390901, so every account in a
	 * run gets its own number, for example 13909010000 and then 13909010001.
	 */
	private static int nextPhone = 0;
	private Application app;
	private String userID;
	private String token;

	@Before
	public void setUp() {
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Without an accelerometer registered here, getDefaultSensor in shake finds no sensor to
		// send events for.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** Lets the replies still on their way land in this test, not in the next one. */
	@After
	public void tearDown() {
		TestSupport.settle();
	}

	/** A new account logged in, as LoginActivity stores it. */
	private void logIn() {
		String[] user = TestSupport.signIn("1390901" + String.format("%04d", nextPhone++));
		userID = user[0];
		token = user[1];
	}

	/** Opens the detail page as the lists do, and waits for the lottery to show. */
	private ActivityController<HomeDetailsActivity> open(String lotteryID, String sourceID) {
		// Only the author name is awaited. Tests that need the chance line wait for it themselves.
		Intent intent = new Intent(app, HomeDetailsActivity.class);
		intent.putExtra("lotteryID", lotteryID);
		intent.putExtra("lotterySourceID", sourceID);
		ActivityController<HomeDetailsActivity> page = Robolectric.buildActivity(HomeDetailsActivity.class, intent)
				.setup();
		TextView author = page.get().findViewById(R.id.tv_catt_name);
		waitUntil(() -> author.length() > 0);
		return page;
	}

	private static boolean shown(Activity activity, int id) {
		// isShown is true only if the view and all its ancestors are visible, so a view inside a
		// hidden layout counts as not shown.
		return activity.findViewById(id).isShown();
	}

	/** The chance line, which the shake page keeps out of sight. */
	private static String chances(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_chance)).getText().toString();
	}

	/** One shake of the phone, then the 2 s of the shake dialog. */
	private void shake() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The event's x = 12 and y = 14 give a magnitude of about 18.4 m/s², almost twice the 9.8
		// of a phone lying still.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 12f, 14f, 0f }).build());
		// The extra 100 ms past the 2 s lets the dialog's close and the draw request that follows
		// run.
		idleFor(2100);
	}

	/** Shakes the own shake lottery 3001 with new accounts until one wins. */
	private HomeDetailsActivity winOnShake() {
		// Each account has three shakes (2, 1 and 0 left after them), so 10 accounts allow 30
		// shakes. The first page that shows layout_win is returned, and its account stays logged
		// in for the caller.
		for (int tries = 0; tries < 10; tries++) {
			logIn();
			ActivityController<HomeDetailsActivity> page = open("3001", "11");
			HomeDetailsActivity detail = page.get();
			for (int left = 2; left >= 0; left--) {
				waitUntil(() -> chances(detail).contains("抽奖机会"));
				shake();
				final String chance = "剩余" + left + "次";
				// The remaining count has to drop first, so the layout_win check below reads the
				// result of this shake and not the previous one.
				waitUntil(() -> chances(detail).contains(chance));
				if (shown(detail, R.id.layout_win)) {
					return detail;
				}
			}
			// A losing page is destroyed before the next account opens a new one, so only one
			// detail page is open at a time.
			page.pause().stop().destroy();
		}
		throw new AssertionError("no win in 30 shakes");
	}

	/**
	 * The position counts every adapter item, header rows included, so it can be passed straight
	 * to performItemClick. The instanceof check skips items that are not lotteries, and null
	 * items.
	 */
	private int rowOf(ListView list, String lotteryID) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof LotteryListInfo && lotteryID.equals(((LotteryListInfo) row).getLotteryID())) {
				return i;
			}
		}
		throw new AssertionError("no row " + lotteryID);
	}

	/**
	 * Banner 0 must open the detail page marked with activityName "banner", and banner 1 the
	 * wheel. In the feed, Weibo lottery 1001 opens the detail page, and own lottery 3002 opens the
	 * wheel.
	 */
	@Test
	public void bannerAndFeedRowsOpenTheirLottery() {
		logIn();
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		Activity home = tabs.getLocalActivityManager().getCurrentActivity();
		FlowGallery banners = home.findViewById(R.id.flow);
		// The banners load asynchronously, and the click listener is only set once they have
		// arrived.
		waitUntil(() -> banners.getOnItemClickListener() != null);
		banners.performItemClick(null, 0, 0);
		Intent banner = nextStarted();
		assertEquals("banner", banner.getStringExtra("activityName"));
		HomeDetailsActivity detail = follow(banner);
		waitUntil(() -> texts(detail).contains("找抽官方"));
		banners.performItemClick(null, 1, 0);
		assertEquals(LotteryWheelActivity.class.getName(), nextStarted().getComponent().getClassName());

		ListView feed = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// More than five rows are awaited so that both 1001 and 3002 are in the list before rowOf
		// looks for them.
		waitUntil(() -> feed.getAdapter().getCount() > 5);
		feed.performItemClick(null, rowOf(feed, "1001"), 0);
		assertEquals(HomeDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
		feed.performItemClick(null, rowOf(feed, "3002"), 0);
		LotteryWheelActivity wheel = follow(nextStarted());
		assertTrue(texts(wheel).contains("按住按钮蓄力"));
	}

	@Test
	public void detailShowsTheLotteryAndHowToDraw() {
		logIn();
		HomeDetailsActivity detail = open("3003", "11").get();
		waitUntil(() -> texts(detail).contains("您今天还剩余1次抽奖机会"));
		String screen = texts(detail);
		assertTrue(screen.contains("好物旗舰店"));
		assertTrue(screen.contains("活动期间每天可参与一次"));
		// (?s) lets "." match line breaks, since the page's text spans many views.
		assertTrue(screen.matches("(?s).*已有\\d+人参与.*"));
		assertTrue(screen.contains("剩余时间："));
		// With no source logo to show, the image must fall back to the list's default icon.
		assertEquals(R.drawable.list_default_icon,
				shadowOf(detail.findViewById(R.id.img_source).getBackground()).getCreatedFromResId());

		click(detail, R.id.iv_method);
		View howTo = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(detail.getString(R.string.my_method), ((TextView) howTo.findViewById(R.id.tv_method)).getText());
	}

	/**
	 * No account is logged in here. The page registers exactly one observer on the system settings
	 * while open, and none may remain after destroy.
	 */
	@Test
	public void countdownLetsGoOfItsFormatObserverWhenThePageCloses() {
		ActivityController<HomeDetailsActivity> page = open("3003", "11");
		assertEquals(1, clockObservers());
		page.pause().stop().destroy();
		assertEquals(0, clockObservers());
	}

	/** The countdown clocks' format observers registered on the system settings. */
	private long clockObservers() {
		return shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).stream()
				.filter(o -> o.getClass().getName().startsWith(CustomDigitalClock.class.getName())).count();
	}

	/**
	 * With the server unreachable, the spinner still has to close. Without a loaded detail,
	 * neither the rules button nor the share button may open a popup.
	 */
	@Test
	public void aFailedDetailClosesTheSpinnerAndWaitsForTheDetailToShareOrExplain() {
		logIn();
		TestSupport.serverUnreachable();
		Intent intent = new Intent(app, HomeDetailsActivity.class).putExtra("lotteryID", "2001")
				.putExtra("lotterySourceID", "02");
		HomeDetailsActivity detail = Robolectric.buildActivity(HomeDetailsActivity.class, intent).setup().get();
		waitUntil(() -> !detail.progressUtil.isShow());
		click(detail, R.id.iv_method);
		click(detail, R.id.img_catt_right);
		// A null latest popup means no popup was shown at any point in this test.
		assertNull(shadowOf(app).getLatestPopupWindow());
	}

	@Test
	public void resultsPageTakesAnEmptyWinnerReply() {
		logIn();
		Intent intent = new Intent(app, HomeDetailsActivity.class).putExtra("lotteryID", "3001")
				.putExtra("lotterySourceID", "11").putExtra("activityName", "MyPrizeListActivity");
		HomeDetailsActivity result = Robolectric.buildActivity(HomeDetailsActivity.class, intent).setup().get();
		waitUntil(() -> texts(result).contains("开奖详情"));
		// GET_WINNER_LIST is read by reflection because the test cannot refer to it directly. An
		// empty body is handed to the listener as the winner-list reply, and the page must neither
		// crash nor finish.
		result.onPostListener.onSuccess("", (Integer) ReflectionHelpers.getField(result, "GET_WINNER_LIST"));
		assertFalse(result.isFinishing());
	}

	/**
	 * The single chance is used: the draw toasts success, disables the button and offers sharing
	 * for another chance. After a pause and resume, the page shows 0 left.
	 */
	@Test
	public void ownFreeDrawUsesTheChanceThenOffersSharing() {
		logIn();
		ActivityController<HomeDetailsActivity> page = open("3003", "11");
		HomeDetailsActivity detail = page.get();
		waitUntil(() -> texts(detail).contains("您今天还剩余1次抽奖机会"));
		click(detail, R.id.btn_draw);
		waitUntil(() -> texts(detail).contains("分享该抽奖活动可增加一次抽奖机会"));
		assertEquals("抽奖成功", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.findViewById(R.id.btn_draw).isEnabled());
		page.pause().resume();
		waitUntil(() -> texts(detail).contains("您今天还剩余0次抽奖机会"));
	}

	/**
	 * Nothing is bound to Weibo for this account, so the draw signs in to Weibo first (the 授权成功
	 * toast), opens the repost page for 1001, and then binds source "01" on the server.
	 */
	@Test
	public void weiboDrawSignsInToWeiboFirstThenBindsIt() {
		logIn();
		HomeDetailsActivity detail = open("1001", "01").get();
		click(detail, R.id.btn_draw);
		Intent share = nextStarted();
		assertEquals(ShareSinaActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("1001", share.getStringExtra("lotteryID"));
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> call("GetAuthorizeList", MyConst.argGetAuthorizeList, userID, token).contains("\"01\""));
	}

	@Test
	public void wechatDrawCopiesTheNameAndOpensWechat() {
		logIn();
		HomeDetailsActivity detail = open("2001", "02").get();
		click(detail, R.id.btn_draw);
		// A WeChat-source draw must start an activity in the WeChat package and put the account
		// name on the clipboard.
		assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("好运生活号", clipboard.getText().toString());
	}

	@Test
	public void drawLoggedOutOpensLogin() {
		// logIn is not called here, so the draw must send the user to LoginActivity.
		HomeDetailsActivity detail = open("3003", "11").get();
		click(detail, R.id.btn_draw);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void shakeGivesAPrizeOrNoWinUntilTheChancesAreUsed() {
		logIn();
		HomeDetailsActivity detail = open("3001", "11").get();
		// The three shakes each lower the count (2, 1, 0 left), and each must show either a prize
		// or the no-win text.
		for (int left = 2; left >= 0; left--) {
			waitUntil(() -> chances(detail).contains("抽奖机会"));
			shake();
			final String chance = "剩余" + left + "次";
			waitUntil(() -> chances(detail).contains(chance));
			assertTrue(texts(detail).contains("您中了") || texts(detail).contains(detail.getString(R.string.txt_no_win)));
		}
		// A fourth shake, once no chances are left, must report them used up. Lottery 3006 has
		// ended and says so on a shake.
		shake();
		assertTrue(texts(detail).contains("您今天的抽奖机会已用完"));

		HomeDetailsActivity ended = open("3006", "11").get();
		shake();
		assertTrue(texts(ended).contains("活动已经结束"));
	}

	@Test
	public void afterAWinTheAddressCanBeGivenAndChanged() {
		HomeDetailsActivity detail = winOnShake();
		waitUntil(() -> shown(detail, R.id.btn_sub));
		// Two addresses are stored for the winning account, the first with the last argument "1"
		// and the second with "0". The page must show the one picked below.
		call("SetUserAddress", MyConst.argSetUserAddresss, userID, token, "张三", "13900000001", "110101", "北京东城区一号",
				"100010", "1");
		call("SetUserAddress", MyConst.argSetUserAddresss, userID, token, "李四", "13900000002", "310101", "上海黄浦区二号",
				"200001", "0");
		click(detail, R.id.btn_sub);
		ReceivePrizeAddressActivity addresses = follow(nextStarted());
		AdapterView<?> rows = addresses.findViewById(R.id.lv_address);
		waitUntil(() -> rows.getCount() == 2);
		// Position 1 is the second address, so the page must switch to 李四 and the Shanghai
		// address.
		rows.performItemClick(null, 1, 1);
		waitUntil(() -> texts(detail).contains("联系人：李四"));
		assertTrue(texts(detail).contains("上海黄浦区二号"));
	}

	@Test
	public void resultsShowTheOwnPrizeAndTheMaskedWinners() {
		winOnShake();
		// The winning account's prize list has to contain 3001. Opening it shows the page's
		// results mode.
		MyPrizeListActivity prizes = Robolectric.buildActivity(MyPrizeListActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) prizes.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() > 1);
		list.performItemClick(null, rowOf(list, "3001"), 0);
		HomeDetailsActivity result = follow(nextStarted());
		waitUntil(() -> texts(result).contains("您中了"));
		String phone = SP.getStringSP(app, "userName", "");
		// Other users see this winner's name as 用户** followed by the last digit of the phone. For
		// 13909010005 that is 用户**5.
		String masked = "用户" + "**" + phone.charAt(phone.length() - 1);
		waitUntil(() -> texts(result).contains(masked));
		assertTrue(texts(result).contains("开奖详情"));
		// The winner list masks the middle of the phone. 13909010005, for example, shows as
		// 139****0005, the first three characters and everything from index 7.
		assertTrue(texts(result).contains(phone.substring(0, 3) + "****" + phone.substring(7)));
	}
}
