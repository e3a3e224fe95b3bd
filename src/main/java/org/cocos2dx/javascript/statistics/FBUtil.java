/*
 * Wraps Firebase Analytics for the app and defines the event names and parameter keys that callers
 * pass to it. init stores a shared FirebaseAnalytics instance and the application Context.
 * logEvent and setCurrentScreen create the instance lazily if it is missing, but getCommonBundle
 * reads a context that only init sets, and setUserId uses the instance as it is, so init should
 * run first. Event payloads are built by getBundleWithParams, which merges getCommonBundle
 * (identity, channel and network type) with caller values; logEventGift and logEventJsCustom feed
 * that merged bundle to logEvent. getTypeFromUrl reduces a url to a short label.
 */
package org.cocos2dx.javascript.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URI;
import java.util.HashMap;
import java.util.Set;

import org.cocos2dx.javascript.App;
import org.cocos2dx.javascript.util.JsonUtil;
import org.cocos2dx.javascript.util.NetworkConnectivityManager;

/**
 * desc： FB统计
 */

public class FBUtil {

    /**
     * Application context used by getCommonBundle to query connectivity; only init assigns it, so
     * it stays null until init has run.
     */
    private static Context context;
    /**
     * The three network labels that getCommonBundle writes under PARAM_NET_TYPE, chosen from the
     * connectivity status code.
     */
    public static final String NAME_MOBILE = "mobile";
    public static final String NAME_WIFI = "wifi";
    public static final String NAME_NOT_CONNECTED = "not_connect";
    /**
     * Shared analytics instance, created by init or lazily by logEvent and setCurrentScreen from
     * the application context.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    //call java methods for js
    public static final String JS_CALL_ANDROID_REWORD_VIDEO_AD = "jsCallAndroidRewordVideoAD";
    public static final String JS_CALL_ANDROID_INTERSTITIAL_AD = "jsCallAndroidInterstitialAD";

    //Simulator Dialog
    public static final String SHOW_SIMULATOR_DIALOG = "showSimulatorDialog";


    //OpenAndroidWebBage
    public static final String OPEN_ANDROID_WEBVIEW = "openAndroidWebView";
    public static final String OPEN_ANDROID_WEBVIEW_PAGE_TYPE = "pageType";

    public static final String URL = "url";

    public static final String EVENT_ADJUST_ON_DEEP_LINK = "launchReceivedDeeplink";
    public static final String KEY_ADJUST_ON_DEEP_LINK = "deepLinkUrl";

    /**
     * Key under which logEvent stamps App.channelId into every non-null bundle; getCommonBundle
     * also writes it, along with a "channelCode" copy.
     */
    public static final String CHANNEL_ID_STRING = "channelId";

    public static final String EVENT_CLICK_COCOS = "cocosButtonClick";
    public static final String KEY_CLICK_COCOS = "clickLocation";

    public static final String EVENT_PAGE_VIEW_COCOS = "cocosPV";
    public static final String KEY_PAGE_VIEW_COCOS = "cocosPVLocation";

    //game login success
    public static final String GAME_LOGIN_SUCCESS = "gameLogin";

    /**
     * Parameter key for the network label (mobile, wifi or not_connect) computed in
     * getCommonBundle.
     */
    public static final String PARAM_NET_TYPE = "net_type";

    //get diamond
    public static final String GET_DIAMOND = "getDiamond";

    /**
     * These GET_DIAMOND and GET_GIFT keys hold the same strings that logEventGift writes as
     * literals, so renaming a constant here does not change what logEventGift sends.
     */
    public static final String GET_DIAMOND_EVENT = "event";
    public static final String GET_DIAMOND_AMOUNT = "amount";
    public static final String GET_DIAMOND_APPKEY = "appKey";

    public static final String GET_GIFT_NAME = "name";
    public static final String GET_GIFT_DESCRIBE = "describe";
    public static final String GET_GIFT_SKU = "sku";
    public static final String GET_GIFT_TYPE = "type";


    //key
    //open id
    public static final String OPEN_ID = "open_id";
    //deviceId
    public static final String DEVICE_ID = "device_id";

    /**
     * Event and location names with plain strings and no prefix.
     */
    public static final String SHARE = "share";

    public static final String NAME_LOCATION_REPLAY = "replay";
    public static final String NAME_LOCATION_ACTIVITY_H5 = "H5FullScreen";
    public static final String NAME_LOCATION_NO_ICON_ACTIVITY = "H5NoIconDialog";

    /**
     * adjust
     */
    public static final String EVENT_ADJUST_ON_ATTRIBUTION = "onAttribution";
    public static final String KEY_ADJUST_ON_ATTRIBUTION = "attributionChannelId";

    public static final String VIDEO_REQUEST = "video_request";
    public static final String VIDEO_SHOW_SUCCESS = "video_show_success";
    public static final String VIDEO_SHOW_FAIL = "video_show_fail";
    public static final String VIDEO_CLICK = "video_click";
    public static final String VIDEO_CLOSE = "video_close";

    //banner
    public static final String PARAM_BANNER_LOCATION = "bannerLocation";
    public static final String BANNER_LOCATION_HOME = "bannerLocationHome";
    public static final String BANNER_LOCATION_ACTIVITY = "bannerLocationActivity";

    /**
     * activity page
     */
    public static final String ACTIVITY_PAGE_LOAD_TIME = "activityPageLoadTime";
    public static final String ACTIVITY_PAGE_STAY_TIME = "activityPageStayTime";

    /**
     * admob
     */
    public static final String PREFIX = "admob_";

    public static final String PARAM_INTERSTITIAL_LOCATION = "interstitialLocation";
    public static final String PARAM_REWARD_LOCATION = "rewardLocation";
    public static final String AD_ERROR_CODE = "adErrorCode";

    //banner
    public static final String EVENT_BANNER_LOAD = PREFIX + "bannerLoad";
    public static final String EVENT_BANNER_LOAD_SUCCESS = PREFIX + "bannerLoadSuccess";
    public static final String EVENT_BANNER_LOAD_FAIL = PREFIX + "bannerLoadFail";
    public static final String EVENT_BANNER_SHOW_SUCCESS = PREFIX + "bannerShowSuccess";
    public static final String EVENT_BANNER_CLICK = PREFIX + "bannerClick";
    public static final String EVENT_BANNER_CLOSE = PREFIX + "bannerClose";
    public static final String EVENT_BANNER_CLICK_2_SHOW = PREFIX + "bannerClick2Show";

    //interstitial
    public static final String EVENT_INTERSTITIAL_NOT_LOADED = PREFIX + "interstitialNoLoaded";
    public static final String EVENT_INTERSTITIAL_VIEW_ERROR = PREFIX + "interstitialNoAd";
    public static final String EVENT_INTERSTITIAL_LOAD = PREFIX + "interstitialLoad";
    public static final String EVENT_INTERSTITIAL_LOAD_SUCCESS = PREFIX + "interstitialLoadSuccess";
    public static final String EVENT_INTERSTITIAL_LOAD_FAIL = PREFIX + "interstitialLoadFail";
    public static final String EVENT_INTERSTITIAL_SHOW_SUCCESS = PREFIX + "interstitialShowSuccess";
    public static final String EVENT_INTERSTITIAL_CLICK = PREFIX + "interstitialClick";
    public static final String EVENT_INTERSTITIAL_CLICK_TO_SHOW = PREFIX + "interstitialClick2Show";
    /**
     * Appends a digit to the click-to-show name, giving "admob_interstitialClick2Show1" and
     * "admob_interstitialClick2Show2".
     */
    public static final String INTERSTITIAL_CLICK_TO_SHOW_1 = EVENT_INTERSTITIAL_CLICK_TO_SHOW + "1";
    public static final String INTERSTITIAL_CLICK_TO_SHOW_2 = EVENT_INTERSTITIAL_CLICK_TO_SHOW + "2";
    public static final String EVENT_INTERSTITIAL_CLOSE = PREFIX + "interstitialClose";

    //reward
    public static final String EVENT_REWARD_VIEW_ERROR = PREFIX + "rewardNoAd";
    public static final String EVENT_REWARD_LOAD = PREFIX + "rewardLoad";
    public static final String EVENT_REWARD_LOAD_SUCCESS = PREFIX + "rewardLoadSuccess";
    public static final String EVENT_REWARD_LOAD_FAIL = PREFIX + "rewardLoadFail";
    public static final String EVENT_REWARD_SHOW_FAIL = PREFIX + "rewardShowFail";
    public static final String EVENT_REWARD_SHOW_SUCCESS = PREFIX + "rewardShowSuccess";
    public static final String EVENT_REWARD_CLOSE_COMPLETE = PREFIX + "rewardCloseComplete";
    public static final String EVENT_REWARD_CLOSE_NOT_COMPLETE = PREFIX + "rewardCloseNotComplete";
    public static final String EVENT_REWARD_COMPLETE = PREFIX + "rewardComplete";
    public static final String EVENT_REWARD_NOT_LOADED = PREFIX + "rewardNoLoaded";
    public static final String EVENT_REWARD_CLICK_TO_SHOW = PREFIX + "rewardClick2Show";
    /**
     * The same digit suffix scheme gives four reward variants, "admob_rewardClick2Show1" through
     * "admob_rewardClick2Show4".
     */
    public static final String REWARD_CLICK_TO_SHOW_1 = EVENT_REWARD_CLICK_TO_SHOW + "1";
    public static final String REWARD_CLICK_TO_SHOW_2 = EVENT_REWARD_CLICK_TO_SHOW + "2";
    public static final String REWARD_CLICK_TO_SHOW_3 = EVENT_REWARD_CLICK_TO_SHOW + "3";
    public static final String REWARD_CLICK_TO_SHOW_4 = EVENT_REWARD_CLICK_TO_SHOW + "4";

    //SDK 初始化统计，用于统计SDK 初始化成功率
    public static final String EVENT_INIT_SUCCESS = PREFIX + "init_success";
    public static final String EVENT_INIT_FAIL = PREFIX + "init_fail";


    /**
     * yodo1
     */
    public static final String YODO1_ERROR_NAME = "yodao1_error_name";
    public static final String YODO1_ERROR_CODE = "yodao1_error_code";


    //Video
    public static final String YODO1_REWORD_VIDEO_CLICK = "yodo1_rewordVideo_click";
    public static final String YODO1_REWORD_VIDEO_CLOSE = "yodo1_rewordVideo_close";
    public static final String YODO1_REWORD_VIDEO_SHOW_FAIL = "yodo1_rewordVideo_show_fail";
    public static final String YODO1_REWORD_VIDEO_SHOW_SUCCESS = "yodo1_rewordVideo_show_success";


    //banner
    public static final String YODO1_BANNER_CLICK = "yodo1_banner_click";
    public static final String YODO1_BANNER_CLOSE = "yodo1_banner_close";
    public static final String YODO1_BANNER_REQUEST = "yodo1_banner_request";
    public static final String YODO1_BANNER_SHOW_FAIL = "yodo1_banner_show_fail";
    public static final String YODO1_BANNER_SHOW_SUCCESS = "yodo1_banner_show_success";

    //interstitial
    public static final String YODO1_INTERSTITIAL_CLICK = "yodo1_interstitial_click";
    public static final String YODO1_INTERSTITIAL_NO_AD = "yodo1_interstitial_no_ad";
    public static final String YODO1_INTERSTITIAL_REQUEST = "yodo1_interstitial_request";
    public static final String YODO1_INTERSTITIAL_REQUEST_AD = "yodo1_interstitial_request_ad";

    public static final String YODO1_INTERSTITIAL_SHOW_FAIL = "yodo1_interstitial_show_fail";

    public static final String YODO1_INTERSTITIAL_SHOW_SUCCESS = "yodo1_interstitial_show_success";

    public static final String YODO1_INTERSTITIAL_CLOSE = "yodo1_interstitial_close";

    //reword
    public static final String YODO1_REWORD_CLICK_TO_SHOW_1 = "yodo1_rewordClick2Show1";
    public static final String YODO1_REWORD_CLICK_TO_SHOW_2 = "yodo1_rewordClick2Show2";
    public static final String YODO1_REWORD_CLICK_TO_SHOW_3 = "yodo1_rewordClick2Show3";

    public static final String YODO1_REWORD_IS_READY_WHEN_CLICK_TO_SHOW_1 = "yodo1_rewordIsReadyWhenShow1";
    public static final String YODO1_REWORD_IS_READY_WHEN_CLICK_TO_SHOW_2 = "yodo1_rewordIsReadyWhenShow2";
    public static final String YODO1_REWORD_IS_READY_WHEN_CLICK_TO_SHOW_3 = "yodo1_rewordIsReadyWhenShow3";

    public static final String YODO1_REWORD_NOT_READY_WHEN_CLICK_TO_SHOW_1 = "yodo1_rewordNotReadyWhenShow1";
    public static final String YODO1_REWORD_NOT_READY_WHEN_CLICK_TO_SHOW_2 = "yodo1_rewordNotReadyWhenShow2";
    public static final String YODO1_REWORD_NOT_READY_WHEN_CLICK_TO_SHOW_3 = "yodo1_rewordNotReadyWhenShow3";

    public static final String YODO1_REWORD_CLICK_1 = "yodo1_rewordClick1";
    public static final String YODO1_REWORD_CLICK_2 = "yodo1_rewordClick2";
    public static final String YODO1_REWORD_CLICK_3 = "yodo1_rewordClick3";

    public static final String YODO1_REWORD_SHOW_FAIL_1 = "yodo1_rewordShowFail1";
    public static final String YODO1_REWORD_SHOW_FAIL_2 = "yodo1_rewordShowFail2";
    public static final String YODO1_REWORD_SHOW_FAIL_3 = "yodo1_rewordShowFail3";

    public static final String YODO1_REWORD_CLOSE_COMPLETE_1 = "yodo1_rewordCloseComplete1";
    public static final String YODO1_REWORD_CLOSE_COMPLETE_2 = "yodo1_rewordCloseComplete2";
    public static final String YODO1_REWORD_CLOSE_COMPLETE_3 = "yodo1_rewordCloseComplete3";

    public static final String YODO1_REWORD_CLOSE_NOT_COMPLETE_1 = "yodo1_rewordCloseNotComplete1";
    public static final String YODO1_REWORD_CLOSE_NOT_COMPLETE_2 = "yodo1_rewordCloseNotComplete2";
    public static final String YODO1_REWORD_CLOSE_NOT_COMPLETE_3 = "yodo1_rewordCloseNotComplete3";

    public static final String YODO1_REWORD_SHOW_SUCCESS_1 = "yodo1_rewordShowSuccess1";
    public static final String YODO1_REWORD_SHOW_SUCCESS_2 = "yodo1_rewordShowSuccess2";
    public static final String YODO1_REWORD_SHOW_SUCCESS_3 = "yodo1_rewordShowSuccess3";


    //interstitial
    public static final String YODO1_INTERSTITIAL_CLICK_TO_SHOW_1 = "yodo1_interClick2show1";
    public static final String YODO1_INTERSTITIAL_CLICK_TO_SHOW_2 = "yodo1_interClick2show2";
    public static final String YODO1_INTERSTITIAL_CLICK_TO_SHOW_3 = "yodo1_interClick2show3";

    public static final String YODO1_INTERSTITIAL_READY_WHEN_CLICK_TO_SHOW_1 = "yodo1_interReadyWhenShow1";
    public static final String YODO1_INTERSTITIAL_READY_WHEN_CLICK_TO_SHOW_2 = "yodo1_interReadyWhenShow2";
    public static final String YODO1_INTERSTITIAL_READY_WHEN_CLICK_TO_SHOW_3 = "yodo1_interReadyWhenShow3";

    public static final String YODO1_INTERSTITIAL_NOT_READY_WHEN_CLICK_TO_SHOW_1 = "yodo1_interNotReadyWhenShow1";
    public static final String YODO1_INTERSTITIAL_NOT_READY_WHEN_CLICK_TO_SHOW_2 = "yodo1_interNotReadyWhenShow2";
    public static final String YODO1_INTERSTITIAL_NOT_READY_WHEN_CLICK_TO_SHOW_3 = "yodo1_interNotReadyWhenShow3";


    public static final String YODO1_INTERSTITIAL_CLICK_1 = "yodo1_interClick1";
    public static final String YODO1_INTERSTITIAL_CLICK_2 = "yodo1_interClick2";
    public static final String YODO1_INTERSTITIAL_CLICK_3 = "yodo1_interClick3";

    public static final String YODO1_INTERSTITIAL_SHOW_FAIL_1 = "yodo1_interShowFail1";
    public static final String YODO1_INTERSTITIAL_SHOW_FAIL_2 = "yodo1_interShowFail2";
    public static final String YODO1_INTERSTITIAL_SHOW_FAIL_3 = "yodo1_interShowFail3";

    public static final String YODO1_INTERSTITIAL_CLOSE_1 = "yodo1_interClose1";
    public static final String YODO1_INTERSTITIAL_CLOSE_2 = "yodo1_interClose2";
    public static final String YODO1_INTERSTITIAL_CLOSE_3 = "yodo1_interClose3";

    public static final String YODO1_INTERSTITIAL_SHOW_SUCCESS_1 = "yodo1_interShowSuccess1";
    public static final String YODO1_INTERSTITIAL_SHOW_SUCCESS_2 = "yodo1_interShowSuccess2";
    public static final String YODO1_INTERSTITIAL_SHOW_SUCCESS_3 = "yodo1_interShowSuccess3";

    /**
     * Stores the application context rather than an Activity, so the reference stays usable for
     * connectivity checks; calling it again replaces both the instance and the context.
     */
    public static void init(Application application) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        context = application;
    }

    /**
     * record screen name
     *
     * @param activity
     */
    public static void setCurrentScreen(Activity activity) {
        // Lazy creation lets screen tracking work even if init was never called.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
        }
        try {
            // Passes the activity's simple class name as both the screen name and the class
            // override, and drops any exception so screen tracking never interrupts the caller.
            mFirebaseAnalytics.setCurrentScreen(activity, activity.getClass().getSimpleName(), activity
                .getClass().getSimpleName());
        } catch (Exception e) {
        }
    }

    /**
     * 记录统计事件
     *
     * @param context
     * @param eventName
     * @param bundle
     */
    public static void logEvent(Context context, String eventName, Bundle bundle) {
        // Same lazy creation as setCurrentScreen, using the given context's application context.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        }
        // Changes the caller's bundle in place by adding the channel id; a null bundle is logged
        // with no parameters, including no channel id.
        if (bundle != null) {
            bundle.putString(CHANNEL_ID_STRING, App.channelId);
        }
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * 设置用户ID
     *
     * @param openId
     */
    public static void setUserId(String openId) {
        // Uses the instance with no lazy creation, so init or an earlier logEvent or
        // setCurrentScreen call has to have created it first.
        mFirebaseAnalytics.setUserId(openId);
    }

    /**
     * 获取fbID
     *
     * @return
     */
    public static String getFBID() {
        // Returns an empty string until an instance exists; the + "" string conversion turns a
        // null id into the text "null".
        if (mFirebaseAnalytics != null) {
            return mFirebaseAnalytics.getFirebaseInstanceId() + "";
        }
        return "";
    }


    /**
     * get basic parameters
     *
     * @return
     */
    public static Bundle getCommonBundle() {
        Bundle bundle = new Bundle();
        // If there is no openId, the device's androidId fills both open id keys, so every bundle
        // still carries an open id value.
        if (TextUtils.isEmpty(App.openId)) {
            bundle.putString("openId", App.androidId);
            bundle.putString(OPEN_ID, App.androidId);
        } else {
            bundle.putString(OPEN_ID, App.openId);
            bundle.putString("openId", App.openId);
        }
        // Each identity value is written twice, under a snake_case key and a camelCase key, so
        // both spellings reach the event.
        bundle.putString(DEVICE_ID, App.androidId);
        bundle.putString("deviceId", App.androidId);
        bundle.putString(CHANNEL_ID_STRING, App.channelId);
        bundle.putString("channelCode", App.channelId);
        bundle.putString("appKey", App.appKey);
        bundle.putString("fbid", getFBID());
        // status values from NetworkConnectivityManager: 2 = mobile, 1 = wifi
        int netType = NetworkConnectivityManager.getConnectivityStatus(context);
        // Any status other than 2 or 1, such as 0, is labelled not_connect.
        String typeName = netType == 2 ? NAME_MOBILE
            : (netType == 1 ? NAME_WIFI : NAME_NOT_CONNECTED);
        bundle.putString(PARAM_NET_TYPE, typeName);
        return bundle;
    }


    public static void logEventGift(Context context,
        String event,
        String amount,
        String name,
        String describe,
        String sku,
        String type,
        String appKey) {
        // Writes all seven arguments under fixed keys and sends them as a GET_DIAMOND event.
        // Because getBundleWithParams applies these after the common values, the appKey argument
        // replaces App.appKey in the final bundle.
        Bundle bundle = new Bundle();
        bundle.putString("event", event);
        bundle.putString("amount", amount);
        bundle.putString("appKey", appKey);
        bundle.putString("name", name);
        bundle.putString("describe", describe);
        bundle.putString("sku", sku);
        bundle.putString("type", type);
        logEvent(context, GET_DIAMOND, getBundleWithParams(bundle));
    }


    /**
     * get all parameters
     *
     * @param bundle
     * @return
     */
    public static Bundle getBundleWithParams(Bundle bundle) {
        // Common values go in first and caller values second, so a caller key wins on collision;
        // for example, a caller "appKey" of "k2" replaces App.appKey. A null bundle gives only the
        // common values.
        Bundle result = new Bundle();
        result.putAll(getCommonBundle());
        if (bundle != null) {
            result.putAll(bundle);
        }
        return result;
    }

    /**
     * log event js custom
     *
     * @param event
     * @param paramsStr
     */
    public static void logEventJsCustom(Context context, String event, String paramsStr) {
        // Every parsed value is stored as its toString text, and null values are skipped. An
        // unparsable, null or empty result leaves the bundle empty, so only the common parameters
        // are sent.
        HashMap<String, Object> params = JsonUtil.parseJSONString(paramsStr);
        Bundle bundle = new Bundle();
        if (params != null && params.size() > 0) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                Object o = params.get(key);
                if (o != null) {
                    bundle.putString(key, o.toString());
                }
            }
        }
        // logEvent then stamps channelId again, with the same App.channelId value that
        // getCommonBundle already put in.
        logEvent(context, event, getBundleWithParams(bundle));
    }

    /**
     * obtain type string from url
     *
     * @param url
     * @return
     */
    public static String getTypeFromUrl(String url) {
        // This is the value returned for a null or empty url, and also when parsing throws.
        String type = "unknown";
        try {
            if (!TextUtils.isEmpty(url)) {
                // The checks run in order, so a url containing both "redeem" and "activityToken"
                // is labelled "redeem".
                if (url.contains("redeem")) {
                    type = "redeem";
                } else if (url.contains("activityToken")) {
                    // Uses the activityToken query value; this can be an empty string if no query
                    // member matches.
                    type = getValueByName(url, "activityToken");
                } else {
                    // For a url with authority "host" and path "/page", the type becomes
                    // "host/page". A null authority joins as the text "null", and a
                    // URISyntaxException leaves "unknown".
                    URI uri = new URI(url);
                    type = uri.getAuthority() + uri.getPath();
                }
            }
        } catch (Exception e) {
        }
        return type;
    }

    /**
     * Returns the value of the first query member whose text contains name, or an empty string if
     * no member does.
     */
    private static String getValueByName(String url, String name) {
        // without "?" the whole url is treated as the query
        int index = url.indexOf("?");
        String params = url.substring(index + 1);
        String target = "";
        // For the query "a=1&activityToken=abc", the members are "a=1" and "activityToken=abc",
        // and the second one yields "abc".
        String[] members = params.split("&");
        for (String member : members) {
            // This is a substring match, so a member such as "xactivityToken=5" also matches. The
            // replace then removes "activityToken=" from it, leaving "x5".
            if (member.contains(name)) {
                target = member.replace(name + "=", "");
                break;
            }
        }
        return target;
    }
}
