/*
 * Stand-in for the login SDK (com.nbnetwork.NBLoginInterface): no sign-in service is reached and
 * nobody is signed in. Init records the call in the Android log under the tag "NBLoginInterface".
 */
package com.nbnetwork;

import android.app.Activity;
import android.util.Log;

public class NBLoginInterface {
    public static void Init(Activity activity) {
        Log.i("NBLoginInterface", "Init " + activity.getClass().getName());
    }
}
