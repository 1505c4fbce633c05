/*
 * Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent): no analytics server is
 * reached. Each call records its event with all its values in the Android log under the tag
 * "MobclickAgent", and the online parameters are read from a SharedPreferences file that stands
 * for the parameters the server would have sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static final String TAG = "MobclickAgent";
    /** The SharedPreferences file that holds the downloaded online parameters. */
    public static final String ONLINE_CONFIG = "umeng_online_config";

    protected static void report(String event, Object... values) {
        StringBuilder line = new StringBuilder(event);
        for (Object value : values) {
            line.append(' ').append(value);
        }
        Log.i(TAG, line.toString());
    }

    public static void updateOnlineConfig(Context context) {
        report("updateOnlineConfig", context.getPackageName());
    }

    /** The online parameter named key, "" when the server sent none. */
    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void onEvent(Context context, String eventId) {
        report("onEvent", eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        report("onEvent", eventId, map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        report("onEventValue", eventId, map, value);
    }
}
