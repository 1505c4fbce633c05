/*
 * Stand-in for China Unicom's billing SDK (com.unicom.dcLoader.Utils): no billing is reached and
 * nothing is paid. The lifecycle hooks record the activity in the Android log under the tag
 * "UnicomUtils".
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
    private static final Utils sInstance = new Utils();

    public static Utils getInstances() {
        return sInstance;
    }

    public void onResume(Context context) {
        Log.i("UnicomUtils", "onResume " + context.getClass().getName());
    }

    public void onPause(Context context) {
        Log.i("UnicomUtils", "onPause " + context.getClass().getName());
    }
}
