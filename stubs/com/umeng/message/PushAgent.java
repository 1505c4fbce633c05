/*
 * Stand-in for Umeng's push agent (com.umeng.message.PushAgent): no push server is reached; the
 * agent keeps whether push is enabled and logs its calls under the tag "PushAgent".
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static final PushAgent sInstance = new PushAgent();
    private boolean mEnabled;

    public static PushAgent getInstance(Context context) {
        return sInstance;
    }

    public void enable() {
        mEnabled = true;
        Log.i("PushAgent", "enable");
    }

    public void onAppStart() {
        Log.i("PushAgent", "onAppStart enabled=" + mEnabled);
    }
}
