/*
 * Runs one practice session: it fetches questions one at a time from the server, shows each with
 * its options, checks the picked option on the device for instant sound and picture feedback, then
 * reports the choice and moves on. Control goes onCreate, then initData, then GetQuestion. The
 * HTTP callbacks hand the JSON to a handler, where message 1 binds a question and message 2
 * handles a saved answer. After a saved answer it either calls GetQuestion again or opens
 * PracticeResult once curNum passes the total. The fields curNum, totalQuestionNum and pkHistoryId
 * carry session state between these requests, and the option list stays disabled from a click
 * until the next question binds or the save fails.
 */
package com.sydelor.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydelor.R;
import com.sydelor.adapter.PracticeOptionAdapter;
import com.sydelor.bean.Option;
import com.sydelor.bean.Question;
import com.sydelor.url.HttpUrl;
import com.sydelor.util.AsyncHttpClientUtil;
import com.sydelor.util.BitmapCache;
import com.sydelor.util.HttpClientInterceptor;
import com.sydelor.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 口袋练习
 * 
 */
public class Practice extends FinalActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.tvQuestion_Difficulty)
	TextView tvDifficulty;
	@ViewInject(id = R.id.tvQuestion_Contributor)
	TextView tvContributor;
	@ViewInject(id = R.id.tvQuestion_InsertTime)
	TextView tvTime;
	@ViewInject(id = R.id.lvOption)
	ListView lvOption;
	@ViewInject(id = R.id.tvQuestion)
	TextView tvQuestion;
	@ViewInject(id = R.id.imgQuestion)
	ImageView img;
	@ViewInject(id = R.id.imgAnswer)
	ImageView imgAnswer;
	@ViewInject(id = R.id.tvQuestionNum)
	TextView tvNum;

	PracticeOptionAdapter adapter;

	Question question;

	/** 难度 **/
	int difficulty = 1;

	/** 练习类型 **/
	long typeId;
	String typeName;

	/** 当前题号 **/
	int curNum = 1;

	/** 题目总数 **/
	int totalQuestionNum;

	/** 连对题数 **/
	int right_Num = 0;

	/** 本次PK记录主键 **/
	long pkHistoryId = 0;

	/** 题库选项列表 **/
	List<Option> optionList = new ArrayList<Option>();

	/** 图片读取类 */
	private ImageLoader mImageLoader;
	/**
	 * Volley queue behind mImageLoader, used only for question pictures; it is stopped in
	 * onDestroy.
	 */
	private RequestQueue mQueue;

	private SoundPool soundPool;
	/**
	 * Sample ids returned by SoundPool.load for the right and wrong sounds, handed back to play in
	 * onItemClick.
	 */
	int source_rid;
	int source_wid;

	/**
	 * Built with the activity on the main thread, so its messages run there and may touch views;
	 * what 1 carries a question response and what 2 an answer-save response, each as the raw JSON
	 * string in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			JSONObject jsonObject = null;
			switch (msg.what) {
			case 1:
				try {
					jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					if (isSuccess) {

						// 结果
						JSONObject objectData = jsonObject
								.getJSONObject("data");

						// 题目
						JSONObject objectQuestion = objectData
								.getJSONObject("question");

						// A fresh Question replaces the previous one; onItemClick and its delayed
						// save read this field.
						question = new Question();
						question.setId(objectQuestion.getLong("id"));
						question.setClassifyId(objectQuestion
								.getLong("classify_id"));
						question.setChildClassifyId(objectQuestion
								.getLong("child_classify_id"));
						question.setContributor(objectQuestion
								.getString("contributor"));
						question.setInsertTime(objectQuestion
								.getString("insert_time"));
						question.setTitle(objectQuestion.getString("title"));
						// A missing img key is stored as an empty string rather than left unset.
						if (objectQuestion.has("img")) {
							question.setImgUrl(objectQuestion.getString("img"));
						} else {
							question.setImgUrl("");
						}
						question.setType(objectQuestion.getInt("type"));
						question.setUserId(objectQuestion.getLong("user_id"));
						question.setAnswer(objectQuestion.getString("answer"));

						// The server's question number and total overwrite the local counters, so
						// the count shown, for example 3/10, follows the server rather than the
						// increment done in case 2.
						curNum = objectData.getInt("curQuestionNum");
						totalQuestionNum = objectData
								.getInt("totalQuestionNum");
						tvNum.setText(curNum + "/" + totalQuestionNum);
						// Session record id. It starts at 0, which GetQuestion and saveAnswer
						// treat as not yet assigned and leave out of the request. Once set here,
						// it ties later requests and PracticeResult to the same record.
						pkHistoryId = objectData.getLong("pkHistoryId");

						// 绑定题目图片
						if (question.getType() == 1) {
							// Only questions of type 1 show a picture, loaded from
							// HttpUrl.SystemIP followed by the img path, with a placeholder
							// drawable until it arrives.
							img.setVisibility(View.VISIBLE);
							ImageUtils.displayImg(img, Practice.this,
									HttpUrl.SystemIP + question.getImgUrl(),
									mImageLoader, R.drawable.default_horizontalimg);
						} else {
							img.setVisibility(View.GONE);
						}
						// 绑定标签
						if (difficulty == 1) {
							// The label follows the difficulty passed in the intent, not the
							// response; any value other than 1 or 2 shows the hard label.
							tvDifficulty.setText("简单");
						} else if (difficulty == 2) {
							tvDifficulty.setText("中等");
						} else {
							tvDifficulty.setText("困难");
						}
						tvTime.setText(question.getInsertTime());
						tvContributor.setText(question.getContributor());
						tvQuestion.setText(curNum + "." + question.getTitle());

						// Cleared and refilled in place, keeping the same list object that
						// onItemClick indexes by position.
						optionList.clear();
						JSONArray arrayOption = objectData
								.getJSONArray("options");
						for (int j = 0; j < arrayOption.length(); j++) {
							JSONObject object = arrayOption.getJSONObject(j);
							Option option = new Option();
							option.setId(object.getLong("id"));
							option.setOption(object.getString("title"));
							option.setQuestionId(object.getLong("question_id"));
							option.setValue(object.getString("value"));
							optionList.add(option);
						}

						// A new adapter per question, given the correct answer value, so no
						// selection carries over from the previous question.
						adapter = new PracticeOptionAdapter(optionList,
								Practice.this, question.getAnswer());
						// Re-enables the clicks that onItemClick turned off for the previous
						// question.
						lvOption.setEnabled(true);
						lvOption.setAdapter(adapter);
					} else {
						// success false on a question request means no question to give, so the
						// session ends before any answer is sent.
						Toast.makeText(Practice.this, "暂无相关试题",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Answer-save response: on success the session moves on; on a false flag or an
			// unreadable body the options are enabled again for the same question.
			case 2:
				try {
					jsonObject = new JSONObject(json);
					boolean isSuccess = jsonObject.getBoolean("success");
					if (isSuccess) {
						// Advances past the question just saved; with a total of 10, saving
						// question 10 gives 11, which ends the session, while a smaller value
						// makes GetQuestion ask for that next number.
						curNum++;
						if (curNum > totalQuestionNum) {
							Intent intent = new Intent(Practice.this,
									PracticeResult.class);
							intent.putExtra("pkHistoryId", pkHistoryId);
							startActivity(intent);
							finish();
						} else {
							GetQuestion();
						}
					} else {
						Toast.makeText(Practice.this, "提交失败",
								Toast.LENGTH_SHORT).show();
						// The answer can be chosen and sent again.
						lvOption.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Practice.this, R.string.Server_Error,
							Toast.LENGTH_SHORT).show();
					lvOption.setEnabled(true);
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
		setContentView(R.layout.practice);
		// initView must run first, since the question response uses mImageLoader and the option
		// list's click listener set up there.
		initView();
		initData();
	}

	private void initView() {
		// Two streams at once on the system audio stream; the ids that load returns are what play
		// uses later.
		soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		source_rid = soundPool.load(this, R.raw.right, 1);
		source_wid = soundPool.load(this, R.raw.wrong, 1);

		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());

		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/fzcyjt.ttf");
		tvTitle.setTypeface(typeface);

		lvOption.setOnItemClickListener(this);

		findViewById(R.id.imgReturn).setOnClickListener(this);
	}

	private void initData() {
		// The launching intent supplies the difficulty and the question type id, both sent with
		// every question request.
		difficulty = getIntent().getExtras().getInt("difficulty");
		typeId = getIntent().getExtras().getLong("typeId");
		typeName = getIntent().getExtras().getString("typeName");

		GetQuestion();
	}

	/**
	 * 取题目
	 */
	private void GetQuestion() {
		// Posts the type, difficulty and current number to StartAnswer; a network failure only
		// shows a toast and leaves the options as they were.
		AsyncHttpClient httpClient = AsyncHttpClientUtil
				.getInstance(this);
		RequestParams params = new RequestParams();
		params.put("type", typeId);
		params.put("curNum", curNum);
		params.put("difficulty", difficulty);
		if (pkHistoryId != 0) {
			params.put("pkHistoryId", pkHistoryId);
		}
		httpClient.post(HttpUrl.StartAnswer, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						String json = new String(bytes);
						// Only when HttpClientInterceptor.interceptor returns true is the body
						// passed to the handler; otherwise this request ends here.
						if (HttpClientInterceptor
								.interceptor(json, Practice.this, 1)) {
							Message message = new Message();
							message.obj = json;
							message.what = 1;
							Practice.this.handler.sendMessage(message);
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						throwable.printStackTrace();
						Toast.makeText(Practice.this, R.string.InterNet_Error,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 保存答案
	 * 
	 * @param question_Id
	 * @param option_Id
	 */
	private void saveAnswer(long question_Id, long option_Id) {
		// Posts the chosen option with the current number to AnswerComplete; the success flag
		// handled in message 2 decides whether the session moves on.
		AsyncHttpClient httpClient = AsyncHttpClientUtil
				.getInstance(this);
		RequestParams params = new RequestParams();
		params.put("questionId", question_Id);
		params.put("optionId", option_Id);
		params.put("curNum", curNum);
		if (pkHistoryId != 0) {
			params.put("pkHistoryId", pkHistoryId);
		}

		httpClient.post(HttpUrl.AnswerComplete, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						String json = new String(bytes);
						if (HttpClientInterceptor
								.interceptor(json, Practice.this, 1)) {
							Message message = new Message();
							message.obj = json;
							message.what = 2;
							Practice.this.handler.sendMessage(message);
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {
						throwable.printStackTrace();
						Toast.makeText(Practice.this, R.string.InterNet_Error,
								Toast.LENGTH_SHORT).show();
						// The answer can be chosen and sent again.
						lvOption.setEnabled(true);
					}
				});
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

	@Override
	protected void onDestroy() {
		// The sound pool and the image queue's threads end with the screen.
		soundPool.release();
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Marks the picked row and redraws the list so the adapter can show it against the answer
		// it was given.
		adapter.setSelectItem(position);
		adapter.notifyDataSetInvalidated();
		// Disabled so a second option cannot be picked and submitted for the same question, unless
		// this answer's save fails.
		lvOption.setEnabled(false);
		// Correctness is judged on the device by comparing the option's value with the question's
		// answer string; the server is only told which option was picked.
		if (optionList.get(position).getValue().equals(question.getAnswer())) {
			soundPool
					.play(source_rid, 1.0f, 1.0f, 0, 0, 1.0f);
			// right_Num counts consecutive correct answers: right, right, right gives 1, 2, 3 and
			// feedback types 1, 1, 2; a wrong answer resets it to 0 and shows type 3.
			right_Num++;
			if (right_Num >= 3) {
				AnswerRightAnimation(2);
			} else {
				AnswerRightAnimation(1);
			}
		} else {
			soundPool
					.play(source_wid, 1.0f, 1.0f, 0, 0, 1.0f);
			right_Num = 0;
			AnswerRightAnimation(3);
		}

		// Serves as a 500 ms delay, with an empty onTick, so the feedback starts before the save
		// is sent. question and position are read when it fires, and question is still the same
		// one because the next question loads only after this save answers.
		new CountDownTimer(500, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				saveAnswer(question.getId(), optionList.get(position).getId());
			}
		}.start();
	}

	private void AnswerRightAnimation(final int type) {
		// Fades the feedback picture in from 10% to full opacity over one second, then hides it.
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Type 1 shows the right picture, 2 the picture used for a streak of three or
				// more, and any other value the wrong picture.
				if (type == 1) {
					imgAnswer.setImageDrawable(getResources().getDrawable(
							R.drawable.answer_right));
				} else if (type == 2) {
					imgAnswer.setImageDrawable(getResources().getDrawable(
							R.drawable.answer_good));
				} else {
					imgAnswer.setImageDrawable(getResources().getDrawable(
							R.drawable.answer_wrong));
				}
				imgAnswer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imgAnswer.setVisibility(View.GONE);
			}
		});
		imgAnswer.startAnimation(animation);
	}
}
