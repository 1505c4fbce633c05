/*
 * Stand-in for Umeng's game analytics agent (com.umeng.analytics.game.UMGameAgent): each call
 * records its event with all its values in the Android log under the tag "MobclickAgent".
 */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent extends MobclickAgent {
    /**
     * The flag is only logged here; unlike the real agent, this stub switches no debug output on
     * or off.
     */
    public static void setDebugMode(boolean debug) {
        report("setDebugMode", debug);
    }

    public static void init(Context context) {
        report("init", context.getPackageName());
    }

    public static void onProfileSignIn(String userId) {
        report("onProfileSignIn", userId);
    }

    public static void onResume(Context context) {
        report("onResume", context.getClass().getName());
    }

    public static void onPause(Context context) {
        report("onPause", context.getClass().getName());
    }

    public static void startLevel(String level) {
        report("startLevel", level);
    }

    public static void failLevel(String level) {
        report("failLevel", level);
    }

    public static void finishLevel(String level) {
        report("finishLevel", level);
    }

    public static void pay(double money, double coin, int source) {
        report("pay", money, coin, source);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        report("pay", money, item, number, price, source);
    }

    public static void buy(String item, int number, double price) {
        report("buy", item, number, price);
    }

    public static void bonus(double coin, int trigger) {
        report("bonus", coin, trigger);
    }

    public static void setPlayerLevel(int level) {
        report("setPlayerLevel", level);
    }
}
