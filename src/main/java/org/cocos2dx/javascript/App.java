package org.cocos2dx.javascript;

import android.app.Application;
import android.provider.Settings;

import org.cocos2dx.javascript.statistics.FBUtil;

/**
 * The Application Android starts. FBUtil reads these values; the game's login and channel code
 * assigns openId, channelId and appKey.
 */
public class App extends Application {
    public static String channelId;
    public static String openId;
    public static String androidId;
    public static String appKey;

    @Override
    public void onCreate() {
        super.onCreate();
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        FBUtil.init(this);
    }
}
