/*
 * Shows the user's past practice sessions in a pull-to-refresh grid, one page at a time, and opens
 * PracticeResult for a tapped session. Pulling down reloads page 1 and replaces the rows; pulling
 * up asks for the page after pageNum and appends it. Each response goes through the handler with
 * arg1 telling a reload from an appended page, and pageNum only advances once an appended page
 * arrives with rows.
 */
package com.sydelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydelor.R;
import com.sydelor.adapter.PracticeHistoryAdapter;
import com.sydelor.bean.PracticeHistoryBean;
import com.sydelor.url.HttpUrl;
import com.sydelor.util.AsyncHttpClientUtil;
import com.sydelor.util.HttpClientInterceptor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 口袋练习记录
 * 
 * 
 */
public class PracticeHistory extends FinalActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<GridView> {

	@ViewInject(id = R.id.plvPractice)
	PullToRefreshGridView pgvPractice;

	PracticeHistoryAdapter adapter;

	List<PracticeHistoryBean> pbList = new ArrayList<PracticeHistoryBean>();

	/**
	 * Last page loaded into pbList; a pull-up asks for pageNum + 1 and the handler increments
	 * pageNum only if rows came back, so an empty or failed page is asked for again on the next
	 * pull.
	 */
	private int pageNum = 1;
	/**
	 * Tags carried in message arg1 to tell a first-page reload from an appended page.
	 */
	private int REFRESH = 1;
	private int LOADMORE = 2;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			JSONObject jsonObject = null;
			JSONArray json_array = null;
			switch (msg.what) {
			case 1:
				try {
					jsonObject = new JSONObject(json);
					json_array = jsonObject.getJSONObject("data").getJSONArray(
							"list");

					// On an empty reply nothing is cleared, so a reload that finds no rows keeps
					// the old rows on screen and only shows a toast.
					if (json_array.length() > 0) {
						// 加载更多时追加到已有列表
						if (msg.arg1 == REFRESH) {
							pbList.clear();
						}
						for (int i = 0; i < json_array.length(); i++) {
							JSONObject object = json_array.getJSONObject(i);
							PracticeHistoryBean bean = new PracticeHistoryBean();
							bean.setId(object.getLong("id"));
							// insert_time is split on whitespace, the first part kept as the date
							// and the second as the time.
							String[] str = object.getString("insert_time").split(
									"\\s+");
							bean.setDate(str[0]);
							bean.setTime(str[1]);
							bean.setDifficulty(object.getInt("difficulty"));
							bean.setScore(object.getInt("score"));
							int right_num = object.getInt("rightAnswerNum");
							int total_num = object.getInt("totalQuestionNum");
							DecimalFormat df = new DecimalFormat("0.00");
							// Percentage with two decimals: 7 right out of 10 gives 7 * 100f / 10
							// = 70.0, shown as 70.00%.
							bean.setAccuracy(df.format(right_num * 100f / total_num) + "%");
							pbList.add(bean);
						}
						if (msg.arg1 == REFRESH) {
							// A reload builds a new adapter over the same pbList; an appended page
							// only notifies the existing one.
							adapter = new PracticeHistoryAdapter(
									PracticeHistory.this, pbList);
							pgvPractice.setAdapter(adapter);
						} else {
							pageNum++;
							// No adapter yet when the first refresh brought no rows.
							if (adapter == null) {
								adapter = new PracticeHistoryAdapter(
										PracticeHistory.this, pbList);
								pgvPractice.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
						}
					} else {
						if (msg.arg1 == REFRESH) {
							Toast.makeText(PracticeHistory.this,
									R.string.NoData, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PracticeHistory.this,
									R.string.NoMoreData, Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.practice_history);
		initView();
		initData();
	}

	private void initView() {
		pgvPractice.setMode(PullToRefreshBase.Mode.BOTH);
		pgvPractice.setOnItemClickListener(this);
		pgvPractice.setOnRefreshListener(this);

		findViewById(R.id.imgReturn).setOnClickListener(this);
	}

	private void initData() {
		getPracticeHistoryList(pageNum, REFRESH);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载练习记录列表
	 * 
	 * @param pageNo
	 * @param loadType
	 */
	private void getPracticeHistoryList(int pageNo, final int loadType) {
		AsyncHttpClient httpClient = AsyncHttpClientUtil
				.getInstance(this);
		// The page number goes into the path, so page 2 comes from GetMyMatchRecord followed by
		// practice-2; no body parameters are sent.
		httpClient.post(HttpUrl.GetMyMatchRecord + "practice-" + pageNo,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						String json = new String(bytes);
						if (HttpClientInterceptor.interceptor(json,
								PracticeHistory.this, 1)) {
							Message message = new Message();
							message.obj = json;
							message.what = 1;
							message.arg1 = loadType;
							PracticeHistory.this.handler.sendMessage(message);
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						// A failed request only logs; onFinish still stops the refresh indicator.
						throwable.printStackTrace();
					}

					// Runs after both success and failure, so the pull gesture's spinner stops
					// either way.
					@Override
					public void onFinish() {
						super.onFinish();
						pgvPractice.onRefreshComplete();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(PracticeHistory.this,
				PracticeResult.class);
		// Grid positions match pbList indexes directly, so the tapped row's record id is what the
		// result screen receives.
		intent.putExtra("pkHistoryId", pbList.get(position).getId());
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Resetting before the request means the next pull-up asks for page 2.
		pageNum = 1;
		getPracticeHistoryList(pageNum, REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// 页码在加载成功后递增
		getPracticeHistoryList(pageNum + 1, LOADMORE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 reloads the first page, replacing the rows.
		case 1:
			pageNum = 1;
			getPracticeHistoryList(pageNum, REFRESH);
			break;
		default:
			break;
		}
	}
}
