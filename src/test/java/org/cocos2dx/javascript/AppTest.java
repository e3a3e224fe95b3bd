package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.cocos2dx.javascript.statistics.FBUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Robolectric creates the manifest's Application; this shows that App started. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsAndInitializesFBUtil() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertFalse(FBUtil.getFBID().isEmpty());
        // Robolectric's device has no ANDROID_ID until one is set, so App reads it again after that
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        app.onCreate();
        assertEquals("device-1", App.androidId);
        System.out.println("App started: androidId=" + App.androidId + ", fbid=" + FBUtil.getFBID());
    }
}
