/*
 * Tests the campaign, today, search and column lists by driving their pull-to-refresh lists with
 * touch events and reading rows back as joined view texts. openCampaign goes through the home
 * tab's campaign strip to get the Intent each campaign screen is opened with. waitForRows, row,
 * openRow, pull and choose then work on any root view that holds pull_refresh_list, and they allow
 * for the header at list position 0. Several tests make the server unreachable to check that
 * spinners and refresh states close after a failure. They call TestSupport.server() again
 * afterwards, so later steps see working requests.
 */
package com.solretec.luckdraw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.support.v4.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.TestSupport;
import com.solretec.luckdraw.domain.CampaignType;
import com.solretec.luckdraw.fragment.BaseFragment;
import com.solretec.luckdraw.fragment.TodayAllFragment;
import com.solretec.luckdraw.utils.AppCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The campaign lists the home tab's campaign strip opens (jobs L1-L6), search results and my column from the
 * discover tab (L8, L9), on the server replacement's seed data.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** Lets the replies still on their way land in this test, not in the next one. */
    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void weiboCampaignSortsAndOpensADetailPage() {
        Activity screen = TestSupport.follow(openCampaign("微博抽奖"));
        // The list counts its header, so waitForRows needs more than one item before rows can be
        // read.
        View root = waitForRows(screen.getWindow().getDecorView());
        assertTrue(row(root, 0).contains("下周转发抽平板电脑"));
        // layout opens the sort popup; choose taps an option and checks that the popup closed.
        TestSupport.click(screen, R.id.layout);
        choose(R.id.list_default, "最火热");
        // Re-sorting reloads asynchronously, so the new first row is polled for.
        TestSupport.waitUntil(() -> row(root, 0).contains("转发抽奖送手机话费"));
        assertTrue(row(root, 1).contains("转发本条微博抽送蓝牙耳机"));
        // The first row after sorting is lottery 1002, and the detail Intent carries that id as
        // lotteryID.
        Intent detail = openRow(root, 0);
        assertEquals(HomeDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("lotteryID"));
    }

    @Test
    public void lotteryCampaignSortsFiltersAndPages() {
        Activity screen = TestSupport.follow(openCampaign("大奖抽奖"));
        View root = waitForRows(screen.getWindow().getDecorView());
        assertTrue(row(root, 0).contains("下周转发抽平板电脑"));
        // This screen has two popups: layout1 holds the sort options and layout2 the source
        // filter.
        TestSupport.click(screen, R.id.layout1);
        choose(R.id.list_default, "最火热");
        TestSupport.waitUntil(() -> row(root, 0).contains("摇一摇赢智能手机"));
        TestSupport.click(screen, R.id.layout2);
        choose(R.id.list_source, "来自微博");
        // getCount includes the header, so 2 means a single campaign is left after filtering.
        TestSupport.waitUntil(() -> list(root).getCount() == 2);
        assertTrue(row(root, 0).contains("下周转发抽平板电脑"));
        // Pulling up from the end asks for the next page; with none left the app toasts, and the
        // count stays at 2.
        pull(root, -300);
        TestSupport.waitUntil(() -> "已全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list(root).getCount());
    }

    @Test
    public void todayTabsCountTheirSourcesAndMarkJoinedLotteries() {
        // Built straight from the Intent, so the controller can pause, resume and recreate it.
        ActivityController<TodayCampaignActivity> controller =
                Robolectric.buildActivity(TodayCampaignActivity.class, openCampaign("今日新增")).setup();
        TodayCampaignActivity screen = controller.get();
        // The tab headers show their counts once the server answers; the WeChat count is awaited,
        // then the others are read together.
        TestSupport.waitUntil(() -> TestSupport.texts(screen).contains("微信( 1 )"));
        assertTrue(TestSupport.texts(screen).contains("全部( 5 )\n微博( 2 )"));
        // fragmentList index 0 is the all tab, 1 the Weibo tab opened by text2, and 2 the WeChat
        // tab opened by text3.
        View all = waitForRows(screen.fragmentList.get(0).getView());
        // 6 is the header plus the 5 items the all tab's title counts.
        assertEquals(6, list(all).getCount());
        TestSupport.click(screen, R.id.text3);
        View weixin = waitForRows(screen.fragmentList.get(2).getView());
        assertTrue(row(weixin, 0).contains("关注公众号回复抽奖赢话费"));
        TestSupport.click(screen, R.id.text2);
        View weibo = waitForRows(screen.fragmentList.get(1).getView());
        // 3 is the header plus the 2 Weibo items.
        assertEquals(3, list(weibo).getCount());
        assertFalse(row(weibo, 0).contains("已参与"));
        assertTrue(row(weibo, 0).contains("下周转发抽平板电脑\n大奖")); // joined nothing yet
        // Only a pause and a resume follow, so the list must reread the joined ids from AppCache
        // when it resumes.
        AppCache.setParticipate(screen, "1004"); // joined on its detail page
        controller.pause().resume();
        assertTrue(row(weibo, 0).contains("下周转发抽平板电脑\n大奖\n已参与"));

        controller.recreate(); // as after a rotation: the system makes the tabs' fragments again
        // Fragments in a ViewPager's FragmentPagerAdapter are tagged android:switcher:<pager
        // id>:<position>, so position 0 finds the restored first tab.
        Fragment restored = controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpage + ":0");
        assertTrue(restored instanceof TodayAllFragment);
        // The restored fragment must load its own rows, giving 6 again.
        assertEquals(6, list(waitForRows(restored.getView())).getCount());
    }

    @Test
    public void todayAndSearchListsStopLoadingWhenRequestsFail() {
        Intent today = openCampaign("今日新增");
        // Made unreachable only after openCampaign, which needs the server to fill the home strip.
        TestSupport.serverUnreachable();
        TodayCampaignActivity tabs = Robolectric.buildActivity(TodayCampaignActivity.class, today).setup().get();
        // Switches to the third tab before the loop checks every tab's progressUtil.
        TestSupport.click(tabs, R.id.text3);
        for (Fragment tab : tabs.fragmentList) {
            TestSupport.waitUntil(() -> !((BaseFragment) tab).progressUtil.isShow());
        }
        View all = tabs.fragmentList.get(0).getView();
        pull(all, 300);
        // A failed refresh must end the refreshing state, or the list would ignore later pulls.
        TestSupport.waitUntil(() -> !TestSupport.refreshing(all));

        // SEARCH_KEY is a static field read by GameSearchActivity; it is set back to empty at the
        // end of this test.
        GameActivity.SEARCH_KEY = "抽";
        GameSearchActivity results = Robolectric.buildActivity(GameSearchActivity.class).setup().get();
        for (Fragment tab : results.fragmentList) {
            TestSupport.waitUntil(() -> !((BaseFragment) tab).progressUtil.isShow());
        }
        View lotteries = results.fragmentList.get(0).getView();
        pull(lotteries, 300);
        TestSupport.waitUntil(() -> !TestSupport.refreshing(lotteries));
        TestSupport.click(results, R.id.text2);
        View deals = results.fragmentList.get(1).getView();
        pull(deals, 300);
        TestSupport.waitUntil(() -> !TestSupport.refreshing(deals));
        GameActivity.SEARCH_KEY = "";
    }

    @Test
    public void joiningALotteryWhoseIdIsInsideAnotherIsRecorded() {
        // Joined ids are kept in one comma-ended string. 1004 is contained in 10041 yet must still
        // be appended, and adding it a second time must not add it again, giving 10041,1004,.
        AppCache.setParticipate(RuntimeEnvironment.getApplication(), "10041");
        AppCache.setParticipate(RuntimeEnvironment.getApplication(), "1004");
        AppCache.setParticipate(RuntimeEnvironment.getApplication(), "1004");
        assertEquals("10041,1004,", AppCache.getParticipate(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void todayCursorSlidesFromUnderTheFirstHeader() {
        TodayCampaignActivity screen = TestSupport.follow(openCampaign("今日新增"));
        View cursor = screen.findViewById(R.id.cursor);
        // The cursor is as wide as one tab header, so moving one tab along shifts it by that
        // width.
        int third = cursor.getLayoutParams().width;
        // Tapping the second header starts the cursor's slide animation from the first header's
        // slot.
        TestSupport.click(screen, R.id.text2);
        // At time 0 the cursor is drawn at x 0; at the animation's end it has moved by its own
        // width.
        assertEquals(0f, cursorX(cursor, false), 0.5f);
        assertEquals(third, cursorX(cursor, true), 0.5f);
    }

    @Test
    public void endedCampaignShowsCountdownRows() {
        Activity screen = TestSupport.follow(openCampaign("已经结束"));
        View root = waitForRows(screen.getWindow().getDecorView());
        // 6 is the header plus five ended campaigns.
        assertEquals(6, list(root).getCount());
        // An ended campaign still lists, with its countdown at zero.
        assertTrue(row(root, 0).contains("周末抽奖 保温杯等你拿\n剩余时间：0天0小时0分0秒"));
    }

    @Test
    public void campaignListsAndDiscoverCloseTheirLoadingWhenRequestsFail() {
        for (String name : new String[] {"微博抽奖", "大奖抽奖", "已经结束"}) {
            Intent open = openCampaign(name);
            // openCampaign turns the server on, so it is made unreachable again after every call.
            TestSupport.serverUnreachable();
            BaseActivity screen = TestSupport.follow(open);
            // settle lets the failing first load finish before the spinner is checked.
            TestSupport.settle();
            assertFalse(name, screen.progressUtil.isShow());
            View root = screen.getWindow().getDecorView();
            pull(root, 300); // fails as well; the list must take the next pull
            TestSupport.server();
            // Back on a working server, this pull must load rows, which only happens if the failed
            // pull released the list.
            pull(root, 300);
            waitForRows(root);
        }
        Intent today = openCampaign("今日新增");
        TestSupport.serverUnreachable();
        BaseActivity todayScreen = TestSupport.follow(today);
        // GameActivity loads on start too, so its spinner must also close after the failure.
        BaseActivity discover = Robolectric.buildActivity(GameActivity.class).setup().get();
        TestSupport.settle();
        assertFalse(todayScreen.progressUtil.isShow());
        assertFalse(discover.progressUtil.isShow());
        TestSupport.server();
    }

    @Test
    public void dealsFilterSortShowPricesOpenPagesAndFootprints() {
        TestSupport.server();
        TestSupport.signInWithoutName("13990100001");
        Activity screen = TestSupport.follow(openCampaign("美食特惠"));
        View root = waitForRows(screen.getWindow().getDecorView());
        // A deal row shows its title, its price and the higher price as separate texts.
        assertTrue(row(root, 0).contains("四人火锅套餐\n￥168.00\n￥298.00"));
        TestSupport.click(screen, R.id.layout2);
        // On this screen layout2's popup holds the price sorts in list_source, and layout1's holds
        // the categories in list_default.
        choose(R.id.list_source, "价格最低");
        TestSupport.waitUntil(() -> row(root, 0).contains("双人下午茶套餐\n￥39.90\n￥88.00"));
        TestSupport.click(screen, R.id.layout1);
        choose(R.id.list_default, "优惠券");
        TestSupport.waitUntil(() -> row(root, 0).contains("满50减10优惠券\n还有88张"));
        assertTrue(TestSupport.texts(screen).startsWith("优惠券\n优惠券\n默认排序"));
        // Deal rows open WebActivity at the deal's page instead of a detail activity.
        Intent page = openRow(root, 0);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("adTargetURL").endsWith("/page/lottery/5111.html"));
        // The coupon just opened must appear in the footprint list.
        TestSupport.click(screen, R.id.img_list_footprint);
        Activity footprints = TestSupport.followNext();
        TestSupport.waitUntil(() -> TestSupport.texts(footprints).contains("满50减10优惠券"));
    }

    @Test
    public void campaignLabelsKeepTheirSourceWhenPulled() {
        TestSupport.server();
        // Opened directly with campaignID 02, the labels screen must keep that source when a pull
        // reloads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeLabelsActivity.class)
                .putExtra("campaignID", "02").putExtra("label", "微博抽奖");
        Activity screen = Robolectric.buildActivity(HomeLabelsActivity.class, intent).setup().get();
        View root = waitForRows(screen.getWindow().getDecorView());
        assertTrue(TestSupport.texts(screen).startsWith("返回\n微博抽奖"));
        pull(root, 300);
        TestSupport.settle(); // the reload brings back as many rows: wait for it to land
        // 4 is the header plus 3 rows, the same after the reload as before it.
        assertEquals(4, list(root).getCount());
        // No further page exists: the app toasts and the count stays at 4.
        pull(root, -300);
        TestSupport.waitUntil(() -> "没有更多记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, list(root).getCount());
        assertTrue(row(root, 0).contains("下周转发抽平板电脑"));
    }

    @Test
    public void campaignColumnAndMerchantListsStopRefreshingWhenTheRequestFails() {
        TestSupport.server();
        TestSupport.signInWithoutName("13990121001");
        // Made unreachable before any screen is built; the finally block turns the server back on
        // even when an assertion fails.
        TestSupport.serverUnreachable();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            Intent[] screens = {
                    new Intent(app, HomeLabelsActivity.class).putExtra("campaignID", "02").putExtra("label", "微博抽奖"),
                    new Intent(app, MyColumnListActivity.class),
                    new Intent(app, AllLuckyDrawActivity.class).putExtra("authorID", "900001")
                            .putExtra("shopName", "找抽官方").putExtra("IconURL", "http://img.example/avatar.png")};
            for (Intent intent : screens) {
                Activity screen = TestSupport.follow(intent);
                TestSupport.settle();
                Dialog loading = ShadowDialog.getLatestDialog();
                // getLatestDialog may be null when none was shown; either way no loading dialog
                // may still be up.
                assertTrue(loading == null || !loading.isShowing());
                View root = screen.getWindow().getDecorView();
                pull(root, 300);
                TestSupport.settle();
                // The screen's short class name labels which screen failed.
                assertFalse(intent.getComponent().getShortClassName(), TestSupport.refreshing(root));
            }
        } finally {
            TestSupport.server();
        }
    }

    @Test
    public void searchListsLotteriesAndDealsPagesAndOpensRows() {
        TestSupport.server();
        GameActivity discover = Robolectric.buildActivity(GameActivity.class).setup().get();
        TestSupport.click(discover, R.id.et_search);
        // Typing the word and pressing the search key on the discover page opens
        // GameSearchActivity.
        search((EditText) discover.findViewById(R.id.et_search), "抽");
        GameSearchActivity results = TestSupport.followNext();
        View lotteries = waitForRows(results.fragmentList.get(0).getView());
        // 11 is the header plus ten results on the first page; pulling up loads the next page,
        // reaching 15.
        assertEquals(11, list(lotteries).getCount());
        assertTrue(row(lotteries, 0).contains("下周转发抽平板电脑"));
        pull(lotteries, -300);
        TestSupport.waitUntil(() -> list(lotteries).getCount() == 15);
        Intent detail = openRow(lotteries, 0);
        assertEquals(HomeDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // Lotteries open HomeDetailsActivity with their id, while deals open WebActivity at their
        // page.
        assertEquals("1004", detail.getStringExtra("lotteryID"));
        TestSupport.click(results, R.id.text2);
        View deals = waitForRows(results.fragmentList.get(1).getView());
        assertTrue(row(deals, 0).contains("周末音乐节门票"));
        Intent page = openRow(deals, 0);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("adTargetURL").endsWith("/page/lottery/5141.html"));
    }

    @Test
    public void aSuggestionAfterAPullUpReplacesTheResults() {
        TestSupport.server();
        GameActivity discover = Robolectric.buildActivity(GameActivity.class).setup().get();
        TestSupport.click(discover, R.id.et_search);
        search((EditText) discover.findViewById(R.id.et_search), "抽");
        GameSearchActivity results = TestSupport.followNext();
        TestSupport.click(results, R.id.text2);
        View deals = waitForRows(results.fragmentList.get(1).getView());
        int shown = list(deals).getCount();
        // Loads a further page of deals before the search is replaced.
        pull(deals, -300);
        TestSupport.settle();
        ((EditText) results.findViewById(R.id.et_search)).setText("");
        TestSupport.click(results, R.id.et_search); // the search history: 抽
        ListView suggestions = results.findViewById(R.id.lv_search);
        // performItemClick on a freshly built view of item 0 runs the list's click listener for
        // the first history entry.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        TestSupport.settle();
        // Equal to the count before the pull-up: the appended page is dropped and the new results
        // replace the list.
        assertEquals(shown, list(deals).getCount());
    }

    @Test
    public void savedColumnListsItsLotteriesAndGoesBackToTop() {
        TestSupport.server();
        TestSupport.signInWithoutName("13990100002");
        GameActivity discover = Robolectric.buildActivity(GameActivity.class).setup().get();
        // tv_catt_right opens MyColumnActivity; searching there opens the column's list and
        // finishes the column page.
        TestSupport.click(discover, R.id.tv_catt_right);
        MyColumnActivity column = TestSupport.follow(TestSupport.nextStarted());
        search((EditText) column.findViewById(R.id.et_column), "抽");
        MyColumnListActivity lotteries = TestSupport.follow(TestSupport.nextStarted());
        assertTrue(column.isFinishing());
        View root = waitForRows(lotteries.getWindow().getDecorView());
        // The title shows the column's word before the edit button.
        assertTrue(TestSupport.texts(lotteries).startsWith("抽\n编辑"));
        assertTrue(row(root, 0).contains("下周转发抽平板电脑"));
        Intent detail = openRow(root, 0);
        assertEquals(HomeDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1004", detail.getStringExtra("lotteryID"));
        pull(root, -300);
        // 16 after a page loads: the header plus 15 rows.
        TestSupport.waitUntil(() -> list(root).getCount() == 16);
        // Scrolling down to position 9 shows the back-to-top button; tapping it returns to
        // position 0 and hides it again. idleFor lets the scroll listener run each time.
        list(root).setSelection(9);
        TestSupport.idleFor(100);
        View backTop = lotteries.findViewById(R.id.img_list_back_top);
        assertEquals(View.VISIBLE, backTop.getVisibility());
        TestSupport.click(lotteries, R.id.img_list_back_top);
        TestSupport.idleFor(100);
        assertEquals(0, list(root).getFirstVisiblePosition());
        assertEquals(View.INVISIBLE, backTop.getVisibility());
    }

    /** Starts the home tab and taps the campaign cell of this name: the Intent of the screen it opens. */
    private static Intent openCampaign(String name) {
        // Turns the server on first, because the strip must load its campaign types before a cell
        // can be found.
        TestSupport.server();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        GridView strip = (GridView) home.get().findViewById(R.id.catt_hor_list);
        TestSupport.waitUntil(() -> strip.getAdapter().getCount() > 0);
        // Clicks every cell whose name matches; if none matches, nothing is clicked and the return
        // value is whatever start was queued, null if none.
        for (int i = 0; i < strip.getAdapter().getCount(); i++) {
            if (name.equals(((CampaignType) strip.getAdapter().getItem(i)).getCampaignName())) {
                // getView builds a new cell whose button runs the adapter's listener for that
                // position.
                strip.getAdapter().getView(i, null, strip).findViewById(R.id.btn_back).performClick();
            }
        }
        home.pause().stop().destroy(); // its banner gallery turns forever under the host's paused clock
        // getNextStartedActivity also takes the Intent off the queue, so later nextStarted calls
        // see only newer starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Types the words into the box and presses the keyboard's search key. */
    private static void search(EditText box, String words) {
        box.setText(words);
        // Runs the box's editor-action listener as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }


    private static ListView list(View root) {
        // Unwraps the PullToRefreshListView to its inner ListView; counts and positions on it
        // include the header at 0.
        return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static View waitForRows(View root) {
        // More than one item, because the header alone counts as one.
        TestSupport.waitUntil(() -> list(root).getCount() > 1);
        return root;
    }

    /** The texts the list row at this index (after the header) shows on screen. */
    private static String row(View root, int index) {
        ListView list = list(root);
        // Only on-screen rows have child views, so the row is scrolled into view first. The child
        // index is relative to the first visible position: index 3 is position 4, and with
        // position 2 first visible it is child 2.
        list.setSelection(index + 1);
        TestSupport.idleFor(100);
        return TestSupport.texts(list.getChildAt(index + 1 - list.getFirstVisiblePosition()));
    }

    /** Where the cursor's animation draws it, at its start or its end. */
    private static float cursorX(View cursor, boolean end) {
        Animation animation = cursor.getAnimation();
        animation.reset();
        // Resetting and initializing with a parent three cursors wide resolves any parent-relative
        // values against all three headers.
        animation.initialize(cursor.getWidth(), cursor.getHeight(), cursor.getWidth() * 3, cursor.getHeight());
        animation.setStartTime(0);
        Transformation drawn = new Transformation();
        // The transformation at time 0 gives the start and at the duration gives the end; MTRANS_X
        // of its matrix is the horizontal shift drawn.
        animation.getTransformation(end ? animation.getDuration() : 0, drawn);
        float[] values = new float[9];
        drawn.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }


    /** Taps the option with this text in the popup just shown. */
    private static void choose(int listId, String option) {
        // Takes the popup the app showed last, so it must be called right after the click that
        // opens it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = (ListView) popup.getContentView().findViewById(listId);
        for (int i = 0; i < options.getCount(); i++) {
            // Items are compared with the option text; a text matching no item clicks nothing and
            // leaves the popup open, failing the assert below.
            if (option.equals(options.getAdapter().getItem(i))) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
            }
        }
        assertFalse(popup.isShowing());
    }

    /** Taps the list row at this index (after the header); the Intent the app starts then. */
    private static Intent openRow(View root, int index) {
        ListView list = list(root);
        // index + 1 skips the header, both for the row view and for the position the listener
        // gets.
        list.performItemClick(list.getAdapter().getView(index + 1, null, list), index + 1, index + 1);
        return TestSupport.nextStarted();
    }

    /**
     * Drags the list by dy pixels (down > 0 from its top, up < 0 from its end) and lets go, once the list is at
     * rest (a pull while a refresh is on is ignored).
     */
    private static void pull(View root, int dy) {
        // Settling first keeps a refresh still running from swallowing this pull.
        TestSupport.settle();
        PullToRefreshListView ptr = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
        // Moves the list to its top for a pull down or its last item for a pull up, because a pull
        // only starts at the matching edge.
        ptr.getRefreshableView().setSelection(dy > 0 ? 0 : ptr.getRefreshableView().getCount() - 1);
        TestSupport.idleFor(100);
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        float y = ptr.getHeight() / 2f;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // The drag is split into four equal moves at one time t: dy -300 gives offsets -75,
            // -150, -225 and -300 from the centre before the UP.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Lets the release and any refresh it starts be handled before the caller reads the list.
        TestSupport.idleFor(100);
    }
}
