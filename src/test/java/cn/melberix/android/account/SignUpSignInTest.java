/*
 * Drives the account SDK's captcha, sign-up and login calls against the test account server from
 * ServerTest under Robolectric, checking both the callbacks and the login state the SDK caches.
 * Each test creates an Outcome, passes its ok() and fail() listeners to a MelbeRixAccount call,
 * then blocks in await() and asserts on the code, msg or value it holds. The server keeps users
 * added with addUser and exposes the last code sent to a phone through lastCode, so a register or
 * code login can be finished without a real SMS. The server's provider field selects the captcha
 * step the SDK must pass first, and find walks a captcha dialog's view tree to reach its WebView.
 */
package cn.melberix.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import accountserver.AccountServer;
import cn.melberix.android.account.bean.AccountLoginResultVO;
import cn.melberix.android.account.bean.CodeLoginResultVO;
import cn.melberix.android.account.bean.NoaheduLoginResultVO;
import cn.melberix.android.account.bean.NoaheduLoginVO;
import cn.melberix.android.account.util.GeetestRequest;
import cn.melberix.android.account.util.PlatformConfig;

import com.tencent.captchasdk.TCaptchaDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpSignInTest extends ServerTest {
    /**
     * The shared phone; other tests use separate 1390000000x numbers so that their registrations
     * never meet this one.
     */
    private static final String PHONE = "13812345678";

    @Test
    public void builderKeepsTheLoginInOneEnvironmentAndClearsItOnASwitch() {
        // signUp leaves PHONE logged in, and rebuilding the SDK in environment 0 keeps that
        // session. Switching to environment 2 must drop both the login and the cached user and
        // record the new environment.
        signUp(PHONE, "secret123");
        buildSdk(0);
        assertTrue(MelbeRixAccount.isLogin());
        buildSdk(2);
        assertFalse(MelbeRixAccount.isLogin());
        assertNull(MelbeRixAccount.getCachedUserInfo());
        assertEquals(2, PlatformConfig.getEnvironment());
    }

    @Test
    public void plainRuleTicketSendsRegisterLoginAndResetCodes() {
        Outcome<String> register = new Outcome<>();
        MelbeRixAccount.getRegisterCaptcha(app, PHONE, register.ok(), register.fail());
        // A register code for an unknown phone arrives with no error code, and the server has
        // recorded a code for that phone.
        assertNull(register.await().code);
        assertNotNull(server.lastCode(PHONE));

        Outcome<String> login = new Outcome<>();
        // A login code for a phone without an account is refused with AC3_1 and the not-registered
        // message, so login codes need an existing user.
        MelbeRixAccount.getLoginCaptcha(app, "13900000000", login.ok(), login.fail());
        assertEquals("AC3_1", login.await().code);
        assertEquals("手机号暂未注册", login.msg);

        // addUser takes phone, username, email and password; the nulls leave this account with no
        // username or email, which is enough for a reset code.
        server.addUser("13900000001", null, null, "secret123");
        Outcome<String> reset = new Outcome<>();
        MelbeRixAccount.getResetPasswordCaptcha(app, "13900000001", reset.ok(), reset.fail());
        assertNull(reset.await().code);
        assertNotNull(server.lastCode("13900000001"));
    }

    @Test
    public void registerCodeRefusesARegisteredPhoneAndARepeatWithinAMinute() {
        Outcome<String> first = new Outcome<>();
        MelbeRixAccount.getRegisterCaptcha(app, PHONE, first.ok(), first.fail());
        first.await();
        Outcome<String> again = new Outcome<>();
        // Asking again for the same phone straight after the first request is refused with AC3_23,
        // the too-frequent case.
        MelbeRixAccount.getRegisterCaptcha(app, PHONE, again.ok(), again.fail());
        assertEquals("AC3_23", again.await().code);

        server.addUser("13900000001", null, null, "secret123");
        Outcome<String> taken = new Outcome<>();
        // A phone that already has an account is refused with AC3_0.
        MelbeRixAccount.getRegisterCaptcha(app, "13900000001", taken.ok(), taken.fail());
        assertEquals("AC3_0", taken.await().code);
    }

    @Test
    public void geetestPageResultBecomesTheTicket() {
        // This provider makes the SDK open a dialog holding a WebView, so the call starts from a
        // real Activity rather than the application context.
        server.provider = AccountServer.GEETEST;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome<String> sent = new Outcome<>();
        MelbeRixAccount.getRegisterCaptcha(activity, PHONE, sent.ok(), sent.fail());
        // The dialog appears asynchronously, so the test waits until the latest dialog exists and
        // is showing before searching its views.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        WebView page = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals(PlatformConfig.getGeetTestUrl(), shadowOf(page).getLastLoadedUrl());

        // The page's JavaScript interface registered under JS_NAME is called directly, acting as
        // the page reporting a passed check. Its JSON fields become the ticket for the code
        // request.
        GeetestRequest.JsBridge bridge = (GeetestRequest.JsBridge) shadowOf(page).getJavascriptInterface(GeetestRequest.JS_NAME);
        bridge.onResult("{\"geetest_challenge\":\"c1\",\"geetest_validate\":\"v1\",\"geetest_seccode\":\"v1|jordan\"}");
        assertNull(sent.await().code);
        assertNotNull(server.lastCode(PHONE));
        // Once the result is delivered, the captcha dialog must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void waterproofWallPassedSendsTheCodeAndClosedSendsNothing() {
        server.provider = AccountServer.WATERPROOF_WALL;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome<String> closed = new Outcome<>();
        MelbeRixAccount.getRegisterCaptcha(activity, PHONE, closed.ok(), closed.fail());
        // Cancelling the waterproof wall dialog must end the request with no callback at all and
        // no code sent. The 50 idle passes give any late callback a chance to run before done is
        // checked.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TCaptchaDialog);
        ShadowDialog.getLatestDialog().cancel();
        for (int i = 0; i < 50; i++) {
            idleUntil(() -> true);
        }
        assertFalse(closed.done);
        assertNull(server.lastCode(PHONE));

        Outcome<String> passed = new Outcome<>();
        MelbeRixAccount.getRegisterCaptcha(activity, PHONE, passed.ok(), passed.fail());
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        ((TCaptchaDialog) ShadowDialog.getLatestDialog()).getVerifyButton().performClick();
        assertNull(passed.await().code);
        assertNotNull(server.lastCode(PHONE));
    }

    @Test
    public void unreadableRuleStillRequestsTheCodeWithAnEmptyTicket() {
        // With no provider the rule can't be read, yet the request still goes out with an empty
        // ticket and fails with GCAP_1 and an empty message.
        server.provider = null;
        Outcome<String> sent = new Outcome<>();
        MelbeRixAccount.getRegisterCaptcha(app, PHONE, sent.ok(), sent.fail());
        assertEquals("GCAP_1", sent.await().code);
        assertEquals("", sent.msg);
    }

    @Test
    public void phoneRegisterToCreationLogsInElseClears() {
        // A null password still gives a logged-in session with a Bearer token and the phone
        // cached.
        signUp(PHONE, null);
        assertTrue(MelbeRixAccount.isLogin());
        assertTrue(MelbeRixAccount.getAccountToken().startsWith("Bearer "));
        assertEquals(PHONE, MelbeRixAccount.getPhoneNumber());

        String other = "13900000002";
        Outcome<String> code = new Outcome<>();
        MelbeRixAccount.getRegisterCaptcha(app, other, code.ok(), code.fail());
        code.await();
        Outcome<CodeLoginResultVO> reg = new Outcome<>();
        // Registering a second phone with a password returns no user_info and clears the earlier
        // session for PHONE. The password login that follows shows the account was still created.
        MelbeRixAccount.phoneRegister(other, server.lastCode(other), "secret123", reg.ok(), reg.fail());
        assertNull(reg.await().value.getUser_info());
        assertFalse(MelbeRixAccount.isLogin());

        Outcome<AccountLoginResultVO> login = new Outcome<>();
        MelbeRixAccount.loginByAccount(other, "secret123", login.ok(), login.fail());
        assertNull(login.await().code);
    }

    @Test
    public void phoneRegisterOverloadsWithoutPassword() {
        String[] phones = {"13900000003", "13900000004"};
        // The first pass uses the overload with no password or flag, the second passes true; only
        // the true flag leaves the user logged in, as the isLogin check against i == 1 requires.
        for (int i = 0; i < 2; i++) {
            Outcome<String> code = new Outcome<>();
            MelbeRixAccount.getRegisterCaptcha(app, phones[i], code.ok(), code.fail());
            code.await();
            Outcome<CodeLoginResultVO> reg = new Outcome<>();
            if (i == 0) {
                MelbeRixAccount.phoneRegister(phones[i], server.lastCode(phones[i]), reg.ok(), reg.fail());
            } else {
                MelbeRixAccount.phoneRegister(phones[i], server.lastCode(phones[i]), true, reg.ok(), reg.fail());
            }
            assertNull(reg.await().code);
            assertEquals(i == 1, MelbeRixAccount.isLogin());
        }
    }

    @Test
    public void phoneRegisterRefusesAWrongCodeAndARegisteredPhone() {
        Outcome<String> code = new Outcome<>();
        MelbeRixAccount.getRegisterCaptcha(app, PHONE, code.ok(), code.fail());
        code.await();
        Outcome<CodeLoginResultVO> wrong = new Outcome<>();
        // A code other than the one sent is refused with AC3_13 and the check-failed message.
        MelbeRixAccount.phoneRegister(PHONE, wrongCode(PHONE), "secret123", true, wrong.ok(), wrong.fail());
        assertEquals("AC3_13", wrong.await().code);
        assertEquals("校验码验证失败", wrong.msg);

        server.addUser("13900000001", null, null, "secret123");
        Outcome<CodeLoginResultVO> taken = new Outcome<>();
        // Even with an arbitrary code, a phone that already has an account gets AC3_0.
        MelbeRixAccount.phoneRegister("13900000001", "123456", "secret123", true, taken.ok(), taken.fail());
        assertEquals("AC3_0", taken.await().code);
    }

    @Test
    public void loginByPhoneWithTheSentCode() {
        // The account has no password, so the code sent to it is what logs it in; the result
        // carries user_info and the phone is cached.
        server.addUser(PHONE, null, null, null);
        Outcome<String> code = new Outcome<>();
        MelbeRixAccount.getLoginCaptcha(app, PHONE, code.ok(), code.fail());
        code.await();
        Outcome<CodeLoginResultVO> login = new Outcome<>();
        MelbeRixAccount.loginByPhone(PHONE, server.lastCode(PHONE), login.ok(), login.fail());
        assertNotNull(login.await().value.getUser_info());
        assertTrue(MelbeRixAccount.isLogin());
        assertEquals(PHONE, MelbeRixAccount.getPhoneNumber());
    }

    @Test
    public void loginByAccountAcceptsUsernameOrEmailAndRefusesAWrongPassword() {
        long id = server.addUser(PHONE, "coder01", "coder@example.com", "secret123");
        // The username and the email each find the same user id, and each login refreshes the
        // cached user together with its email.
        for (String identity : new String[]{"coder01", "coder@example.com"}) {
            Outcome<AccountLoginResultVO> login = new Outcome<>();
            MelbeRixAccount.loginByAccount(identity, "secret123", login.ok(), login.fail());
            assertEquals(id, login.await().value.getUser_info().getId());
            assertEquals(id, MelbeRixAccount.getCachedUserInfo().getId());
            assertEquals("coder@example.com", MelbeRixAccount.getEmail());
        }
        Outcome<AccountLoginResultVO> wrong = new Outcome<>();
        // A wrong password gets AC3_2 with a message that covers both an unknown user and a wrong
        // password.
        MelbeRixAccount.loginByAccount("coder01", "secret999", wrong.ok(), wrong.fail());
        assertEquals("AC3_2", wrong.await().code);
        assertEquals("用户不存在或密码错误", wrong.msg);
    }

    @Test
    public void noaheduGuestLoginCachesTheUserWithoutPhoneOrEmail() {
        // An empty NoaheduLoginVO is enough for a guest login: its user becomes the cached user
        // with a Bearer token and no phone number.
        NoaheduLoginVO vo = new NoaheduLoginVO();
        Outcome<NoaheduLoginResultVO> login = new Outcome<>();
        MelbeRixAccount.noaheduLogin(vo, login.ok(), login.fail());
        long id = login.await().value.getUserInfoVO().getId();
        assertEquals(id, MelbeRixAccount.getCachedUserInfo().getId());
        assertTrue(MelbeRixAccount.getAccountToken().startsWith("Bearer "));
        assertNull(MelbeRixAccount.getPhoneNumber());
    }

    /**
     * Depth-first search that returns the first descendant of the given type, testing each child
     * before descending into it. It never tests the group itself and returns null when no view
     * matches.
     */
    private static <V extends View> V find(ViewGroup group, Class<V> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                V found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
