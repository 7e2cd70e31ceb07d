/*
 * Owns the process-wide OkHttp client and the Retrofit instance behind the account API. init must
 * be called first: it stores the context, builds the client with a persistent cookie jar, a fixed
 * device header and optional body logging, and then builds Retrofit on the platform base URL.
 * getLoginApi creates the API proxy once from that Retrofit, and the cookie helpers read the
 * stored cookies through the saved context.
 */
package cn.melberix.android.account.net;

import android.content.Context;

import cn.melberix.android.account.cookiejar.ClearableCookieJar;
import cn.melberix.android.account.cookiejar.PersistentCookieJar;
import cn.melberix.android.account.cookiejar.cache.SetCookieCache;
import cn.melberix.android.account.cookiejar.persistence.SharedPrefsCookiePersistor;
import cn.melberix.android.account.util.DeviceInformationUtil;
import cn.melberix.android.account.util.PlatformConfig;

import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * description：http请求
 */
public class HttpControl {

    /**
     * 超时时长 10 秒
     */
    private static final int  CONNECT_TIME_OUT = 10;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile HttpControl mInstance;
    private Context mContext;
    private OkHttpClient mOkHttpClient;
    private Retrofit     mRetrofit;
    private V3AccountApi mV3AccountApi;

    public static HttpControl getInstance() {
        if (mInstance == null) {
            synchronized (HttpControl.class) {
                if (mInstance == null) {
                    mInstance = new HttpControl();
                }
            }
        }
        return mInstance;
    }

    public void init(final Context context, boolean isShowLog) {
        mContext = context;
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        ClearableCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(),
                new SharedPrefsCookiePersistor(context));
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        builder.cookieJar(cookieJar);
        // 不走系统代理
        builder.proxy(Proxy.NO_PROXY);
        // Runs on every request and adds the device header. Because it is added before the logging
        // interceptor, logged requests already show the header.
        builder.addInterceptor(chain -> {
            Request request = chain.request().newBuilder().addHeader("X-MelbeRix-Mobile" +
                    "-Requested",
                    DeviceInformationUtil.getHeader())
                    .build();
            return chain.proceed(request);
        });
        if (isShowLog) {
            builder.addInterceptor(httpLoggingInterceptor);
        }
        mOkHttpClient = builder.build();
        // Must come after build, since setBaseUrl hands mOkHttpClient to Retrofit.
        setBaseUrl(PlatformConfig.getMelberixUrl());
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Builds a new jar the same way init does, rather than returning the client's own instance.
     */
    public CookieJar getCookieJar() {
        ClearableCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(),
                new SharedPrefsCookiePersistor(mContext));
        return cookieJar;
    }

    public List<Cookie> getCookies() {
        SharedPrefsCookiePersistor sharedPrefsCookiePersistor =
                new SharedPrefsCookiePersistor(mContext);
        return sharedPrefsCookiePersistor.loadAll();
    }

    /**
     * 设置基础 URL
     */
    private void setBaseUrl(String baseUrl) {
        // Scalars is listed before Gson, and Retrofit takes the first converter that accepts a
        // type. String bodies such as sendRegisterCode's are therefore read as raw text, while
        // types like AccountLoginResultVO and Object go to Gson.
        mRetrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory
                        .create())
                .build();
    }

    public V3AccountApi getLoginApi() {
        if (mV3AccountApi == null) {
            // Cached after the first call, so a later init builds a new Retrofit while this proxy
            // stays on the first one.
            mV3AccountApi = mRetrofit.create(V3AccountApi.class);
        }
        return mV3AccountApi;
    }

}
