/*
 * Stand-in for WeChat SDK's request (com.tencent.mm.sdk.modelbase.BaseReq): no WeChat app is here.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
