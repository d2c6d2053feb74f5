/*
 * Stand-in for ShareSDK, a share service that is not rebuilt here: no service stands behind it,
 * and a platform hands each share back to its listener as complete.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform();
	}
}
