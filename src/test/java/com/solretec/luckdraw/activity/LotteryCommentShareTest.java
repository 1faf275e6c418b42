/*
 * Robolectric tests that post comments, replies and likes on a lottery's detail and reply pages,
 * and share the lottery to Weibo and WeChat, against the server TestSupport sets up for each test.
 * Every test signs in its own account and opens HomeDetailsActivity with the lottery and source
 * IDs as Intent extras. It then acts on views, or follows the Intents the page starts, and waits
 * until the server's replies show as text or toasts. The share tests then check that one draw
 * chance was added, both on the server through GetLeftDrawTimes and on the resumed page.
 */
package com.solretec.luckdraw.activity;

import static com.solretec.luckdraw.TestSupport.call;
import static com.solretec.luckdraw.TestSupport.click;
import static com.solretec.luckdraw.TestSupport.follow;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.TestSupport;
import com.solretec.luckdraw.domain.CommentInfo;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Comments and replies on a lottery, and its sharing to Weibo and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LotteryCommentShareTest {

	/**
	 * Read and incremented by each setUp and formatted to four digits after the prefix, so 0 gives
	 * 13909020000 and 1 gives 13909020001, and no two sign-ins in a run share a phone number.
	 */
	private static int nextPhone = 0;
	private Application app;
	/**
	 * Both come from the sign-in as user[0] and user[1], and are passed as arguments to the direct
	 * server calls.
	 */
	private String userID;
	private String token;

	@Before
	public void setUp() {
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
		// The prefix 1390902 differs from the 1390901 and 1390903 used by the other two test
		// classes, so accounts from different classes never share a number either.
		String[] user = TestSupport.signIn("1390902" + String.format("%04d", nextPhone++));
		userID = user[0];
		token = user[1];
	}

	/** Lets the replies still on their way land in this test, not in the next one. */
	@After
	public void tearDown() {
		TestSupport.settle();
	}

	/**
	 * setup() takes the page through create, start and resume. The returned controller lets
	 * callers pause and resume the page later.
	 */
	private ActivityController<HomeDetailsActivity> open(String lotteryID, String sourceID) {
		Intent intent = new Intent(app, HomeDetailsActivity.class);
		intent.putExtra("lotteryID", lotteryID);
		intent.putExtra("lotterySourceID", sourceID);
		ActivityController<HomeDetailsActivity> page = Robolectric.buildActivity(HomeDetailsActivity.class, intent)
				.setup();
		TextView author = page.get().findViewById(R.id.tv_catt_name);
		// The author name always has to load. The chance line is also awaited, but only for source
		// "11". With "01", for example, the second half of the condition is true at once.
		waitUntil(() -> author.length() > 0 && (texts(page.get()).contains("抽奖机会") || !"11".equals(sourceID)));
		return page;
	}

	/** Types a comment in the page's comment box and sends it. */
	private void send(Activity page, String text) {
		((EditText) page.findViewById(R.id.et_comment)).setText(text);
		// The comment text is set before the click, so the send handler reads it from the box.
		click(page, R.id.tv_send);
	}

	/** The shown row of the list holding the text. */
	private static View row(ListView list, String text) {
		// Only the child views now laid out are searched. A comment scrolled out of view or not
		// yet bound gives null, so callers wait for a non-null row before using it.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Unlike row, this walks the adapter's items, so it finds comments that are off screen too.
	 * Every item must be a CommentInfo, and the text must match exactly. A missing comment fails
	 * the test with its text in the message.
	 */
	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((CommentInfo) list.getAdapter().getItem(i)).getComment().equals(text)) {
				return i;
			}
		}
		throw new AssertionError("no comment " + text);
	}

	/** Opens the share popup of an own lottery and picks a target. */
	private ActivityController<HomeDetailsActivity> share(int target) {
		// Lottery 3003 with source "11" is an own lottery. img_catt_right opens the share popup,
		// and the target is looked up inside the latest popup's content view.
		ActivityController<HomeDetailsActivity> page = open("3003", "11");
		click(page.get(), R.id.img_catt_right);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(target).performClick();
		return page;
	}

	/** Back on the page after a share: the server counted it, and the page shows the extra chance. */
	private void seeTheExtraChance(ActivityController<HomeDetailsActivity> page) {
		// The page opens 3003 showing one chance, so "2" means the share added exactly one. The
		// server is polled first, so the page's later refresh cannot still see the old count.
		waitUntil(() -> call("GetLeftDrawTimes", MyConst.argGetLeftDrawTimes, userID, "3003", token).contains("\"2\""));
		// Pausing and resuming makes the page ask for its chances again. Only then is the new text
		// awaited.
		page.pause().resume();
		waitUntil(() -> texts(page.get()).contains("您今天还剩余2次抽奖机会"));
	}

	/**
	 * The userID in the text keeps each comment unique. A new comment starts at 0 likes, the first
	 * click makes it 1, and the second click only brings the already-liked toast.
	 */
	@Test
	public void commentsArePostedListedAndLikedOnce() {
		HomeDetailsActivity detail = open("3003", "11").get();
		String text = "好活动，支持" + userID;
		send(detail, text);
		waitUntil(() -> texts(detail).contains(text));
		assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
		ListView list = detail.findViewById(R.id.listView);
		assertEquals("0", ((TextView) row(list, text).findViewById(R.id.tv_praise)).getText());
		row(list, text).findViewById(R.id.tv_praise).performClick();
		waitUntil(() -> "1".equals(((TextView) row(list, text).findViewById(R.id.tv_praise)).getText().toString()));
		row(list, text).findViewById(R.id.tv_praise).performClick();
		waitUntil(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aLikeCountsOnTheLikedCommentWhileTheListBindsOtherRows() {
		HomeDetailsActivity detail = open("3003", "11").get();
		String liked = "先到的评论" + userID;
		String other = "后到的评论" + userID;
		send(detail, liked);
		waitUntil(() -> texts(detail).contains(liked));
		send(detail, other);
		waitUntil(() -> texts(detail).contains(other));
		ListView list = detail.findViewById(R.id.listView);
		row(list, liked).findViewById(R.id.tv_praise).performClick();
		// the list keeps binding the other row (as on a scroll) until the count comes back
		waitUntil(() -> {
			// Binding with a null convertView builds a fresh row for the other comment on every
			// poll. If a reply were written into whatever row was bound last, the count would land
			// on the wrong comment.
			list.getAdapter().getView(position(list, other), null, list);
			// The wait ends as soon as either row changes, so the two asserts below then tell a
			// right count from a misplaced one.
			return !"0".equals(praise(list, liked)) || !"0".equals(praise(list, other));
		});
		assertEquals("1", praise(list, liked));
		assertEquals("0", praise(list, other));
	}

	private static String praise(ListView list, String text) {
		return ((TextView) row(list, text).findViewById(R.id.tv_praise)).getText().toString();
	}

	@Test
	public void aLongCommentShowsWholeWithItsRepliesAndAReplyStopsAt500() {
		HomeDetailsActivity detail = open("3003", "11").get();
		// A char array starts as '\0', so the replace turns it into 600 copies of '长' after the
		// userID.
		String comment = userID + new String(new char[600]).replace('\0', '长');
		send(detail, comment);
		ListView list = detail.findViewById(R.id.listView);
		// The list row is matched by its prefix only, because the row need not show the whole
		// text. The reply page below must show all of it.
		waitUntil(() -> row(list, userID + "长") != null);
		// The shown row and its adapter position are passed, as a real tap would pass them.
		list.performItemClick(row(list, userID + "长"), position(list, comment), 0);
		CommentDetailActivity replies = follow(nextStarted());
		assertEquals(comment, ((TextView) replies.findViewById(R.id.tv_content)).getText().toString());

		send(replies, new String(new char[600]).replace('\0', '回'));
		// The reply is 600 characters long, but the page must show exactly 500 followed by a line
		// break. A 501st '回' in place of the break would not match, so this checks the cut as well
		// as the content.
		waitUntil(() -> texts(replies).contains(new String(new char[500]).replace('\0', '回') + "\n"));
		assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The reply page is opened with a minimal CommentInfo, ID "1" and an empty head picture, and
	 * lottery 3003.
	 */
	@Test
	public void aReplyPageClosesItsSpinnerWhenTheListFailsOrNobodyIsLoggedIn() {
		CommentInfo comment = new CommentInfo();
		comment.setCommentID("1");
		comment.setHeadPic("");
		Intent intent = new Intent(app, CommentDetailActivity.class).putExtra("commentInfo", comment)
				.putExtra("LotteryID", "3003");
		// The server is made unreachable before the page is built, so its first list request
		// fails.
		TestSupport.serverUnreachable();
		CommentDetailActivity failed = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
		waitUntil(() -> !failed.progressUtil.isShow());

		SP.putStringSP(app, "userID", "");
		// The same Intent is used with the stored userID emptied, while the server is still
		// unreachable. The spinner must already be closed right after setup, with nothing to wait
		// for.
		CommentDetailActivity loggedOut = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
		assertFalse(loggedOut.progressUtil.isShow());
	}

	@Test
	public void weiboRepostFollowsMentionsAndJoins() {
		// The expiry is in seconds: now plus 30 × 24 × 3600 = 2,592,000 s, that is 30 days ahead.
		long expires = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
		// A Weibo authorization for source "01" is bound before the page opens, so the draw goes
		// straight to the repost page without a Weibo sign-in.
		call("SetAuthorize", MyConst.argSetAuthorize, userID, "1000000001", "01", "2.00test", "2.00refresh",
				String.valueOf(expires), token);
		HomeDetailsActivity detail = open("1001", "01").get();
		click(detail, R.id.btn_draw);
		ShareSinaActivity repost = follow(nextStarted());
		EditText text = repost.findViewById(R.id.et_catt_content);
		// Four pieces after splitting on "@" mean three mentions. For example, "x@a @b @c" splits
		// into "x", "a ", "b " and "c".
		waitUntil(() -> text.getText().toString().split("@").length == 4);
		assertTrue(texts(repost).contains("同时关注微博抽奖君"));
		assertTrue(text.getText().toString().contains("@微博抽奖君"));
		assertTrue(texts(repost).contains(repost.getString(R.string.review_txt)));
		// The counter shows 140 minus the text's length. A 100-character repost, for example,
		// shows "40字".
		assertTrue(texts(repost).contains((140 - text.length()) + "字"));

		click(repost, R.id.tv_catt_right);
		// Sending the repost finishes the page. After that, the lottery must be recorded as joined
		// in the app cache.
		waitUntil(repost::isFinishing);
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppCache.getParticipate(app).contains("1001"));
	}

	@Test
	public void weiboClientShareAddsAChance() {
		ActivityController<HomeDetailsActivity> page = share(R.id.img_weibo);
		// The Intent the share click started is used to build the Weibo share page. The next
		// Intent that page starts is then fed back to it through newIntent.
		ActivityController<WeiBoShareActivity> weibo = Robolectric.buildActivity(WeiBoShareActivity.class, nextStarted())
				.setup();
		weibo.newIntent(nextStarted());
		assertEquals(app.getString(R.string.weibosdk_demo_toast_share_success), ShadowToast.getTextOfLatestToast());
		seeTheExtraChance(page);
	}

	@Test
	public void wechatShareAddsAChance() {
		ActivityController<HomeDetailsActivity> page = share(R.id.img_weixin);
		// Following the started Intent creates WXEntryActivity. It must toast success and finish
		// on its own.
		WXEntryActivity wechat = follow(nextStarted());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(wechat.isFinishing());
		seeTheExtraChance(page);
	}
}
