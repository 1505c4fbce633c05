/*
 * Stand-in for China Mobile's billing SDK (cn.cmgame.billing.api.GameInterface): no billing is
 * reached and nothing is paid. exit shows no screen of its own and records the call in the Android
 * log under the tag "GameInterface"; the game asks its own quit question.
 */
package cn.cmgame.billing.api;

import android.content.Context;
import android.util.Log;

public class GameInterface {
    public interface GameExitCallback {
        void onCancelExit();

        void onConfirmExit();
    }

    public static void exit(Context context, GameExitCallback callback) {
        Log.i("GameInterface", "exit");
    }
}
