package com.lorrono.bszr.norlatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts NBGame as the launcher does, on a device that can run the game unless a test says otherwise. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected static final long MB = 1024 * 1024;

	/**
	 * Set by each start(); tests drive pause and other lifecycle steps through it.
	 */
	protected ActivityController<NBGame> controller;

	protected ActivityManager activityManager() {
		return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** Sets the device's OpenGL ES version and available memory, then starts NBGame. */
	protected NBGame start(int glEsVersion, long availMem) {
		ConfigurationInfo config = new ConfigurationInfo();
		config.reqGlEsVersion = glEsVersion;
		// Both are set before setup(), whose onCreate reads them.
		shadowOf(activityManager()).setDeviceConfigurationInfo(config);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = availMem;
		shadowOf(activityManager()).setMemoryInfo(memory);
		controller = Robolectric.buildActivity(NBGame.class).setup();
		return controller.get();
	}

	protected NBGame start() {
		// 0x20000 is OpenGL ES 2.0, the lowest accepted; 512 MB passes the memory check.
		return start(0x20000, 512 * MB);
	}

	protected static void idle() {
		// Runs what was posted to the main looper; posted dialogs and handler work wait for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages logged under tag, oldest first. */
	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Presses a button of the latest dialog and runs what it posts. */
	protected static void press(int button) {
		// Throws a NullPointerException when the dialog has no such button.
		latestDialog().getButton(button).performClick();
		idle();
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
}
