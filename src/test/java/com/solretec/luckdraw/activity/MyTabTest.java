/*
 * Robolectric tests for the my tab of ManagerActivity and the screens it links to, each run
 * against the local server that TestSupport.server() brings up. A test first seeds state, either
 * by posting forms to the server's LotteryService methods through callText or by writing the
 * device caches (SP, CacheSP, MessageCach, AppCache). It then opens the tab with tab(), follows
 * one link with open(), and waits on views with waitUntil. Every test shares the app's stored
 * preferences and the server, so newUser and login call TestSupport.server() before any account
 * work. Tests that make the server unreachable switch it back with TestSupport.server(). The
 * @After hook settles replies still in flight so they land in the test that asked for them.
 */
package com.solretec.luckdraw.activity;

import static com.solretec.luckdraw.TestSupport.click;
import static com.solretec.luckdraw.TestSupport.nextStarted;
import static com.solretec.luckdraw.TestSupport.text;
import static com.solretec.luckdraw.TestSupport.texts;
import static com.solretec.luckdraw.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.TestSupport;
import com.solretec.luckdraw.domain.FeedBook;
import com.solretec.luckdraw.adapter.ExchangeRecordAdapter;
import com.solretec.luckdraw.domain.ExchangeRecord;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.domain.ProductBean;
import com.solretec.luckdraw.server.LotteryServer;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.CacheSP;
import com.solretec.luckdraw.utils.MessageCach;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.view.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The my tab (M1-M9): my page, my lotteries and wins, footprints, messages, points shop, addresses,
 * feedback, recommended apps, version update; each from the my tab against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    /**
     * The Robolectric application instance that every test uses for preferences, caches, shadows
     * and intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void myPageGreetsShowsPointsCountsAndOpensEachLink() throws Exception {
        String[] user = newUser("13911110001");
        // The seeds match the counts asserted below: 260 points, two SetLotteryView calls give the
        // footprint count "2", one SetLotteryClick gives the lottery count "1", and there are no
        // wins, so the win count is "0".
        LotteryServer.setPoints(user[0], 260);
        call("SetLotteryView", "UserID=" + user[0] + "&LotteryID=3001");
        call("SetLotteryView", "UserID=" + user[0] + "&LotteryID=3002");
        call("SetLotteryClick", "UserID=" + user[0] + "&LotteryID=3003");
        // sourceID is stored before the tab is built, so on its first draw the tab shows iv_head
        // and img_source and hides iv_my_head. The version update test stores no sourceID and sees
        // iv_my_head visible instead.
        SP.putStringSP(app, "sourceID", "01");
        ManagerActivity my = tab();
        // The expected greeting carries 0001, which is the tail of the phone number given to
        // newUser above.
        assertTrue(texts(my).contains("当前积分为260") && texts(my).contains("hi,用户0001,欢迎回来!"));
        assertEquals(View.VISIBLE, my.findViewById(R.id.iv_head).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.img_source).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.iv_my_head).getVisibility());
        assertEquals("1", text(my, R.id.tv_prize));
        assertEquals("2", text(my, R.id.tv_foot));
        assertEquals("0", text(my, R.id.tv_winning_prize));

        // links and screens are parallel arrays, so entry i of one must name the screen that entry
        // i of the other opens.
        int[] links = {R.id.winning_linear, R.id.prize_linear, R.id.foot_linear, R.id.receive_prize_address_linear,
                R.id.news_layout, R.id.user_feedback_linear, R.id.app_linear, R.id.tv_login, R.id.setting_layout,
                R.id.about_us_linear, R.id.layout_help};
        Class<?>[] screens = {MyPrizeListActivity.class, MyLotteryPageActivity.class, MyFootprintsActivity.class,
                ReceivePrizeAddressActivity.class, MessageActivity.class, UserFeedbackActivity.class,
                AppRecomActivity.class, UserInfoActivity.class, SettingActivity.class, AboutUsActivity.class,
                CenterHelpActivity.class};
        // Each click has to start exactly one activity, because nextStarted reads the started
        // intents in order and a missing or extra start would shift every later comparison.
        for (int i = 0; i < links.length; i++) {
            click(my, links[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void myLotteriesPageByTenAndARowOpensItsPage() throws Exception {
        String[] user = newUser("13911110002");
        // There are twelve clicked lotteries. The page shows 10 at first and the pull-up loads the
        // remaining 2, which gives 10 + 2 = 12 rows.
        String[] ids = {"3001", "3002", "3003", "3004", "3005", "3006", "3007", "1001", "1002", "1003", "1004", "2001"};
        for (String id : ids) {
            call("SetLotteryClick", "UserID=" + user[0] + "&LotteryID=" + id);
        }
        Activity page = open(R.id.prize_linear);
        PullToRefreshListView list = page.findViewById(R.id.pull_refresh_list);
        waitUntil(() -> rows(list) == 10);
        assertTrue(texts(page).contains("关注公众号回复抽奖赢话费"));
        pullUp(list);
        waitUntil(() -> rows(list) == 12);

        // Position 1 is the first row after the header. It is expected to be 2001, the last id
        // clicked above, so the list must put the latest click first.
        list.getRefreshableView().performItemClick(null, 1, 1);
        Intent detail = nextStarted();
        assertEquals(HomeDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2001", detail.getStringExtra("lotteryID"));
    }

    @Test
    public void myWinsAreListedOnceAndARowOpensTheResults() throws Exception {
        // This is a fixed account known to LotteryServer, not one made by newUser, because its
        // wins (including lottery 3006) must already exist on the server.
        login("13800000002", "10002");
        click(tab(), R.id.winning_linear);
        // The started intent is built into an activity by hand, and the controller is kept so the
        // test can pause and resume the same screen later.
        ActivityController<MyPrizeListActivity> wins =
                Robolectric.buildActivity(MyPrizeListActivity.class, nextStarted()).setup();
        PullToRefreshListView list = wins.get().findViewById(R.id.pull_refresh_list);
        waitUntil(() -> rows(list) > 0);
        // The extra half second lets any late or repeated replies arrive before the rows are
        // counted.
        waitFor(500);
        int count = rows(list);
        Set<String> ids = new HashSet<String>();
        // Positions 1 to count skip the header. HashSet.add returns false for an id already seen,
        // so any lottery listed twice fails the assertion.
        for (int i = 1; i <= count; i++) {
            assertTrue(ids.add(((LotteryListInfo) list.getRefreshableView()
                    .getItemAtPosition(i)).getLotteryID()));
        }
        assertTrue(ids.contains("3006"));

        // Resuming reloads the list, and the row count must not change, so a reload has to replace
        // the rows rather than append to them.
        wins.pause().resume();
        waitFor(500);
        assertEquals(count, rows(list));

        // indexOf returns a zero-based row index, and adding 1 steps over the header to reach the
        // adapter position.
        list.getRefreshableView().performItemClick(null, 1 + indexOf(list, "3006"), 0);
        HomeDetailsActivity results = TestSupport.followNext();
        waitUntil(() -> texts(results).contains("一等奖"));
    }

    @Test
    public void myListsStopLoadingWhenTheirRequestsFail() {
        newUser("13911121001");
        TestSupport.serverUnreachable();
        // The finally block brings the server back even when an assertion fails, so later tests
        // are not left without one.
        try {
            Class<?>[] screens = {MyPrizeListActivity.class, MyLotteryPageActivity.class, MyFootprintsActivity.class,
                    ExchangeRecordActivity.class};
            for (Class<?> type : screens) {
                // Each screen is built with no intent extras, straight from its class.
                Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
                TestSupport.settle();
                // The latest dialog is the loading dialog; it must be closed once the failed
                // request settles.
                assertFalse(type.getSimpleName(), ShadowDialog.getLatestDialog().isShowing());
                PullToRefreshListView list = screen.findViewById(R.id.pull_refresh_list);
                // Only screens that have this pull-to-refresh list get the pull-up check; the
                // others stop at the dialog check.
                if (list != null) {
                    pullUp(list);
                    // The pull-up has to start a refresh, and the failed reply then has to end it;
                    // otherwise the spinner would stay up.
                    assertTrue(TestSupport.refreshing(list));
                    TestSupport.settle();
                    assertFalse(type.getSimpleName(), TestSupport.refreshing(list));
                }
            }
        } finally {
            TestSupport.server();
        }
    }

    @Test
    public void footprintsDeleteSelectedOrAll() throws Exception {
        String[] user = newUser("13911110003");
        for (String id : new String[] {"3001", "3002", "3003"}) {
            call("SetLotteryView", "UserID=" + user[0] + "&LotteryID=" + id);
        }
        Activity page = open(R.id.foot_linear);
        PullToRefreshListView list = page.findViewById(R.id.pull_refresh_list);
        waitUntil(() -> rows(list) == 3);
        // This text belongs to the first row's lottery. Its absence after the delete below shows
        // that the ticked row was the one removed.
        assertTrue(texts(page).contains("自由抽奖 瓜分现金红包"));

        // tv_catt_right switches the list into edit mode, which shows the row check boxes and the
        // delete footer.
        click(page, R.id.tv_catt_right);
        ListView rows = list.getRefreshableView();
        // getChildAt indexes only the visible children, so subtracting the first visible position
        // turns adapter position 1 (the first row) into a child index.
        rows.getChildAt(1 - rows.getFirstVisiblePosition()).findViewById(R.id.chk_list_select).performClick();
        click(page, R.id.tv_delete);
        confirm();
        waitUntil(() -> rows(list) == 2);
        assertFalse(texts(page).contains("自由抽奖 瓜分现金红包"));
        // Asking the server for the count shows that the delete reached the server, not only the
        // view.
        assertTrue(callText("GetViewHistoryNumber", "UserID=" + user[0]).contains("\"ViewNumber\":\"2\""));

        click(page, R.id.tv_catt_right);
        // The second round ticks every row with chk_all_select instead, and expects the
        // empty-state tv_no once the list is empty.
        click(page, R.id.chk_all_select);
        click(page, R.id.tv_delete);
        confirm();
        waitUntil(() -> rows(list) == 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no).getVisibility());
        assertTrue(callText("GetViewHistoryNumber", "UserID=" + user[0]).contains("\"ViewNumber\":\"0\""));
    }

    @Test
    public void footprintsDeleteTheTickedRowsAfterARefreshEmptiedTheList() throws Exception {
        String[] user = newUser("13911121002");
        ActivityController<MyFootprintsActivity> page = null;
        // This runs two rounds, one per lottery. The first ticks a single row and the second uses
        // select-all, and both end with the list emptied behind the ticks.
        for (String id : new String[] {"3001", "3002"}) {
            call("SetLotteryView", "UserID=" + user[0] + "&LotteryID=" + id);
            // The first round opens the page from the tab; the second reuses the same page and
            // resumes it to reload.
            if (page == null) {
                click(tab(), R.id.foot_linear);
                page = Robolectric.buildActivity(MyFootprintsActivity.class, nextStarted()).setup();
            } else {
                page.pause().resume();
            }
            MyFootprintsActivity screen = page.get();
            PullToRefreshListView list = screen.findViewById(R.id.pull_refresh_list);
            // In the second round 3001 has already been deleted on the server, so only 3002 is
            // listed, which is still one row.
            waitUntil(() -> rows(list) == 1);
            click(screen, R.id.tv_catt_right);
            if (id.equals("3001")) {
                ListView rows = list.getRefreshableView();
                rows.getChildAt(1 - rows.getFirstVisiblePosition()).findViewById(R.id.chk_list_select).performClick();
            } else {
                click(screen, R.id.chk_all_select);
            }
            // deleted on another device: the next resume empties the list, the ticked row stays ticked
            call("DeleteViewHistory", "UserID=" + user[0] + "&LotteryIDs=" + id + "&Token=" + user[1]);
            page.pause().resume();
            waitUntil(() -> rows(list) == 0);
            // Delete is tapped while a tick remains for a row that is no longer listed. The screen
            // must still leave edit mode (footer_lay gone) and show its empty state.
            click(screen, R.id.tv_delete);
            confirm();
            waitUntil(() -> screen.findViewById(R.id.footer_lay).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no).getVisibility());
        }
    }

    @Test
    public void footprintsRedrawnDeleteOnlyTheRowsStillTicked() throws Exception {
        String[] user = newUser("13911110011");
        for (String id : new String[] {"3001", "3002"}) {
            call("SetLotteryView", "UserID=" + user[0] + "&LotteryID=" + id);
        }
        Activity page = open(R.id.foot_linear);
        PullToRefreshListView list = page.findViewById(R.id.pull_refresh_list);
        waitUntil(() -> rows(list) == 2);
        ListView rows = list.getRefreshableView();
        // kept is the lottery in the first row, the one that will be ticked and then unticked, so
        // it is the row expected to survive.
        String kept = ((LotteryListInfo) rows.getItemAtPosition(1)).getLotteryID();

        click(page, R.id.tv_catt_right);
        tick(rows, 1);
        // the list draws its rows again, as on a scroll
        ((BaseAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        // Running the looper for 100 ms lets the redraw happen before the same check box is tapped
        // again.
        TestSupport.idleFor(100);
        // The second tap on row 1 only unticks it if the tick survived the redraw. If it didn't,
        // the tap would tick it again and both rows would be deleted.
        tick(rows, 1); // unticked again
        tick(rows, 2);
        click(page, R.id.tv_delete);
        confirm();
        waitUntil(() -> rows(list) == 1);
        // The remaining row must be the one at index 0, kept, which proves that only row 2 was
        // deleted.
        assertEquals(0, indexOf(list, kept));
        assertTrue(callText("GetViewHistoryNumber", "UserID=" + user[0]).contains("\"ViewNumber\":\"1\""));
    }

    @Test
    public void versionUpdateOffersTheDownloadOnlyWhenTheServerIsNewer() throws Exception {
        newUser("13911110004");
        ManagerActivity my = tab();
        assertEquals(View.VISIBLE, my.findViewById(R.id.iv_my_head).getVisibility());
        // The installed versionName is rewritten in place through the shadow package info, so each
        // tap on tv_update compares a different local version with the server's.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        click(my, R.id.tv_update);
        waitUntil(() -> "当前版本是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toasts makes sure the next wait is met by a fresh toast and not by the one
        // left from the first tap.
        ShadowToast.reset();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.1";
        click(my, R.id.tv_update);
        // Both 1.1 and 1.1.1 count as up to date, while 1.0 below counts as older than the
        // server's version and brings up the download dialog.
        waitUntil(() -> "当前版本是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        click(my, R.id.tv_update);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("亲，有新版本哦，是否立即下载？"));
        // The left dialog button accepts the download. The download must then start an install
        // intent with the APK MIME type, pointing at a file that is not empty.
        dialog.findViewById(R.id.tv_catt_dialog_left).performClick();
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void messagesShowInTheirTabsAndCanBeDeleted() {
        MessageCach.saveDailyMessage(app, "今日新抽奖已上线");
        MessageCach.saveDailyMessage(app, "签到可得积分");
        MessageCach.saveWinMessage(app, "恭喜您抽中电影兑换券");
        MessageCach.saveWinMessage(app, "恭喜您抽中话费充值卡");
        Activity news = open(R.id.news_layout);
        // Messages are expected to show the day they were saved, formatted as yyyy/MM/dd, so
        // today's date is computed the same way.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        String daily = texts(news.findViewById(R.id.listView));
        assertTrue(daily.contains("今日新抽奖已上线") && daily.contains(today));
        deleteFirst(news, R.id.listView);
        // Deleting from the daily tab shrinks getMessageCache from 2 to 1 and leaves getInfoCache
        // at 2, which ties daily messages to the message cache and win messages to the info cache.
        assertEquals(1, AppCache.getMessageCache(app).size());
        assertEquals(2, AppCache.getInfoCache(app).size());

        // text2 switches to the win-message tab, whose rows are in win_info_listView.
        click(news, R.id.text2);
        String win = texts(news.findViewById(R.id.win_info_listView));
        assertTrue(win.contains("恭喜您抽中电影兑换券") && win.contains(today));
        deleteFirst(news, R.id.win_info_listView);
        assertEquals(1, AppCache.getInfoCache(app).size());
        assertEquals(1, AppCache.getMessageCache(app).size());
    }

    @Test
    public void messagesAndFeedbackWithCommasAndUnderscoresShowWhole() {
        // An entry is written straight under the "message" key in the raw text, underscore, time,
        // comma form. It is shown beside entries saved through MessageCach whose own texts contain
        // commas and underscores, and all of them must come back unsplit.
        CacheSP.putStringSP(app, "message", "message", "旧的每日消息_2026/01/01 08:00:00,");
        MessageCach.saveDailyMessage(app, "满100,减20_今日有效");
        MessageCach.saveWinMessage(app, "恭喜您抽中_电影兑换券,共2张");
        AppCache.setFeedBookCache(app, new FeedBook("用户_1", "2026/01/01 08:00:00", "希望能增加,更多_实物奖品"));
        Activity news = open(R.id.news_layout);
        String daily = texts(news.findViewById(R.id.listView));
        assertTrue(daily.contains("旧的每日消息") && daily.contains("满100,减20_今日有效"));
        assertTrue(daily.contains("2026/01/01") && daily.contains(new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
        click(news, R.id.text2);
        assertTrue(texts(news.findViewById(R.id.win_info_listView)).contains("恭喜您抽中_电影兑换券,共2张"));

        Activity feedback = open(R.id.user_feedback_linear);
        assertTrue(texts(feedback.findViewById(R.id.layout_table)).contains("希望能增加,更多_实物奖品"));
        // The feedback name's underscore must also survive the cache round trip.
        assertEquals("用户_1", AppCache.getFeedBookCache(app).get(0).getName());
    }

    /** 删除, then the first message's check box, 删除 and 确定 on the tab that shows the list. */
    private void deleteFirst(Activity news, int listId) {
        // The tab's list is a plain ListView with no header, so child 0 is the first message.
        click(news, R.id.tv_catt_right);
        ListView list = news.findViewById(listId);
        list.getChildAt(0).findViewById(R.id.chk_list_select).performClick();
        click(news, R.id.tv_delete);
        confirm();
    }

    @Test
    public void pointsShopExchangesWithEnoughPointsOnly() {
        String[] user = newUser("13911110005");
        // 260 points sits between the two goods' prices checked below: 200 can be exchanged and
        // 500 cannot.
        LotteryServer.setPoints(user[0], 260);
        click(tab(), R.id.sign_layout);
        Activity signUp = TestSupport.follow(nextStarted());
        ListView goods = signUp.findViewById(R.id.ll_product_list);
        waitUntil(() -> texts(goods).contains("10元话费充值卡"));

        // Child 1 is the second good. Its detail must say the points are not enough and keep
        // btn_draw disabled.
        goods.getChildAt(1).findViewById(R.id.tv_deal_btn).performClick();
        Activity tooDear = TestSupport.followNext();
        waitUntil(() -> texts(tooDear).contains("积分不够"));
        assertTrue(texts(tooDear).contains("500积分"));
        assertFalse(tooDear.findViewById(R.id.btn_draw).isEnabled());

        // Child 0 costs 200 points, which 260 covers, so btn_draw must become enabled once the
        // limit text has loaded.
        goods.getChildAt(0).findViewById(R.id.tv_deal_btn).performClick();
        Activity exchange = TestSupport.followNext();
        waitUntil(() -> texts(exchange).contains("每人限兑2次") && exchange.findViewById(R.id.btn_draw).isEnabled());
        assertTrue(texts(exchange).contains("200积分"));
        click(exchange, R.id.btn_draw);
        Activity code = TestSupport.follow(nextStarted());
        String exchangeCode = text(code, R.id.tv_code);
        // The exchange code shown after a successful exchange is expected to be exactly 12
        // characters. The record page must then list that code with its status.
        assertEquals(12, exchangeCode.length());

        click(signUp, R.id.tv_record);
        Activity record = TestSupport.followNext();
        waitUntil(() -> texts(record).contains("验证码:" + exchangeCode));
        assertTrue(texts(record).contains("准备兑奖"));
    }

    @Test
    public void anExchangeRecordRowShowsNoPickupTimeOfTheRowBefore() {
        ExchangeRecord received = record("2025/03/01 10:00:00");
        // An empty exchange time stands for a record not yet picked up.
        ExchangeRecord waiting = record("");
        ExchangeRecordAdapter adapter = new ExchangeRecordAdapter(app, Arrays.asList(received, waiting));
        View row = adapter.getView(0, null, null);
        assertTrue(texts(row).contains("领奖时间：2025/03/01 10:00:00"));
        // Passing the first row as convertView copies the list's view recycling. The adapter must
        // hide the pickup time label for the empty record rather than keep the previous record's
        // text.
        row = adapter.getView(1, row, null); // the row scrolled out is used for the next record
        assertFalse(texts(row).contains("领奖时间"));
    }

    @Test
    public void addressesAddListEditDeleteAndChooseForAPrize() {
        newUser("13911110006");
        ReceivePrizeAddressActivity list = (ReceivePrizeAddressActivity) open(R.id.receive_prize_address_linear);
        // Waiting lets the list's first load finish before the add screen is opened.
        waitFor(300);
        click(list, R.id.add_new_address);
        Intent addIntent = nextStarted();
        AddPrizeAddressActivity add = TestSupport.follow(addIntent);
        type(add, R.id.et_name, "张三");
        // A five-digit phone is rejected with a format toast before anything is saved; the valid
        // number is typed next.
        type(add, R.id.et_phonenum, "12345");
        type(add, R.id.et_address, "幸福路8号");
        click(add, R.id.tv_catt_right);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_phonenum, "13911112222");
        click(add, R.id.tv_location);
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.town)).setCurrentItem(0);
        picker.findViewById(R.id.tv_catt_ok).performClick();
        String region = text(add, R.id.tv_location);
        assertEquals(3, region.split("-").length);
        click(add, R.id.tv_catt_right);
        waitUntil(add::isFinishing);
        // Robolectric does not return results by itself, so the add screen's finish is handed to
        // the list as the result for request 1001, which makes the list reload.
        shadowOf(list).receiveResult(addIntent, 1001, null);
        waitUntil(() -> texts(list).contains(region + " 幸福路8号"));
        assertTrue(texts(list).contains("13911112222"));

        // findViewById returns the first btn_edit in the list, which is the only address at this
        // point.
        list.findViewById(R.id.btn_edit).performClick();
        Activity edit = TestSupport.followNext();
        assertEquals(region, text(edit, R.id.tv_location));
        type(edit, R.id.et_name, "李四");
        click(edit, R.id.tv_catt_right);
        waitUntil(() -> texts(list).contains("李四"));

        // The "prize" extra opens the address screen in choose mode. There, tapping a row
        // broadcasts update.address with the chosen position instead of editing.
        Intent choose = new Intent(app, ReceivePrizeAddressActivity.class).putExtra("prize", "prize");
        ReceivePrizeAddressActivity chooser = TestSupport.follow(choose);
        ListView rows = chooser.findViewById(R.id.lv_address);
        waitUntil(() -> rows.getCount() == 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("update.address", sent.getAction());
        // The extra key is read exactly as the receiving code spells it, and position 0 is the
        // single address.
        assertEquals(0, sent.getIntExtra("postion", -1));

        // The list screen opened first is still alive and reloads after the edit, so its delete
        // button removes 李四's address once confirmed.
        list.findViewById(R.id.btn_delete).performClick();
        confirm();
        waitUntil(() -> !texts(list).contains("李四"));
    }

    @Test
    public void addressesAndExchangeCloseTheirLoadingWhenNoReplyComes() {
        TestSupport.server();
        ProductBean goods = new ProductBean();
        goods.setGoodsID("1");
        goods.setGoodsName("10元话费充值卡");
        Intent exchange = new Intent(app, ExchangeActivity.class).putExtra("ProductBean", goods);
        // Opened before newUser in this test, the exchange screen must not leave its progress
        // indicator showing.
        BaseActivity signedOut = TestSupport.follow(exchange);
        assertFalse(signedOut.progressUtil.isShow());

        newUser("13911121001");
        // With an account but no reachable server, both screens must close their progress
        // indicators once the failed requests settle.
        TestSupport.serverUnreachable();
        BaseActivity failed = TestSupport.follow(exchange);
        BaseActivity addresses = TestSupport.follow(new Intent(app, ReceivePrizeAddressActivity.class));
        TestSupport.settle();
        assertFalse(failed.progressUtil.isShow());
        assertFalse(addresses.progressUtil.isShow());
        TestSupport.server();
    }

    @Test
    public void feedbackChecksItsLengthSendsAndKeepsAHistory() {
        newUser("13911110007");
        Activity feedback = open(R.id.user_feedback_linear);
        // Three characters is below the 10-character minimum.
        type(feedback, R.id.et_feedback_tips, "太短了");
        click(feedback, R.id.tv_catt_right);
        assertEquals("意见内容不能少于10个字", ShadowToast.getTextOfLatestToast());
        // A char array of 501 NULs with each NUL replaced gives 501 copies of one character, one
        // over the 500 limit.
        type(feedback, R.id.et_feedback_tips, new String(new char[501]).replace('\0', '长'));
        click(feedback, R.id.tv_catt_right);
        assertEquals("意见内容不能超过500个字", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.et_feedback_tips, "希望能增加更多的实物奖品");
        click(feedback, R.id.tv_catt_right);
        waitUntil(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(feedback.findViewById(R.id.layout_table)).contains("希望能增加更多的实物奖品"));
        assertEquals(1, AppCache.getFeedBookCache(app).size());

        click(feedback, R.id.btn_delete);
        confirm();
        assertEquals(0, ((ViewGroup) feedback.findViewById(R.id.layout_table)).getChildCount());
        // Once the last entry is deleted, getFeedBookCache is expected to return null rather than
        // an empty list.
        assertEquals(null, AppCache.getFeedBookCache(app));
    }

    @Test
    public void feedbackSentOverAnEarlierHistoryDeletesTheRowTapped() {
        newUser("13911121002");
        // Two earlier entries are cached before the screen opens, so the new entry joins a table
        // of three rows.
        AppCache.setFeedBookCache(app, new FeedBook("老朋友", "2024/01/01 10:00:00", "第一条早先留下的意见内容"));
        AppCache.setFeedBookCache(app, new FeedBook("老朋友", "2024/01/02 10:00:00", "第二条早先留下的意见内容"));
        Activity feedback = TestSupport.follow(new Intent(app, UserFeedbackActivity.class));
        type(feedback, R.id.et_feedback_tips, "希望兑换的商品种类再多一些");
        click(feedback, R.id.tv_catt_right);
        waitUntil(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));

        ViewGroup table = feedback.findViewById(R.id.layout_table);
        assertEquals(3, table.getChildCount());
        // The delete button is tapped only on the row that holds the new text, so the test checks
        // that the tapped row (not a position offset) is the one removed.
        for (int i = 0; i < table.getChildCount(); i++) {
            if (texts(table.getChildAt(i)).contains("希望兑换的商品种类再多一些")) {
                table.getChildAt(i).findViewById(R.id.btn_delete).performClick();
            }
        }
        confirm();
        List<FeedBook> kept = AppCache.getFeedBookCache(app);
        assertEquals(2, kept.size());
        // The two earlier entries must stay in their original order after the delete.
        assertEquals("第一条早先留下的意见内容", kept.get(0).getContent());
        assertEquals("第二条早先留下的意见内容", kept.get(1).getContent());
        assertFalse(texts(table).contains("希望兑换的商品种类再多一些"));
    }

    @Test
    public void recommendedAppDownloadsWithProgressAndAsksToInstall() {
        Activity apps = open(R.id.app_linear);
        ListView list = apps.findViewById(R.id.ll_product_list);
        waitUntil(() -> texts(list).contains("天气助手"));
        assertTrue(texts(list).contains("1520人下载"));

        list.getChildAt(1).findViewById(R.id.btn_down).performClick();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE));
        long end = System.currentTimeMillis() + 10000;
        // The download reports its progress through tasks on the main looper. The loop runs those
        // tasks one at a time, for up to ten seconds of wall-clock time, until notification 1
        // appears.
        while (notifications.getNotification(1) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // RemoteViews.apply inflates the notification's custom layout so its texts can be read.
        View progress = notifications.getNotification(1).contentView.apply(app, null);
        assertTrue(texts(progress).contains("天气助手"));
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file is named after the app shown in the row.
        assertTrue(install.getData().getPath().endsWith("天气助手.apk"));

        TestSupport.serverUnreachable();
        list.getChildAt(3).findViewById(R.id.btn_down).performClick();
        TestSupport.settle();
        TestSupport.idleFor(100);
        assertEquals(R.drawable.btn_down_selector, downloadButton(list, 3)); // the failed download may start again
        TestSupport.server();

        // With no active network, tapping a download must show a dialog right away instead of
        // starting the download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.getChildAt(2).findViewById(R.id.btn_down).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Lets replies still on their way arrive within the test that asked for them. */
    @After
    public void drainReplies() {
        TestSupport.settle();
    }

    // ---------------------------------------------------------------- helpers

    /** A new account on the server, logged in on the device (own account, no nickname cached yet). */
    private String[] newUser(String phone) {
        TestSupport.server();
        // The returned array holds the user id at index 0 and the token at index 1, as used in the
        // form calls above.
        return TestSupport.signInWithoutName(phone);
    }

    private void login(String phone, String userID) {
        // This writes the same two preferences a sign-in leaves, userID and a token from
        // LotteryServer.login, for an existing server account.
        TestSupport.server();
        SP.putStringSP(app, "userID", userID);
        SP.putStringSP(app, "token", LotteryServer.login(phone, "abc123"));
    }

    /** Opens the my tab; logged in, it waits for the greeting, the points and the counts. */
    private ManagerActivity tab() {
        // setup() runs create, start and resume, so the tab issues its requests right away.
        ManagerActivity my = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        // An empty userID means nobody is signed in. In that case there is nothing to wait for,
        // since the greeting and points never appear.
        if (!SP.getStringSP(app, "userID", "").isEmpty()) {
            waitUntil(() -> texts(my).contains("当前积分为") && texts(my).contains("hi,")
                    && my.findViewById(R.id.tv_foot).getVisibility() == View.VISIBLE);
        }
        return my;
    }

    /** Opens the my tab and follows one of its links. */
    private Activity open(int link) {
        click(tab(), link);
        return TestSupport.followNext();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Rows of a pull-to-refresh list, less its header. */
    private static int rows(PullToRefreshListView list) {
        // An empty list gives 0, and every other caller adds 1 back to turn a row index into an
        // adapter position.
        return list.getRefreshableView().getCount() - 1;
    }

    private static int indexOf(PullToRefreshListView list, String lotteryID) {
        // This returns the zero-based row index of the lottery, or -1 when no row holds it.
        for (int i = 0; i < rows(list); i++) {
            if (lotteryID.equals(((LotteryListInfo) list.getRefreshableView()
                    .getItemAtPosition(i + 1)).getLotteryID())) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls to the end, once the list is at rest, and drags the list up past the refresh distance. */
    private static void pullUp(PullToRefreshListView list) {
        // Settling first lets any earlier load finish, so the scroll below reaches the real last
        // row.
        TestSupport.settle();
        ListView rows = list.getRefreshableView();
        // Selecting the last adapter position scrolls to the end, which is required before a drag
        // up can pull from the end.
        rows.setSelection(rows.getCount() - 1);
        waitFor(100);
        long t = SystemClock.uptimeMillis();
        // The gesture starts 10 px above the list's bottom edge, in the middle of its width.
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        // Each step pairs an action with an upward offset: down at 0, then moves to 40 and 300,
        // then up at 300. The 300 px drag is meant to pass the refresh distance.
        for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            // Every event carries the same time t, so the list sees one instant drag.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) step[0], x, y - step[1], 0));
        }
    }


    /** The drawable the download button of the list's child at this index shows. */
    private static int downloadButton(ListView list, int child) {
        // The shadow records which resource the button's background drawable was created from, so
        // a drawable id can be compared.
        return shadowOf(list.getChildAt(child).findViewById(R.id.btn_down).getBackground()).getCreatedFromResId();
    }

    private static void tick(ListView rows, int position) {
        // This converts an adapter position into a visible child index before tapping that row's
        // check box.
        rows.getChildAt(position - rows.getFirstVisiblePosition()).findViewById(R.id.chk_list_select).performClick();
    }

    private static ExchangeRecord record(String pickupTime) {
        // All fields are fixed except the exchange time, the only value the adapter test varies.
        ExchangeRecord record = new ExchangeRecord();
        record.setGoodsName("10元话费充值卡");
        record.setExchangePoints("200");
        record.setSmallIconPath("http://img.luckdraw-service.example/img/goods.png");
        record.setExchangeTime(pickupTime);
        record.setStatus("01");
        return record;
    }

    private static void confirm() {
        // This taps btn_ok on the latest dialog, then idles the main looper so the work the
        // confirmation posts runs before the caller checks.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(long millis) {
        // The deadline is wall-clock time, and waitUntil polls until it has passed.
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static void call(String method, String form) throws Exception {
        // The reply body is discarded; only the server-side effect matters.
        callText(method, form);
    }

    private static String callText(String method, String form) throws Exception {
        // TestSupport.server() provides the base URL, and the method name picks the LotteryService
        // call.
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server() + "/api/LotteryService/" + method)
                .openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws for an error status, so a failed call fails the test rather than
        // returning text.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
