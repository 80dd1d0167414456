/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi.IWXAPI), which is not served.
 * The app only declares a field of this type and never calls it, so the type alone is kept.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
