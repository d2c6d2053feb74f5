/*
 * Runs one head-to-head quiz match over a WebSocket. It connects to a player-matching address,
 * shows a 60-second search countdown, and partway through may drop that socket and reconnect to a
 * robot address. Server text messages are routed by their "code" field: "start" loads the opponent
 * and first question, "questions" loads each later one, "score"/"oppscore" animate points, "end"
 * opens the results screen and "error" closes the screen. Answers go back on the current socket as
 * a JSON string, from a tapped option or from the 15-second answer timer. Two worker threads only
 * download portraits and hand them to mHandler for the radar view.
 */
package com.sydelor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.sydelor.R;
import com.sydelor.adapter.PracticeOptionAdapter;
import com.sydelor.bean.Option;
import com.sydelor.bean.Question;
import com.sydelor.bean.User;
import com.sydelor.customview.CircleImageView;
import com.sydelor.customview.radar.Info;
import com.sydelor.customview.radar.RadarView;
import com.sydelor.customview.radar.RadarViewGroup;
import com.sydelor.url.HttpUrl;
import com.sydelor.util.BitmapCache;
import com.sydelor.util.CommonFunction;
import com.sydelor.util.ImageUtils;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏匹配对手
 */
public class Matching extends FinalActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "Matching";

	@ViewInject(id = R.id.imgYourself_Photo)
	CircleImageView imgYourself; // 个人头像
	@ViewInject(id = R.id.imgOpponent_Photo)
	CircleImageView imgOpponent; // 对手头像
	@ViewInject(id = R.id.tvMatching_Time)
	TextView tvTime;
	@ViewInject(id = R.id.tvMatching_Prompt)
	TextView tvPrompt; // 提示界面提示
	@ViewInject(id = R.id.tvOpponent_Name)
	TextView tvOpponentName; // 对手名字
	/**
	 * Despite the id it is bound to, this view shows the opponent's level as "LV" plus the level
	 * from the "start" message.
	 */
	@ViewInject(id = R.id.tvOpponent_Sex)
	TextView tvOpponentLv; // 对手等级
	@ViewInject(id = R.id.tvYourself_Name)
	TextView tvYourName; // 用户名字
	/**
	 * Shows the stored "LV" preference with an "LV" prefix, not a sex value.
	 */
	@ViewInject(id = R.id.tvYourself_Sex)
	TextView tvYourLv; // 用户等级

	@ViewInject(id = R.id.tvQuestion)
	TextView tvQuestion; // 题目
	@ViewInject(id = R.id.imgQuestion)
	ImageView imgQuestion; // 题目图片
	@ViewInject(id = R.id.tvOffLine)
	TextView tvOffLine; // 对手离线提示
	@ViewInject(id = R.id.lvOption)
	ListView lvOption; // 选项列表
	@ViewInject(id = R.id.tvAnswer_YourLevel)
	TextView tvYourAnswerLevel; // 聊天界面个人等级
	@ViewInject(id = R.id.Cimg_Yourself_Photo)
	CircleImageView imgYourAnswerPhoto; // 聊天界面个人头像
	@ViewInject(id = R.id.tvAnswer_YourName)
	TextView tvYourAnswerName; // 聊天界面用户名
	@ViewInject(id = R.id.tvAnswer_YourScore)
	TextView tvYourAnswerScore; // 个人分数
	@ViewInject(id = R.id.tvAnswer_OpponentLevel)
	TextView tvOpponentAnswerLevel; // 聊天界面对手等级
	@ViewInject(id = R.id.Cimg_Opponent_Photo)
	CircleImageView imgOpponentAnswerPhoto; // 聊天界面对手头像
	@ViewInject(id = R.id.tvAnswer_OpponentName)
	TextView tvOpponentAnswerName; // 聊天界面对手姓名
	@ViewInject(id = R.id.tvAnswer_OpponentScore)
	TextView tvOpponentAnswerScore; // 对手分数
	@ViewInject(id = R.id.imgVS)
	ImageView imgVS; // VS图片
	@ViewInject(id = R.id.tvQuestion_Contributor)
	TextView tvContributor; // 出题人
	@ViewInject(id = R.id.tvQuestion_InsertTime)
	TextView tvInsertTime; // 出题时间
	@ViewInject(id = R.id.tvAnswer_CountDown)
	TextView tvAnswerCountDown; // 答题倒计时
	@ViewInject(id = R.id.tvYourself_AddScore)
	TextView tvYourself_AddScore; // 个人加分动画提示
	@ViewInject(id = R.id.tvOpponent_AddScore)
	TextView tvOpponent_AddScore; // 对手加分动画提示
	@ViewInject(id = R.id.imgAnswer_Animation)
	ImageView imgAnswer; // 答题对错动画
	@ViewInject(id = R.id.llMatchingTop)
	LinearLayout llTop; // 顶部布局
	@ViewInject(id = R.id.llMatchingBtm)
	LinearLayout llBtm; // 底部布局
	@ViewInject(id = R.id.rlPrompt)
	RelativeLayout rlPrompt; // 匹配对手布局
	@ViewInject(id = R.id.rlRadar)
	RelativeLayout rlRadar; // 雷达布局
	@ViewInject(id = R.id.llQuestionOption)
	LinearLayout llQuestionOption; // 题目布局

	@ViewInject(id = R.id.id_scan_circle)
	private RadarView radarView;
	@ViewInject(id = R.id.radar)
	private RadarViewGroup radarViewGroup;

	/**
	 * Holds two loaded clips: source_rid is played for a nonzero own score and source_wid for a
	 * zero score.
	 */
	private SoundPool soundPool;
	int source_rid;
	int source_wid;

	/**
	 * Rebuilt for every question from optionList and the question's answer; answer_timer and
	 * onItemClick use it to mark which row was chosen.
	 */
	PracticeOptionAdapter adapter;
	SharedPreferences sp;

	/**
	 * Base addresses only; initView appends typeId and userId before either is passed to connect.
	 */
	private String player_url = HttpUrl.WebSocket;
	private String robot_url = HttpUrl.Robot_WebSocket;

	/**
	 * connect replaces this with a new connection each time, so sendMessage, onKeyDown and
	 * onDestroy always act on the latest socket, player or robot.
	 */
	private WebSocketConnection mConnect = new WebSocketConnection();

	/**
	 * Filled from the "user" array of the "start" message; an entry whose id differs from userId
	 * is treated as the opponent.
	 */
	private List<User> userList = new ArrayList<User>();
	/**
	 * questions() clears and refills it. onItemClick reads it by list position, so it must hold
	 * the same rows, in the same order, as the adapter that is showing.
	 */
	private List<Option> optionList = new ArrayList<Option>();
	private Long userId;
	private String roomID;
	private long typeId;
	/**
	 * opponentScore and yourScore hold running totals. Each is raised only when its 1.5-second
	 * fade ends, so a total lags its "+n" label.
	 */
	private int opponentScore;
	private long checkId = 0;

	/**
	 * Both are in milliseconds and both timers tick once a second: 60 ticks for matching, 15 for
	 * each answer.
	 */
	private final int matching_time = 60000;
	private final int answer_time = 15000;
	/**
	 * Starts at 1 for the question inside the "start" message; questions() increments it before
	 * display, so the next one is titled "2.".
	 */
	int question_index = 1;
	/**
	 * Reset to 0 by any zero own score. A third nonzero score in a row, and each after it, shows
	 * the "good" image instead of the plain right image.
	 */
	int right_Num = 0; // 记录当局游戏连对个数

	private Question question;

	/**
	 * nowLv, cur_exp and total_exp are copied from this player's own entry in the "start" message
	 * and forwarded to MatchResult on "end".
	 */
	int nowLv;
	int cur_exp;
	int total_exp;
	private int yourScore;

	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	/**
	 * Radar entries keyed by index; handler case 2 always writes the opponent at key 0, so a
	 * repeat replaces rather than adds.
	 */
	private SparseArray<Info> mDatas = new SparseArray<Info>();
	/**
	 * bmp and bpOther are written by worker threads and read in mHandler only after the matching
	 * message is sent.
	 */
	Bitmap bmp = null;
	Bitmap bpOther = null;

	/**
	 * Built with the default constructor while the activity is created, so its messages run on the
	 * UI thread. What 1 puts this player's portrait at the radar centre. What 2 adds the opponent
	 * to the radar, using the default drawable when the download gave a null bitmap.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				radarView.setPortraitIcon(CommonFunction.toRoundBitmap(bmp));
				break;
			case 2:
				Info info = new Info();
				if (bpOther != null)
					info.setBitmap(CommonFunction.toRoundBitmap(bpOther));
				else
					info.setBitmap(CommonFunction.toRoundBitmap(BitmapFactory
							.decodeResource(getResources(),
									R.drawable.default_point)));
				// Math.random()*10*100 lies in 0 to 1000. Math.round makes it a whole number, and
				// integer division by 100 gives 0 to 10. For example 0.4567 becomes 456.7, then
				// 457, then 4.
				info.setDistance(Math.round(Math.random() * 10 * 100) / 100);
				mDatas.put(0, info);
				radarViewGroup.setDatas(mDatas);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this line
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.matching);
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		MyApplication.context = this;
		initView();
		// 连接websocket

		connect(player_url);
	}

	private void initView() {
		// At most two clips can play at once. load returns the ids that play() uses later.
		soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		source_rid = soundPool.load(this, R.raw.right, 1);
		source_wid = soundPool.load(this, R.raw.wrong, 1);

		// The default portrait stays at the radar centre until the worker thread below posts
		// message 1.
		radarView.setPortraitIcon(CommonFunction.toRoundBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.default_point)));

		// getImage does a blocking HTTP read, so it runs on its own thread. Any failure falls back
		// to the default drawable, and message 1 is sent either way. The stored "Photo" value is
		// used as the whole address, while opponent photos are prefixed with HttpUrl.SystemIP.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					bmp = getImage(sp.getString("Photo", ""));
				} catch (Exception e) {
					e.printStackTrace();
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.default_point);
				}
				mHandler.sendEmptyMessage(1);
			}
		};
		new Thread(runnable).start();

		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		// The starting intent must carry extras, because getExtras() is dereferenced directly;
		// getLong gives 0 when "typeId" is absent.
		userId = sp.getLong("User_Id", 0);
		typeId = this.getIntent().getExtras().getLong("typeId");
		lvOption.setOnItemClickListener(this);
		tvYourName.setText(sp.getString("UserName", ""));
		tvYourLv.setText("LV" + sp.getInt("LV", 0));
		// A missing "Sex" preference defaults to "男", so it shows the man icon.
		// setCompoundDrawables draws only drawables with bounds already set, which is why
		// setBounds comes first.
		if (sp.getString("Sex", "男").equals("男")) {
			Drawable rightDrawable = getResources().getDrawable(R.drawable.man);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
					rightDrawable.getMinimumHeight());
			tvYourName.setCompoundDrawables(null, null, rightDrawable, null);
		} else {
			// 设置右边的图片
			Drawable rightDrawable = getResources()
					.getDrawable(R.drawable.women);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
					rightDrawable.getMinimumHeight());
			tvYourName.setCompoundDrawables(null, null, rightDrawable, null);
		}
		tvYourAnswerLevel.setText("LV" + sp.getInt("LV", 0));
		ImageUtils.displayImg(imgYourself, this, sp.getString("Photo", ""),
				mImageLoader, R.drawable.default_point);
		tvYourAnswerName.setText(sp.getString("UserName", ""));
		ImageUtils.displayImg(imgYourAnswerPhoto, this,
				sp.getString("Photo", ""), mImageLoader,
				R.drawable.default_point);
		// This must run before connect(player_url) in onCreate, because the field initialisers hold
		// only the base addresses. The result is base + typeId + "/" + userId, and robot_url takes
		// the same suffix.
		player_url = player_url + typeId + "/" + userId;
		robot_url = robot_url + typeId + "/" + userId;
		System.out.println("player_url:" + player_url + "  robot_url" + robot_url);
	}

	/**
	 * Each call opens a fresh connection whose callbacks capture the url they were made for. A
	 * WebSocketException thrown while connecting is only printed, and the screen keeps waiting.
	 */
	private void connect(final String url) {
		Log.i(TAG, "ws connect....");
		try {
			mConnect = new WebSocketConnection();
			mConnect.connect(url, new WebSocketHandler() {

				@Override
				public void onOpen() {
					Log.i(TAG, "Status:Connect to " + url);
					// This compares references, not text, so it is true only when the caller
					// passed the player_url field itself, as onCreate does. The robot connection
					// fails it, so it neither replays the bar animation nor starts the matching
					// timer again.
					if (url == player_url) {
						startCloseAnimation();
						timer.start();
					}
				}

				@Override
				public void onTextMessage(String payload) {
					Log.i(TAG, payload);
					// The first message on the player socket stops the matching countdown, so
					// neither the robot switch nor the "no opponent" finish can happen after it.
					if (url == player_url)
						timer.cancel();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(payload);
						// A payload without "code" throws JSONException, which is caught below.
						// Codes not listed are ignored.
						String code = jsonObject.getString("code");
						if (code.equals("start")) {
							start(payload);
						} else if (code.equals("score")) {
							score(payload);
						} else if (code.equals("oppscore")) {
							oppscore(payload);
						} else if (code.equals("questions")) {
							questions(payload);
						} else if (code.equals("end")) {
							Toast.makeText(Matching.this, "答题结束",
									Toast.LENGTH_SHORT).show();
							// roomID and the level and experience values come from the earlier
							// "start" message; they are still null or 0 if "end" arrives first.
							Intent intent = new Intent(Matching.this,
									MatchResult.class);
							intent.putExtra("roomId", roomID); // 房间号
							intent.putExtra("typeId", typeId);
							intent.putExtra("nowLv", nowLv);
							intent.putExtra("cur_exp", cur_exp);
							intent.putExtra("total_exp", total_exp);
							startActivity(intent);
							finish();
						} else if (code.equals("error")) {
							Toast.makeText(Matching.this, "匹配失败",
									Toast.LENGTH_SHORT).show();
							finish();
						} else if (code.equals("offline")) {
							// This only shows the notice. The socket stays open and the game goes
							// on handling messages.
							tvOffLine.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onClose(int code, String reason) {
					Log.i(TAG, "Connection lost..");

				}
			});
		} catch (WebSocketException e) {

			e.printStackTrace();
		}
	}

	private void start(String payload) {
		ShowOpponentInfo(payload);
	}

	/**
	 * A score of 0 is shown as a wrong answer; any other value counts as right.
	 */
	private void score(String payload) throws JSONException {
		AddYourScoreAnimation(new JSONObject(payload).getInt("score"));
	}

	private void oppscore(String payload) throws JSONException {
		AddOpponentScoreAnimation(new JSONObject(payload).getInt("score"));
	}

	/**
	 * The new question, options and adapter are built at once, but the views switch only after a
	 * one-second delay. The previous question's marked answer therefore stays visible for that
	 * second. onFinish reads the question field when it fires.
	 */
	private void questions(String payload) throws JSONException {
		question_index++;
		JSONObject jsonObject = new JSONObject(payload);
		JSONObject objectQuestion = jsonObject.getJSONObject("question");
		question = new Question();
		question.setId(objectQuestion.getLong("id"));
		question.setClassifyId(objectQuestion.getLong("classify_id"));
		question.setChildClassifyId(objectQuestion.getLong("child_classify_id"));

		question.setContributor(objectQuestion.getString("contributor"));
		question.setInsertTime(objectQuestion.getString("insert_time"));
		question.setTitle(objectQuestion.getString("title"));
		if (objectQuestion.has("img"))
			question.setImgUrl(objectQuestion.getString("img"));
		else
			question.setImgUrl("");
		question.setType(objectQuestion.getInt("type"));
		question.setUserId(objectQuestion.getLong("user_id"));
		question.setAnswer(objectQuestion.getString("answer"));
		optionList.clear();
		JSONArray arrayOption = jsonObject.getJSONArray("options");
		for (int j = 0; j < arrayOption.length(); j++) {
			JSONObject object = arrayOption.getJSONObject(j);
			Option option = new Option();
			option.setId(object.getLong("id"));
			option.setOption(object.getString("title"));
			option.setQuestionId(object.getLong("question_id"));
			option.setValue(object.getString("value"));
			optionList.add(option);
		}
		adapter = new PracticeOptionAdapter(optionList, this,
				question.getAnswer());

		// A one-second timer with an empty onTick, used purely as a delay on the UI thread.
		new CountDownTimer(1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (question.getType() == 1) {
					imgQuestion.setVisibility(View.VISIBLE);
					ImageUtils.displayImg(imgQuestion, Matching.this,
							HttpUrl.SystemIP + question.getImgUrl(),
							mImageLoader, R.drawable.default_horizontalimg);
				} else {
					imgQuestion.setVisibility(View.GONE);
				}
				tvInsertTime.setText(question.getInsertTime());
				tvContributor.setText(question.getContributor());
				tvQuestion.setText(question_index + "." + question.getTitle());
				lvOption.setAdapter(adapter);
				lvOption.setEnabled(true);

				// answer_timer is set at construction. Cancelling before start restarts the
				// 15-second countdown from full even if the last one is still running.
				if (answer_timer != null) {
					answer_timer.cancel();
				}
				answer_timer.start();
			}
		}.start();
	}

	/**
	 * Parses the "start" message and fills the question views while the question layout is still
	 * hidden; BindScaleAnimation reveals it later. Any JSONException stops parsing at that field
	 * and is only printed. Users parsed before the failure stay in userList, and the screen keeps
	 * waiting.
	 */
	private void ShowOpponentInfo(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			roomID = jsonObject.getString("roomId");
			JSONArray arrayUser = jsonObject.getJSONArray("user");
			for (int i = 0; i < arrayUser.length(); i++) {
				JSONObject object = arrayUser.getJSONObject(i);
				User user = new User();
				user.setId(object.getLong("id"));
				user.setName(object.getString("Name"));
				user.setBirthday(object.getString("birthday"));
				user.setPhoto(object.getString("Photo"));
				user.setSex(object.getString("Sex"));
				user.setNowLv(object.getInt("level"));
				user.setCur_exp(object.getInt("cur_exp"));
				user.setTotal_exp(object.getInt("total_exp"));
				userList.add(user);
			}
			JSONObject objectQuestion = jsonObject.getJSONObject("question");
			question = new Question();
			question.setId(objectQuestion.getLong("id"));
			question.setClassifyId(objectQuestion.getLong("classify_id"));
			question.setChildClassifyId(objectQuestion
					.getLong("child_classify_id"));
			question.setContributor(objectQuestion.getString("contributor"));
			question.setInsertTime(objectQuestion.getString("insert_time"));
			question.setTitle(objectQuestion.getString("title"));
			question.setType(objectQuestion.getInt("type"));
			question.setUserId(objectQuestion.getLong("user_id"));
			if (objectQuestion.has("img"))
				question.setImgUrl(objectQuestion.getString("img"));
			else
				question.setImgUrl("");
			question.setAnswer(objectQuestion.getString("answer"));

			JSONArray arrayOption = jsonObject.getJSONArray("options");
			for (int j = 0; j < arrayOption.length(); j++) {
				JSONObject object = arrayOption.getJSONObject(j);
				Option option = new Option();
				option.setId(object.getLong("id"));
				option.setOption(object.getString("title"));
				option.setQuestionId(object.getLong("question_id"));
				option.setValue(object.getString("value"));
				optionList.add(option);
			}

			if (question.getType() == 1) {
				imgQuestion.setVisibility(View.VISIBLE);
				ImageUtils.displayImg(imgQuestion, Matching.this,
						HttpUrl.SystemIP + question.getImgUrl(), mImageLoader,
						R.drawable.default_horizontalimg);
			} else {
				imgQuestion.setVisibility(View.GONE);
			}
			tvInsertTime.setText(question.getInsertTime());
			tvContributor.setText(question.getContributor());
			tvQuestion.setText(question_index + "." + question.getTitle());
			adapter = new PracticeOptionAdapter(optionList, this,
					question.getAnswer());
			lvOption.setAdapter(adapter);
			// Entries with this player's id only record level and experience. Every other entry
			// fills the opponent views and starts its own photo thread and VS timer.
			for (final User u : userList) {
				if (!userId.equals(u.getId())) {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							try {
								bpOther = getImage(HttpUrl.SystemIP
										+ u.getPhoto());
							} catch (Exception e) {
								e.printStackTrace();
								bpOther = BitmapFactory.decodeResource(
										getResources(), R.drawable.default_point);
							}
							mHandler.sendEmptyMessage(2);
						}
					};
					new Thread(runnable).start();
					tvOpponentName.setText(u.getName());

					if (u.getSex().equals("男")) {
						Drawable rightDrawable = getResources().getDrawable(
								R.drawable.man);
						rightDrawable.setBounds(0, 0,
								rightDrawable.getMinimumWidth(),
								rightDrawable.getMinimumHeight());
						tvOpponentName.setCompoundDrawables(null, null,
								rightDrawable, null);
					} else {
						Drawable rightDrawable = getResources().getDrawable(
								R.drawable.women);
						rightDrawable.setBounds(0, 0,
								rightDrawable.getMinimumWidth(),
								rightDrawable.getMinimumHeight());
						tvOpponentName.setCompoundDrawables(null, null,
								rightDrawable, null);
					}
					tvOpponentLv.setText("LV" + u.getNowLv());
					tvOpponentAnswerLevel.setText("LV" + u.getNowLv());
					ImageUtils.displayImg(imgOpponent, this, HttpUrl.SystemIP
							+ u.getPhoto(), mImageLoader,
							R.drawable.default_point);

					tvOpponentAnswerName.setText(u.getName());
					ImageUtils.displayImg(imgOpponentAnswerPhoto, this,
							HttpUrl.SystemIP + u.getPhoto(), mImageLoader,
							R.drawable.default_point);

					// The three-second pause leaves the opponent on the matching screen before the
					// VS animation. When that animation ends it starts the first answer countdown.
					new CountDownTimer(3000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							BindScaleAnimation();// VS缩放动画
						}
					}.start();

				} else {
					nowLv = u.getNowLv();
					cur_exp = u.getCur_exp();
					total_exp = u.getTotal_exp();
					tvYourAnswerLevel.setText("LV" + nowLv);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * When the socket is not connected, the message is dropped with only a log line. No retry or
	 * queue exists.
	 */
	private void sendMessage(String msg) {
		if (mConnect.isConnected()) {
			mConnect.sendTextMessage(msg);
		} else {
			Log.i(TAG, "no connection!!");
		}
	}

	@Override
	protected void onDestroy() {
		// Both timers are cancelled so that no tick or timeout touches views or sends on the
		// socket after the screen is gone; the sound pool and the image queue's threads end too.
		super.onDestroy();
		if (timer != null)
			timer.cancel();
		if (answer_timer != null) {
			answer_timer.cancel();
		}
		mConnect.disconnect();
		soundPool.release();
		mQueue.stop();
	}

	/**
	 * robot_match_time is drawn once, when the activity is built, so a cancel and restart reuses
	 * the same switch point.
	 */
	CountDownTimer timer = new CountDownTimer(matching_time, 1000) {
		int max = 30000;
		Random random = new Random();
		int robot_match_time = random.nextInt(max); // 机器人匹配时间

		@Override
		public void onTick(long millisUntilFinished) {
			System.out.println("robot_match_time:" + robot_match_time);
			tvTime.setText("" + millisUntilFinished / 1000);
			// Remaining seconds mod 3 picks the dots. With 59 s left, 59 % 3 = 2 gives "."; 58
			// gives ".."; 57 gives "...", and so on in a repeating cycle.
			if (millisUntilFinished / 1000 % 3 == 0)
				tvPrompt.setText("...");
			else if (millisUntilFinished / 1000 % 3 == 1)
				tvPrompt.setText("..");
			else
				tvPrompt.setText(".");

			// robot_match_time is drawn once per activity in 0..29999 ms. When the remaining time
			// falls to it, matching switches to the robot socket. For example, a draw of 12000
			// switches after about 48 s of the 60 s wait. onFinish runs only if no switch
			// happened.
			if (millisUntilFinished <= robot_match_time) {
				// The player socket is closed before connect overwrites mConnect; otherwise the
				// old connection would stay open with nothing left to reach it.
				mConnect.disconnect();
				connect(robot_url);
				timer.cancel();
			}

		}

		@Override
		public void onFinish() {
			Toast.makeText(Matching.this, "暂未找到合适的对手！", Toast.LENGTH_SHORT)
					.show();
			timer.cancel();
			finish();
		}
	};

	/**
	 * After 15 seconds with no tap, this sends a timeout answer with question and option ids of 0
	 * and locks the list until the next question.
	 */
	CountDownTimer answer_timer = new CountDownTimer(answer_time, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			tvAnswerCountDown.setText("" + millisUntilFinished / 1000);
		}

		@Override
		public void onFinish() {
			Toast.makeText(Matching.this, "时间到！", Toast.LENGTH_SHORT).show();
			long questionId = 0;
			long optionId = 0;
			// Every value, ids included, is sent as a quoted JSON string built by concatenation; a
			// null roomID is written as the text null.
			sendMessage("{\"roomId\":\"" + roomID + "\",\"questionId\":\""
					+ questionId + "\",\"optionId\":\"" + optionId
					+ "\",\"userId\":\"" + userId + "\"}");
			// Passes 999 instead of a tapped row position, and the list is redrawn with that
			// value.
			adapter.setSelectItem(999);
			adapter.notifyDataSetInvalidated();
			lvOption.setEnabled(false);
		}
	};

	/**
	 * 己方加分动画
	 */
	private void AddYourScoreAnimation(final int score) {
		// Plays the right or wrong clip, updates the streak, shows the result image and colours
		// the "+n" label. For example, three nonzero scores in a row make right_Num 1, 2, 3 and
		// show right, right, then good. A 0 shows wrong and resets the streak.
		tvYourself_AddScore.setVisibility(View.VISIBLE);
		tvYourself_AddScore.setText("+" + score);
		if (score == 0) {
			soundPool.play(source_wid, 1, 1, 0, 0, 1);
			right_Num = 0;
			AnswerRightAnimation(3);
			tvYourself_AddScore.setTextColor(Color.RED);
		} else {
			soundPool.play(source_rid, 1, 1, 0, 0, 1);
			right_Num++;
			if (right_Num >= 3) {
				AnswerRightAnimation(2);
			} else {
				AnswerRightAnimation(1);
			}
			tvYourself_AddScore.setTextColor(Color.GREEN);
		}

		// The label fades in from 0.1 to full opacity over 1.5 s. Only at the end is the score
		// added to the total and the label hidden.
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(1500);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				yourScore = yourScore + score;
				tvYourAnswerScore.setText("" + yourScore);
				tvYourself_AddScore.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		tvYourself_AddScore.startAnimation(animation);
	}

	/**
	 * 对方加分动画
	 */
	private void AddOpponentScoreAnimation(final int score) {
		// Same fade and delayed total as the player's own score, but with no sound, streak or
		// result image.
		tvOpponent_AddScore.setVisibility(View.VISIBLE);
		tvOpponent_AddScore.setText("+" + score);
		if (score == 0) {
			tvOpponent_AddScore.setTextColor(Color.RED);
		} else {
			tvOpponent_AddScore.setTextColor(Color.GREEN);
		}
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(1500);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				opponentScore = opponentScore + score;
				tvOpponentAnswerScore.setText("" + opponentScore);
				tvOpponent_AddScore.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		tvOpponent_AddScore.startAnimation(animation);
	}

	/**
	 * 顶部条和底部条关闭合上动画
	 */
	private void startCloseAnimation() {

		// Both bars are made visible first so the slide can be seen. The top bar moves from one
		// own height above its place, and the bottom bar from one below.
		llTop.setVisibility(View.VISIBLE);
		llBtm.setVisibility(View.VISIBLE);

		float topFromYValue = -1.0f;
		float topToYValue = 0.0f;

		float bottomFromYValue = 1.0f;
		float bottomToYValue = 0.0f;

		TranslateAnimation topAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, topFromYValue,
				TranslateAnimation.RELATIVE_TO_SELF, topToYValue);
		topAnimation.setDuration(500);
		// Fill-after keeps each bar where it ends when the 500 ms slide finishes, instead of
		// snapping back.
		topAnimation.setFillAfter(true);

		TranslateAnimation bottomAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, bottomFromYValue,
				TranslateAnimation.RELATIVE_TO_SELF, bottomToYValue);
		bottomAnimation.setDuration(500);
		bottomAnimation.setFillAfter(true);
		llBtm.startAnimation(bottomAnimation);
		llTop.startAnimation(topAnimation);

		// Only the bottom bar's listener is used: the matching prompt appears when its slide ends.
		bottomAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rlPrompt.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * 顶部条和底部条打开分开动画
	 */
	private void startOpenAnimation() {

		// Mirrors startCloseAnimation: the bars slide from place to one own height out, top up and
		// bottom down, and fill-after holds them off-screen.
		float topFromYValue = 0.0f;
		float topToYValue = -1.0f;

		float bottomFromYValue = 0.0f;
		float bottomToYValue = 1.0f;

		TranslateAnimation topAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, topFromYValue,
				TranslateAnimation.RELATIVE_TO_SELF, topToYValue);
		topAnimation.setDuration(500);
		topAnimation.setFillAfter(true);

		TranslateAnimation bottomAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, bottomFromYValue,
				TranslateAnimation.RELATIVE_TO_SELF, bottomToYValue);
		bottomAnimation.setDuration(500);
		bottomAnimation.setFillAfter(true);
		llBtm.startAnimation(bottomAnimation);
		llTop.startAnimation(topAnimation);

	}

	/**
	 * 答题对错动画
	 */
	private void AnswerRightAnimation(final int type) {

		// type 1 shows the right image, 2 the good image, and any other value the wrong image
		// (callers pass 3). The image is set when the one-second fade starts and hidden when it
		// ends.
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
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
			public void onAnimationEnd(Animation animation) {
				imgAnswer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		imgAnswer.startAnimation(animation);
	}

	/**
	 * 匹配到对手后缩放动画
	 */
	private void BindScaleAnimation() {
		// The VS image shrinks from 1.5 times to normal size about its centre in 500 ms. Its end
		// hides the matching screens, opens the bars, starts the answer countdown and shows the
		// question.
		imgVS.setVisibility(View.VISIBLE);
		ScaleAnimation animation = new ScaleAnimation(1.5f, 1, 1.5f, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(500);

		imgVS.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imgVS.setVisibility(View.GONE);
				rlPrompt.setVisibility(View.GONE);
				rlRadar.setVisibility(View.GONE);
				startOpenAnimation();
				answer_timer.start();
				llQuestionOption.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Blocks on the network, so it is called only from worker threads. decodeByteArray returns
	 * null for bytes that are not a decodable image.
	 */
	private Bitmap getImage(String Url) throws Exception {
		System.out.println(Url);
		URL url = new URL(Url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5000);
		InputStream is = conn.getInputStream();
		byte[] imagebytes;
		try {
			imagebytes = getBytes(is);
		} finally {
			// Also on a failed read, so the connection's socket is not left open.
			is.close();
			conn.disconnect();
		}
		return BitmapFactory.decodeByteArray(imagebytes, 0,
				imagebytes.length);
	}

	// 把从输入流InputStream按字节形式读出
	private byte[] getBytes(InputStream is) throws Exception {
		// Copies the stream in 1 KB reads until read returns -1. For example, a 2500-byte body may
		// arrive as 1024, 1024 and 452 bytes; each read writes only its len bytes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(); // 存放从is中读取的图片
		byte[] buffer = new byte[1024]; // 1k
		int len = -1;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		bos.flush();
		return bos.toByteArray();
	}

	/**
	 * No view id is handled; every click reaches default and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Sends the tapped option, then cancels answer_timer so a timeout answer is not also sent.
	 * Disabling the list allows one answer per question until questions() enables it again.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		long questionId = optionList.get(position).getQuestionId();
		long optionId = optionList.get(position).getId();
		sendMessage("{\"roomId\":\"" + roomID + "\",\"questionId\":\""
				+ questionId + "\",\"optionId\":\"" + optionId
				+ "\",\"userId\":\"" + userId + "\"}");
		answer_timer.cancel();
		checkId = optionList.get(position).getId();
		adapter.setSelectItem(position);
		adapter.notifyDataSetInvalidated();
		lvOption.setEnabled(false);

	}

	/**
	 * Back disconnects whichever socket is current and closes the screen, consuming the key. Any
	 * other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mConnect.disconnect();
			Toast.makeText(this, "已取消匹配", Toast.LENGTH_SHORT).show();
			finish();
			isKeyDown = true;
			break;
		default:
			isKeyDown = super.onKeyDown(keyCode, event);
			break;
		}
		return isKeyDown;
	}
}
