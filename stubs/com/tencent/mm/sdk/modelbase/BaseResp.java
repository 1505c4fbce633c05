/*
 * Stand-in for WeChat SDK's answer (com.tencent.mm.sdk.modelbase.BaseResp): WeChat's error code,
 * 0 for success.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}
