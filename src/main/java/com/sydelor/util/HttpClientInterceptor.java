/*
 * Screens raw response bodies for an expired-session marker before callers parse them. Each method
 * returns true when the body is usable and false when it contains "gotoLogin". In that case it
 * shows a timeout toast only if "IsLogin" was set, then stores IsLogin as false. interceptor then
 * opens LoginActivity for a result, interceptor_nologin does nothing more, and
 * Fragment_interceptor also treats a body containing "<!DOCTYPE html" as expired.
 */
package com.sydelor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.sydelor.activity.LoginActivity;

public class HttpClientInterceptor {
	static SharedPreferences sp = null;
	
	
	/**
	 * 拦截器
	 * 
	 * @param content
	 *            网络请求的返回内容
	 * @param context
	 *            当前Activity
	 * @return 继续处理该请求结果-->true 拦截该请求结果-->false
	 */
	public static boolean interceptor(String content, Context context, int requestCode) {
		boolean b=false;
		Log.d(context.toString(), content);
		sp= context.getSharedPreferences("USER", Context.MODE_PRIVATE);
			// content must be non-null, because contains is called on it directly.
			if (content.contains("gotoLogin")) {
				if (sp.getBoolean("IsLogin", false)){
					Toast.makeText(context, "登录已超时,请重新登录", Toast.LENGTH_SHORT).show();
				}
				sp.edit().putBoolean("IsLogin", false).apply();
				// The context is cast to Activity to start the login screen, so a non-Activity
				// context throws here. requestCode returns to that Activity's onActivityResult.
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("WelcomeToLogin", false);
				((Activity) context).startActivityForResult(intent, requestCode);
			} else {
				b=true;
			}

		return b;
	}

	public static boolean interceptor_nologin(String content, Context context, int requestCode) {
		boolean b=false;
		Log.d(context.toString(), content);
		sp= context.getSharedPreferences("USER", Context.MODE_PRIVATE);
			if (content.contains("gotoLogin")) {
				if (sp.getBoolean("IsLogin", false)){
					Toast.makeText(context, "登录已超时,请重新登录", Toast.LENGTH_SHORT).show();
				}
				sp.edit().putBoolean("IsLogin", false).apply();

			} else {
				b=true;
			}

		return b;
	}
	
	
	/**
	 * 拦截器
	 * 
	 * @param content
	 *            网络请求的返回内容
	 * @param fragment
	 *            当前Fragment
	 * @return 继续处理该请求结果-->true 拦截该请求结果-->false
	 */
	public static boolean Fragment_interceptor(String content, Fragment fragment) {
		Log.d(fragment.toString(), content);
		// The fragment must be attached, because getActivity supplies both the preferences and the
		// toast context.
		sp= fragment.getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE);
			if (content.contains("gotoLogin")||content.contains("<!DOCTYPE html")) {
				if (sp.getBoolean("IsLogin", false)){
					Toast.makeText(fragment.getActivity(), "登录已超时,请重新登录", Toast.LENGTH_SHORT).show();
				}
				sp.edit().putBoolean("IsLogin", false).apply();
				return false;
			} else {
				return true;
			}
	}
}
