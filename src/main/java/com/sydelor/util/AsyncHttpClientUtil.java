/*
 * Keeps one shared AsyncHttpClient for the app. getInstance re-applies the timeouts, user agent,
 * retries and circular-redirect flag on every call, then loads the persisted cookies into
 * CookieUntil before handing the client back. ResetAsyncHttpclient and DestoryAsyncHttpclient
 * cancel in-flight requests and swap in a fresh, unconfigured client, so callers should fetch it
 * again through getInstance. Only Reset also clears the cookies first.
 */
package com.sydelor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class AsyncHttpClientUtil {
	static SharedPreferences sp = null;
	static String TAG = "AsyncHttpCilentUtil.class";
	static AsyncHttpClient client = new AsyncHttpClient();
	static String ua="Mozilla/5.0 (Linux; U; Android 2.2.1; en-us; DemoClient) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	public static AsyncHttpClient getInstance(Context ctx) {
		sp = ctx.getSharedPreferences("USER", Context.MODE_PRIVATE);
		// The timeout is 30*1000 = 30000 ms; a failed request is retried up to 3 times with 20000
		// ms between attempts.
		client.setTimeout(30*1000);
		client.setUserAgent(ua);
		client.setMaxRetriesAndTimeout(3, 20*1000);
		client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
		
		getCookieText(ctx);
		return client;
	}
	public static void ResetAsyncHttpclient(Context context){
		CookieUntil.clearCookie(context);
		client.clearCredentialsProvider();
		client.cancelAllRequests(true);
		client = new AsyncHttpClient();
	}
	
	public static void DestoryAsyncHttpclient(){
		client.clearCredentialsProvider();
		client.cancelAllRequests(true);
		client = new AsyncHttpClient();
	}
	
	/**
	 * Joins each cookie that has both a non-empty name and a non-empty value as "name=value;". For
	 * example, cookies a=1 and b=2 give "a=1;b=2;". Only the length of the result is logged.
	 */
	private static String getCookieText(Context context) {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		List<Cookie> cookies = myCookieStore.getCookies();
		System.out.println("cookies.size() = "+cookies.size());
		CookieUntil.setCookies(cookies);
		for(Cookie cookie:cookies){
			System.out.println("cookie: "+cookie.getName());
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName)
					&& !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}
		
		Log.e("Cookie"+context.toString(), "cookie text length = "+sb.length());
		return sb.toString();
	}
}
