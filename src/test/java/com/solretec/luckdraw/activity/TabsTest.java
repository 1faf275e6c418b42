/*
 * Checks the tab host and its three tabs against the test server. Each tab is an embedded activity
 * under the host's LocalActivityManager, reached through tab(). homeWithItsReplies holds a test
 * back until the feed, the winners ticker and the banner dots are all bound, and the home tests
 * then read rows, banner state and grid cells from the bound adapters. Discover and My are driven
 * by clicks and typed text, and each check on navigation looks at the class name of the next
 * started activity.
 */
package com.solretec.luckdraw.activity;

import static com.solretec.luckdraw.TestSupport.click;
import static com.solretec.luckdraw.TestSupport.follow;
import static com.solretec.luckdraw.TestSupport.idleFor;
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
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.TestSupport;
import com.solretec.luckdraw.utils.AppCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The three tabs: the tab bar, the home feed, banners, campaign cells and winners, discover, my (S4, H1-H4, L7, M1). */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** Lets the replies still on their way land in this test, not in the next one. */
    @After
    public void tearDown() {
        TestSupport.settle();
    }

    /**
     * A null pageTag opens the host on home, and "game" opens the discover tab.
     */
    private TabHostActivity tabs(String pageTag) {
        return follow(new Intent(app, TabHostActivity.class).putExtra("pageTag", pageTag));
    }

    private static Activity tab(TabHostActivity tabs) {
        return tabs.getLocalActivityManager().getCurrentActivity();
    }

    private Activity homeWithItsReplies() {
        Activity home = tab(tabs(null));
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // All three parts of the home page must be filled before any test reads them; the extra
        // 100 ms lets the last posted updates run.
        waitUntil(() -> list.getCount() > list.getHeaderViewsCount()
                && home.findViewById(R.id.winners_list).getVisibility() == View.VISIBLE
                && ((LinearLayout) home.findViewById(R.id.ovalLayout)).getChildCount() > 0);
        idleFor(100);
        return home;
    }

    private static String rows(AdapterView<?> list) {
        StringBuilder rows = new StringBuilder();
        // Rows are rebuilt through getView with a null convertView, so rows off screen are
        // included and their texts are joined in adapter order.
        for (int i = 0; i < list.getCount(); i++) {
            rows.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString();
    }

    private int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void threeTabsAndTheChosenOneHighlighted() {
        // status_color marks the chosen tab: its label takes that colour and the previously chosen
        // label loses it.
        int chosen = app.getResources().getColor(R.color.status_color);
        TabHostActivity tabs = tabs(null);
        assertTrue(tab(tabs) instanceof HomeActivity);
        assertEquals(chosen, color(tabs, R.id.tv_home_text));
        click(tabs, R.id.ll_h_02);
        assertTrue(tab(tabs) instanceof GameActivity);
        assertEquals(chosen, color(tabs, R.id.tv_niceshop_text));
        assertFalse(chosen == color(tabs, R.id.tv_home_text));
        click(tabs, R.id.ll_h_03);
        assertTrue(tab(tabs) instanceof ManagerActivity);
        assertEquals(chosen, color(tabs, R.id.tv_cart_text));
        assertTrue(tab(tabs("game")) instanceof GameActivity);
    }

    @Test
    public void homeFeedShowsTenLotteriesTheNextOnAPullUpThenTheEnd() {
        Activity home = homeWithItsReplies();
        PullToRefreshListView pull = home.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // Header views are subtracted so only lottery rows count; the first page holds 10.
        assertEquals(10, list.getCount() - list.getHeaderViewsCount());
        String rows = rows(list);
        assertTrue(rows.contains("摇一摇赢智能手机") && rows.contains("转发文章抽红包"));
        // These two lotteries come on a later page, so they must be absent before the pull-up.
        assertFalse(rows.contains("店庆自由抽奖") || rows.contains("新店开业 免费领取好礼"));

        pullUp(pull, list);
        // The second page adds 2 rows for 12 in all; the next pull finds nothing more, shows the
        // all-complete toast and leaves the count at 12.
        waitUntil(() -> list.getCount() - list.getHeaderViewsCount() == 12);
        assertTrue(rows(list).contains("新店开业 免费领取好礼"));
        pullUp(pull, list);
        waitUntil(() -> app.getString(R.string.tip_all_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void homeClosesItsSpinnersWhenTheRequestsFail() {
        Activity home = homeWithItsReplies();
        PullToRefreshListView pull = home.findViewById(R.id.pull_refresh_list);
        // Cut off only after the first load has succeeded, so the refresh below is the request
        // that fails.
        TestSupport.serverUnreachable();
        pull.setRefreshing();
        // setRefreshing shows the header spinner at once, and the test then waits for the failure
        // path to take it down.
        assertTrue(TestSupport.refreshing(pull));
        waitUntil(() -> !TestSupport.refreshing(pull));

        // A new host and home tab created while the server is unreachable must also hide its
        // progress dialog.
        HomeActivity again = (HomeActivity) tab(tabs(null));
        waitUntil(() -> !again.progressUtil.isShow());
    }


    private static void pullUp(PullToRefreshListView pull, ListView list) {
        TestSupport.settle();
        // The bottom row is selected, then a 300 px upward drag starts at 80% of the height, with
        // event times fixed at 0, 10 and 20 ms.
        list.setSelection(list.getCount() - 1);
        idleFor(100);
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() * 0.8f;
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    @Test
    public void bannersTurnEveryThreeSecondsWithTheirDots() {
        Activity home = homeWithItsReplies();
        Gallery flow = home.findViewById(R.id.flow);
        LinearLayout dots = home.findViewById(R.id.ovalLayout);
        assertEquals(3, dots.getChildCount());
        int first = flow.getSelectedItemPosition();
        // 3000 ms moves the gallery on by one; the lit dot is (first + 1) mod 3, so from position
        // 2 dot 0 lights and the other two stay grey.
        idleFor(3000);
        assertEquals(first + 1, flow.getSelectedItemPosition());
        int on = (first + 1) % 3;
        for (int i = 0; i < 3; i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            assertEquals(i == on ? R.drawable.index_banner_dot_o : R.drawable.index_banner_dot_g,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void campaignCellsFromTheServerOpenTheirLists() {
        Activity home = homeWithItsReplies();
        AdapterView<?> grid = home.findViewById(R.id.catt_hor_list);
        // The 13 cells come from the server, and the first three are fixed in that order.
        assertEquals(13, grid.getCount());
        assertTrue(rows(grid).startsWith("微博抽奖\n微信抽奖\n大奖抽奖\n"));
        // The click target inside a cell is its btn_back view; the first cell opens the Weibo
        // campaign list with campaign ID 02.
        grid.getChildAt(0).findViewById(R.id.btn_back).performClick();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(WeiboCampaignActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("02", list.getStringExtra("campaignID"));
    }

    @Test
    public void winnersTickerShowsWhoWonWhat() {
        Activity home = homeWithItsReplies();
        String ticker = ((TextView) home.findViewById(R.id.tv_winners)).getText().toString();
        // The ticker text is passed as the message, so a failed match shows what was bound.
        assertTrue(ticker, ticker.matches("\\S+ 获得.等奖 / .*"));
    }

    @Test
    public void discoverShowsHotWordsAndPrizeTypesSuggestsAndKeepsSearches() {
        // Launching the splash first fills the keyword cache that discover's hot words and
        // suggestions read.
        follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitUntil(() -> !AppCache.getKeywordsCache(app, false).isEmpty());
        Activity game = tab(tabs("game"));
        AdapterView<?> hot = game.findViewById(R.id.hot_grid);
        AdapterView<?> types = game.findViewById(R.id.product_type_grid);
        waitUntil(() -> hot.getCount() == 6 && types.getCount() == 5);
        assertTrue(rows(hot).startsWith("手机\n话费\n"));
        assertTrue(rows(types).contains("现金红包"));

        click(game, R.id.et_search);
        EditText search = game.findViewById(R.id.et_search);
        // One typed character shows the suggestion list, filtered to the cached keywords that
        // contain it.
        search.setText("耳");
        ListView words = game.findViewById(R.id.search_lv);
        assertEquals(View.VISIBLE, words.getVisibility());
        assertEquals("蓝牙耳机\n", rows(words));
        // The search action opens the search results page and records the typed term, which the
        // history list shows when the field is focused again.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(GameSearchActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(game, R.id.tv_cancel);
        click(game, R.id.et_search);
        assertEquals(View.VISIBLE, game.findViewById(R.id.tv_history).getVisibility());
        assertEquals("耳\n", rows(words));
    }

    @Test
    public void myTabLoggedOutAsksForALogin() {
        TabHostActivity tabs = tabs(null);
        click(tabs, R.id.ll_h_03);
        Activity my = tab(tabs);
        assertEquals("您还没有登录", ((TextView) my.findViewById(R.id.tv_login)).getText().toString());
        // On the logged-out My tab each of these links leads to login instead of its own page;
        // getNextStartedActivity consumes each intent, so every pass sees the one just started.
        for (int link : new int[] { R.id.prize_linear, R.id.foot_linear, R.id.winning_linear, R.id.sign_layout,
                R.id.receive_prize_address_linear, R.id.iv_head_temp }) {
            click(my, link);
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
