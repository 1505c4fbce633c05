/*
 * Callback contract that receives either a response string or a cancellation.
 */
package com.lorrono.bszr.norlatix;

public interface SdkHttpListener {
	public void onResponse(String content);
	public void onCancelled(); 
}
