/*
 * Tests QQ and WeChat login, bind and unbind through MelbeRixAccount, playing the other app's part
 * by answering the auth request the SDK starts. QQ flows run from an Activity host: bindQQ clears
 * QQManager's session, starts the bind, and qqAnswers returns the given result code and JSON.
 * WeChat flows start from the application context; wechatAuth reads the started request back into
 * a SendAuth.Req, checks its scope, and replies through wechatAnswers with the request's own
 * state, delivered to the named callback activity. Bind tests need a logged-in account first,
 * which loginByPassword supplies.
 */
package cn.melberix.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.melberix.android.account.bean.AccountLoginResultVO;
import cn.melberix.android.account.bean.BindStatusVO;
import cn.melberix.android.account.bean.LoginUserInfoVO;
import cn.melberix.android.account.bean.QQLoginResultVO;
import cn.melberix.android.account.bean.WechatLoginResultVO;
import cn.melberix.android.account.listener.NetSuccessResultListener;
import cn.melberix.android.account.util.QQManager;
import cn.melberix.android.account.wxapi.WechatActivity;
import cn.melberix.codearena.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends ServerTest {
    /**
     * An auth reply with both token and openid; the openid-only reply in qqLoginFailures lacks the
     * token.
     */
    private static final String QQ_TOKEN = "{\"access_token\":\"qq-token-7\",\"openid\":\"o7\"}";

    /**
     * A freshly set-up Activity, since QQ calls start their auth request from an Activity.
     */
    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Registers coder01 and logs in with its password so bind calls have a current account.
     */
    private void loginByPassword() {
        server.addUser("13812345678", "coder01", null, "secret123");
        Outcome<AccountLoginResultVO> login = new Outcome<>();
        MelbeRixAccount.loginByAccount("coder01", "secret123", login.ok(), login.fail());
        assertNull(login.await().code);
    }

    private Outcome<String> bindQQ(Activity host, String response) {
        QQManager.getInstance().logout(host);
        Outcome<String> bind = new Outcome<>();
        MelbeRixAccount.bindQQ(host, bind.ok(), bind.fail());
        qqAnswers(host, Activity.RESULT_OK, response);
        return bind.await();
    }

    /**
     * Builds a WeChat auth reply. Echoing the request's state lets the SDK accept it, while any
     * other state is refused.
     */
    private static SendAuth.Resp authAnswer(int errCode, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        return resp;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> Outcome<T> wechatAuth(boolean bind, int errCode, String code, Class<? extends Activity> callback) {
        Outcome<T> out = new Outcome<>();
        if (bind) {
            MelbeRixAccount.bindWechat(app, (NetSuccessResultListener) out.ok(), out.fail());
        } else {
            MelbeRixAccount.loginByWeChat(app, (NetSuccessResultListener) out.ok(), out.fail());
        }
        // The request bundle sent to WeChat is read back here to check the userinfo scope and to
        // take the state the reply must carry.
        SendAuth.Req req = new SendAuth.Req(wechatRequest());
        assertEquals("snsapi_userinfo", req.scope);
        wechatAnswers(authAnswer(errCode, code, req.state), callback);
        return out.await();
    }

    @Test
    public void qqLoginOfABoundAccountLogsInAndCaches() {
        installApp("com.tencent.mobileqq");
        Activity host = host();
        loginByPassword();
        // After binding, the first entry of the bind status list reports bound.
        assertNull(bindQQ(host, QQ_TOKEN).code);
        Outcome<List<BindStatusVO>> status = new Outcome<>();
        MelbeRixAccount.checkBindStatusByOauths(status.ok(), status.fail());
        assertTrue(status.await().value.get(0).isBound());
        long id = MelbeRixAccount.getCachedUserInfo().getId();

        // Clearing the cache first shows that the QQ login alone restores the same user id;
        // getExisted is true because this QQ identity was bound.
        MelbeRixAccount.clearAccountCache();
        Outcome<QQLoginResultVO> login = new Outcome<>();
        MelbeRixAccount.loginByQQ(host, login.ok(), login.fail());
        qqAnswers(host, Activity.RESULT_OK, QQ_TOKEN);
        assertTrue(login.await().value.getExisted());
        assertEquals(id, MelbeRixAccount.getCachedUserInfo().getId());
        assertTrue(MelbeRixAccount.isLogin());
    }

    @Test
    public void qqBindRefusesATakenIdentityAndASecondOneUntilUnbound() {
        installApp("com.tencent.mobileqq");
        Activity host = host();
        loginByPassword();
        assertNull(bindQQ(host, QQ_TOKEN).code);
        // While a QQ identity is bound, both a second bind without a new answer and one with a
        // different token get AC3_21.
        Outcome<String> again = new Outcome<>();
        MelbeRixAccount.bindQQ(host, again.ok(), again.fail());
        assertEquals("AC3_21", again.await().code);
        assertEquals("AC3_21", bindQQ(host, "{\"access_token\":\"qq-token-8\"}").code);
        Outcome<String> unbind = new Outcome<>();
        MelbeRixAccount.unBindQQ(unbind.ok(), unbind.fail());
        assertNull(unbind.await().code);

        // After unbinding, another account takes the same QQ identity. coder01 then gets AC3_20
        // with the already-bound message.
        server.addUser("13900000001", "other01", null, "secret123");
        Outcome<AccountLoginResultVO> other = new Outcome<>();
        MelbeRixAccount.loginByAccount("other01", "secret123", other.ok(), other.fail());
        other.await();
        assertNull(bindQQ(host, QQ_TOKEN).code);
        MelbeRixAccount.loginByAccount("coder01", "secret123", other.ok(), other.fail());
        // other is reused, so done is reset before await; otherwise await would return at once
        // with the earlier login.
        other.done = false;
        other.await();
        assertEquals("AC3_20", bindQQ(host, QQ_TOKEN).code);
        assertEquals("第三方授权账号已被绑定", bindQQ(host, QQ_TOKEN).msg);
    }

    @Test
    public void qqLoginFailures() {
        Activity host = host();
        // Without QQ installed the login fails with 800035 and no answer is needed.
        Outcome<QQLoginResultVO> missing = new Outcome<>();
        MelbeRixAccount.loginByQQ(host, missing.ok(), missing.fail());
        assertEquals("800035", missing.await().code);

        installApp("com.tencent.mobileqq");
        // Each row is a result code, reply JSON and expected error: a cancel gives 800030, and a
        // reply without access_token gives 800031. Neither leaves anyone logged in.
        Object[][] answers = {{Activity.RESULT_CANCELED, null, "800030"}, {Activity.RESULT_OK, "{\"openid\":\"o7\"}", "800031"}};
        for (Object[] answer : answers) {
            Outcome<QQLoginResultVO> login = new Outcome<>();
            MelbeRixAccount.loginByQQ(host, login.ok(), login.fail());
            qqAnswers(host, (Integer) answer[0], (String) answer[1]);
            assertEquals(answer[2], login.await().code);
            assertFalse(MelbeRixAccount.isLogin());
        }
    }

    @Test
    public void wechatFirstLoginActivatesByOauthThenLogsInDirectly() throws Exception {
        installWechat();
        // The first WeChat login of a new identity reports not existed and returns an oauth
        // ticket; activateByOauth with that ticket creates the account and logs it in.
        Outcome<WechatLoginResultVO> first = wechatAuth(false, BaseResp.ErrCode.ERR_OK, "wx-code-1", WechatActivity.class);
        assertFalse(first.value.getExisted());
        Outcome<LoginUserInfoVO> activated = new Outcome<>();
        MelbeRixAccount.activateByOauth(first.value.getOauth_ticket(), null, activated.ok(), activated.fail());
        long id = activated.await().value.getUser_info().getId();
        assertTrue(MelbeRixAccount.isLogin());

        MelbeRixAccount.clearAccountCache();
        // The same auth code after clearAccountCache finds the existing account and restores its
        // id.
        Outcome<WechatLoginResultVO> again = wechatAuth(false, BaseResp.ErrCode.ERR_OK, "wx-code-1", WechatActivity.class);
        assertTrue(again.value.getExisted());
        assertEquals(id, MelbeRixAccount.getCachedUserInfo().getId());
    }

    @Test
    public void wechatBindThenUnbind() throws Exception {
        installWechat();
        loginByPassword();
        assertNull(wechatAuth(true, BaseResp.ErrCode.ERR_OK, "wx-code-2", WechatActivity.class).code);
        // While bound, a second bind gets AC3_21; after unBindWeChat the same code binds.
        assertEquals("AC3_21", wechatAuth(true, BaseResp.ErrCode.ERR_OK, "wx-code-3", WechatActivity.class).code);
        Outcome<String> unbind = new Outcome<>();
        MelbeRixAccount.unBindWeChat(unbind.ok(), unbind.fail());
        assertNull(unbind.await().code);
        assertNull(wechatAuth(true, BaseResp.ErrCode.ERR_OK, "wx-code-3", WechatActivity.class).code);
    }

    @Test
    public void wechatWrongStateCancelAndMissingApp() throws Exception {
        // Without WeChat installed the login fails with 800034.
        Outcome<WechatLoginResultVO> missing = new Outcome<>();
        MelbeRixAccount.loginByWeChat(app, missing.ok(), missing.fail());
        assertEquals("800034", missing.await().code);

        installWechat();
        Outcome<WechatLoginResultVO> forged = new Outcome<>();
        MelbeRixAccount.loginByWeChat(app, forged.ok(), forged.fail());
        // The request is taken but the reply carries a different state, so the login fails with
        // 800033. The 100 idle passes then show that no second callback follows.
        wechatRequest();
        wechatAnswers(authAnswer(BaseResp.ErrCode.ERR_OK, "wx-code-1", "not-the-state"), WechatActivity.class);
        assertEquals("800033", forged.await().code);
        forged.done = false;
        for (int i = 0; i < 100; i++) {
            idleUntil(() -> true);
        }
        assertFalse(forged.done);

        // Through WechatActivity a user cancel maps to 800032 and a denied auth to 800033.
        assertEquals("800032", wechatAuth(false, BaseResp.ErrCode.ERR_USER_CANCEL, null, WechatActivity.class).code);
        assertEquals("800033", wechatAuth(false, BaseResp.ErrCode.ERR_AUTH_DENIED, null, WechatActivity.class).code);
    }

    @Test
    public void appCallbackActivityLogsInAndReportsFailuresAsCancel() throws Exception {
        installWechat();
        // WXEntryActivity also completes the login, but it reports a denied auth as 800032, the
        // cancel code. Any reply leaves the activity finishing.
        Outcome<WechatLoginResultVO> login = wechatAuth(false, BaseResp.ErrCode.ERR_OK, "wx-code-4", WXEntryActivity.class);
        assertFalse(login.value.getExisted());
        assertNotNull(login.value.getOauth_ticket());
        assertEquals("800032", wechatAuth(false, BaseResp.ErrCode.ERR_AUTH_DENIED, null, WXEntryActivity.class).code);
        assertTrue(wechatAnswers(authAnswer(0, "x", "y"), WXEntryActivity.class).isFinishing());
    }
}
