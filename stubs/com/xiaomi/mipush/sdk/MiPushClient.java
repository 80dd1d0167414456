/*
 * Stand-in for the Xiaomi push SDK client (com.xiaomi.mipush.sdk.MiPushClient), which is not
 * served. There is no push service here: setAlias only keeps the alias the app registers.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
	static String alias;

	public static void setAlias(Context context, String alias, String category) {
		MiPushClient.alias = alias;
	}
}
