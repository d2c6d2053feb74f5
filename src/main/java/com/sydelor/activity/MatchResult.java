/*
 * Shows the outcome of a finished two-player quiz match and lets the player leave, play again,
 * open the opponent's profile or share a screenshot. onCreate reads the signed-in user from the
 * "USER" preferences. initData then takes the previous level and experience from the intent
 * extras, draws the old progress and calls getResult, which posts the room id to the server. The
 * JSON reply reaches the main-thread handler as message 1, which sets the win, loss or other
 * layout, the scores, accuracy, levels, per-question score strips and the opponent, then sends
 * message 2 to advance the experience bar. Share outcomes come back through the platform callbacks
 * into the Handler.Callback method, which closes the popup.
 */
package com.sydelor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydelor.R;
import com.sydelor.adapter.ScoreAdapter;
import com.sydelor.bean.User;
import com.sydelor.customview.CircleImageView;
import com.sydelor.customview.HorizontalListView;
import com.sydelor.share.ShareModel;
import com.sydelor.share.SharePopupWindow;
import com.sydelor.url.Field;
import com.sydelor.url.HttpUrl;
import com.sydelor.util.AsyncHttpClientUtil;
import com.sydelor.util.BitmapCache;
import com.sydelor.util.CommonFunction;
import com.sydelor.util.ImageUtils;
import com.sydelor.util.ScreenShotUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//显示PK结果
public class MatchResult extends FinalActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback {

    @ViewInject(id = R.id.cImgResult_YourPhoto)
    CircleImageView imgYourPhoto;

    @ViewInject(id = R.id.tvResult_YourName)
    TextView tvYourName;

    @ViewInject(id = R.id.tvResult_YourLV)
    TextView tvYourLV;

    @ViewInject(id = R.id.tvResult_YourScore)
    TextView tvYourScore;

    @ViewInject(id = R.id.tvResult_YourExp)
    TextView tvYourExp;

    @ViewInject(id = R.id.tvResule_Accuracy)
    TextView tvYourAccuracy;

    @ViewInject(id = R.id.cImgResult_OppPhoto)
    CircleImageView imgOppPhoto;

    @ViewInject(id = R.id.tvResult_OppName)
    TextView tvOppName;

    @ViewInject(id = R.id.tvResult_OppLV)
    TextView tvOppLv;

    @ViewInject(id = R.id.tvNowLv)
    TextView tvNowLv;

    @ViewInject(id = R.id.tvNextLv)
    TextView tvNextLv;

    @ViewInject(id = R.id.hlvMyScores)
    HorizontalListView hlvMyScore;

    @ViewInject(id = R.id.hlvOppScores)
    HorizontalListView hlvOppScore;

    @ViewInject(id = R.id.tvYourTotalScores)
    TextView tvYourScores;

    @ViewInject(id = R.id.tvTaTotalScores)
    TextView tvTaScores;

    @ViewInject(id = R.id.tvTitle)
    TextView tvTitle;

    @ViewInject(id = R.id.tvMyName)
    TextView tvMyName;

    @ViewInject(id = R.id.tvOppName)
    TextView tvTaName;

    @ViewInject(id = R.id.pbar_exp)
    ProgressBar bar;

    @ViewInject(id = R.id.imgWinOrLost)
    ImageView imgWinOrLost;

    @ViewInject(id = R.id.imgResult_bg)
    ImageView imgBg;

    @ViewInject(id = R.id.rlLeft_Photo)
    RelativeLayout rlLeftPhoto;

    @ViewInject(id = R.id.rlright_Photo)
    RelativeLayout rlRightPhoto;

    @ViewInject(id = R.id.rlLeft_Champion)
    RelativeLayout rlLeft_Champion;

    @ViewInject(id = R.id.rlRight_Champion)
    RelativeLayout rlRight_Champion;

    /**
     * Per-question points for the local player, in the order of the questions array; filled by
     * message 1 and shown through myScoreAdapter.
     */
    List<Integer> myScoreList = new ArrayList<Integer>();

    /**
     * Opponent's per-question points, kept index-aligned with myScoreList because both are
     * appended in the same loop pass.
     */
    List<Integer> oppScoreList = new ArrayList<>();

    /**
     * Created on each share tap that gets a screenshot and null until then, which is why
     * handleMessage checks it before dismissing.
     */
    private SharePopupWindow share_pop;

    ScoreAdapter myScoreAdapter;

    ScoreAdapter oppScoreAdapter;

    /**
     * Quiz category from the intent, handed back to Matching when the player asks for another
     * match.
     */
    long typeId;

    /**
     * Local user's id from preferences, 0 if none is stored; it tells the opponent apart in the
     * users array.
     */
    long userId;

    /**
     * Opponent id for the profile screen; stays 0 until a result containing another user has been
     * parsed.
     */
    long oppId;

    /**
     * Progress percentage for the bar: initData sets it to the old progress, message 1 adds this
     * match's share, and message 2 draws it, wrapping once past 100.
     */
    private int status = 0;

    int exp;

    /**
     * total_exp and cur_exp hold the new level's values from mylevel, while the bar arithmetic
     * uses the older last_totalExp instead.
     */
    int total_exp;

    int cur_exp;

    /**
     * Level after the match, from mylevel; message 2 writes it and the level after it into the
     * labels.
     */
    int nowLv;

    int nextLv;

    /**
     * Level and experience from before the match, read from the intent extras.
     */
    int lastLv;

    int last_curExp;

    int last_totalExp;

    /**
     * The private "USER" store holding the signed-in user's id, name, sex and photo.
     */
    SharedPreferences sp;

    /**
     * Every participant from the users array; the opponent loop walks all entries in it.
     */
    List<User> userList = new ArrayList<>();

    /**
     * Volley image loader backed by a BitmapCache and sharing mQueue; it loads both player photos.
     */
    private ImageLoader mImageLoader;
    private RequestQueue mQueue;

    /**
     * Per-question option rows: one inner list per question, one map per option, each map also
     * carrying its question's title, answers and scores.
     */
    List<List<Map<String, Object>>> mapTwoList = new ArrayList<List<Map<String, Object>>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide the title bar
        setContentView(R.layout.match_result);
        sp = getSharedPreferences("USER", Context.MODE_PRIVATE);
        // Publishes this activity through a static field of MyApplication.
        MyApplication.context = this;
        // initView runs first because it creates the image loader and reads userId, both of which
        // the result parsing later needs.
        initView();
        initData();
    }

    /**
     * Initialize the views.
     */
    private void initView() {
        // One Volley queue per screen, stopped in onDestroy; the image loader fetches photos
        // through it.
        mQueue = Volley.newRequestQueue(this);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());

        // Loads the bundled font from assets each time the screen is created, for the title only.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fzcyjt.ttf");
        tvTitle.setTypeface(typeface);

        // All four clickable views route to onClick, which switches on the view id.
        findViewById(R.id.imgReturn).setOnClickListener(this);
        findViewById(R.id.cImgResult_OppPhoto).setOnClickListener(this);
        findViewById(R.id.imgMatching_Again).setOnClickListener(this);
        findViewById(R.id.imgShare_Score).setOnClickListener(this);

        // With 0 stored, every user in the result differs from it and the last one listed becomes
        // the opponent.
        userId = sp.getLong("User_Id", 0);
        tvYourName.setText(sp.getString("UserName", ""));
        // Shows the stored sex value, or its default, until message 1 replaces it with the new
        // level.
        tvYourLV.setText(sp.getString("Sex", "未知"));
        tvMyName.setText(sp.getString("UserName", ""));
        // The own photo path is used as stored, while the opponent's is prefixed with
        // HttpUrl.SystemIP later.
        ImageUtils.displayImg(imgYourPhoto, this, sp.getString("Photo", ""), mImageLoader, R.drawable
                .default_point);

    }

    /*
    * Initialize the data.
    * */
    private void initData() {
        // The launching intent must carry extras with typeId, roomId, nowLv, cur_exp and
        // total_exp; a missing numeric key reads as 0.
        typeId = getIntent().getExtras().getLong("typeId");
        String roomId = getIntent().getExtras().getString("roomId");
        lastLv = getIntent().getExtras().getInt("nowLv");
        last_curExp = getIntent().getExtras().getInt("cur_exp");
        last_totalExp = getIntent().getExtras().getInt("total_exp");
        // Old progress as an integer percent: 30 of 200 gives 3000 / 200 = 15. A total_exp of 0
        // throws ArithmeticException here.
        status = last_curExp * 100 / last_totalExp;
        System.out.println("last_curExp:" + last_curExp + " last_totalExp:" + last_totalExp + " d:" + status
                + " roomId:" + roomId);
        bar.setProgress(status);
        System.out.println("status:" + status);
        tvNowLv.setText("当前等级" + lastLv);
        // Until the result arrives, the labels show the previous level and the one after it.
        nextLv = lastLv + 1;
        tvNextLv.setText("下一等级" + nextLv);

        // The rest of the screen is filled asynchronously when the reply reaches the handler.
        getResult(roomId);
    }

    //获取PK结果
    private void getResult(String roomId) {
        // Shared client from AsyncHttpClientUtil; roomId is appended directly to the endpoint path
        // and the post sends no parameters.
        AsyncHttpClient client = AsyncHttpClientUtil.getInstance(this);
        client.post(HttpUrl.GetAnswerResult + roomId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The bytes become text with the platform's default charset.
                String json = new String(bytes);
                // Message 1 carries the raw JSON to the handler, so parsing and view updates run
                // on the thread that owns the handler.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = json;
                handler.sendMessage(msg);
                System.out.println(json);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The screen keeps its initial state and tells of the failure.
                throwable.printStackTrace();
                Toast.makeText(MatchResult.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Built with the activity on the main thread, so every case may touch views. Case 1 parses the
     * match result; case 2 redraws the progress bar and level labels from status and nowLv.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject;
            JSONObject objectData;
            JSONObject objectPK_Result;
            // msg.obj is set only for case 1; for case 2 json is null and goes unused.
            String json = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    try {
                        // The whole parse sits in one try: a missing key or wrong type stops it at
                        // that point, leaving views already changed as they are and the rest
                        // unfilled.
                        jsonObject = new JSONObject(json);
                        objectData = jsonObject.getJSONObject("data");
                        objectPK_Result = objectData.getJSONObject("pkresult");
                        imgWinOrLost.setVisibility(View.VISIBLE);
                        // The key is read as "resule". "win" enlarges the left champion frame and
                        // own photo and shrinks the right side; "fail" mirrors this onto the
                        // opponent; any other value gets equal frames and two small photos.
                        if (objectPK_Result.getString("resule").equals("win")){
                            imgWinOrLost.setImageDrawable(getResources().getDrawable(R.drawable.you_win));
                            imgBg.setImageDrawable(getResources().getDrawable(R.drawable.buddhism_light));
                            // Layout params are changed in place and then set again so the view
                            // requests a new layout at the new size.
                            RelativeLayout.LayoutParams left_champion_lp = (RelativeLayout.LayoutParams)rlLeft_Champion
                                    .getLayoutParams();
                            // getDimension returns pixels as a float; the cast drops the fraction.
                            left_champion_lp.width = (int)getResources().getDimension(R.dimen.champion);
                            left_champion_lp.height = (int)getResources().getDimension(R.dimen.champion);
                            rlLeft_Champion.setLayoutParams(left_champion_lp);

                            RelativeLayout.LayoutParams right_champion_lp = (RelativeLayout.LayoutParams)
                                    rlRight_Champion.getLayoutParams();
                            right_champion_lp.width = (int)getResources().getDimension(R.dimen.result_photo);
                            right_champion_lp.height = (int)getResources().getDimension(R.dimen.result_photo);
                            rlRight_Champion.setLayoutParams(right_champion_lp);

                            RelativeLayout.LayoutParams left_params = (RelativeLayout
                                    .LayoutParams)imgYourPhoto.getLayoutParams();
                            left_params.width = (int)getResources().getDimension(R.dimen.big_result_photo);
                            left_params.height = (int)getResources().getDimension(R.dimen.big_result_photo);
                            imgYourPhoto.setLayoutParams(left_params);

                            RelativeLayout.LayoutParams right_params = (RelativeLayout
                                    .LayoutParams)imgOppPhoto.getLayoutParams();
                            right_params.width = (int)getResources().getDimension(R.dimen.small_result_photo);
                            right_params.height = (int)getResources().getDimension(R.dimen.small_result_photo);
                            imgOppPhoto.setLayoutParams(right_params);
                        }else if (objectPK_Result.getString("resule").equals("fail")){
                            imgWinOrLost.setImageDrawable(getResources().getDrawable(R.drawable.you_lost));
                            imgBg.setImageDrawable(getResources().getDrawable(R.drawable.circle));
                            RelativeLayout.LayoutParams left_champion_lp = (RelativeLayout.LayoutParams)rlLeft_Champion
                                    .getLayoutParams();
                            left_champion_lp.width = (int)getResources().getDimension(R.dimen.result_photo);
                            left_champion_lp.height = (int)getResources().getDimension(R.dimen.result_photo);
                            rlLeft_Champion.setLayoutParams(left_champion_lp);
                            rlLeft_Champion.setBackgroundDrawable(getResources().getDrawable(R.drawable
                                    .default_proprait_bg));

                            RelativeLayout.LayoutParams right_champion_lp = (RelativeLayout.LayoutParams)
                                    rlRight_Champion.getLayoutParams();
                            right_champion_lp.width = (int)getResources().getDimension(R.dimen.champion);
                            right_champion_lp.height = (int)getResources().getDimension(R.dimen.champion);
                            rlRight_Champion.setLayoutParams(right_champion_lp);
                            rlRight_Champion.setBackgroundDrawable(getResources().getDrawable(R.drawable
                                    .champion));

                            RelativeLayout.LayoutParams left_params = (RelativeLayout
                                    .LayoutParams)imgYourPhoto.getLayoutParams();
                            left_params.width = (int)getResources().getDimension(R.dimen.small_result_photo);
                            left_params.height = (int)getResources().getDimension(R.dimen.small_result_photo);
                            imgYourPhoto.setLayoutParams(left_params);

                            RelativeLayout.LayoutParams right_params = (RelativeLayout
                                    .LayoutParams)imgOppPhoto.getLayoutParams();
                            right_params.width = (int)getResources().getDimension(R.dimen.big_result_photo);
                            right_params.height = (int)getResources().getDimension(R.dimen.big_result_photo);
                            imgOppPhoto.setLayoutParams(right_params);

                            // The photo rows sit in a LinearLayout, so their params are cast to
                            // that type rather than RelativeLayout's.
                            LinearLayout.LayoutParams left_photo_params = (LinearLayout
                                    .LayoutParams)rlLeftPhoto.getLayoutParams();
                            left_photo_params.setMargins(0,0,0,0);
                            rlLeftPhoto.setLayoutParams(left_photo_params);

                            LinearLayout.LayoutParams right_photo_params = (LinearLayout
                                    .LayoutParams)rlRightPhoto.getLayoutParams();
                            // The opponent's row gets a bottom margin of 10, which setMargins
                            // takes as raw pixels.
                            right_photo_params.setMargins(0,0,0,10);
                            rlRightPhoto.setLayoutParams(right_photo_params);
                        }else {
                            imgWinOrLost.setImageDrawable(getResources().getDrawable(R.drawable.dogfall));
                            imgBg.setImageDrawable(getResources().getDrawable(R.drawable.circle));
                            RelativeLayout.LayoutParams left_champion_lp = (RelativeLayout.LayoutParams)rlLeft_Champion
                                    .getLayoutParams();
                            left_champion_lp.width = (int)getResources().getDimension(R.dimen.result_photo);
                            left_champion_lp.height = (int)getResources().getDimension(R.dimen.result_photo);
                            rlLeft_Champion.setLayoutParams(left_champion_lp);
                            rlLeft_Champion.setBackgroundDrawable(getResources().getDrawable(R.drawable
                                    .default_proprait_bg));

                            RelativeLayout.LayoutParams right_champion_lp = (RelativeLayout.LayoutParams)
                                    rlRight_Champion.getLayoutParams();
                            right_champion_lp.width = (int)getResources().getDimension(R.dimen.result_photo);
                            right_champion_lp.height = (int)getResources().getDimension(R.dimen.result_photo);
                            rlRight_Champion.setLayoutParams(right_champion_lp);
                            rlRight_Champion.setBackgroundDrawable(getResources().getDrawable(R.drawable
                                    .default_proprait_bg));

                            RelativeLayout.LayoutParams left_params = (RelativeLayout
                                    .LayoutParams)imgYourPhoto.getLayoutParams();
                            left_params.width = (int)getResources().getDimension(R.dimen.small_result_photo);
                            left_params.height = (int)getResources().getDimension(R.dimen.small_result_photo);
                            imgYourPhoto.setLayoutParams(left_params);

                            RelativeLayout.LayoutParams right_params = (RelativeLayout
                                    .LayoutParams)imgOppPhoto.getLayoutParams();
                            right_params.width = (int)getResources().getDimension(R.dimen.small_result_photo);
                            right_params.height = (int)getResources().getDimension(R.dimen.small_result_photo);
                            imgOppPhoto.setLayoutParams(right_params);

                            LinearLayout.LayoutParams left_photo_params = (LinearLayout
                                    .LayoutParams)rlLeftPhoto.getLayoutParams();
                            left_photo_params.setMargins(0,0,0,0);
                            rlLeftPhoto.setLayoutParams(left_photo_params);
                        }

                        tvYourScore.setText(objectPK_Result.getInt("score") + "");
                        int rightAnswerNum = objectPK_Result.getInt("rightAnswerNum");
                        int totalQuestionNum = objectPK_Result.getInt("totalQuestionNum");
                        DecimalFormat df = new DecimalFormat("0.00");
                        // Accuracy as a percent with two decimals: 3 right of 5 gives 3 * 100.0f /
                        // 5 = 60.0, shown as 60.00%. Float division means a count of 0 raises no
                        // exception.
                        tvYourAccuracy.setText(df.format(rightAnswerNum * 100.0f / totalQuestionNum) + "%");
                        exp = objectPK_Result.getInt("exp");
                        tvYourExp.setText(exp + "");

                        JSONObject objectLevel = objectData.getJSONObject("mylevel");
                        cur_exp = objectLevel.getInt("cur_exp");
                        total_exp = objectLevel.getInt("total_exp");
                        tvYourLV.setText("LV." + objectLevel.getInt("level"));

                        nowLv = objectLevel.getInt("level");
                        int current_status = status;
                        // This match's gain is measured against the old level's total: exp 50 with
                        // last_totalExp 200 adds 25, so a starting 15 becomes 40.
                        int new_status = exp * 100 / last_totalExp;
                        // The bar moves from the old progress by what this match gave (case 2).
                        status = current_status + new_status;
                        // Message 2 is queued behind this one, so the bar is drawn after this
                        // parse returns; a JSON error later in the parse does not cancel it
                        // because it has already been sent.
                        handler.sendEmptyMessage(2);
                        tvNowLv.setText("当前等级" + nowLv);
                        tvNextLv.setText("下一等级" + (nowLv + 1));

                        JSONObject objectOppLevel = objectData.getJSONObject("opplevel");
                        tvOppLv.setText("LV." + objectOppLevel.getInt("level"));

                        // One entry per question, in order; each adds to both running totals and
                        // both score lists, so the two strips stay the same length.
                        JSONArray arrayQuestions = objectData.getJSONArray("questions");
                        int myTotalScores = 0;
                        int taTotalScores = 0;
                        for (int i = 0; i < arrayQuestions.length(); i++) {
                            JSONObject object = arrayQuestions.getJSONObject(i);

                            List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

                            int myscore = object.getInt("myscore");
                            long myanswer = object.getLong("myanswer");
                            boolean isanswer = object.getBoolean("isanswer");
                            long rightanswer = object.getLong("rightanswer");
                            int oppscore = object.getInt("oppscore");
                            long oppanswer = object.getLong("oppanswer");
                            JSONObject objectQuestion = object.getJSONObject("question");
                            String title = objectQuestion.getString("title");

                            myTotalScores += myscore;
                            taTotalScores += oppscore;

                            myScoreList.add(myscore);
                            oppScoreList.add(oppscore);
                            // Every option map repeats the question-level fields, so a single map
                            // describes one option row together with its question's context.
                            JSONArray arrayOption = object.getJSONArray("options");
                            for (int j = 0; j < arrayOption.length(); j++) {
                                JSONObject obj = arrayOption.getJSONObject(j);
                                Map<String, Object> map = new HashMap<>();
                                map.put("optionId", obj.getLong("id"));
                                map.put("questionId", obj.getLong("question_id"));
                                map.put("optionTitle", obj.getString("title"));
                                map.put("optionValue", obj.getString("value"));
                                map.put("title", title);
                                map.put("myscore", myscore);
                                map.put("myanswer", myanswer);
                                map.put("isanswer", isanswer);
                                map.put("rightanswer", rightanswer);
                                map.put("oppscore", oppscore);
                                map.put("oppanswer", oppanswer);
                                mapList.add(map);
                            }
                            mapTwoList.add(mapList);
                        }

                        // Totals are plain sums of myscore and oppscore: 10 + 0 + 20 gives [30].
                        tvYourScores.setText("[" + myTotalScores + "]");
                        tvTaScores.setText("[" + taTotalScores + "]");

                        // The adapters are built after the loop so they see the filled lists.
                        myScoreAdapter = new ScoreAdapter(MatchResult.this, myScoreList);
                        hlvMyScore.setAdapter(myScoreAdapter);

                        oppScoreAdapter = new ScoreAdapter(MatchResult.this, oppScoreList);
                        hlvOppScore.setAdapter(oppScoreAdapter);

                        JSONArray arrayUser = objectData.getJSONArray("users");
                        for (int i = 0; i < arrayUser.length(); i++) {
                            JSONObject object = arrayUser.getJSONObject(i);
                            User user = new User();
                            user.setId(object.getLong("id"));
                            user.setName(object.getString("Name"));
                            user.setBirthday(object.getString("birthday"));
                            user.setPhoto(object.getString("Photo"));
                            user.setSex(object.getString("Sex"));
                            userList.add(user);
                        }

                        // Every user whose id differs from userId overwrites oppId, the names and
                        // the photo, so with more than one such user the last in the array wins;
                        // the local user's own entry is skipped.
                        for (User u : userList) {
                            if (userId != u.getId()) {
                                oppId = u.getId();
                                tvOppName.setText(u.getName());
                                tvTaName.setText(u.getName());
                                // The opponent's photo path is relative to the server, so it is
                                // prefixed with HttpUrl.SystemIP.
                                ImageUtils.displayImg(imgOppPhoto, MatchResult.this, HttpUrl.SystemIP + u.getPhoto(),
                                        mImageLoader, R.drawable
                                                .default_point);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Past 100 the bar wraps by one level: status 120 shows 20. Only one wrap is
                    // applied.
                    if (status >= 100) {
                        bar.setProgress(status - 100);
                    }else {
                        bar.setProgress(status);
                    }

                    // The labels come from nowLv, which case 1 sets before it sends this message.
                    tvNowLv.setText("当前等级" + nowLv);
                    tvNextLv.setText("下一等级" + (nowLv + 1));
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgReturn:
                this.finish();
                break;
            case R.id.cImgResult_OppPhoto:
                Intent itPhoto = new Intent(MatchResult.this, OthersInfo.class);
                // oppId is still 0 if the result has not loaded yet.
                itPhoto.putExtra("id", oppId);
                startActivity(itPhoto);
                break;
            case R.id.imgMatching_Again:
                Intent itAgain = new Intent(MatchResult.this, Matching.class);
                itAgain.putExtra("typeId", typeId);
                startActivity(itAgain);
                // finish closes this screen, so going back from the new match skips the old
                // result.
                finish();
                break;
            case R.id.imgShare_Score:
                ShareSDK.initSDK(this);
                // Directory built from external storage plus Field.cache_path; the share model
                // points at share_photo.png inside it.
                String path = Environment.getExternalStorageDirectory() + Field.cache_path;
                // When isGrantExternalRW returns false, nothing else happens on this tap.
                if(CommonFunction.isGrantExternalRW(this)) {
                    // shotBitmap reports success as a boolean, and a popup is built only when it
                    // returns true.
                    boolean result = ScreenShotUtils.shotBitmap(this);
                    if (result){
                        System.out.println("截图成功");
                        share_pop = new SharePopupWindow(this);
                        // This activity receives the platform callbacks onComplete, onError and
                        // onCancel.
                        share_pop.setPlatformActionListener(this);

                        ShareModel model = new ShareModel();
                        model.setImagePath(  path +  "share_photo.png");
                        model.setText("趣味学习APP，关于创业等方面知识。PK对抗答题系统，好友，排行，成就等更多玩法等你来战！");
                        model.setTitle("勾答-因创业而生");
                        model.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.sydelor");

                        share_pop.initShareParams(model);
                        share_pop.showShareWindow();

                        // Anchored to the root llResult_Main at the bottom centre with no offset.
                        share_pop.showAtLocation(findViewById(R.id.llResult_Main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
                    }else {
                        System.out.println("截图失败");
                    }
                }
                break;
        }

    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Success is sent with what left at 0, arg1 = 1 and the action in arg2, so handleMessage
        // only closes the popup.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Message msg = new Message();
        // what = 1 marks failure, the only value that brings up the toast.
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        // Cancel uses what = 0, closing the popup without a message.
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Runs for each share callback routed through UIHandler, telling the cases apart by what
        // alone.
        if (message.what == 1){
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
        // share_pop is null when no popup has been created yet.
        if (share_pop != null)
            share_pop.dismiss();
        // Returns false, so the message is not marked as handled.
        return false;
    }

    @Override
    protected void onDestroy() {
        // The image queue's threads end with the screen.
        mQueue.stop();
        super.onDestroy();
    }
}
