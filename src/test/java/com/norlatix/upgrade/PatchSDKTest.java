/*
 * End-to-end Robolectric tests of PatchSDK's update download. A local HTTP server serves either a
 * bsdiff patch or a whole APK; the test presses OK on the prompt, then polls GetResult until the
 * background task reports. The result codes checked are 0 for success, 11 for cancel, 13 for a
 * failed download, 14 for too little space, 16 for a bad patch and 17 for an MD5 mismatch. Success
 * shows up as an install intent for the finished file.
 */
package com.norlatix.upgrade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.lorrono.bszr.norlatix.GameTestBase;
import com.lorrono.bszr.norlatix.NBGame;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public class PatchSDKTest extends GameTestBase {
	private HttpServer server;

	/**
	 * Stops the server after each test, freeing its port.
	 */
	@After
	public void stopServer() {
		// A test that never calls serve leaves server null.
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves body on 127.0.0.1 and returns its URL. */
	private String serve(final byte[] body) throws Exception {
		// Port 0 lets the OS pick a free port, which is read back to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update", exchange -> {
			// Sending body.length as the response length gives the client a fixed Content-Length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/update";
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** Gives the external storage room for the download. */
	private static void freeSpace() {
		// Without registered stats the storage reports no room, which tooLittleSpaceGives14 relies
		// on.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** Waits for the download task to report; PatchSDK.GetResult is -1 until then. */
	private static int awaitResult() throws InterruptedException {
		// Polls for up to 30 seconds and runs the main looper each turn so posted results land; on
		// timeout it returns -1.
		long deadline = System.currentTimeMillis() + 30000;
		int result;
		while ((result = PatchSDK.GetResult()) == -1 && System.currentTimeMillis() < deadline) {
			idle();
			Thread.sleep(20);
		}
		return result;
	}

	/** Asks for the download at url (a patch, or else a whole APK), presses OK and waits for the result. */
	private static int update(NBGame game, boolean patch, String url, String md5) throws InterruptedException {
		if (patch) {
			PatchSDK.DoPatch(url, file(game, "update.patch"), md5);
		} else {
			PatchSDK.DoAPK(url, file(game, "game.apk"), md5);
		}
		// idle shows the confirmation dialog, which must exist before OK can be pressed.
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		return awaitResult();
	}

	private static String file(NBGame game, String name) {
		return new File(game.getExternalFilesDir(null), name).getPath();
	}

	private static byte[] installed(Intent install) throws Exception {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		return Files.readAllBytes(new File(install.getData().getPath()).toPath());
	}

	/** A changed copy of the installed APK. */
	private static byte[] newApk(NBGame game) throws Exception {
		byte[] apk = Files.readAllBytes(new File(game.getApplicationInfo().sourceDir).toPath());
		// Flipping one middle byte and appending text makes a file that differs from the installed
		// APK both in content and in length, so the patch has real work to do; ISO_8859_1 maps
		// each byte to one char and back, so no byte changes on the round trip.
		apk[apk.length / 2] ^= 0x5a;
		return (new String(apk, StandardCharsets.ISO_8859_1) + "version 2").getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Debian's bsdiff patch from the installed APK to newApk. */
	private static byte[] bsdiff(NBGame game, byte[] newApk) throws Exception {
		File target = File.createTempFile("new", ".apk");
		File patch = File.createTempFile("update", ".patch");
		Files.write(target.toPath(), newApk);
		// Needs a bsdiff executable on the test machine's PATH, and its exit code must be 0.
		Process bsdiff = new ProcessBuilder("bsdiff", game.getApplicationInfo().sourceDir, target.getPath(), patch.getPath())
				.inheritIO().start();
		assertEquals(0, bsdiff.waitFor());
		return Files.readAllBytes(patch.toPath());
	}

	@Test
	public void patchBuildsTheNewApkFromTheInstalledOne() throws Exception {
		NBGame game = start();
		freeSpace();
		byte[] newApk = newApk(game);
		assertEquals(0, update(game, true, serve(bsdiff(game, newApk)), md5(newApk)));
		Intent install = shadowOf(game).getNextStartedActivity();
		// The patched result is written as update.apk beside the patch and handed to the
		// installer.
		assertEquals(file(game, "update.apk"), install.getData().getPath());
		assertArrayEquals(newApk, installed(install));
	}

	@Test
	public void damagedPatchGivesPatchError() throws Exception {
		NBGame game = start();
		freeSpace();
		byte[] newApk = newApk(game);
		byte[] patch = bsdiff(game, newApk);
		// Corrupting every seventh byte from offset 40 leaves the first 40 bytes intact, so the
		// download succeeds but applying the patch gives 16 and nothing is installed.
		for (int i = 40; i < patch.length; i += 7) {
			patch[i] ^= 0x33;
		}
		assertEquals(16, update(game, true, serve(patch), md5(newApk)));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void apkUpdateInstallsTheDownloadedApk() throws Exception {
		NBGame game = start();
		freeSpace();
		byte[] apk = "the whole new apk".getBytes();
		assertEquals(0, update(game, false, serve(apk), md5(apk)));
		assertArrayEquals(apk, installed(shadowOf(game).getNextStartedActivity()));
	}

	@Test
	public void promptNamesAMobileNetworkAndCancelGives11() throws Exception {
		NBGame game = start();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wifi gives the plain prompt, and Cancel sets 11 right away, so no wait is needed.
		PatchSDK.DoAPK("http://127.0.0.1/none", file(game, "game.apk"), "0");
		idle();
		assertEquals("是否下载最新版本！", shadowOf(latestDialog()).getMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(11, PatchSDK.GetResult());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		PatchSDK.DoPatch("http://127.0.0.1/none", file(game, "update.patch"), "0");
		idle();
		assertEquals("非WIFI环境下，是否下载更新包！", shadowOf(latestDialog()).getMessage());
	}

	@Test
	public void failedDownloadGives13() throws Exception {
		NBGame game = start();
		freeSpace();
		int closedPort;
		// Binding a socket and then closing it leaves a port that nothing listens on, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		assertEquals(13, update(game, false, "http://127.0.0.1:" + closedPort + "/update", "0"));
	}

	@Test
	public void tooLittleSpaceGives14() throws Exception {
		NBGame game = start();
		// No freeSpace here, so the space check fails and gives 14.
		assertEquals(14, update(game, false, serve("the whole new apk".getBytes()), "0"));
	}

	@Test
	public void md5MismatchGives17AndInstallsNothing() throws Exception {
		NBGame game = start();
		freeSpace();
		// The served bytes hash differently from the expected MD5.
		assertEquals(17, update(game, false, serve("the whole new apk".getBytes()), md5("another apk".getBytes())));
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
