/*
 * Logs the user out. logout resets the shared HTTP client, stores IsLogin=false in the "USER"
 * preferences that LoginActivity sets to true, returns result code 3 to the caller and closes the
 * screen.
 */
package com.sydelor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sydelor.R;
import com.sydelor.util.AsyncHttpClientUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 系统设置: 退出登录
 */
public class SetUp extends FinalActivity {

	@ViewInject(id = R.id.tvLogout, click = "logout")
	View tvLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup);
	}

	public void logout(View view) {
		AsyncHttpClientUtil.ResetAsyncHttpclient(this);
		getSharedPreferences("USER", MODE_PRIVATE).edit().putBoolean("IsLogin", false).apply();
		setResult(3);
		finish();
	}
}
