/*
 * Main game activity: it loads the native audio and game libraries, starts several helper SDKs in
 * onCreate, and checks device support and free memory before play. The static sActivity and
 * sDefaultMsgHandler let other code reach the running instance, and showGLView posts a message
 * that hides the channel splash view. The result of the memory check is kept in
 * hasPassMemoryCheck, which onCreate or the low-memory dialog sets and passMemoryCheck reports.
 * Resume and pause are forwarded to the analytics helper and the Utils singleton.
 */
package com.lorrono.bszr.norlatix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.cmgame.billing.api.GameInterface;

import com.nbnetwork.NBLoginInterface;
import com.norlatix.upgrade.PatchSDK;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.unicom.dcLoader.Utils;

import game.helper.gameActivity;
import game.helper.gameLog;

import java.util.List;

public class NBGame extends gameActivity implements IWXAPIEventHandler {
	private static Activity sActivity = null;
	private ImageView logoView;
	private Bundle mOnCreateState;
	/**
	 * Built in a static initialiser with the no-argument constructor, so it binds to the looper of
	 * the thread that first loads this class. Message 0 hides the channelSplash view, which needs
	 * sActivity to have been set by onCreate first.
	 */
	private static Handler sDefaultMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sActivity.findViewById(R.id.channelSplash).setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * False until free memory meets the limit in onCreate or the user taps yes in the low-memory
	 * dialog; it stays false when bIsSupport is false.
	 */
	private boolean hasPassMemoryCheck;

	static {
		System.loadLibrary("fmodex");
		System.loadLibrary("fmodevent");
		System.loadLibrary("GameApp");
	}

	private native void NBGameHelperInit(gameActivity mainActivity);

	public static Activity getMainActivity() {
		gameLog.d("game", "NBGame getMainActivity~~~!!");
		return sActivity;

	}

	/**
	 * Can be called from any thread, because the hide step runs on sDefaultMsgHandler's looper.
	 */
	public static void showGLView() {
		Message msg = new Message();
		msg.what = 0;
		sDefaultMsgHandler.sendMessage(msg);
	}

	@SuppressWarnings("deprecation")
	public int getActivityNum() {
		int topActivityNum = 0;
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (mActivityManager != null) {
			// getRunningTasks(1) asks only for the top task, and its activity count is returned;
			// the result is 0 when the service or the list is null.
			List<RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
			if (list != null) {
				RunningTaskInfo elem = list.get(0);
				topActivityNum = elem.numActivities;
			}
		}
		return topActivityNum;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		gameLog.d("game", "NBGame onCreate~~~!!");
		// Set before the helpers start so that getMainActivity returns this instance while they
		// set up.
		sActivity = this;
		sActivity = NBGame.getMainActivity();
		GamePlatHelper.Init(this);
		PatchSDK.Init(this);
		super.onCreate(mOnCreateState);
		gameLog.d("game", "NBGame onCreate~~~");
		GameAnalysisHelper.Init(this);
		NBLoginInterface.Init(this);

		gameLog.d("game", "SDK Init FadeIn");
		if (!bIsSupport) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setCancelable(false);
			adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();

				}
			});
			adb.setMessage(R.string.can_not_run);
			adb.show();
		} else {
			// Available memory is divided by 1024 twice before it is compared with the
			// low_memory_warn integer. For example, 524288000 becomes 500, and with a limit of 600
			// the dialog appears and the flag stays false.
			long availMem = GamePlatHelper.getInstance().getAvailableMemory() / 1024 / 1024;
			int memory_limit = getResources().getInteger(R.integer.low_memory_warn);
			if (availMem < memory_limit) {
				showLowMemoryDialog();
				hasPassMemoryCheck = false;
			} else {
				hasPassMemoryCheck = true;
			}
		}

		gameLog.d("game", "SDK Init Begin");
		// Channel SDK init runs whichever branch was taken above, even while the
		// unsupported-device dialog is showing.
		ChannelSDKHelper.Init(this);
		gameLog.d("game", "SDK Init End");
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key starts both the billing exit flow, whose confirm callback finishes the
		// activity, and a local yes/no dialog. Returning true consumes the key; every other key
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GameInterface.exit(this, new GameInterface.GameExitCallback() {
				@Override
				public void onCancelExit() {
				}

				@Override
				public void onConfirmExit() {
					finish();
				}
			});

			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			adb.setNegativeButton(R.string.no, null);
			adb.setTitle(R.string.quit_prompt);
			adb.show();

			return true;
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		gameLog.d("game", "NBGame OnStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		gameLog.d("game", "NBGame OnResume");
		GameAnalysisHelper.OnResume();
		Utils.getInstances().onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		GameAnalysisHelper.OnPause();
		Utils.getInstances().onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		gameLog.d("game", "NBGame onRestart");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		gameLog.d("game", "NBGame onNewIntent");
	}

	public void setInitEndFlag() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onReq(BaseReq req) {
		gameLog.d("ChannelSDK", "WX Login NBGame onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		gameLog.d("ChannelSDK", "WX Login NBGame OnResp");
	}

	public void jumpToSetting() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Location source settings are tried first. If no activity handles them, the same intent
		// is retried with the general settings action, and a failure there is ignored.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
			return;
		} catch (ActivityNotFoundException e) {
			// fall back to the general settings screen
		}
		intent.setAction(Settings.ACTION_SETTINGS);

		try {
			startActivity(intent);
			return;
		} catch (Exception e) {
		}
	}

	public void openWebView(String Url) {
		String url = "http://";
		Uri content_url;

		if (Url.startsWith("http://") || Url.startsWith("https://")) {
			url = Url;
		} else {
			url += Url;
		}

		content_url = Uri.parse(url);
		final Intent intent = new Intent(Intent.ACTION_VIEW,content_url);
		
		try {
			startActivity(intent);
		} catch (Exception e) {
		}

	}

	public void showLowMemoryDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so the user must choose: yes marks the check passed and
		// keeps running, and no finishes the activity.
		adb.setCancelable(false);
		adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				hasPassMemoryCheck = true;
			}
		});
		adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		adb.setTitle(R.string.no_memory);
		adb.show();
	}

	public boolean passMemoryCheck() {
		return hasPassMemoryCheck;
	}
}
