/*
 * Robolectric tests of the wheel draw: charging by holding the button, the spin to the sector of
 * the server's result, the prize address, the cases that block a draw, and the page's comments,
 * share and shop link. setUp signs in a fresh account without a name through signInWithoutName.
 * open fetches the lottery's detail from the server and passes it in the Intent, as a list row
 * does. hold sends a press and a release around a wall-clock wait. drawUntil repeats whole draws
 * with new accounts until it gets the wanted outcome.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.TestSupport;
import com.solretec.luckdraw.domain.LotteryDetailInfo;
import com.solretec.luckdraw.utils.SP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The wheel draw (LotteryWheelActivity): hold to charge, release to spin, and what it leads to. */
@RunWith(RobolectricTestRunner.class)
public class LotteryWheelTest {

	/**
	 * Incremented by each setUp, which drawUntil also calls, and formatted to four digits after
	 * 1390903.
	 */
	private static int nextPhone = 0;
	/**
	 * Index i holds grade i + 1. drawUntil uses 0 for no prize, so 三等奖 at index 2 means grade 3.
	 */
	private static final String[] GRADES = { "一等奖", "二等奖", "三等奖", "四等奖", "五等奖", "六等奖" };
	private Application app;
	private String userID;
	private String token;

	@Before
	public void setUp() {
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		String[] user = TestSupport.signInWithoutName("1390903" + String.format("%04d", nextPhone++));
		userID = user[0];
		token = user[1];
	}

	/** Lets the replies still on their way land in this test, not in the next one. */
	@After
	public void tearDown() {
		TestSupport.settle();
	}

	/** Opens the wheel the way a list row does: with the lottery's detail. */
	private ActivityController<LotteryWheelActivity> open(String lotteryID) {
		// The detail comes straight from the GetLotteryInfo call and is parsed with fastjson into
		// the object the wheel expects under "LotteryDetailInfo".
		String detail = call("GetLotteryInfo", new String[] { "LotteryID" }, lotteryID);
		Intent intent = new Intent(app, LotteryWheelActivity.class);
		intent.putExtra("LotteryDetailInfo", JSONObject.parseObject(detail, LotteryDetailInfo.class));
		ActivityController<LotteryWheelActivity> page = Robolectric.buildActivity(LotteryWheelActivity.class, intent)
				.setup();
		// The page is only returned once its draw text shows.
		waitUntil(() -> texts(page.get()).contains("抽奖"));
		return page;
	}

	/** Holds the draw button down for the time (the wheel times the hold by the wall clock), then lets it go. */
	private static void hold(Activity wheel, long millis) {
		View button = wheel.findViewById(R.id.btn_draw);
		// Press and release must go to the same view in this order. The event times (0 and millis)
		// do not matter, because the wait between them is real time.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		long end = System.currentTimeMillis() + millis;
		waitUntil(() -> System.currentTimeMillis() > end);
		button.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 5, 5, 0));
		// The extra idle lets the release handler and whatever it posts run.
		idleFor(100);
	}

	/**
	 * Draws once with each new account (two prize addresses given) until the result is a win or a loss as
	 * asked; each wheel must stop on the sector of its result.
	 */
	private LotteryWheelActivity drawUntil(boolean win) {
		// setUp is called again so each try signs in a new account. Up to 40 draws are tried to
		// get a win or a loss.
		for (int tries = 0; tries < 40; tries++) {
			setUp();
			// Two addresses are given, the first with the last argument "1", so a win shows 张三
			// until another address is chosen.
			call("SetUserAddress", MyConst.argSetUserAddresss, userID, token, "张三", "13900000001", "110101",
					"北京东城区一号", "100010", "1");
			call("SetUserAddress", MyConst.argSetUserAddresss, userID, token, "李四", "13900000002", "310101",
					"上海黄浦区二号", "200001", "0");
			ActivityController<LotteryWheelActivity> page = open("3002");
			LotteryWheelActivity wheel = page.get();
			waitUntil(() -> texts(wheel).contains("您今天还剩余2次抽奖机会"));
			ImageView disc = wheel.findViewById(R.id.img_wheel);
			// The six-sector wheel image is expected, which the sector formula below assumes.
			assertEquals(R.drawable.zhuanpan_6, shadowOf(disc.getDrawable()).getCreatedFromResId());
			// 2100 ms is a strong enough hold. A 300 ms hold only toasts 力量太小了.
			hold(wheel, 2100);
			waitUntil(() -> disc.getAnimation() != null);
			// 3 s is given for the spin animation to finish before the result is read.
			idleFor(3000);
			String result = texts(wheel);
			assertTrue(result.contains("您中了") || result.contains("很遗憾，您未中奖！"));
			assertTrue(result.contains("您今天还剩余1次抽奖机会"));
			int grade = 0;
			// Each grade's text is searched for, and a later match overwrites an earlier one. No
			// match leaves 0, a loss.
			for (int i = 0; i < GRADES.length; i++) {
				if (result.contains("您中了" + GRADES[i])) {
					grade = i + 1;
				}
			}
			// mToDegrees is the end angle of the rotation, read by reflection and reduced modulo
			// 360.
			float stop = (float) ReflectionHelpers.getField(disc.getAnimation(), "mToDegrees") % 360;
			// Sectors are 60° apart: grade 1 is at 330, grade 2 at 270, 3 at 210, 4 at 150, 5 at
			// 90 and 6 at 30, and a loss is at 0.
			int sector = grade == 0 ? 0 : (390 - 60 * grade) % 360;
			float off = Math.abs(stop - sector); // round the circle: 350 is 10 from 0
			// A tolerance of up to 10°, measured around the circle: a stop of 355 against 0 gives
			// off = 355, min(355, 5) = 5, and passes.
			assertTrue(Math.min(off, 360 - off) <= 10);
			if ((grade > 0) == win) {
				return wheel;
			}
			// A page with the wrong outcome is destroyed before the next account tries.
			page.pause().stop().destroy();
		}
		throw new AssertionError("no " + (win ? "win" : "loss") + " in 40 draws");
	}

	/**
	 * After a loss, layout_address is set visible, yet neither it nor layout_sub may be shown, so
	 * a hidden parent must keep them out of sight.
	 */
	@Test
	public void releaseSpinsToThePrizeSectorAndUsesOneChance() {
		LotteryWheelActivity lost = drawUntil(false);
		waitUntil(() -> lost.findViewById(R.id.layout_address).getVisibility() == View.VISIBLE);
		assertFalse(lost.findViewById(R.id.layout_sub).isShown() || lost.findViewById(R.id.layout_address).isShown());

		LotteryWheelActivity wheel = drawUntil(true);
		waitUntil(() -> texts(wheel).contains("联系人：张三"));
		// Another prize address is chosen: it shows, and the draw must not be counted a second time.
		click(wheel, R.id.tv_update);
		ReceivePrizeAddressActivity addresses = follow(nextStarted());
		AdapterView<?> rows = addresses.findViewById(R.id.lv_address);
		waitUntil(() -> rows.getCount() == 2);
		rows.performItemClick(null, 1, 1);
		waitUntil(() -> texts(wheel).contains("联系人：李四"));
		assertTrue(texts(wheel).contains("上海黄浦区二号"));
		// 1.5 s of real time gives any extra draw request time to reach the server. Two chances
		// minus the one draw must still leave "1", so changing the address did not count another
		// draw.
		long settled = System.currentTimeMillis() + 1500;
		waitUntil(() -> System.currentTimeMillis() > settled);
		assertTrue(call("GetLeftDrawTimes", MyConst.argGetLeftDrawTimes, userID, "3002", token).contains("\"1\""));
	}

	/**
	 * Each blocked case must show its own message and not draw.
	 */
	@Test
	public void aShortHoldNoChanceNotStartedEndedAndLoggedOutDoNotDraw() {
		LotteryWheelActivity wheel = open("3002").get();
		waitUntil(() -> texts(wheel).contains("您今天还剩余2次抽奖机会"));
		hold(wheel, 300);
		assertEquals("力量太小了", ShadowToast.getTextOfLatestToast());

		// Two draws made directly on the server use up both of today's chances before the page is
		// reopened.
		call("GetPrize", MyConst.argGetPrize, "3002", userID, token);
		call("GetPrize", MyConst.argGetPrize, "3002", userID, token);
		LotteryWheelActivity used = open("3002").get();
		waitUntil(() -> texts(used).contains("您今天还剩余0次抽奖机会"));
		hold(used, 100);
		// A 100 ms hold would be too weak, yet the used-up message shows, so the chance check must
		// come before the strength check.
		assertTrue(texts(used).contains("您的抽奖次数已用完"));

		LotteryWheelActivity early = open("3005").get();
		hold(early, 100);
		assertTrue(texts(early).contains("尚未开始"));
		LotteryWheelActivity ended = open("3006").get();
		hold(ended, 100);
		assertTrue(texts(ended).contains("已经结束"));

		// The userID is emptied on the already-open ended lottery, and the next hold must then
		// open LoginActivity.
		SP.putStringSP(app, "userID", "");
		hold(ended, 100);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aFailedDrawUnlocksTheWheelAgain() {
		LotteryWheelActivity wheel = open("3002").get();
		waitUntil(() -> texts(wheel).contains("您今天还剩余2次抽奖机会"));
		// The server goes down only after the page has loaded, so the draw request itself is the
		// call that fails.
		TestSupport.serverUnreachable();
		hold(wheel, 2100);
		// After the failure, the draw and back buttons are enabled again and the spinner is
		// hidden, so the user can retry or leave.
		waitUntil(() -> wheel.findViewById(R.id.btn_draw).isEnabled());
		assertTrue(wheel.findViewById(R.id.iv_catt_left).isEnabled());
		assertFalse(wheel.progressUtil.isShow());
	}

	@Test
	public void wheelCommentsShareAndShopLink() {
		LotteryWheelActivity wheel = open("3002").get();
		String text = "转盘真好玩" + userID;
		((EditText) wheel.findViewById(R.id.et_comment)).setText(text);
		// The comment is typed and sent as on the detail page, and must then appear on the wheel
		// page.
		click(wheel, R.id.tv_send);
		waitUntil(() -> texts(wheel).contains(text));

		click(wheel, R.id.img_catt_right);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.img_weibo).performClick();
		Intent share = nextStarted();
		assertEquals(WeiBoShareActivity.class.getName(), share.getComponent().getClassName());
		// The Weibo share Intent carries the whole detail as "detailInfo", which must be lottery
		// 3002.
		assertEquals("3002", ((LotteryDetailInfo) share.getSerializableExtra("detailInfo")).getLotteryID());

		click(wheel, R.id.tv_shop);
		Intent shop = nextStarted();
		assertEquals(AllLuckyDrawActivity.class.getName(), shop.getComponent().getClassName());
		// The shop link opens the author's list of lotteries with author 900001.
		assertEquals("900001", shop.getStringExtra("authorID"));
	}
}
