/*
 * Checks how the SDK keeps and drops a login: cached profile and privacy data, the token and
 * session cookie, renewal and expiry, logout, and sessions lost on the server. login seeds a user
 * with phone, name and email, logs in by name and stores the server id for comparisons. The tests
 * then change the server's state (token lifetimes, stopped server, expired sessions, removed user)
 * and read the SDK's static state to see whether the login survived.
 */
package cn.melberix.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.melberix.android.account.bean.AccountLoginResultVO;
import cn.melberix.android.account.bean.AuthResultVO;
import cn.melberix.android.account.bean.UserInfoVO;
import cn.melberix.android.account.listener.UserInfoListener;
import cn.melberix.android.account.util.PlatformConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends ServerTest {
    private static final String PHONE = "13812345678";
    /**
     * Server id of the user from the last login call, compared with the ids of cached and fetched
     * profiles.
     */
    private long id;

    private void login() {
        id = server.addUser(PHONE, "coder01", "coder@example.com", "secret123");
        Outcome<AccountLoginResultVO> login = new Outcome<>();
        MelbeRixAccount.loginByAccount("coder01", "secret123", login.ok(), login.fail());
        login.await();
    }

    /**
     * Slot 0 gets the cached user's id on success and slot 1 the error text; the array is returned
     * right after the call, so the listener must answer synchronously.
     */
    private static String[] cachedUser() {
        String[] result = new String[2];
        MelbeRixAccount.getCachedUserInfo(new UserInfoListener() {
            @Override
            public void onSuccess(UserInfoVO userInfo) {
                result[0] = String.valueOf(userInfo.getId());
            }

            @Override
            public void onError(String errorMsg) {
                result[1] = errorMsg;
            }
        });
        return result;
    }

    @Test
    public void privacyInfoAndProfileAreFetchedAndCached() {
        login();
        // The cached phone is cleared first, so the checks show that getPrivacyInfo fills phone
        // and email back in from the server.
        PlatformConfig.setPhoneNumber(null);
        Outcome<AuthResultVO> privacy = new Outcome<>();
        MelbeRixAccount.getPrivacyInfo(privacy.ok(), privacy.fail());
        assertEquals(PHONE, privacy.await().value.getPhone_number());
        assertEquals(PHONE, MelbeRixAccount.getPhoneNumber());
        assertEquals("coder@example.com", MelbeRixAccount.getEmail());

        Outcome<UserInfoVO> profile = new Outcome<>();
        MelbeRixAccount.getUserInfoProfile(profile.ok(), profile.fail());
        assertEquals(id, profile.await().value.getId());
        assertEquals(profile.value.getNickname(), MelbeRixAccount.getCachedUserInfo().getNickname());
    }

    @Test
    public void cachedLoginAnswersUntilTheTokenExpires() {
        // Without a login the cached lookup gives error 800001, and no token is stored.
        assertEquals("800001", cachedUser()[1]);
        assertFalse(MelbeRixAccount.isLogin());
        assertNull(MelbeRixAccount.getAccountToken());

        login();
        assertEquals(String.valueOf(id), cachedUser()[0]);
        // After login the token is Bearer plus 32 hex digits, the first cookie is the session
        // cookie, and the server has counted exactly one renewal.
        assertTrue(MelbeRixAccount.getAccountToken().matches("Bearer [0-9a-f]{32}"));
        assertTrue(MelbeRixAccount.getCookies().get(0).startsWith("MELBERIX_SESSION="));
        assertEquals(1, server.renewals());
    }

    @Test
    public void tokenInsideTheRefreshWindowIsRenewed() {
        // A 100-second token inside a 3600-second refresh window is not yet expired, yet the SDK
        // renews it in the background, which idleUntil waits for.
        server.tokenLifetimeSeconds = 100;
        server.refreshWindowSeconds = 3600;
        login();
        int before = server.renewals();
        assertFalse(PlatformConfig.isTokenPassed());
        idleUntil(() -> server.renewals() > before);
        assertTrue(MelbeRixAccount.isLogin());
    }

    @Test
    public void expiredTokenClearsTheLogin() throws Exception {
        // A one-second token has lapsed after 2.1 s: the first lookup reports 800002 and clears
        // the login, so the second reports 800001 and the cookies are gone.
        server.tokenLifetimeSeconds = 1;
        login();
        Thread.sleep(2100);
        assertEquals("800002", cachedUser()[1]);
        assertEquals("800001", cachedUser()[1]);
        assertFalse(MelbeRixAccount.isLogin());
        assertTrue(MelbeRixAccount.getCookies().isEmpty());
    }

    @Test
    public void logoutClearsTheCacheOnlyAfterTheServerAgrees() throws Exception {
        login();
        // With the server stopped, logout fails with 800003 and the login stays; the finally
        // restarts the server for the rest of the test.
        server.stop();
        try {
            Outcome<Object> refused = new Outcome<>();
            MelbeRixAccount.logout(refused.ok(), refused.fail());
            assertEquals("800003", refused.await().code);
            assertTrue(MelbeRixAccount.isLogin());
        } finally {
            server.start();
        }
        boolean[] loggedInDuringCallback = new boolean[1];
        Outcome<Object> out = new Outcome<>();
        // The success listener still sees isLogin true, so the cache is cleared only after it
        // returns; a profile request afterwards fails with E_0.
        MelbeRixAccount.logout(o -> {
            loggedInDuringCallback[0] = MelbeRixAccount.isLogin();
            out.done = true;
        }, out.fail());
        out.await();
        assertTrue(loggedInDuringCallback[0]);
        assertFalse(MelbeRixAccount.isLogin());
        Outcome<UserInfoVO> profile = new Outcome<>();
        MelbeRixAccount.getUserInfoProfile(profile.ok(), profile.fail());
        assertEquals("E_0", profile.await().code);
    }

    @Test
    public void clearAccountCacheDropsTheLocalLoginAndTheSession() {
        login();
        // After the local clear, the next privacy request fails with E_0 and the no-token message.
        MelbeRixAccount.clearAccountCache();
        assertFalse(MelbeRixAccount.isLogin());
        Outcome<AuthResultVO> privacy = new Outcome<>();
        MelbeRixAccount.getPrivacyInfo(privacy.ok(), privacy.fail());
        assertEquals("E_0", privacy.await().code);
        assertEquals("没有授权的token", privacy.msg);
    }

    @Test
    public void expiredSessionOnTheServerClearsTheLogin() {
        login();
        // Once the server drops its sessions, the next request fails with E_1 and the SDK logs
        // out.
        server.expireSessions();
        Outcome<UserInfoVO> profile = new Outcome<>();
        MelbeRixAccount.getUserInfoProfile(profile.ok(), profile.fail());
        assertEquals("E_1", profile.await().code);
        assertEquals("登录已经过期", profile.msg);
        assertFalse(MelbeRixAccount.isLogin());
    }

    @Test
    public void deletedAccountGives404WithTheReason() {
        login();
        // Fetching a removed user's profile gives the HTTP 404 code and its reason text, yet
        // unlike E_1 the login is kept.
        server.removeUser(id);
        Outcome<UserInfoVO> profile = new Outcome<>();
        MelbeRixAccount.getUserInfoProfile(profile.ok(), profile.fail());
        assertEquals("404", profile.await().code);
        assertEquals("Not Found", profile.msg);
        assertTrue(MelbeRixAccount.isLogin());
    }
}
