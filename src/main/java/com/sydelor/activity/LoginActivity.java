/*
 * Signs the user in: the login button, wired to login through the click attribute of @ViewInject,
 * posts the two typed fields to the login URL and handles the JSON reply. A reply with success
 * true stores IsLogin=true in the private "USER" preferences, returns RESULT_OK to the caller and
 * closes the screen. Any other reply shows its msg as a toast.
 */
package com.sydelor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydelor.R;
import com.sydelor.url.HttpUrl;
import com.sydelor.util.AsyncHttpClientUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends FinalActivity {

	@ViewInject(id = R.id.etUserName)
	EditText etUserName;
	@ViewInject(id = R.id.etPassword)
	EditText etPassword;
	@ViewInject(id = R.id.btnLogin, click = "login")
	View btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android refuses window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
	}

	public void login(View view) {
		RequestParams params = new RequestParams();
		params.put("username", etUserName.getText().toString());
		params.put("password", etPassword.getText().toString());
		AsyncHttpClientUtil.getInstance(this).post(HttpUrl.Login, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject jsonObject = new JSONObject(new String(bytes));
					if (jsonObject.getBoolean("success")) {
						getSharedPreferences("USER", MODE_PRIVATE).edit().putBoolean("IsLogin", true).apply();
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A body that is not JSON, or that lacks success or msg, ends up here as a
					// server error. Transport failures go to onFailure instead.
					Toast.makeText(LoginActivity.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(LoginActivity.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
