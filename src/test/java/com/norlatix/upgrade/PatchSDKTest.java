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

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves body on 127.0.0.1 and returns its URL. */
	private String serve(final byte[] body) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update", exchange -> {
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
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** Waits for the download task to report; PatchSDK.GetResult is -1 until then. */
	private static int awaitResult() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		int result;
		while ((result = PatchSDK.GetResult()) == -1 && System.currentTimeMillis() < deadline) {
			idle();
			Thread.sleep(20);
		}
		return result;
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
		apk[apk.length / 2] ^= 0x5a;
		return (new String(apk, StandardCharsets.ISO_8859_1) + "version 2").getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Debian's bsdiff patch from the installed APK to newApk. */
	private static byte[] bsdiff(NBGame game, byte[] newApk) throws Exception {
		File target = File.createTempFile("new", ".apk");
		File patch = File.createTempFile("update", ".patch");
		Files.write(target.toPath(), newApk);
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
		PatchSDK.DoPatch(serve(bsdiff(game, newApk)), file(game, "update.patch"), md5(newApk));
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		awaitResult();
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(file(game, "update.apk"), install.getData().getPath());
		assertArrayEquals(newApk, installed(install));
	}

	@Test
	public void damagedPatchGivesPatchError() throws Exception {
		NBGame game = start();
		freeSpace();
		byte[] newApk = newApk(game);
		byte[] patch = bsdiff(game, newApk);
		for (int i = 40; i < patch.length; i += 7) {
			patch[i] ^= 0x33;
		}
		PatchSDK.DoPatch(serve(patch), file(game, "update.patch"), md5(newApk));
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(16, awaitResult());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void apkUpdateInstallsTheDownloadedApk() throws Exception {
		NBGame game = start();
		freeSpace();
		byte[] apk = "the whole new apk".getBytes();
		PatchSDK.DoAPK(serve(apk), file(game, "game.apk"), md5(apk));
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		awaitResult();
		assertArrayEquals(apk, installed(shadowOf(game).getNextStartedActivity()));
	}

	@Test
	public void promptNamesAMobileNetworkAndCancelGives11() throws Exception {
		NBGame game = start();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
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
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		PatchSDK.DoAPK("http://127.0.0.1:" + closedPort + "/update", file(game, "game.apk"), "0");
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(13, awaitResult());
	}

	@Test
	public void tooLittleSpaceGives14() throws Exception {
		NBGame game = start();
		PatchSDK.DoAPK(serve("the whole new apk".getBytes()), file(game, "game.apk"), "0");
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(14, awaitResult());
	}

	@Test
	public void md5MismatchGives17AndInstallsNothing() throws Exception {
		NBGame game = start();
		freeSpace();
		PatchSDK.DoAPK(serve("the whole new apk".getBytes()), file(game, "game.apk"), md5("another apk".getBytes()));
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(17, awaitResult());
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
