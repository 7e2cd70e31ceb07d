/*
 * Drives the SDK's static MelbeRixAccount calls end to end against the local account server set up
 * by ServerTest, one account flow per test. Each test checks the error code a call reports or the
 * value it returns. Each call gets a success and a failure listener from an Outcome, and run, like
 * Outcome.await, pumps the main looper until one of them fires, so a null code means success.
 * Flows that act on the current user log in first, and codes the server sent are read back with
 * server.lastCode. The last two tests check CrashHandler chaining and RegexUtil's patterns without
 * the server.
 */
package cn.melberix.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.captchasdk.TCaptchaDialog;

import accountserver.AccountServer;
import cn.melberix.android.account.bean.AccountLoginResultVO;
import cn.melberix.android.account.bean.AuthResultVO;
import cn.melberix.android.account.bean.BindStatusVO;
import cn.melberix.android.account.bean.LoginUserInfoVO;
import cn.melberix.android.account.bean.QQLoginResultVO;
import cn.melberix.android.account.bean.TeacherUpdatePasswordVO;
import cn.melberix.android.account.bean.UpdateInformationVO;
import cn.melberix.android.account.bean.UserInfoVO;
import cn.melberix.android.account.exception.CrashHandler;
import cn.melberix.android.account.util.RegexUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest extends ServerTest {
    /**
     * Phone of the main test user; it also serves as the accepted sample for
     * RegexUtil.PHONE_NUMBER in the regex test.
     */
    private static final String PHONE = "13812345678";

    /**
     * Seeds a user with PHONE, no email, the given user name (null leaves it unset) and the
     * password, then logs in by phone and password and asserts no error code. It returns the
     * server id so a test can act on that user, as makeTeacher does.
     */
    private long login(String username, String password) {
        long id = server.addUser(PHONE, username, null, password);
        Outcome<AccountLoginResultVO> login = new Outcome<>();
        MelbeRixAccount.loginByAccount(PHONE, password, login.ok(), login.fail());
        assertNull(login.await().code);
        return id;
    }

    /**
     * Builds the Outcome, lets the lambda start an SDK call with its listeners, and blocks in
     * await until one listener fired. Callers type the lambda parameter where T cannot be inferred
     * from the call alone.
     */
    private static <T> Outcome<T> run(java.util.function.Consumer<Outcome<T>> call) {
        Outcome<T> out = new Outcome<>();
        call.accept(out);
        return out.await();
    }

    @Test
    public void emailRegisterMailsACodeThatActivatesTheAccount() {
        // Registration succeeds but leaves the account inactive, so the login right after it fails
        // with AC3_2.
        Outcome<String> reg = run((Outcome<String> o) -> MelbeRixAccount.emailRegister("coder@example.com", "secret123", "zh-CN", o.ok(), o.fail()));
        assertNull(reg.code);
        Outcome<AccountLoginResultVO> early = run((Outcome<AccountLoginResultVO> o) -> MelbeRixAccount.loginByAccount("coder@example.com", "secret123", o.ok(), o.fail()));
        assertEquals("AC3_2", early.code);

        // The server records the last code sent to each address, so activation uses exactly the
        // mailed code, and the same login then succeeds.
        String code = server.lastCode("coder@example.com");
        assertNull(run((Outcome<String> o) -> MelbeRixAccount.activeEmail(code, o.ok(), o.fail())).code);
        Outcome<AccountLoginResultVO> login = run((Outcome<AccountLoginResultVO> o) -> MelbeRixAccount.loginByAccount("coder@example.com", "secret123", o.ok(), o.fail()));
        assertNull(login.code);

        // Registering the same address again fails with AC_13, and activating with 000000 fails
        // with AC_15.
        assertEquals("AC_13", run((Outcome<String> o) -> MelbeRixAccount.emailRegister("coder@example.com", "x1234567", "en-US", o.ok(), o.fail())).code);
        assertEquals("AC_15", run((Outcome<String> o) -> MelbeRixAccount.activeEmail("000000", o.ok(), o.fail())).code);
    }

    @Test
    public void defaultPasswordIsSetOnceAndMustBeConfirmed() {
        // The user is seeded with no password, so the only way in is the SMS code login:
        // getLoginCaptcha sends the code, and loginByPhone uses the one the server recorded.
        server.addUser(PHONE, null, null, null);
        assertNull(run((Outcome<String> o) -> MelbeRixAccount.getLoginCaptcha(app, PHONE, o.ok(), o.fail())).code);
        assertNull(run((Outcome<cn.melberix.android.account.bean.CodeLoginResultVO> o) -> MelbeRixAccount.loginByPhone(PHONE, server.lastCode(PHONE), o.ok(), o.fail())).code);
        // A mismatched confirmation gives AC3_10, a matching pair succeeds, and a second attempt,
        // even a matching one, gives AC3_11.
        assertEquals("AC3_10", run((Outcome<String> o) -> MelbeRixAccount.setDefaultPassword("secret123", "secret124", o.ok(), o.fail())).code);
        assertNull(run((Outcome<String> o) -> MelbeRixAccount.setDefaultPassword("secret123", "secret123", o.ok(), o.fail())).code);
        assertEquals("AC3_11", run((Outcome<String> o) -> MelbeRixAccount.setDefaultPassword("secret125", "secret125", o.ok(), o.fail())).code);
    }

    @Test
    public void userNameIsSetOnceAndMustBeFree() {
        // Another user already holds taken01, which gives the clash case; login(null, ...) leaves
        // the test user without a user name.
        server.addUser("13900000001", "taken01", null, "secret123");
        login(null, "secret123");
        // A taken name gives AC3_6, a free one returns the auth record with the user's phone, and
        // any change after that gives AC3_5.
        assertEquals("AC3_6", run((Outcome<AuthResultVO> o) -> MelbeRixAccount.changeUserName("taken01", o.ok(), o.fail())).code);
        Outcome<AuthResultVO> set = run(o -> MelbeRixAccount.changeUserName("coder01", o.ok(), o.fail()));
        assertEquals(PHONE, set.value.getPhone_number());
        assertEquals("AC3_5", run((Outcome<AuthResultVO> o) -> MelbeRixAccount.changeUserName("coder02", o.ok(), o.fail())).code);
    }

    @Test
    public void changePasswordByPhoneCodeLogsOut() {
        login("coder01", "secret123");
        // A change-password code for a number other than the logged-in user's gives AC3_8; for the
        // user's own number it is sent.
        assertEquals("AC3_8", run((Outcome<String> o) -> MelbeRixAccount.getChangePasswordCaptcha("13900000001", o.ok(), o.fail())).code);
        assertNull(run((Outcome<String> o) -> MelbeRixAccount.getChangePasswordCaptcha(PHONE, o.ok(), o.fail())).code);
        // Changing the password with that code ends the session, and the new password then works
        // for a login by user name.
        assertNull(run((Outcome<String> o) -> MelbeRixAccount.changePasswordByPhone(PHONE, "newpass99", server.lastCode(PHONE), o.ok(), o.fail())).code);
        assertFalse(MelbeRixAccount.isLogin());
        assertNull(run((Outcome<AccountLoginResultVO> o) -> MelbeRixAccount.loginByAccount("coder01", "newpass99", o.ok(), o.fail())).code);
    }

    @Test
    public void changePasswordByAccountsChecksTheOldOneAndLogsOut() {
        login("coder01", "secret123");
        // A wrong old password gives AC3_9 and mismatched new ones give AC3_10; both failures keep
        // the session, while the successful change logs out.
        assertEquals("AC3_9", run((Outcome<String> o) -> MelbeRixAccount.changePasswordByAccounts("wrong999", "newpass99", "newpass99", o.ok(), o.fail())).code);
        assertEquals("AC3_10", run((Outcome<String> o) -> MelbeRixAccount.changePasswordByAccounts("secret123", "newpass99", "newpass98", o.ok(), o.fail())).code);
        assertTrue(MelbeRixAccount.isLogin());
        assertNull(run((Outcome<String> o) -> MelbeRixAccount.changePasswordByAccounts("secret123", "newpass99", "newpass99", o.ok(), o.fail())).code);
        assertFalse(MelbeRixAccount.isLogin());
    }

    @Test
    public void resetPasswordExchangesTheCodeForATicketFirst() {
        // No login is made: the reset works from the phone number and the code from
        // getResetPasswordCaptcha alone.
        server.addUser(PHONE, "coder01", null, "secret123");
        assertNull(run((Outcome<String> o) -> MelbeRixAccount.getResetPasswordCaptcha(app, PHONE, o.ok(), o.fail())).code);
        String code = server.lastCode(PHONE);
        // wrongCode always differs from the sent code, so the AC3_13 case holds even when the
        // server sent 000000; the real code still works after the failed try.
        String wrong = wrongCode(PHONE);
        assertEquals("AC3_13", run((Outcome<String> o) -> MelbeRixAccount.resetPassword(PHONE, wrong, "newpass99", "newpass99", o.ok(), o.fail())).code);
        assertNull(run((Outcome<String> o) -> MelbeRixAccount.resetPassword(PHONE, code, "newpass99", "newpass99", o.ok(), o.fail())).code);
        assertNull(run((Outcome<AccountLoginResultVO> o) -> MelbeRixAccount.loginByAccount("coder01", "newpass99", o.ok(), o.fail())).code);
    }

    @Test
    public void changeAccountInfoReturnsTheRefreshedProfile() {
        login("coder01", "secret123");
        // After the nickname and sex update, the returned profile carries the new values, and the
        // SDK's cached user info has been refreshed as well.
        UpdateInformationVO info = new UpdateInformationVO().nickname("小码").sex(1);
        Outcome<UserInfoVO> changed = run(o -> MelbeRixAccount.changeAccountInfo(info, o.ok(), o.fail()));
        assertEquals("小码", changed.value.getNickname());
        assertEquals(1, changed.value.getSex());
        assertEquals("小码", MelbeRixAccount.getCachedUserInfo().getNickname());
        // Birthday is in seconds since the epoch, so now plus 86400 lies one day ahead, which the
        // server refuses with AC3_4.
        UpdateInformationVO future = new UpdateInformationVO().birthday(System.currentTimeMillis() / 1000 + 86400);
        assertEquals("AC3_4", run((Outcome<UserInfoVO> o) -> MelbeRixAccount.changeAccountInfo(future, o.ok(), o.fail())).code);
    }

    @Test
    public void activateByOauthCreatesOrJoinsAnAccountAndLogsIn() {
        // The QQ package is installed before loginByQQ so the SDK finds the app on the device.
        installApp("com.tencent.mobileqq");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome<QQLoginResultVO> first = new Outcome<>();
        MelbeRixAccount.loginByQQ(activity, first.ok(), first.fail());
        // qqAnswers passes an OK result carrying a token and openid through onActivityResult; for
        // this new openid the result reports existed false and carries an oauth ticket.
        qqAnswers(activity, Activity.RESULT_OK, "{\"access_token\":\"qq-token-1\",\"openid\":\"o1\"}");
        String ticket = first.await().value.getOauth_ticket();
        assertFalse(first.value.getExisted());

        // The phone belongs to a seeded user, so activating the ticket with the code sent to it
        // joins that account, logs in and caches the phone number.
        server.addUser(PHONE, "coder01", null, "secret123");
        assertNull(run((Outcome<String> o) -> MelbeRixAccount.bindPhoneCaptchaByOauth(ticket, PHONE, o.ok(), o.fail())).code);
        Outcome<LoginUserInfoVO> joined = run(o -> MelbeRixAccount.activateByOauth(ticket, server.lastCode(PHONE), o.ok(), o.fail()));
        assertEquals(PHONE, joined.value.getAuth().getPhone_number());
        assertTrue(MelbeRixAccount.isLogin());
        assertEquals(PHONE, MelbeRixAccount.getPhoneNumber());

        // Activating the already used ticket again with a null code fails with AC3_18.
        assertEquals("AC3_18", run((Outcome<LoginUserInfoVO> o) -> MelbeRixAccount.activateByOauth(ticket, null, o.ok(), o.fail())).code);
    }

    @Test
    public void bindStatusListsQqAndWechat() {
        login("coder01", "secret123");
        // The bind status list has two entries, QQ first, and QQ shows as unbound for a user
        // logged in by password.
        Outcome<List<BindStatusVO>> status = run(o -> MelbeRixAccount.checkBindStatusByOauths(o.ok(), o.fail()));
        assertEquals(2, status.value.size());
        assertEquals("qq", status.value.get(0).getType());
        assertFalse(status.value.get(0).isBound());
    }

    @Test
    public void bindPhoneAndChangeTheBoundNumber() {
        // This user has no phone and logs in by user name; another user already holds 13900000009.
        server.addUser(null, "coder01", null, "secret123");
        server.addUser("13900000009", "other01", null, "secret123");
        assertNull(run((Outcome<AccountLoginResultVO> o) -> MelbeRixAccount.loginByAccount("coder01", "secret123", o.ok(), o.fail())).code);
        // A bind code for a number in use gives AC3_26; for a free number it is sent, and
        // bindPhone with it returns and caches the new number.
        assertEquals("AC3_26", run((Outcome<String> o) -> MelbeRixAccount.getBindPhoneCaptcha("13900000009", o.ok(), o.fail())).code);
        assertNull(run((Outcome<String> o) -> MelbeRixAccount.getBindPhoneCaptcha(PHONE, o.ok(), o.fail())).code);
        Outcome<AuthResultVO> bound = run(o -> MelbeRixAccount.bindPhone(PHONE, server.lastCode(PHONE), o.ok(), o.fail()));
        assertEquals(PHONE, bound.value.getPhone_number());
        assertEquals(PHONE, MelbeRixAccount.getPhoneNumber());
        // Once a phone is bound, a new bind request gives AC3_14. checkPhoneExisting yields an
        // untyped value, so only its toString is searched for existed=true.
        assertEquals("AC3_14", run((Outcome<String> o) -> MelbeRixAccount.getBindPhoneCaptcha("13900000001", o.ok(), o.fail())).code);
        Outcome<Object> exists = run(o -> MelbeRixAccount.checkPhoneExisting(PHONE, o.ok(), o.fail()));
        assertTrue(exists.value.toString().contains("existed=true"));

        String next = "13700000000";
        // A change needs the current number: a wrong one gives AC3_15. The code goes to the new
        // number and is read back with lastCode(next).
        assertEquals("AC3_15", run((Outcome<String> o) -> MelbeRixAccount.getChangePhoneNumberCaptcha("13900000001", next, o.ok(), o.fail())).code);
        assertNull(run((Outcome<String> o) -> MelbeRixAccount.getChangePhoneNumberCaptcha(PHONE, next, o.ok(), o.fail())).code);
        Outcome<AuthResultVO> changed = run(o -> MelbeRixAccount.changeBindPhoneNumber(next, server.lastCode(next), o.ok(), o.fail()));
        assertEquals(next, changed.value.getPhone_number());
        assertEquals(next, MelbeRixAccount.getPhoneNumber());
    }

    @Test
    public void teacherSetsAStudentsPassword() {
        // The student has no phone, so only its user name identifies it in the request.
        server.addUser(null, "student01", null, "secret123");
        long teacher = login("teacher01", "secret123");
        TeacherUpdatePasswordVO vo = new TeacherUpdatePasswordVO();
        vo.setIdentity("student01");
        vo.setPassword("newpass99");
        // Before makeTeacher the call fails with E_3; afterwards it sets the student's password,
        // which the student's own login then proves.
        assertEquals("E_3", run((Outcome<String> o) -> MelbeRixAccount.changeStudentPassword(vo, o.ok(), o.fail())).code);
        server.makeTeacher(teacher);
        assertNull(run((Outcome<String> o) -> MelbeRixAccount.changeStudentPassword(vo, o.ok(), o.fail())).code);
        assertNull(run((Outcome<AccountLoginResultVO> o) -> MelbeRixAccount.loginByAccount("student01", "newpass99", o.ok(), o.fail())).code);
    }

    @Test
    public void commonCaptchaIsSentAndChecked() {
        // No login is made: a wrong code gives AC3_13 and the code the server sent passes.
        assertNull(run((Outcome<Object> o) -> MelbeRixAccount.sendCommonCaptcha(PHONE, o.ok(), o.fail())).code);
        String code = server.lastCode(PHONE);
        String wrong = wrongCode(PHONE);
        assertEquals("AC3_13", run((Outcome<Object> o) -> MelbeRixAccount.CheckoutCommonCaptcha(PHONE, wrong, o.ok(), o.fail())).code);
        assertNull(run((Outcome<Object> o) -> MelbeRixAccount.CheckoutCommonCaptcha(PHONE, code, o.ok(), o.fail())).code);
    }

    @Test
    public void onDestroyDismissesAPendingChallengeAndDropsLateResults() {
        // With WATERPROOF_WALL as provider, getRegisterCaptcha shows a TCaptchaDialog first, and
        // the test pumps the looper until it appears.
        server.provider = AccountServer.WATERPROOF_WALL;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Outcome<String> sent = new Outcome<>();
        MelbeRixAccount.getRegisterCaptcha(activity, PHONE, sent.ok(), sent.fail());
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TCaptchaDialog);
        TCaptchaDialog dialog = (TCaptchaDialog) ShadowDialog.getLatestDialog();

        installApp("com.tencent.mobileqq");
        Outcome<QQLoginResultVO> qq = new Outcome<>();
        // A QQ login is left pending as well; onDestroy then dismisses the dialog, and the
        // cancelled QQ answer arriving afterwards reaches neither listener, so done stays false.
        MelbeRixAccount.loginByQQ(activity, qq.ok(), qq.fail());
        MelbeRixAccount.onDestroy();
        assertFalse(dialog.isShowing());
        qqAnswers(activity, Activity.RESULT_CANCELED, null);
        idleUntil(() -> true);
        assertFalse(qq.done);

        // The SDK keeps working after onDestroy: a new request shows a fresh dialog, and clicking
        // its verify button lets the code be sent.
        MelbeRixAccount.getRegisterCaptcha(activity, PHONE, sent.ok(), sent.fail());
        idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        ((TCaptchaDialog) ShadowDialog.getLatestDialog()).getVerifyButton().performClick();
        assertNull(sent.await().code);
    }

    @Test
    public void crashHandlerPassesTheCrashOnToThePreviousHandler() {
        // A one-slot array lets the lambda record the Throwable it was handed.
        Throwable[] seen = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = (t, e) -> seen[0] = e;
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The recording handler becomes the default before init, so CrashHandler picks it up as
        // the previous handler; the finally restores the JVM's handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        try {
            CrashHandler.getInstance().init(app);
            RuntimeException crash = new RuntimeException("boom in cn.melberix.android.account");
            // The new default handler is called with a crash whose message names the SDK package
            // and must pass that same Throwable on.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, seen[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void regexRulesOfEachType() {
        // Each pattern gets one accepted and one rejected input: a space fails PASSWORD and
        // NICKNAME, a double space fails FULLNAME, a 12 prefix fails PHONE_NUMBER, and five digits
        // fail CAPTCHA while six pass.
        assertTrue(RegexUtil.isMatch(RegexUtil.PASSWORD, "abc_12#"));
        assertFalse(RegexUtil.isMatch(RegexUtil.PASSWORD, "abc 123"));
        assertTrue(RegexUtil.isMatch(RegexUtil.PHONE_NUMBER, PHONE));
        assertFalse(RegexUtil.isMatch(RegexUtil.PHONE_NUMBER, "12812345678"));
        assertTrue(RegexUtil.isMatch(RegexUtil.CAPTCHA, "123456"));
        assertFalse(RegexUtil.isMatch(RegexUtil.CAPTCHA, "12345"));
        assertTrue(RegexUtil.isMatch(RegexUtil.USERNAME, "coder01"));
        assertFalse(RegexUtil.isMatch(RegexUtil.USERNAME, "1coder"));
        assertTrue(RegexUtil.isMatch(RegexUtil.NICKNAME, "小码_01"));
        assertFalse(RegexUtil.isMatch(RegexUtil.NICKNAME, "a b"));
        assertTrue(RegexUtil.isMatch(RegexUtil.FULLNAME, "Ada Lovelace"));
        assertFalse(RegexUtil.isMatch(RegexUtil.FULLNAME, "Ada  L"));
        assertTrue(RegexUtil.isMatch(RegexUtil.SEX, "1"));
        assertFalse(RegexUtil.isMatch(RegexUtil.SEX, "2"));
        // 946684800 passes BIRTHDAY, while the current time in milliseconds, a far larger number,
        // fails.
        assertTrue(RegexUtil.isMatch(RegexUtil.BIRTHDAY, "946684800"));
        assertFalse(RegexUtil.isMatch(RegexUtil.BIRTHDAY, String.valueOf(System.currentTimeMillis())));
        assertTrue(RegexUtil.isMatch(RegexUtil.EMAIL, "coder@example.com"));
        assertFalse(RegexUtil.isMatch(RegexUtil.EMAIL, "coder@example.museum"));
        assertTrue(RegexUtil.isMatch(RegexUtil.DESCRIPTION, "你好"));
        assertFalse(RegexUtil.isMatch(RegexUtil.DESCRIPTION, ""));
        assertTrue(RegexUtil.isMatch(RegexUtil.QQ, "12345"));
        assertFalse(RegexUtil.isMatch(RegexUtil.QQ, "1234"));
        // A type id that is not one of the constants, 99, matches nothing.
        assertFalse(RegexUtil.isMatch(99, "x"));
    }
}
