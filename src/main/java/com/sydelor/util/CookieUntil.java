/*
 * Keeps a static cookie list that setCookies replaces outright; clearCookie empties the app's
 * persisted cookie store and then resets that list to a new empty one.
 */
package com.sydelor.util;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class CookieUntil {

	private static List<Cookie> cookies = new ArrayList<Cookie>();

	public static void setCookies(List<Cookie> list) {
		cookies = list;
	}

	/** 退出登录时清除Cookie */
	public static void clearCookie(Context context) {
		new PersistentCookieStore(context).clear();
		cookies = new ArrayList<Cookie>();
	}
}
