/*
 * Robolectric tests of NBGame and GamePlatHelper as the native game uses them: the OpenGL ES and
 * memory checks at startup, the quit prompt, the calls the game makes on the activity, local
 * storage, device and package info, and channel naming. Each test starts NBGame through
 * GameTestBase. It then reads the outcome from shadows of system services, from started intents,
 * from the latest dialog, or from the log tags the SDK classes write to.
 */
package com.lorrono.bszr.norlatix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;

public class NBGameTest extends GameTestBase {
	private static String text(int id) {
		// Reads strings through the running main activity, so it works only after start.
		return NBGame.getMainActivity().getString(id);
	}

	@Test
	public void startSetsUpTheHelpersAndShowsTheChannelSplash() {
		NBGame game = start();
		assertSame(game, NBGame.getMainActivity());
		assertEquals(View.VISIBLE, game.findViewById(R.id.channelSplash).getVisibility());
		// The default device of start passes both checks, so no dialog is shown.
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(game.passMemoryCheck());
		assertNotNull(GamePlatHelper.getInstance());
		assertNotNull(ChannelSDKHelper.sWXApi);
		// Startup signs the analytics profile in with the UUID that GamePlatHelper makes, and asks
		// for online config under the package name.
		assertTrue(logs("MobclickAgent").contains("onProfileSignIn " + GamePlatHelper.getInstance().getMyUUID()));
		assertTrue(logs("MobclickAgent").contains("updateOnlineConfig " + game.getPackageName()));
		assertEquals(Arrays.asList("enable", "onAppStart enabled=true"), logs("PushAgent"));
		assertEquals(Arrays.asList("Init " + NBGame.class.getName()), logs("NBLoginInterface"));
	}

	@Test
	public void aDeviceWithoutOpenGlEs2IsToldItCanNotRun() {
		// 0x10000 is below the 0x20000 that gameActivity requires, so bIsSupport is false and the
		// can't-run dialog appears; pressing its OK only finishes the activity.
		NBGame game = start(0x10000, 512 * MB);
		AlertDialog dialog = latestDialog();
		assertEquals(text(R.string.can_not_run), shadowOf(dialog).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void lowMemoryAsksWhetherToGoOn() {
		// 10 MB free fails the memory check. OK lets the game go on and marks the check as passed,
		// while Cancel finishes the activity and leaves the check failed.
		NBGame game = start(0x20000, 10 * MB);
		assertFalse(game.passMemoryCheck());
		AlertDialog dialog = latestDialog();
		assertEquals(text(R.string.no_memory), shadowOf(dialog).getTitle());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.passMemoryCheck());
		assertFalse(game.isFinishing());

		// A fresh start builds a new NBGame that shows its own low-memory dialog.
		NBGame second = start(0x20000, 10 * MB);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(second.passMemoryCheck());
		assertTrue(second.isFinishing());
	}

	@Test
	public void backKeyAsksBeforeQuitting() {
		NBGame game = start();
		// Keys other than Back go unhandled and show nothing; Back is consumed and asks before
		// quitting.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertNull(ShadowAlertDialog.getLatestDialog());

		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = latestDialog();
		assertEquals(text(R.string.quit_prompt), shadowOf(dialog).getTitle());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());

		// A second Back shows a new prompt, and its positive button quits.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void showGLViewHidesTheChannelSplash() {
		NBGame game = start();
		// showGLView posts its work to the main thread, so the splash hides only after idle.
		NBGame.showGLView();
		idle();
		assertEquals(View.INVISIBLE, game.findViewById(R.id.channelSplash).getVisibility());
	}

	@Test
	public void resumeAndPauseReachAnalyticsAndUnicom() {
		start();
		// Resume and pause each reach both the analytics agent and UnicomUtils with the activity's
		// class name; UnicomUtils' log holds just these two calls, in order.
		assertTrue(logs("MobclickAgent").contains("onResume " + NBGame.class.getName()));
		assertEquals(Arrays.asList("onResume " + NBGame.class.getName()), logs("UnicomUtils"));
		controller.pause();
		assertTrue(logs("MobclickAgent").contains("onPause " + NBGame.class.getName()));
		assertEquals("onPause " + NBGame.class.getName(), logs("UnicomUtils").get(1));
	}

	@Test
	public void nativeGameCallsOnTheActivity() {
		NBGame game = start();
		game.openWebView("example.com/news");
		assertEquals("http://example.com/news", shadowOf(game).getNextStartedActivity().getDataString());
		game.openWebView("https://example.com/");
		assertEquals("https://example.com/", shadowOf(game).getNextStartedActivity().getDataString());

		game.jumpToSetting();
		Intent settings = shadowOf(game).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = 3;
		// getActivityNum returns numActivities of the task that the ActivityManager reports, here
		// 3.
		shadowOf(activityManager()).setTasks(Arrays.asList(task));
		assertEquals(3, game.getActivityNum());
		assertTrue(game.passMemoryCheck());
		assertSame(game, NBGame.getMainActivity());
	}

	@Test
	public void localStorageKeepsIntsAndStrings() {
		start();
		// Keys never saved read as 0 for ints and as "" for strings.
		assertEquals(0, GamePlatHelper.LoadLocalInfo("level"));
		GamePlatHelper.SaveLocalInfo("level", 7);
		assertEquals(7, GamePlatHelper.LoadLocalInfo("level"));

		assertEquals("", GamePlatHelper.LoadLocalStr("name"));
		GamePlatHelper.SaveLocalStr("name", "player");
		assertEquals("player", GamePlatHelper.LoadLocalStr("name"));

		GamePlatHelper helper = GamePlatHelper.getInstance();
		// The instance's loadLocalInfo falls back to "default", and its SaveLocalInfo writes to
		// the place the static LoadLocalStr reads from.
		assertEquals("default", helper.loadLocalInfo("guild"));
		helper.SaveLocalInfo("guild", "red");
		assertEquals("red", helper.loadLocalInfo("guild"));
		assertEquals("red", GamePlatHelper.LoadLocalStr("guild"));
	}

	@Test
	public void deviceAndAppInfo() throws Exception {
		NBGame game = start();
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// The IDs come back hashed: GetDeviceID returns the decimal String.hashCode of ANDROID_ID,
		// and GetDeviceID2 returns that of the telephony device id.
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSimOperator("46001");
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		GamePlatHelper helper = GamePlatHelper.getInstance();

		assertTrue(GamePlatHelper.IsSimReady());
		assertEquals("1.0.0", GamePlatHelper.GetPackageVersion());
		assertEquals("1.0.0", helper.getAppVersion());
		assertEquals("" + "a1b2c3".hashCode(), GamePlatHelper.GetDeviceID());
		assertEquals("" + "356938035643809".hashCode(), GamePlatHelper.GetDeviceID2());
		assertEquals(Build.VERSION.RELEASE, helper.getTermSoftVer());
		assertEquals(Build.MODEL, helper.getTermHardVer());
		assertEquals(game.getResources().getDisplayMetrics().widthPixels, helper.getScreenWidth());
		assertEquals(game.getResources().getDisplayMetrics().heightPixels, helper.getScreenHeight());
		assertEquals(game.getResources().getDisplayMetrics().density, helper.getDensity(), 0f);
		assertEquals("46001", helper.getSimProvider());
		assertTrue(helper.getCPUHZ() >= 0);
		assertTrue(helper.getTotalMemory() > 0);
		assertEquals(512 * MB, helper.getAvailableMemory());
		assertTrue(helper.getCoresNum() >= 1);
		// With ShadowStatFs's 4096-byte blocks, the expected sizes are whole megabytes of
		// available blocks: 512 blocks make 2 MB and 256 blocks make 1 MB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 512);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 600, 256);
		assertEquals(2, helper.getSDCardFreeSize());
		assertEquals(1, helper.getRomFreeSize());
		// 36 characters is the length of a UUID string, 32 hex digits plus four hyphens.
		assertEquals(36, helper.getMyUUID().length());
		assertNotNull(helper.getMacAddress());

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
		assertEquals("WIFI", helper.getNetworkType());
	}

	private static NetworkInfo network(int type, int subType) {
		// Builds a connected network of the given type and subtype for the shadow
		// ConnectivityManager to report.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void networkTypeNamesMobileGenerations() {
		NBGame game = start();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		GamePlatHelper helper = GamePlatHelper.getInstance();
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
		// Mobile subtypes map to generation names: EDGE gives 2G and HSPA gives 3G, while LTE and
		// no network at all both give an empty string.
		assertEquals("2G", helper.getNetworkType());
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA));
		assertEquals("3G", helper.getNetworkType());
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
		assertEquals("", helper.getNetworkType());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("", helper.getNetworkType());
	}

	@Test
	public void openWebAtOnceAndOpenURLThroughTheHandler() {
		NBGame game = start();
		GamePlatHelper.OpenWeb("http://example.com/now");
		// OpenWeb starts the browser at once, but openURL posts to the main thread, so nothing
		// starts until idle.
		assertEquals("http://example.com/now", shadowOf(game).getNextStartedActivity().getDataString());

		GamePlatHelper.openURL("http://example.com/later");
		assertNull(shadowOf(game).getNextStartedActivity());
		idle();
		Intent later = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, later.getAction());
		assertEquals("http://example.com/later", later.getDataString());
	}

	@Test
	public void clipboardIsReadThroughTheHandlerOnce() {
		NBGame game = start();
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("code", "  ABC123  "));
		// PrepareClipboard only posts the read, so GetClipboardStr gives "" until the looper runs;
		// after that the text comes back trimmed, and only once.
		GamePlatHelper.PrepareClipboard();
		assertEquals("", GamePlatHelper.GetClipboardStr());
		idle();
		assertEquals("ABC123", GamePlatHelper.GetClipboardStr());
		assertEquals("", GamePlatHelper.GetClipboardStr());
	}

	@Test
	public void channelAndPackageSignature() {
		NBGame game = start();
		// The channel comes from the UMENG_CHANNEL meta-data, and its last four characters form
		// the four-character ID: norlatix_official gives cial.
		assertEquals("norlatix_official", GameAnalysisHelper.GetChannelName());
		assertEquals("cial", GameAnalysisHelper.GetChannelLastFourID());

		// With no signatures the package sign is XXXXXXXX; with signatures, their hex strings are
		// joined in order, 0a0b then c0d0.
		assertEquals("XXXXXXXX", GameAnalysisHelper.GetPackageSign());
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
				new Signature[] { new Signature("0a0b"), new Signature("c0d0") };
		assertEquals("0a0bc0d0", GameAnalysisHelper.GetPackageSign());
		assertEquals("0a0bc0d0", GamePlatHelper.GetPackageSign());
	}

	private static void setChannel(NBGame game, String channel) {
		// Edits the installed package's meta-data in place, so the helper's later reads see the
		// new channel.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
	}

	@Test
	public void channelLastFourIdTakesAFourCharacterNameWhole() {
		NBGame game = start();
		setChannel(game, "1234");
		// A name of four characters or more yields its last four; a shorter name yields 0000.
		assertEquals("1234", GameAnalysisHelper.GetChannelLastFourID());
		setChannel(game, "abc12345");
		assertEquals("2345", GameAnalysisHelper.GetChannelLastFourID());
		setChannel(game, "abc");
		assertEquals("0000", GameAnalysisHelper.GetChannelLastFourID());
	}

	@Test
	public void uuidKeepsTheDeviceIdWhenTheSerialHashIsNegative() {
		NBGame game = start();
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		String serial = "8986001";
		// The serial is chosen so that its String.hashCode is negative; the UUID must still change
		// when only the device id changes.
		assertTrue(serial.hashCode() < 0);
		shadowOf(tm).setSimSerialNumber(serial);
		shadowOf(tm).setDeviceId("356938035643809");
		String first = GamePlatHelper.getInstance().getMyUUID();
		shadowOf(tm).setDeviceId("356938035643810");
		assertNotEquals(first, GamePlatHelper.getInstance().getMyUUID());
	}
}
