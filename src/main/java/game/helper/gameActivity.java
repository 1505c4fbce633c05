package game.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;

import com.lorrono.bszr.norlatix.R;

/**
 * The activity that the game's main activity extends: it shows layout main and tells whether the
 * device can run the game.
 */
public class gameActivity extends Activity {
	/** OpenGL ES 2.0, the lowest version the game's renderer runs on. */
	private static final int GLES_20 = 0x20000;

	/**
	 * False until onCreate has read the device's GL ES version.
	 */
	protected boolean bIsSupport = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// The major version sits in the upper 16 bits: 0x10000 (1.0) fails, 0x30000 (3.0) passes.
		bIsSupport = info.reqGlEsVersion >= GLES_20;
		gameLog.d("game", "gameActivity GL ES version 0x" + Integer.toHexString(info.reqGlEsVersion));
	}
}
