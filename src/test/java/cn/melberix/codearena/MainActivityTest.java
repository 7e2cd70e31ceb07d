package cn.melberix.codearena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.view.ViewGroup;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void deviceWithGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setDeviceConfigurationInfo(info);
    }

    @Test
    public void startShowsTheGameAndAnswersGetAndroidVersion() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EgretNativeAndroid engine = EgretNativeAndroid.current;
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(engine.getRootFrameLayout(), content.getChildAt(0));

        engine.callFromGame("cmd", "{\"cmd\":\"getAndroidVersion\",\"data\":[],\"id\":7}");

        List<String> sent = engine.sentToGame;
        String last = sent.get(sent.size() - 1);
        assertEquals("cmd", last.substring(0, last.indexOf(' ')));
        JSONObject reply = new JSONObject(last.substring(last.indexOf(' ') + 1));
        assertEquals(0, reply.getInt("code"));
        assertEquals(7, reply.getInt("id"));
        assertEquals(Build.VERSION.SDK_INT, reply.getJSONObject("data").getInt("version"));
    }
}
