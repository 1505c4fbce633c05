/*
 * Robolectric tests that drive GameAnalysisHelper's static calls after starting NBGame. They check
 * what reaches the analytics agent, the online parameters, the update dialogs and the share board.
 * Results are read from the Android log under each agent's tag and from the latest shown dialog,
 * so each test starts the activity first.
 */
package com.lorrono.bszr.norlatix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class GameAnalysisHelperTest extends GameTestBase {
	private static void setOnlineParam(Context context, String key, String value) {
		// Writes straight into the shared preferences named MobclickAgent.ONLINE_CONFIG, the store
		// that GetOnlineParam reads; commit makes the value visible before the next assertion.
		context.getSharedPreferences(MobclickAgent.ONLINE_CONFIG, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	@Test
	public void gameEventsReachTheAnalyticsAgent() {
		start();
		GameAnalysisHelper.StartPass("1-1");
		GameAnalysisHelper.FailPass("1-2");
		GameAnalysisHelper.FinishPass("1-3");
		GameAnalysisHelper.DiamondBuy(6.0, 60.0, 2);
		GameAnalysisHelper.ItemBuy(1.0, "sword", 2, 3.0, 5);
		GameAnalysisHelper.DiamondUse("shield", 1, 30.0);
		GameAnalysisHelper.DiamondBonus(10, 3);
		GameAnalysisHelper.SetPlayerLevel(12);
		GameAnalysisHelper.CalcuEvent("open");
		GameAnalysisHelper.CalcuEvent("win", "stage", "3");
		GameAnalysisHelper.CalcuEvent("pick", "hero", "ann", "hero", "bob");
		GameAnalysisHelper.CalcuEventValue("score", 900);

		// Only the last twelve messages are compared, because start itself logs other agent calls
		// first, such as onProfileSignIn and onResume.
		List<String> events = logs("MobclickAgent");
		// The two hero pairs of pick collapse to {hero=bob}, so the later value wins for a
		// repeated key; DiamondBonus's int 10 is logged as 10.0.
		assertEquals(Arrays.asList("startLevel 1-1", "failLevel 1-2", "finishLevel 1-3", "pay 6.0 60.0 2",
				"pay 1.0 sword 2 3.0 5", "buy shield 1 30.0", "bonus 10.0 3", "setPlayerLevel 12", "onEvent open",
				"onEvent win {stage=3}", "onEvent pick {hero=bob}", "onEventValue score {} 900"),
				events.subList(events.size() - 12, events.size()));
	}

	@Test
	public void onlineParamIsEmptyUntilTheServerSendsIt() {
		NBGame game = start();
		assertEquals("", GameAnalysisHelper.GetOnlineParam("share_white_list"));
		setOnlineParam(game, "share_white_list", "wx,sina");
		assertEquals("wx,sina", GameAnalysisHelper.GetOnlineParam("share_white_list"));
	}

	@Test
	public void updateCheckLeavesOnlyTheWayToUpdate() {
		NBGame game = start();
		GameAnalysisHelper.OpenUpdateCheck();
		// The first OK replaces the prompt with the loading message, and a second OK finishes the
		// activity.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(game.getString(R.string.update_loading), shadowOf(latestDialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());

		NBGame second = start();
		GameAnalysisHelper.OpenUpdateCheck();
		// Declining leaves a message that can't be cancelled, so the only way on is to update.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(second.getString(R.string.update_must), shadowOf(latestDialog()).getMessage());
		assertFalse(shadowOf(latestDialog()).isCancelable());
	}

	@Test
	public void shareBoardAddsSinaOnlyWhenWhiteListed() {
		NBGame game = start();
		GameAnalysisHelper.ShareH5("come and fight", "http://example.com/h5");
		idle();
		// Without the online parameter the board offers just the two WeChat entries; idle runs the
		// posted code that shows it.
		assertEquals(Arrays.asList("微信", "微信朋友圈"), Arrays.asList(shadowOf(latestDialog()).getItems()));

		setOnlineParam(game, "share_white_list", "wx,sina");
		GameAnalysisHelper.SharePng("my score", "http://example.com/png", "");
		idle();
		assertEquals(Arrays.asList("微信", "微信朋友圈", "新浪微博"), Arrays.asList(shadowOf(latestDialog()).getItems()));
	}

	@Test
	public void shareHandsTheContentOnAndResultIsReadOnce() {
		start();
		// -1 means no share result yet; GetResult hands a result out once and then reads -1 again.
		assertEquals(-1, GameAnalysisHelper.GetResult());
		GameAnalysisHelper.ShareH5("come and fight", "http://example.com/h5");
		idle();
		// Item 1 is the second entry, which the log below shows as WEIXIN_CIRCLE.
		shadowOf(latestDialog()).clickOnItem(1);
		idle();
		assertEquals(0, GameAnalysisHelper.GetResult());
		assertEquals(-1, GameAnalysisHelper.GetResult());
		String shared = logs("UMSocialService").get(0);
		assertTrue(shared, shared.startsWith("share WEIXIN_CIRCLE: WEIXIN_CIRCLE title="));
		assertTrue(shared, shared.contains("content=come and fight url=http://example.com/h5"));
	}
}
