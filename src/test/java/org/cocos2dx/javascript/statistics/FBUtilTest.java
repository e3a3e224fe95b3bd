/*
 * Checks FBUtil's analytics helpers in the Robolectric application, where App.onCreate has already
 * run FBUtil.init. Each FirebaseAnalytics call writes a log line under the tag
 * "FirebaseAnalytics", and the tests compare the newest such line with the expected event name and
 * Bundle text. setUp resets App's static fields before each test, because FBUtil reads them and
 * some tests change them. setNetwork sets the active network that ConnectivityManager reports.
 */
package org.cocos2dx.javascript.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.List;

import org.cocos2dx.javascript.App;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** FBUtil as App started it; what it logs is read from the FirebaseAnalytics stand-in's lines. */
@RunWith(RobolectricTestRunner.class)
public class FBUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        App.androidId = "device-1";
        // An empty openId makes the common bundle fall back to androidId, as the second test
        // shows.
        App.openId = "";
        App.channelId = "channel-1";
        App.appKey = "key-1";
    }

    private static String lastAnalyticsLine() {
        // The newest line is taken because log lines pile up across calls within a test.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        return logs.get(logs.size() - 1).msg;
    }

    private void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type stands for no active network, which FBUtil should report as not
        // connected.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void logEventAddsChannelIdAndReachesAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        // A channel id already present in the bundle must be overwritten with App.channelId.
        bundle.putString(FBUtil.CHANNEL_ID_STRING, "old");
        FBUtil.logEvent(context, "evt", bundle);
        assertEquals("channel-1", bundle.getString(FBUtil.CHANNEL_ID_STRING));
        // The caller's own Bundle is changed in place, so its text must match the logged line.
        assertEquals("logEvent evt " + bundle, lastAnalyticsLine());
    }

    @Test
    public void commonBundleFallsBackToAndroidIdAndFollowsNetwork() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        Bundle bundle = FBUtil.getCommonBundle();
        assertEquals("device-1", bundle.getString(FBUtil.OPEN_ID));
        // The same fallback value is expected under FBUtil.OPEN_ID and under the literal key
        // openId.
        assertEquals("device-1", bundle.getString("openId"));
        assertEquals(FBUtil.getFBID(), bundle.getString("fbid"));
        assertEquals(FBUtil.NAME_WIFI, bundle.getString(FBUtil.PARAM_NET_TYPE));
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals(FBUtil.NAME_MOBILE, FBUtil.getCommonBundle().getString(FBUtil.PARAM_NET_TYPE));
        setNetwork(-1);
        assertEquals(FBUtil.NAME_NOT_CONNECTED, FBUtil.getCommonBundle().getString(FBUtil.PARAM_NET_TYPE));
        // A non-empty openId takes precedence over androidId.
        App.openId = "user-1";
        assertEquals("user-1", FBUtil.getCommonBundle().getString(FBUtil.OPEN_ID));
    }

    @Test
    public void logEventGiftLogsUnderGetDiamondWithItsAppKey() {
        // The gift's own key, not App.appKey, must be sent, and the event name is getDiamond
        // whatever the first argument is.
        FBUtil.logEventGift(context, "buy", "10", "gem", "a gem", "sku-1", "pack", "gift-key");
        String line = lastAnalyticsLine();
        assertTrue(line.startsWith("logEvent getDiamond "));
        assertTrue(line.contains("appKey=gift-key"));
        assertTrue(line.contains("event=buy"));
        assertFalse(line.contains("appKey=key-1"));
    }

    @Test
    public void logEventJsCustomSendsValuesAsStrings() {
        // Numbers and nested objects reach the bundle as their text, so n=1 and o={"a":true}
        // appear, while the JSON null z is left out.
        FBUtil.logEventJsCustom(context, "js", "{\"n\":1,\"s\":\"x\",\"o\":{\"a\":true},\"z\":null}");
        String line = lastAnalyticsLine();
        assertTrue(line.contains("n=1"));
        assertTrue(line.contains("s=x"));
        assertTrue(line.contains("o={\"a\":true}"));
        assertFalse(line.contains("z="));

        // Unparsable JSON still logs the event, with only the bundle getBundleWithParams(null)
        // builds.
        FBUtil.logEventJsCustom(context, "js", "{not json");
        assertEquals("logEvent js " + FBUtil.getBundleWithParams(null), lastAnalyticsLine());
    }

    @Test
    public void getTypeFromUrlPicksTheType() {
        // activityToken as the first parameter gives the last path segment; after another
        // parameter it gives the token's value; with no token the URL without scheme and query is
        // expected; an empty URL gives unknown.
        assertEquals("redeem", FBUtil.getTypeFromUrl("https://h5.example/redeem?activityToken=abc"));
        assertEquals("abc", FBUtil.getTypeFromUrl("https://h5.example/page?a=1&activityToken=abc"));
        assertEquals("h5.example/page", FBUtil.getTypeFromUrl("https://h5.example/page?a=1"));
        assertEquals("unknown", FBUtil.getTypeFromUrl(""));
    }

    @Test
    public void setUserIdAndSetCurrentScreenReachAnalytics() {
        FBUtil.setUserId("user-1");
        assertEquals("setUserId user-1", lastAnalyticsLine());
        FBUtil.setCurrentScreen(Robolectric.buildActivity(Activity.class).get());
        // For a plain Activity, both the screen name and the class override are expected to be
        // Activity.
        assertEquals("setCurrentScreen Activity Activity", lastAnalyticsLine());
    }
}
