/*
 * Exercises the phone-number account screens under Robolectric. The tests type into EditTexts,
 * click buttons, and poll toasts, SharedPreferences and view texts until the server's reply has
 * landed. Accounts are made with LotteryServer.addUser or TestSupport.signIn, and the SMS codes
 * the pages ask for are read back with LotteryServer.smsCode. myInfo is the shared setup for the
 * user-info tests: it signs in, stores the login fields, opens the my tab and builds
 * UserInfoActivity from the Intent that tab started. It returns the controller, so tests can pause
 * and resume the page or hand its result back to ManagerActivity by hand.
 */
package com.solretec.luckdraw.activity;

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
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.TestSupport;
import com.solretec.luckdraw.server.LotteryServer;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.SP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs A1-A7: log in, register, passwords, phone, nickname and my info, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Taken from Robolectric in setUp; all SP calls and string lookups use it.
     */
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

    @Test
    public void a1LogInFromTheMyTab() {
        // The account gets a nickname from the last four digits, so 13910000011 is stored as
        // 用户0011, as asserted at the end.
        LotteryServer.addUser("13910000011", "abc123");
        ManagerActivity my = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        click(my, R.id.tv_login);
        Activity login = followNext();
        // Ten digits is rejected locally with tip_error_phone before any request, which is why
        // that toast is asserted at once and not awaited.
        logIn(login, "1391000001", "abc123");
        assertEquals(app.getString(R.string.tip_error_phone), ShadowToast.getTextOfLatestToast());
        // An unknown number and then a wrong password both go to the server, so their toasts are
        // waited for.
        logIn(login, "13910000012", "abc123");
        waitUntil(() -> toast(R.string.tip_register_no));
        logIn(login, "13910000011", "abc124");
        waitUntil(() -> toast(R.string.tip_not_match_phone_pwd));
        logIn(login, "13910000011", "abc123");
        waitUntil(login::isFinishing);
        // On success the page finishes with result code 1000 and has stored nickName, userID and
        // token.
        assertEquals(1000, shadowOf(login).getResultCode());
        assertEquals("用户0011", SP.getStringSP(app, "nickName", ""));
        assertTrue(SP.getStringSP(app, "userID", "").length() > 0);
        assertTrue(SP.getStringSP(app, "token", "").length() > 0);
    }

    @Test
    public void a2Register() {
        LoginLauncherActivity launcher = Robolectric.buildActivity(LoginLauncherActivity.class).setup().get();
        click(launcher, R.id.btn_reg);
        Activity reg = followNext();
        // Only the started Intent is checked, so reg stays the page the rest of the test types
        // into.
        click(reg, R.id.rule_tv);
        assertEquals(RuleActivity.class.getName(), nextStarted().getComponent().getClassName());
        type(reg, R.id.et_userName, "13910000021");
        // Asking for a code starts a countdown; while it runs the button label ends with 秒.
        click(reg, R.id.btn_code);
        waitUntil(() -> toast(R.string.tip_success_send_code));
        assertTrue(text(reg, R.id.btn_code).endsWith("秒"));
        type(reg, R.id.et_code, LotteryServer.smsCode("13910000021"));
        type(reg, R.id.et_pwd, "abc123");
        // Without the agreement checkbox ticked, registering stops at a local toast and sends
        // nothing.
        click(reg, R.id.btn_reg);
        assertEquals(app.getString(R.string.check_agreement_protocol), ShadowToast.getTextOfLatestToast());
        click(reg, R.id.checkBox);
        // Types a code that must differ from the real one: if the server's code is 000000 it types
        // 111111, otherwise 000000, so the mismatch toast follows.
        type(reg, R.id.et_code, "000000".equals(LotteryServer.smsCode("13910000021")) ? "111111" : "000000");
        click(reg, R.id.btn_reg);
        waitUntil(() -> toast(R.string.tip_not_match_phone_code));
        type(reg, R.id.et_code, LotteryServer.smsCode("13910000021"));
        click(reg, R.id.btn_reg);
        waitUntil(reg::isFinishing);
        assertEquals(app.getString(R.string.tip_success_register), ShadowToast.getTextOfLatestToast());
        assertTrue(SP.getStringSP(app, "userID", "").length() > 0);
        assertEquals(TabHostActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void a3ForgotPassword() {
        LotteryServer.addUser("13910000031", "abc123");
        LoginLauncherActivity launcher = Robolectric.buildActivity(LoginLauncherActivity.class).setup().get();
        click(launcher, R.id.btn_login);
        Activity login = followNext();
        // tv_pwd opens the forgot-password page on top of login, which stays open underneath.
        click(login, R.id.tv_pwd);
        Activity forgot = followNext();
        type(forgot, R.id.et_userName, "13910000031");
        click(forgot, R.id.btn_code);
        waitUntil(() -> toast(R.string.tip_success_send_code));
        type(forgot, R.id.et_code, LotteryServer.smsCode("13910000031"));
        type(forgot, R.id.et_pwd, "new456");
        click(forgot, R.id.btn_reg);
        waitUntil(forgot::isFinishing);
        assertEquals(app.getString(R.string.tip_update_success), ShadowToast.getTextOfLatestToast());
        // The new password is typed into the login page left underneath; a login begun from the
        // launcher goes on to TabHostActivity.
        logIn(login, "13910000031", "new456");
        waitUntil(login::isFinishing);
        assertEquals(TabHostActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void a4ChangePassword() {
        ActivityController<UserInfoActivity> info = myInfo("13910000041");
        click(info.get(), R.id.layout2);
        Activity update = followNext();
        // A wrong old password is checked by the server and awaited; an old password equal to the
        // new one is caught locally, so that toast is asserted at once.
        type(update, R.id.et_oldPwd, "abc999");
        type(update, R.id.et_newPwd, "new456");
        click(update, R.id.btn_sure);
        waitUntil(() -> toast(R.string.tip_error_old_pwd));
        type(update, R.id.et_oldPwd, "new456");
        click(update, R.id.btn_sure);
        assertEquals("新密码不能与旧密码相同", ShadowToast.getTextOfLatestToast());
        type(update, R.id.et_oldPwd, "abc123");
        click(update, R.id.btn_sure);
        waitUntil(update::isFinishing);
        // A changed password logs the user out: userID is cleared and the page opens the login
        // screen.
        assertEquals("", SP.getStringSP(app, "userID", ""));
        Activity login = followNext();
        logIn(login, "13910000041", "new456");
        waitUntil(login::isFinishing);
        assertTrue(SP.getStringSP(app, "userID", "").length() > 0);
    }

    @Test
    public void a5BindPhone() {
        ActivityController<UserInfoActivity> info = myInfo("13910000051");
        click(info.get(), R.id.layout3);
        // The Intent is kept so the bind page's result can be handed back to info through
        // receiveResult, as the system would do.
        Intent open = nextStarted();
        Activity bind = TestSupport.follow(open);
        type(bind, R.id.et_phone, "13910000052");
        click(bind, R.id.tv_code);
        waitUntil(() -> toast(R.string.tip_success_send_code));
        type(bind, R.id.et_code, LotteryServer.smsCode("13910000052"));
        click(bind, R.id.btn_reg);
        waitUntil(bind::isFinishing);
        // Delivers the bind page's result code and data to info, which shows the new phone from
        // it.
        shadowOf(info.get()).receiveResult(open, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("13910000052", text(info.get(), R.id.tv_phone));
    }

    @Test
    public void a6EditNickname() {
        // Built but not set up, so myInfo sets it up after signing in, and this same
        // ManagerActivity can later receive the info page's result.
        ActivityController<ManagerActivity> my = Robolectric.buildActivity(ManagerActivity.class);
        ActivityController<UserInfoActivity> info = myInfo("13910000061", my);
        click(info.get(), R.id.layout1);
        Activity edit = followNext();
        type(edit, R.id.et_userName, "新名字");
        click(edit, R.id.tv_catt_right);
        waitUntil(edit::isFinishing);
        // Pause then resume makes the info page reload the user, which is how the new name reaches
        // tv_userName.
        info.pause().resume();
        waitUntil(() -> "新名字".equals(text(info.get(), R.id.tv_userName)));
        // The back arrow finishes info with its result; ManagerActivity receives it by hand and
        // redraws its greeting.
        click(info.get(), R.id.iv_catt_left);
        shadowOf(my.get()).receiveResult(info.get().getIntent(), shadowOf(info.get()).getResultCode(), null);
        assertEquals("hi,新名字,欢迎回来!", text(my.get(), R.id.tv_login));
    }

    @Test
    public void a7MyInfoAndLogOut() {
        ActivityController<ManagerActivity> my = Robolectric.buildActivity(ManagerActivity.class);
        UserInfoActivity info = myInfo("13910000071", my).get();
        String shown = texts(info);
        // shown is the failure message. Each value is matched with its trailing newline, so it
        // must be a whole view text.
        assertTrue(shown, shown.contains("用户0071\n") && shown.contains("13910000071\n") && shown.contains("未绑定\n"));
        click(info, R.id.btn_out);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要退出找抽"));
        // OK in the confirm dialog clears userID and finishes info at once, with no reply to wait
        // for.
        confirm.findViewById(R.id.btn_ok).performClick();
        assertEquals("", SP.getStringSP(app, "userID", ""));
        assertTrue(info.isFinishing());
        shadowOf(my.get()).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), null);
        assertEquals("您还没有登录", text(my.get(), R.id.tv_login));
    }

    @Test
    public void accountPagesCloseTheirSpinnerWhenTheServerCannotBeReached() {
        // Both pages are built while the server works, so only the requests sent after
        // serverUnreachable fail.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TestSupport.signIn("13910000081");
        TestSupport.serverUnreachable();
        logIn(login, "13910000081", "abc123");
        // After each failed request the page's progressUtil must close, or these waits time out.
        waitUntil(() -> !login.progressUtil.isShow());
        type(reg, R.id.et_userName, "13910000082");
        click(reg, R.id.btn_code);
        waitUntil(() -> !reg.progressUtil.isShow());
        // UserInfoActivity and ManagerActivity load the stored user on start, so building them now
        // sends a request that fails.
        UserInfoActivity failed = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitUntil(() -> !failed.progressUtil.isShow());
        ManagerActivity my = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        waitUntil(() -> !my.progressUtil.isShow());

        // With an empty userID, UserInfoActivity sends nothing and its spinner is never shown, so
        // it is asserted without waiting.
        SP.putStringSP(app, "userID", "");
        UserInfoActivity loggedOut = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertFalse(loggedOut.progressUtil.isShow());
    }

    /** An account made on the server, stored as LoginActivity stores it, its my info opened from the my tab. */
    private ActivityController<UserInfoActivity> myInfo(String phone) {
        return myInfo(phone, Robolectric.buildActivity(ManagerActivity.class));
    }

    private ActivityController<UserInfoActivity> myInfo(String phone, ActivityController<ManagerActivity> my) {
        TestSupport.signIn(phone);
        // The nickname comes from the last four digits, so 13910000061 gives 用户0061, and the
        // password is stored through CommonUtil.setStr.
        SP.putStringSP(app, "nickName", "用户" + phone.substring(7));
        SP.putStringSP(app, "passWord", CommonUtil.setStr(phone, "abc123"));
        SP.putStringSP(app, "sourceID", "0");
        // my is set up only after the user is stored, so its tv_login opens the info page rather
        // than the login page.
        click(my.setup().get(), R.id.tv_login);
        // Building the page from the started Intent makes its getIntent the one tests later pass
        // to receiveResult.
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class, nextStarted());
        info.setup();
        // tv_phone fills in when the user's data arrives; returning sooner would let tests read
        // empty fields.
        waitUntil(() -> text(info.get(), R.id.tv_phone).length() > 0);
        return info;
    }

    /**
     * Only types and clicks; callers wait on the toast or on the page finishing.
     */
    private void logIn(Activity login, String phone, String password) {
        type(login, R.id.et_userName, phone);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_login);
    }

    /**
     * Only the newest toast is compared, so a waitUntil on it passes once the expected message is
     * the latest one shown.
     */
    private boolean toast(int id) {
        return app.getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
