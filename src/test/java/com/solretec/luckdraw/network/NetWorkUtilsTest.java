/*
 * Drives NetWorkUtils.getResultDoPost end to end against LotteryServer, once for each of three
 * server answers. Each test first signs a fresh phone number in, storing the user's ID, token,
 * passWord and sourceID entries. It then posts GetUserInfo and pumps the main looper until the
 * shared listener has recorded a reply or an exception state. The listener appends to two lists,
 * so the assertions can check both the order and the count of callbacks. Each test uses its own
 * phone number, and tearDown waits out late replies so they cannot reach the next test's lists.
 */
package com.solretec.luckdraw.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.TestSupport;
import com.solretec.luckdraw.activity.LoginActivity;
import com.solretec.luckdraw.server.LotteryServer;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.SP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * NetWorkUtils.getResultDoPost as the screens call it, against the server replacement: a reply,
 * an expired token (-3: log in again and replay with the new Token) and a login elsewhere (-2).
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilsTest {

	private Application app;
	private String userID;
	private String token;
	/**
	 * Exception states in arrival order; comparing its toString checks both the values and that
	 * exactly that many arrived.
	 */
	private final List<Integer> states = new ArrayList<Integer>();
	/**
	 * Reply bodies from onSuccess; the tests read only the first.
	 */
	private final List<String> replies = new ArrayList<String>();

	private final OnPostListener listener = new OnPostListener() {
		@Override
		public void onSuccess(String result, int requestTpye) {
			replies.add(result);
		}

		@Override
		public void onExceptionState(int state, String message, int requestTpye) {
			states.add(state);
		}
	};

	/** A user logged in with phone and password, as LoginActivity stores it. */
	private void logIn(String phone) {
		LotteryServer.start();
		app = RuntimeEnvironment.getApplication();
		String[] user = TestSupport.signIn(phone);
		userID = user[0];
		token = user[1];
		SP.putStringSP(app, "passWord", CommonUtil.setStr(phone, "abc123"));
		SP.putStringSP(app, "sourceID", "0");
	}

	private void getUserInfo() {
		// The trailing 1 comes back to the listener as requestTpye, which this listener ignores.
		NetWorkUtils.getResultDoPost(app, "GetUserInfo", MyConst.argNameUserInfo, new Object[] { userID, token },
				listener, 1);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms each, about ten seconds in all, plus the time the looper
		// takes to idle. Each round runs what is queued on the main looper, so callbacks posted
		// from the network thread get delivered.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(done.getAsBoolean());
	}

	/** Lets the replies still on their way land in this test, not in the next one. */
	@After
	public void tearDown() {
		TestSupport.settle();
	}

	@Test
	public void replyDataReachesTheListener() throws Exception {
		logIn("13700000001");
		getUserInfo();
		waitFor(() -> !replies.isEmpty());
		assertEquals("13700000001", JSONObject.parseObject(replies.get(0)).getString("PhoneNumber"));
		assertEquals("用户0001", JSONObject.parseObject(replies.get(0)).getString("NickName"));
		assertTrue(states.isEmpty());
	}

	@Test
	public void expiredTokenLogsInAgainAndReplaysWithTheNewToken() throws Exception {
		logIn("13700000002");
		// From here on the server no longer accepts the token that signIn gave, so the first
		// GetUserInfo draws state -3.
		LotteryServer.expireToken(token);
		getUserInfo();
		waitFor(() -> !replies.isEmpty());
		// Exactly one state, -3, so the replay with the new token succeeded without a second
		// error.
		assertEquals("[-3]", states.toString());
		assertEquals("13700000002", JSONObject.parseObject(replies.get(0)).getString("PhoneNumber"));
		// The new token is read back from the stored preferences, so the login done after -3 must
		// have written it there.
		String newToken = SP.getStringSP(app, "token", "");
		assertNotEquals("", newToken);
		assertNotEquals(token, newToken);
	}

	@Test
	public void loginElsewhereLogsOutAndOpensLogin() throws Exception {
		logIn("13700000003");
		// A second login for the same phone makes the server treat the stored token as used on
		// another device, which gives state -2.
		LotteryServer.login("13700000003", "abc123");
		getUserInfo();
		// Waits on states, not replies, because this path delivers no reply.
		waitFor(() -> !states.isEmpty());
		assertEquals("[-2]", states.toString());
		// On -2 the stored userID and token are cleared to empty strings.
		assertEquals("", SP.getStringSP(app, "userID", ""));
		assertEquals("", SP.getStringSP(app, "token", ""));
		// Robolectric records started activities, and the next one must be LoginActivity.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("您的账号在其他终端登录", ShadowToast.getTextOfLatestToast());
		// No reply at all, so the request is not replayed after -2.
		assertTrue(replies.isEmpty());
	}
}
