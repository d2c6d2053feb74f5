/*
 * Shows the outcome of one finished practice. onCreate posts the "pkHistoryId" extra to the
 * history-by-id URL. showResult runs on the reply only when HttpClientInterceptor.interceptor
 * returns true, and it fills in the score, right/total, accuracy and difficulty. A network failure
 * only shows a toast and leaves the fields as the layout had them.
 */
package com.sydelor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydelor.R;
import com.sydelor.url.HttpUrl;
import com.sydelor.util.AsyncHttpClientUtil;
import com.sydelor.util.HttpClientInterceptor;

import java.text.DecimalFormat;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 练习结果
 */
public class PracticeResult extends FinalActivity {

	@ViewInject(id = R.id.imgReturn, click = "back")
	View imgReturn;
	@ViewInject(id = R.id.tvPractice_Score)
	TextView tvScore;
	@ViewInject(id = R.id.tvPractice_Right)
	TextView tvRight;
	@ViewInject(id = R.id.tvPractice_Accuracy)
	TextView tvAccuracy;
	@ViewInject(id = R.id.tvPractice_Difficulty)
	TextView tvDifficulty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.practice_result);
		RequestParams params = new RequestParams();
		// getLong returns 0 when the extra is absent, so an id is posted even then.
		params.put("pkHistoryId", getIntent().getExtras().getLong("pkHistoryId"));
		AsyncHttpClientUtil.getInstance(this).post(HttpUrl.HistoryById, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				if (HttpClientInterceptor.interceptor(json, PracticeResult.this, 1))
					showResult(json);
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(PracticeResult.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showResult(String json) {
		try {
			JSONObject objectData = new JSONObject(json).getJSONObject("data");
			int right = objectData.getInt("rightAnswerNum");
			int total = objectData.getInt("totalQuestionNum");
			tvScore.setText(objectData.getInt("score") + "");
			tvRight.setText(right + "/" + total);
			// Accuracy is right over total as a percentage with two decimals: 7 right out of 9
			// gives 77.78%.
			tvAccuracy.setText(new DecimalFormat("0.00").format(right * 100f / total) + "%");
			// Difficulty is a 1-based index into the difficulty string array, so a value of 1
			// picks its first entry.
			tvDifficulty.setText(getResources().getStringArray(R.array.difficulty)[objectData.getInt("difficulty") - 1]);
		} catch (JSONException e) {
			// A missing or mistyped field in data stops the display here, possibly after some
			// views have already been filled.
			Toast.makeText(this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
		}
	}

	public void back(View view) {
		finish();
	}
}
