package cn.melberix.android.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import accountserver.AccountServer;
import cn.melberix.android.account.listener.NetFailResultListener;
import cn.melberix.android.account.listener.NetSuccessResultListener;
import cn.melberix.android.account.net.HttpControl;
import cn.melberix.codearena.start.Start;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * The account server stand-in on 127.0.0.1, started once per JVM (the SDK keeps the Retrofit API
 * of its first build), and the SDK built against it before each test, as an app builds it.
 */
public abstract class ServerTest {
    protected static AccountServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountServer.local();
    }

    @Before
    public void buildSdk() throws Exception {
        // Each test is a fresh app process: Robolectric gives each test its own data directory,
        // while the SDK's singletons live as long as the JVM (HttpControl keeps the API and cookie
        // store of the process's first build).
        for (Class<?> singleton : new Class<?>[]{HttpControl.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server.reset();
        app = RuntimeEnvironment.getApplication();
        com.tencent.tauth.Tencent.createInstance("test-qq-app", app).logout(app);
        buildSdk(0);
    }

    protected void buildSdk(int env) {
        MelbeRixAccount.Builder().init(app, "test-pid").setEnv(env).setDebug(true)
                .setQQAppKey("test-qq-app").setWeChatAppKey("test-wechat-app").build();
    }

    /** Runs the main looper, where the SDK delivers its results, until done. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What one call reported: the success value, or the failure's code and text. */
    public static class Outcome<T> {
        public T value;
        public String code;
        public String msg;
        public boolean done;

        public NetSuccessResultListener<T> ok() {
            return v -> {
                value = v;
                done = true;
            };
        }

        public NetFailResultListener fail() {
            return (c, m) -> {
                code = c;
                msg = m;
                done = true;
            };
        }

        public Outcome<T> await() {
            idleUntil(() -> done);
            return this;
        }
    }

    /** Installs an app (QQ: com.tencent.mobileqq) in the package manager, so the SDK finds it. */
    protected void installApp(String packageName) {
        Start.install(app, packageName);
    }

    protected void installWechat() throws Exception {
        Start.installWechat(app);
    }

    /** Plays WeChat reading the request the SDK sent it. */
    protected android.os.Bundle wechatRequest() {
        android.content.Intent intent = shadowOf(app).getNextStartedActivity();
        org.junit.Assert.assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent.getExtras();
    }

    protected <A extends android.app.Activity> A wechatAnswers(com.tencent.mm.opensdk.modelbase.BaseResp resp, Class<A> callback) {
        return Start.wechatAnswers(app, resp, callback);
    }

    /** Plays the QQ app answering the request the SDK started on activity, as its host forwards it. */
    protected static void qqAnswers(android.app.Activity activity, int resultCode, String response) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        android.content.Intent data = new android.content.Intent();
        if (response != null) {
            data.putExtra(com.tencent.tauth.Tencent.EXTRA_RESPONSE, response);
        }
        MelbeRixAccount.onActivityResult(request.requestCode, resultCode, data);
    }

    /** A code other than the one last sent to the phone. */
    protected static String wrongCode(String phone) {
        return "000000".equals(server.lastCode(phone)) ? "111111" : "000000";
    }

    /** Signs a phone number up with a password through the SDK and stays logged in. */
    protected void signUp(String phone, String password) {
        Outcome<String> code = new Outcome<>();
        MelbeRixAccount.getRegisterCaptcha(app, phone, code.ok(), code.fail());
        code.await();
        Outcome<cn.melberix.android.account.bean.CodeLoginResultVO> reg = new Outcome<>();
        MelbeRixAccount.phoneRegister(phone, server.lastCode(phone), password, true, reg.ok(), reg.fail());
        assertTrue(reg.await().code == null);
    }
}
