/*
 * Drives the my tab's third-party login, settings and about screens under Robolectric. Each test
 * builds an activity, clicks through to the screen it starts with followNext, and then waits on
 * SharedPreferences values, view texts or the server's authorization list before it asserts. The
 * Weibo and WeChat tests log in twice and clear SharedPreferences in between, which shows that the
 * second login lands on the same userID. The settings test reopens its page to show that the
 * choices were stored. Every test starts from TestSupport.server() and ends by settling pending
 * replies.
 */
package com.solretec.luckdraw.activity;

import static com.solretec.luckdraw.TestSupport.call;
import static com.solretec.luckdraw.TestSupport.click;
import static com.solretec.luckdraw.TestSupport.followNext;
import static com.solretec.luckdraw.TestSupport.nextStarted;
import static com.solretec.luckdraw.TestSupport.text;
import static com.solretec.luckdraw.TestSupport.texts;
import static com.solretec.luckdraw.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.baidu.android.pushservice.PushManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.TestSupport;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.SP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs A8, A9, A11-A13: Weibo and WeChat login, settings, about, the bound Weibo name. */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {

    /**
     * Taken from Robolectric in setUp; every SP read and write in these tests goes through it.
     */
    private Application app;

    @Before
    public void setUp() {
        // Called before any activity is built, so the requests the screens send go to the server
        // TestSupport sets up.
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** Lets the replies still on their way land in this test, not in the next one. */
    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void a8WeiboLogin() {
        // setup() runs create, start and resume, so the launcher's views exist before the click.
        LoginLauncherActivity launcher = Robolectric.buildActivity(LoginLauncherActivity.class).setup().get();
        click(launcher, R.id.iv_weibo);
        // sourceID becomes 01 only after the Weibo login reply is handled, so userID is read only
        // after this wait.
        waitUntil(() -> "01".equals(SP.getStringSP(app, "sourceID", "")));
        // The expected nickname ends with the last four characters of SsoHandler.localUid, so
        // localUid must be at least four long or substring throws.
        String name = "微博用户" + SsoHandler.localUid.substring(SsoHandler.localUid.length() - 4);
        String userID = SP.getStringSP(app, "userID", "");
        // A login begun from the launcher goes on to TabHostActivity rather than returning a
        // result.
        assertEquals(TabHostActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Polls the server until its list holds a SourceID 01 entry, showing the binding was
        // recorded there and not only stored locally.
        waitUntil(() -> authorizations().contains("\"SourceID\":\"01\""));
        ManagerActivity my = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        assertEquals("hi," + name + ",欢迎回来!", text(my, R.id.tv_login));
        click(my, R.id.tv_login);
        Activity info = followNext();
        // The info page fills in asynchronously; tv_wb is read only once iv8 has turned INVISIBLE.
        waitUntil(() -> info.findViewById(R.id.iv8).getVisibility() == View.INVISIBLE);
        assertEquals("已绑定", text(info, R.id.tv_wb));

        // Clearing SharedPreferences drops the stored user, so tapping tv_login now opens the
        // login page instead of the info page.
        SP.clearSP(app);
        click(my, R.id.tv_login);
        Activity login = followNext();
        click(login, R.id.iv_weibo);
        waitUntil(login::isFinishing);
        // A login opened from the my tab finishes with result code 1000, and the same Weibo uid
        // must give back the same userID and nickname.
        assertEquals(1000, shadowOf(login).getResultCode());
        assertEquals(userID, SP.getStringSP(app, "userID", ""));
        assertEquals(name, SP.getStringSP(app, "nickName", ""));
    }

    @Test
    public void a9WeChatLogin() {
        ManagerActivity my = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        click(my, R.id.tv_login);
        Activity login = followNext();
        click(login, R.id.iv_weixin);
        // iv_weixin starts another screen; following it lets that screen complete the WeChat
        // login.
        followNext();
        waitUntil(() -> "02".equals(SP.getStringSP(app, "sourceID", "")));
        String name = SP.getStringSP(app, "nickName", "");
        // The stored name is the failure message, so a mismatch shows what was actually saved.
        assertTrue(name, name.startsWith("微信用户"));
        // The existing ManagerActivity updates its greeting without being rebuilt, so the text is
        // polled rather than asserted once.
        waitUntil(() -> ("hi," + name + ",欢迎回来!").equals(text(my, R.id.tv_login)));
        waitUntil(() -> authorizations().contains("\"SourceID\":\"02\""));
        // The access token stored locally must appear in the server's authorization list.
        assertTrue(authorizations().contains(SP.getStringSP(app, "weixin_access_token", "")));

        String userID = SP.getStringSP(app, "userID", "");
        // Logging in with WeChat again after clearing local data must map to the userID saved
        // before.
        SP.clearSP(app);
        click(my, R.id.tv_login);
        click(followNext(), R.id.iv_weixin);
        followNext();
        waitUntil(() -> "02".equals(SP.getStringSP(app, "sourceID", "")));
        assertEquals(userID, SP.getStringSP(app, "userID", ""));
    }

    @Test
    public void a11Settings() {
        ManagerActivity my = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        click(my, R.id.setting_layout);
        Activity setting = followNext();
        // On a fresh install radioBtn1 is checked; radioBtn3 turns push off and radioBtn2 turns it
        // back on, and PushManager reports each change at once.
        assertTrue(checked(setting, R.id.radioBtn1));
        click(setting, R.id.radioBtn3);
        assertFalse(PushManager.isPushEnabled(app));
        click(setting, R.id.radioBtn2);
        assertTrue(PushManager.isPushEnabled(app));
        assertTrue(checked(setting, R.id.slipBtn));
        click(setting, R.id.slipBtn);
        // slipBtn starts checked, and one click turns the sound flag in AppCache off.
        assertFalse(AppCache.getIsOpenSound(app));
        // This is a new settings page, so the checks below show the choices were persisted and not
        // just kept by the first page's views.
        click(my, R.id.setting_layout);
        Activity again = followNext();
        assertTrue(checked(again, R.id.radioBtn2));
        assertFalse(checked(again, R.id.slipBtn));
    }

    @Test
    public void a12AboutUs() throws Exception {
        ManagerActivity my = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        click(my, R.id.about_us_linear);
        Activity about = followNext();
        // The version comes from the package info, so the assertion follows whatever version the
        // build carries.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // Each view text ends with a newline in texts, so the trailing newline keeps a longer
        // version string from matching.
        assertTrue(texts(about).contains("V" + version + "\n"));
        click(about, R.id.user_feedback_linear);
        Activity intro = followNext();
        WebView web = intro.findViewById(R.id.product_des_web);
        assertEquals("http://www.lucky-app.example/introduce_android.html", shadowOf(web).getLastLoadedUrl());
        click(about, R.id.phone_linear);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("010-55501234", shadowOf(dialog).getMessage().toString());
        // idleFor(0) lets the work queued by the positive button run before nextStarted reads the
        // started Intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(0);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-55501234", call.getDataString());
    }

    @Test
    public void a13BoundWeiboName() {
        // signIn stores a phone account with no Weibo bound, so the info page first shows 未绑定.
        TestSupport.signIn("13910000131");
        ManagerActivity my = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        click(my, R.id.tv_login);
        Activity info = followNext();
        waitUntil(() -> "未绑定".equals(text(info, R.id.tv_wb)));
        // The first tap on layout4 binds Weibo in place; once it is bound, the same row opens
        // BindWeiBoActivity.
        click(info, R.id.layout4);
        waitUntil(() -> "已绑定".equals(text(info, R.id.tv_wb)));
        String name = "微博用户" + SsoHandler.localUid.substring(SsoHandler.localUid.length() - 4);
        click(info, R.id.layout4);
        Activity bound = followNext();
        assertEquals(BindWeiBoActivity.class, bound.getClass());
        assertEquals(name, text(bound, R.id.tv_nickname));
    }

    /** The user's third-party bindings on the server (GetAuthorizeList), as the app asks for them. */
    private String authorizations() {
        return call("GetAuthorizeList", MyConst.argGetAuthorizeList, SP.getStringSP(app, "userID", ""),
                SP.getStringSP(app, "token", ""));
    }

    /**
     * Casts the found view, so id must name a CompoundButton or the cast throws.
     */
    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }
}
