/*
 * Walks the app's start-up under Robolectric: the launch intent opens the splash, which stores the
 * server config, keywords and an ad image, and after a timer hands over to the intro, the login
 * choice or the tab host. Tests move to the next screen by peeking at the intent the current
 * activity started and following it. They advance time with idleFor to land just before and just
 * after each timer. Config, caches and tracking reports are read back through SP, AppCache and
 * LotteryServer.tracked; report counts are taken before an action and compared after it, since
 * tracked keeps entries from earlier tests.
 */
package com.solretec.luckdraw.activity;

import static com.solretec.luckdraw.TestSupport.click;
import static com.solretec.luckdraw.TestSupport.follow;
import static com.solretec.luckdraw.TestSupport.followNext;
import static com.solretec.luckdraw.TestSupport.idleFor;
import static com.solretec.luckdraw.TestSupport.texts;
import static com.solretec.luckdraw.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.TestSupport;
import com.solretec.luckdraw.server.LotteryServer;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.SP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** The start: splash, intro pages, the login choice, the ad page and the tracking reports (S1-S3, S5, B1). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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

    /** Launches the app as the launcher does and waits until the splash has stored the server's config. */
    private Activity splash() {
        // Starts from the package's launch intent, so the activity under test is whichever one the
        // manifest marks as the launcher.
        Activity splash = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Waiting on both the stored tracking server and the keyword cache means the config and
        // keyword list are in place before anything is asserted.
        waitUntil(() -> !SP.getStringSP(app, "TrackingServer", "").isEmpty()
                && !AppCache.getKeywordsCache(app, false).isEmpty());
        return splash;
    }

    private Activity next() {
        // Peeking leaves the intent queued for followNext to take; null means nothing has been
        // started yet, and then nothing is launched.
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next == null ? null : followNext();
    }

    @Test
    public void splashStoresConfigAndGoesOnToIntro() {
        splash();
        assertEquals("http://track.luckdraw-service.example/tracking/", SP.getStringSP(app, "TrackingServer", ""));
        assertEquals(3, AppCache.getForwardMessage(app).length);
        assertTrue(AppCache.getKeywordsCache(app, false).contains("蓝牙耳机"));
        // 1900 ms after the config is stored nothing has been started; 200 ms later the intro is
        // up, so the hand-over falls between those two points.
        idleFor(1900);
        assertNull(next());
        idleFor(200);
        assertTrue(next() instanceof IntroductionActivity);
    }

    @Test
    public void offlineSplashLeavesAfterTwoSeconds() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash toasts the network error and stores no config, yet
        // still moves on to the intro after about two seconds.
        shadowOf(cm).setActiveNetworkInfo(null);
        follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        idleFor(2100);
        assertTrue(next() instanceof IntroductionActivity);
        assertEquals("", SP.getStringSP(app, "TrackingServer", ""));
    }

    @Test
    public void introOnTheFirstStartOnly() {
        Activity intro = follow(new Intent(app, IntroductionActivity.class));
        assertTrue(texts(intro).contains("跳过"));
        click(intro, R.id.tv_skip);
        assertTrue(next() instanceof LoginLauncherActivity);
        // A second intro built after the skip forwards straight to the login choice, so the skip
        // is remembered beyond the activity that handled it.
        Robolectric.buildActivity(IntroductionActivity.class).setup();
        assertTrue(next() instanceof LoginLauncherActivity);
    }

    @Test
    public void browseWithoutAccountOrSkipWithOne() {
        Activity launcher = follow(new Intent(app, LoginLauncherActivity.class));
        assertTrue(texts(launcher).contains("随便看看"));
        click(launcher, R.id.btn_browse);
        assertTrue(next() instanceof TabHostActivity);
        // Browsing without an account finishes the launcher, so back from the tabs does not return
        // to it.
        assertTrue(launcher.isFinishing());
        // With a stored user ID the launcher skips its choice and goes straight to the tab host.
        SP.putStringSP(app, "userID", "10002");
        follow(new Intent(app, LoginLauncherActivity.class));
        assertTrue(next() instanceof TabHostActivity);
    }

    @Test
    public void cachedAdOnTheNextStartCountsDownAndOpensItsPage() {
        // The first start saves the ad image to external storage; only a later start that finds
        // the file shows the ad with its countdown.
        splash();
        // the image loader hands its replies over after 100 ms
        waitUntil(() -> {
            idleFor(100);
            return new File(app.getExternalFilesDir(null), "zhaochou/splash_ad.png").exists();
        });
        // Consumes the intent the first splash started, so next() further down sees only what the
        // second splash starts.
        next();
        Activity splash = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitUntil(() -> texts(splash).contains("跳过"));
        // The countdown begins at 3, the OpenAdTime in the server config, and drops by one each
        // second.
        assertEquals("跳过\n3", texts(splash).trim());
        idleFor(1000);
        assertEquals("跳过\n2", texts(splash).trim());
        click(splash, R.id.img_advertising);
        Activity web = next();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals("http://www.luckdraw-service.example/page/ad.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void cachedAdShownForNoTimeLeavesOnTheFirstTick() {
        splash();
        waitUntil(() -> {
            idleFor(100);
            return new File(app.getExternalFilesDir(null), "zhaochou/splash_ad.png").exists();
        });
        next();
        // serverConfig returns the live seed object, so this put changes the test server's answer;
        // the finally block puts 3 back so later tests see the usual countdown.
        JSONObject config = serverConfig();
        config.put("OpenAdTime", "0");
        try {
            Activity splash = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            waitUntil(() -> texts(splash).contains("跳过"));
            idleFor(1000);
            // With zero seconds, the first one-second tick already ends the ad and leaves for the
            // intro.
            assertTrue(next() instanceof IntroductionActivity);
        } finally {
            config.put("OpenAdTime", "3");
        }
    }

    /** The config the server replacement answers GetConfigInfoByKey with (its seed, changed in place). */
    private static JSONObject serverConfig() {
        // Reads LotteryServer's private static service field and that object's seed field by
        // reflection; the cast expects seed to be a fastjson JSONObject holding a Config object.
        Object service = ReflectionHelpers.getStaticField(LotteryServer.class, "service");
        return ((JSONObject) ReflectionHelpers.getField(service, "seed")).getJSONObject("Config");
    }

    @Test
    public void runReportAtStartExitReportAndAdImpressionsOnDoubleBack() {
        // tracked keeps reports from earlier tests, so the count is taken first and only entries
        // added after it are checked.
        int runs = LotteryServer.tracked("SaveDeviceRunInfo").size();
        splash();
        waitUntil(() -> LotteryServer.tracked("SaveDeviceRunInfo").size() > runs);
        List<Object> run = LotteryServer.tracked("SaveDeviceRunInfo");
        assertEquals("05", ((JSONObject) run.get(run.size() - 1)).getString("AppID"));

        int exits = LotteryServer.tracked("SaveDeviceExitInfo").size();
        int ads = LotteryServer.tracked("SaveAdImpression").size();
        TabHostActivity tabs = follow(new Intent(app, TabHostActivity.class));
        Activity home = tabs.getLocalActivityManager().getCurrentActivity();
        // After 6100 ms on the home tab, an impression for lottery 3003 has been cached under a
        // key beginning with 3003_.
        idleFor(6100);
        assertTrue(AppCache.getSaveAdImpressionInfoCache(app)[0].startsWith("3003_"));
        // Two back presses in a row exit the app: an exit report is sent, the cached impressions
        // are uploaded and the cache becomes null, and the home tab finishes.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> LotteryServer.tracked("SaveDeviceExitInfo").size() > exits
                && AppCache.getSaveAdImpressionInfoCache(app) == null);
        List<Object> impressions = LotteryServer.tracked("SaveAdImpression");
        assertTrue(impressions.size() > ads);
        assertTrue(impressions.get(impressions.size() - 1).toString().contains("3003"));
        assertTrue(home.isFinishing());
    }
}
