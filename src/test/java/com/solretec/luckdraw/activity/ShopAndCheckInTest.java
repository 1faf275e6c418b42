/*
 * Drives the merchant lottery list and the daily check-in screen end to end under Robolectric,
 * against the test server that TestSupport.server() installs before each test. Each test signs in
 * with a new phone number and walks from a details page or the tab host into the screen under
 * test. It waits with waitUntil for the asynchronous replies, then checks what the views bind or
 * draw. Static state outlives a single test: the phone counter here, and AllLuckyDrawActivity's
 * static ID fields, which the test that asserts on them clears itself. tearDown settles pending
 * replies so they cannot spill into the next test.
 */
package com.solretec.luckdraw.activity;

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
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.TestSupport;
import com.solretec.luckdraw.domain.LotteryListInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A merchant's lotteries (AllLuckyDrawActivity) and the daily check-in (SignUpActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShopAndCheckInTest {

	/**
	 * Static so it keeps counting across tests; JUnit makes a new instance for every test, so an
	 * instance field would start at 0 each time.
	 */
	private static int nextPhone = 0;
	private Application app;
	private String phone;

	@Before
	public void setUp() {
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		// Padded to four digits, so the first test signs in as 13909040000 and the next as
		// 13909040001, and no two tests in a run share an account; past 9999 the number simply
		// grows a digit.
		phone = "1390904" + String.format("%04d", nextPhone++);
		TestSupport.signIn(phone);
	}

	/** Lets the replies still on their way land in this test, not in the next one. */
	@After
	public void tearDown() {
		TestSupport.settle();
	}

	/** The list row of the lottery, bound as the list shows it. */
	private static View row(ListView list, String lotteryID) {
		// Scans the adapter rather than the visible children, so a row is found even when it is
		// scrolled off screen; the instanceof check skips items that are not lotteries.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof LotteryListInfo && lotteryID.equals(((LotteryListInfo) item).getLotteryID())) {
				// A null convertView makes the adapter inflate and bind a fresh row, so the result
				// shows the adapter's binding whatever the ListView currently has on screen.
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no row " + lotteryID);
	}

	private static int badge(ListView list, String lotteryID) {
		// Compares by the resource ID the badge background was inflated from, read through
		// Robolectric's shadow, so tests check against R.drawable constants rather than pixels.
		return shadowOf(row(list, lotteryID).findViewById(R.id.img_state).getBackground()).getCreatedFromResId();
	}

	/** What a view draws: its texts, and a "●" for each disc (the calendar marks a checked-in day with one). */
	private static String drawn(View view) {
		// A Canvas with no bitmap: under the legacy canvas shadow, draw calls are recorded rather
		// than rendered, and the history queries below read those records.
		Canvas canvas = new Canvas();
		view.draw(canvas);
		ShadowLegacyCanvas shown = Shadow.extract(canvas);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < shown.getTextHistoryCount(); i++) {
			out.append(shown.getDrawnTextEvent(i).text).append('\n');
		}
		// All texts are written first and all discs after, so the result says how many circles
		// were drawn but not where they fell among the texts.
		for (int i = 0; i < shown.getCirclePaintHistoryCount(); i++) {
			out.append('●');
		}
		return out.toString();
	}

	private static void tap(View view) {
		// A down at 0 ms and an up at 10 ms on the same point (5,5) make a short tap that the view
		// handles as a click; idleFor then runs what the tap posted.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		idleFor(10);
	}

	@Test
	public void merchantLotteriesShowTheirStatePageAndOpen() {
		Intent intent = new Intent(app, HomeDetailsActivity.class);
		intent.putExtra("lotteryID", "3001");
		intent.putExtra("lotterySourceID", "11");
		HomeDetailsActivity detail = Robolectric.buildActivity(HomeDetailsActivity.class, intent).setup().get();
		waitUntil(() -> texts(detail).contains("进店看看全部抽奖"));
		click(detail, R.id.all_businesses_relay);
		// The list activity is built from the intent that the merchant link click started.
		AllLuckyDrawActivity shop = follow(nextStarted());
		PullToRefreshListView pull = shop.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		// At least five rows are needed because the assertions below look up 3002, 3005 and 3006.
		waitUntil(() -> list.getAdapter().getCount() >= 5);
		assertTrue(texts(shop).contains("找抽官方"));
		assertTrue(texts(row(list, "3002")).matches("(?s).*已有\\d+人参与.*"));
		// Three lotteries in three states map to three different badges: carry_on, not_yet and
		// end.
		assertEquals(R.drawable.carry_on, badge(list, "3002"));
		assertEquals(R.drawable.not_yet, badge(list, "3005"));
		assertEquals(R.drawable.end, badge(list, "3006"));

		// Settling first keeps late first-page replies from rebinding the list in the middle of
		// the gesture.
		TestSupport.settle();
		// Selecting the last row leaves the list at its bottom, the position from which an upward
		// drag asks for the next page.
		list.setSelection(list.getCount() - 1);
		idleFor(100);
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 px above the bottom and is dragged up 40 px and then 300 px before
		// release; all four events share timestamp t, and only y changes.
		float y = pull.getHeight() - 10;
		for (float[] step : new float[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 40 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) step[0], 50, y - step[1], 0));
		}
		// The server has no further page, so the pull ends with the all-complete toast instead of
		// more rows.
		waitUntil(() -> app.getString(R.string.tip_all_complete).equals(ShadowToast.getTextOfLatestToast()));

		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof LotteryListInfo && "3002".equals(((LotteryListInfo) item).getLotteryID())) {
				list.performItemClick(null, i, 0);
			}
		}
		// 3002, the row with the carry_on badge, opens the lottery wheel rather than a details
		// page.
		assertEquals(LotteryWheelActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void merchantListKeepsTheIDsOfTheLotteriesItOpenedAcrossResumes() {
		// Both fields are static and survive earlier tests, so they are reset first; otherwise IDs
		// left by another test would come before the expected ones.
		AllLuckyDrawActivity.lotteryIDs.clear();
		AllLuckyDrawActivity.refreshlotteryIDs = "";
		Intent intent = new Intent(app, HomeDetailsActivity.class);
		intent.putExtra("lotteryID", "3001");
		intent.putExtra("lotterySourceID", "11");
		HomeDetailsActivity detail = Robolectric.buildActivity(HomeDetailsActivity.class, intent).setup().get();
		waitUntil(() -> texts(detail).contains("进店看看全部抽奖"));
		click(detail, R.id.all_businesses_relay);
		// Built through an ActivityController rather than follow, so the test can drive pause and
		// resume itself.
		ActivityController<AllLuckyDrawActivity> shop = Robolectric.buildActivity(AllLuckyDrawActivity.class,
				nextStarted()).setup();
		ListView list = ((PullToRefreshListView) shop.get().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() >= 5);

		openAndComeBack(shop, list, "3001");
		shop.pause().resume(); // e.g. the screen turned off and on again
		openAndComeBack(shop, list, "3006");
		// Each opened ID is appended with a trailing comma in visit order; losing 3001 or
		// repeating it across the extra pause and resume would change this string.
		assertEquals("3001,3006,", AllLuckyDrawActivity.refreshlotteryIDs);
	}

	/** Taps the lottery's row, shows the details page it opens and goes back from it to the list. */
	private static void openAndComeBack(ActivityController<AllLuckyDrawActivity> shop, ListView list, String lotteryID) {
		// Settles before scanning, so no late reply can rebind the adapter while the loop walks
		// it.
		TestSupport.settle();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof LotteryListInfo && lotteryID.equals(((LotteryListInfo) item).getLotteryID())) {
				list.performItemClick(null, i, 0);
			}
		}
		Intent next = nextStarted();
		// Unlike 3002 in the other test, these two lotteries open the details page.
		assertEquals(HomeDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The steps follow a real back navigation: the list pauses, details starts and settles its
		// requests, details pauses, and the list resumes while details still exists; only then is
		// details stopped and destroyed.
		shop.pause();
		ActivityController<HomeDetailsActivity> detail = Robolectric.buildActivity(HomeDetailsActivity.class, next)
				.setup();
		TestSupport.settle();
		detail.pause();
		shop.resume();
		detail.stop().destroy();
	}

	@Test
	public void checkInPageClosesItsSpinnerWhenTheServerCannotBeReached() {
		// Switched off after setUp has signed in, so only the check-in page's own requests fail.
		TestSupport.serverUnreachable();
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		// Passes only if the failure path hides the progress dialog; if that path is never taken,
		// isShow stays true and the wait never ends.
		waitUntil(() -> !signUp.progressUtil.isShow());
	}

	@Test
	public void checkInOnceFromHomeAndFromTheMyTab() {
		// Reaches check-in first through the home tab's sign link and later through the My tab, so
		// both routes are shown to land on the same state.
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		click(tabs.getLocalActivityManager().getCurrentActivity(), R.id.tv_sign);
		SignUpActivity signUp = follow(nextStarted());
		waitUntil(() -> texts(signUp).contains("人签到") && texts(signUp).contains("10元话费充值卡"));
		String screen = texts(signUp);
		assertTrue(screen.contains("亲爱的" + phone));
		// The month header is checked against the device clock in the same pattern, so the
		// assertion holds in whatever month the test runs.
		assertTrue(screen.contains(new SimpleDateFormat("yyyy年MM月").format(new Date())));
		// A new account starts with 0 points and no disc on the calendar.
		assertEquals("0", texts(signUp.findViewById(R.id.tv_total_score)).trim());
		View calendar = signUp.findViewById(R.id.calendarView);
		assertFalse(drawn(calendar).contains("●"));
		// The first child of the arc layout draws its label itself instead of holding a TextView,
		// which is why drawn is used rather than texts.
		View button = ((ViewGroup) signUp.findViewById(R.id.ll_arc)).getChildAt(0);
		assertTrue(drawn(button).contains("今日签到积分+"));

		tap(button);
		// idleFor inside the condition advances the looper on every poll, so the check-in reply
		// and the score update get a chance to arrive.
		waitUntil(() -> {
			idleFor(100);
			return "5".equals(texts(signUp.findViewById(R.id.tv_total_score)).trim());
		});
		// After the check-in, a disc appears on the calendar, the total becomes 5 and the button
		// label switches to the wording for tomorrow.
		assertTrue(drawn(calendar).contains("●"));
		assertTrue(drawn(button).contains("明天签到积分+"));
		// A second tap on the same day only brings up the already-checked-in toast.
		tap(button);
		assertEquals("您今天已经签到", ShadowToast.getTextOfLatestToast());

		// The My tab is built on its own, outside the tab host; the new check-in page it opens
		// must read back the 5 points and the tomorrow label.
		ManagerActivity my = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		click(my, R.id.sign_layout);
		Activity again = follow(nextStarted());
		waitUntil(() -> "5".equals(texts(again.findViewById(R.id.tv_total_score)).trim()));
		waitUntil(() -> drawn(((ViewGroup) again.findViewById(R.id.ll_arc)).getChildAt(0)).contains("明天签到积分+"));
	}
}
