/*
 * Hashes a file with MD5 by reading it through a buffer of PatchSDK.cache bytes, so a downloaded
 * file can be compared against an expected digest.
 */
package com.norlatix.upgrade;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {
	/** The file's MD5 as 32 lowercase hex digits, or "" when it can't be read. */
	public static String md5sum(Context context, String path) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[PatchSDK.cache];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// b & 0xff makes the signed byte non-negative, so -1 prints as ff and not as
				// ffffffff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			Log.LogE(context, "md5sum " + path + " " + e);
			return "";
		}
	}
}
