/*
 * Checks that WXEntryActivity turns WeChat's error code into a toast, both when an answer arrives
 * as a new intent and when the answer starts the activity.
 */
package com.lorrono.bszr.norlatix.wxapi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lorrono.bszr.norlatix.GameTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WXEntryActivityTest extends GameTestBase {
	/**
	 * The extra key from which WXAPIFactory's handleIntent reads the answer's errCode.
	 */
	private static final String ERRCODE = "_wxapi_baseresp_errcode";

	@Test
	public void weChatAnswerIsToldByItsErrorCode() {
		start();
		ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class).setup();
		entry.newIntent(new Intent().putExtra(ERRCODE, 0));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		entry.newIntent(new Intent().putExtra(ERRCODE, -4));
		assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());
		// -5 is a code with no text of its own, so it gets the catch-all toast.
		entry.newIntent(new Intent().putExtra(ERRCODE, -5));
		assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
		// WeChat may start the activity afresh with its answer: only onCreate runs then.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(ERRCODE, -2)).setup();
		assertEquals("发送取消", ShadowToast.getTextOfLatestToast());
	}
}
