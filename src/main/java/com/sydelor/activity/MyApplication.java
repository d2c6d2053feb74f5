package com.sydelor.activity;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

	/** 当前的界面, 由 Matching 与 MatchResult 设置 */
	public static Context context;
}
