/*
 * Drives the app's home screen: it fetches the question-category list, rotating banner ads, the
 * signed-in user's profile and a version check from the server, and routes taps to the other
 * screens. Each HTTP callback hands its JSON text to mHandler with a message code (1 category
 * list, 3 version check, 4 user profile, 5 header redraw from preferences, 6 ads), and the handler
 * parses it and updates typeList, data or the "USER" preferences before touching views. typeList
 * is the main shared state: the pull-to-refresh list shows it, a row tap records an index into it,
 * and the pop-up, the grid dialog and several launched screens read ids and names from it.
 * onCreate runs initView before initData because the request callbacks use the loading dialog,
 * image loader and service intent that initView creates; onResume refreshes the header and
 * onDestroy releases the receiver, service and request queue.
 */
package com.sydelor.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydelor.R;
import com.sydelor.adapter.TypeAdapter;
import com.sydelor.bean.Type;
import com.sydelor.customview.CircleImageView;
import com.sydelor.customview.Solve7PopupWindow;
import com.sydelor.customview.advertisementview.AdGallery;
import com.sydelor.customview.advertisementview.AdGallery.OnAdItemClickListener;
import com.sydelor.customview.advertisementview.AdGalleryHelper.OnGallerySwitchListener;
import com.sydelor.customview.advertisementview.Advertisement;
import com.sydelor.service.BackstageService;
import com.sydelor.url.HttpUrl;
import com.sydelor.util.AsyncHttpClientUtil;
import com.sydelor.util.BitmapCache;
import com.sydelor.util.CommonFunction;
import com.sydelor.util.Connectivities;
import com.sydelor.util.HttpClientInterceptor;
import com.sydelor.util.ImageUtils;
import com.sydelor.util.LoadingProgressDialog;

import java.io.Serializable;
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

public class MainActivity extends FinalActivity implements OnClickListener,OnItemClickListener,OnRefreshListener<ListView>{

	/**
	 * FinalActivity fills the ViewInject fields from the layout by id when setContentView runs;
	 * the click attribute routes these views to the shared onClick.
	 */
	@ViewInject(id = R.id.cimgPortrait,click = "onClick") CircleImageView imgPortrait;
	@ViewInject(id = R.id.rlTitle) LinearLayout rlTitle;
	@ViewInject(id = R.id.tvTitle) TextView tvTitle;
	@ViewInject(id = R.id.rlMid) RelativeLayout rlMid;
	@ViewInject(id = R.id.tvUserName,click = "onClick") TextView tvName;
	@ViewInject(id = R.id.tvAchievement,click = "onClick") TextView tvAchievement;
	@ViewInject(id = R.id.tvGold) TextView tvGold;
	@ViewInject(id = R.id.tvLevel) TextView tvLevel;
	@ViewInject(id = R.id.plvType) PullToRefreshListView plvType;
	@ViewInject(id = R.id.ad) AdGallery gallery;
	@ViewInject(id = R.id.llMain) LinearLayout llMain;
	@ViewInject(id = R.id.linear_PicIndexs) LinearLayout linear_PicIndex;//广告指示栏
	
	/**
	 * Replaced with a new instance on every category-list response in handler case 1.
	 */
	TypeAdapter adapter;
	/**
	 * Inflated once in initView and reused as the content of every difficulty pop-up built in
	 * onItemClick, so the star images and difficulty keep their last state between openings.
	 */
	View check_view;
	ImageView imgDifficulty1, imgDifficulty2, imgDifficulty3; // 开始练习难度调整
	View function_view;
	PopupWindow pop;
	Solve7PopupWindow pop_function;
	Dialog dgUpdate,dialog;
	LoadingProgressDialog load_dialog;
	ImageLoader imageLoader;
	private Connectivities.ConnectivityChangeReceiver receiver;
	/**
	 * Filled by handler case 1; row taps, the grid dialog and the PK, practice and list screens
	 * all read entries from it by position.
	 */
	List<Type> typeList = new ArrayList<Type>();
	/**
	 * Filled by handler case 2; a non-empty result opens the category grid dialog.
	 */
	List<Type> typeItemList = new ArrayList<Type>();
	/**
	 * Kept parallel to data: entry i is the indicator dot for ad i, rebuilt by AddPicture_Index.
	 */
	private ArrayList<View> mPageViews = new ArrayList<View>(); // 广告指示图片
	private List<Advertisement> data = new ArrayList<Advertisement>();// 广告
	Intent it_service;
	RequestQueue queue;
	/**
	 * Cleared and refilled from typeList in showTypeItemDialog, so grid row i names typeList entry
	 * i.
	 */
	List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	SharedPreferences sp = null;
	AlertDialog type_dialog = null;
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * hint.
	 */
	long mExitTime;//退出时间
	/**
	 * Ranges 1 to 3, set by the star taps and sent to Practice; it is not reset when the pop-up
	 * reopens.
	 */
	int difficulty = 1;
	/**
	 * Stays -1 until a list row is tapped; imgPK and imgPractice read typeList.get(index) and are
	 * only reachable through the pop-up that onItemClick opens after setting it.
	 */
	int index = -1;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; LOGIN_DEFAULT is also
	 * passed to HttpClientInterceptor.
	 */
	private final int SETUP_TO_LOGOUT = 2;
	private final int LOGIN_DEFAULT = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Holds the IsLogin flag and the profile fields written by handler case 4 and read by case
		// 5 and onClick.
		sp = getSharedPreferences("USER", MODE_PRIVATE);
		initView();
		initData();
		registerInternetListener();//网络监听注册
	}

	@SuppressLint("NewApi")
	private void initView() {
		// Started in initData and stopped with this same intent in onDestroy.
		it_service = new Intent(this, BackstageService.class);
		// 实例化图片请求队列
		queue = Volley.newRequestQueue(this);
		// Used by handler case 5 to load the portrait image.
		imageLoader = new ImageLoader(queue, new BitmapCache());
		findViewById(R.id.imgMore).setOnClickListener(this);
		findViewById(R.id.tvHome_Practice).setOnClickListener(this);
		findViewById(R.id.tvHome_Contribution).setOnClickListener(this);
		findViewById(R.id.tvHome_Evaluation).setOnClickListener(this);
		findViewById(R.id.tvHome_Exam).setOnClickListener(this);
		findViewById(R.id.tvHome_PK).setOnClickListener(this);
		Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/fzcyjt.ttf");  
		tvTitle.setTypeface(typeface); 
		load_dialog = new LoadingProgressDialog(this, "正在加载中...", R.drawable.frame);
		// Pulling from either end calls onRefresh, which reloads the same list.
		plvType.setMode(Mode.BOTH);
		plvType.getRefreshableView().setVerticalScrollBarEnabled(true);
		plvType.setOnItemClickListener(this);
		plvType.setOnRefreshListener(this);
		//开始PK Or 练习选择
		check_view = View.inflate(this, R.layout.start_pkorpractice, null);
		imgDifficulty1 = check_view.findViewById(R.id.imgDifficulty1);
		imgDifficulty2 = check_view.findViewById(R.id.imgDifficulty2);
		imgDifficulty3 = check_view.findViewById(R.id.imgDifficulty3);
		check_view.findViewById(R.id.imgPK).setOnClickListener(this);
		check_view.findViewById(R.id.imgPractice).setOnClickListener(this);
		check_view.findViewById(R.id.imgCancel).setOnClickListener(this);
		check_view.findViewById(R.id.imgDifficulty1).setOnClickListener(this);
		check_view.findViewById(R.id.imgDifficulty2).setOnClickListener(this);
		check_view.findViewById(R.id.imgDifficulty3).setOnClickListener(this);
		//功能菜单
		function_view = View.inflate(this, R.layout.more_function, null);
		function_view.findViewById(R.id.tvHome_Manual).setOnClickListener(this);
		function_view.findViewById(R.id.tvHome_Task).setOnClickListener(this);
		function_view.findViewById(R.id.tvHome_Friend).setOnClickListener(this);
		function_view.findViewById(R.id.tvHome_Rank).setOnClickListener(this);
		function_view.findViewById(R.id.tvHome_Setup).setOnClickListener(this);
		function_view.findViewById(R.id.tvHome_Achievement).setOnClickListener(this);
		function_view.findViewById(R.id.tvHome_History).setOnClickListener(this);
		function_view.findViewById(R.id.tvPractice_History).setOnClickListener(this);
		function_view.findViewById(R.id.tvHome_Shake).setOnClickListener(this);
		function_view.findViewById(R.id.tvHome_Backpack).setOnClickListener(this);
		function_view.findViewById(R.id.tvHome_Shop).setOnClickListener(this);
		// Tapping an ad opens its link with an ACTION_VIEW intent.
		gallery.setAdOnItemClickListener(new OnAdItemClickListener() {
			@Override
			public void setItemClick(int position) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");  
			    // position indexes data directly, the same list the gallery was initialised with
			    // in startAdGallery.
			    Uri content_url = Uri.parse(data.get(position).getLinkUrl());  
			    intent.setData(content_url);  
			    startActivity(intent);
			}
		});
	}
	
	private void registerInternetListener(){
		receiver = new Connectivities.ConnectivityChangeReceiver() {
			// Kept in the receiver so onConnected can close the prompt; each disconnect builds a
			// new dialog and replaces this reference, so only the latest one is dismissed on
			// reconnect.
			AlertDialog dgInternet;
			@Override
			protected void onConnected() {
				System.out.println("网络重新连接");
				if(dgInternet != null && dgInternet.isShowing())
					dgInternet.dismiss();
			}
			@Override
			protected void onDisconnected() {
				System.out.println("网络断开");
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("网络异常").setMessage("是否设置网络?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
					}
				}).setNegativeButton("取消", null);
				dgInternet = builder.create();
				dgInternet.show();
			}
			@Override
			protected void onWifiDisconnected() {
				System.out.println("WIFI断开");
			}
			@Override
			protected void onWifiConnected() {
				System.out.println("WIFI重连");
			}
			@Override
			protected void onGprsConnected() {
				System.out.println("GPRS重连");
			}
		};
		// Removed with the same receiver object in onDestroy.
		Connectivities.registerReceiver(this, receiver) ;
	}
	
	private void initData(){
		// All four start asynchronous work, so the update check, list, ads and service callbacks
		// can finish in any order; mHandler handles each result as it arrives.
		CheckUpdate();
		getTypeItemList(1);
		BindADImages();
		startService(it_service);
	}

	
	/**
	 * 获取主界面题库列表
	 */
	private void getTypeList(){
		// Posts to GetTypeList and sends the raw body to handler case 1 with no interceptor check;
		// the loading dialog covers the request.
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.GetTypeList, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				load_dialog.show();
			}
			
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				Message message = new Message();
				message.what = 1;
				message.obj = json;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				throwable.printStackTrace();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				load_dialog.dismiss();
				plvType.onRefreshComplete();
			}
		});
	}
	
	/**
	 * 获取题库列表下题目列表
	 */
	private void getTypeItemList(long typeId){
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		// The category id is appended straight onto the URL, so typeId 1 requests GetTypeItemList
		// followed by "1". The body reaches case 1 only when HttpClientInterceptor.interceptor
		// accepts it; otherwise the list stays as it was.
		httpClient.post(HttpUrl.GetTypeItemList+typeId, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				load_dialog.show();
			}
			
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				if(HttpClientInterceptor.interceptor(json, MainActivity.this, LOGIN_DEFAULT)){
					Message message = new Message();
					message.what = 1;
					message.obj = json;
					mHandler.sendMessage(message);
				}
			}
			
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				throwable.printStackTrace();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, so the loading dialog and the
				// pull-to-refresh spinner stop either way.
				if(load_dialog != null && load_dialog.isShowing())
				load_dialog.dismiss();
				plvType.onRefreshComplete();
			}
		});
	}
	
	private void BindADImages(){
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		// The ad list response goes to handler case 6; a failed request only shows a toast and
		// leaves data and the gallery unchanged.
		httpClient.post(HttpUrl.Home_ADImages, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				System.out.println(json);
				Message message = new Message();
				message.obj = json;
				message.what = 6;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				Toast.makeText(MainActivity.this, R.string.InterNet_Error, Toast.LENGTH_SHORT).show();
				throwable.getStackTrace();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void AddPicture_Index(){
		// Both the layout and mPageViews are emptied first so a reload leaves exactly one dot per
		// ad.
		linear_PicIndex.removeAllViews();
		mPageViews.clear();//清除广告指示图片
		// One LayoutParams object is shared by every dot; each pass sets the same 5-pixel side
		// margins on it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for(int i = 0 ; i < data.size(); i++){
			ImageView imageView = new ImageView(this);
			imageView.setBackground(getResources().getDrawable(R.drawable.index_icon));
			lp.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(lp);
			linear_PicIndex.addView(imageView);
			mPageViews.add(imageView);
		}
	}
	
	public void startAdGallery() {
		// cancelTimer runs before init because handler case 6 calls this again whenever a new ad
		// list arrives.
		gallery.cancelTimer();
		gallery.init(data, 3000, new OnGallerySwitchListener() {
			// 选中指定下标的回调
			@Override
			public void onGallerySwitch(int position) {
				// With no dots the loop body never runs, so the modulo below never divides by
				// zero.
				for (int i = 0; i < mPageViews.size(); i++) {
					// The gallery position can exceed the ad count, so it is wrapped: with 3 ads,
					// position 7 gives 7 % 3 = 1 and the second dot is highlighted.
					if (i == position % mPageViews.size()) {
						mPageViews
								.get(i)
								.setBackgroundResource(
										R.drawable.im_input_phiz_page_indicator_sel);
					} else {
						mPageViews.get(i).setBackgroundResource(
								R.drawable.index_icon);
					}
				}
			}
		}, true, true);
	}
	
	private void showTypeItemDialog(){
		// Shows typeList as a grid in a dialog; picking a cell opens Practice for that category.
		View view = View.inflate(this, R.layout.gridview, null);
		GridView gridView = view.findViewById(R.id.gridview);
		view.findViewById(R.id.imgClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type_dialog != null)
					type_dialog.dismiss();
			}
		});
		mapList.clear();
		for(Type t : typeList){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", t.getName());
			mapList.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this,mapList, R.layout.listview_txt_item, new String[]{"name"}, new int[]{R.id.tvContent});
        gridView.setAdapter(adapter);
		
		// The transparent window background lets the inflated layout's own shape show; touches
		// outside do not close it, so it closes through imgClose or a selection.
		type_dialog = new AlertDialog.Builder(this).setView(view).create();
		type_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		type_dialog.setCanceledOnTouchOutside(false);
		type_dialog.show();
        
		// Grid position equals typeList position because mapList was built from typeList in order
		// just above.
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				type_dialog.dismiss();
				Intent intent = new Intent(MainActivity.this,Practice.class);
				intent.putExtra("typeId", typeList.get(position).getId());//选择的题库id
				intent.putExtra("typeName", typeList.get(position).getName());//选择的题库名
				startActivity(intent);
			}
		});
	}
	
	/**
	 * The progress dialog is created in onStart and dismissed in onFinish, so it closes whether
	 * the check succeeds or fails; the body goes to handler case 3.
	 */
	private void CheckUpdate(){
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.VersionUpdate, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				dgUpdate = CommonFunction.createLoadingDialog(MainActivity.this, "检查更新中...");
				dgUpdate.show();
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				System.out.println(json);
				Message message = new Message();
				message.what = 3;
				message.obj = json;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				throwable.printStackTrace();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dgUpdate.dismiss();
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings menu item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onClick(View view) {
		// Any tap closes the more-function menu first, so choosing one of its items also dismisses
		// it.
		if(pop_function != null && pop_function.isShowing())
			pop_function.dismiss();
		switch(view.getId()){
			case R.id.cimgPortrait://头像Or登录
			case R.id.tvUserName:	
				// Logged-in users open PersonalInformation with request code 0; others open
				// LoginActivity with LOGIN_DEFAULT, whose result reloads the list in
				// onActivityResult.
				if(sp.getBoolean("IsLogin", false)){
					Intent itInformation = new Intent(this,PersonalInformation.class);
					startActivityForResult(itInformation, 0);
				}else{
					Intent itLogin = new Intent(this,LoginActivity.class);
					itLogin.putExtra("WelcomeToLogin", false);
					startActivityForResult(itLogin, LOGIN_DEFAULT);
					overridePendingTransition(R.anim.login_in, R.anim.keep_state);
				}
				break;
			case R.id.imgMore://更多
				// 初始化popupwindow
				pop_function = new Solve7PopupWindow(function_view, LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT, true);
				pop_function.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);//设置不会遮挡popwindow
				pop_function.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				pop_function.setFocusable(true);// 获得焦点
				// 设置允许在外点击消失
				pop_function.setBackgroundDrawable(new BitmapDrawable());
				pop_function.showAsDropDown(rlTitle, 0, 0, Gravity.RIGHT);
				break;
			case R.id.tvAchievement://称号
				Intent it_Achievement = new Intent(this,Achievement.class);
				startActivity(it_Achievement);
				break;
			case R.id.tvHome_Evaluation://布思评定
				Intent itEvaluation = new Intent(this,Evaluation.class);
				startActivity(itEvaluation);
				break;
			case R.id.tvHome_Practice://自主练习
				Intent itPractice = new Intent(this,PracticeList.class);
				Bundle bd = new Bundle();
				// typeList is declared as List, so it is cast to Serializable; the object is an
				// ArrayList, which implements it.
				bd.putSerializable("TypeList",(Serializable) typeList);
				itPractice.putExtras(bd);
				startActivity(itPractice);
				break;
			case R.id.tvHome_PK://PK模块(主界面功能)
				Intent itPK = new Intent(this,PK_List.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("TypeList",(Serializable) typeList);
				itPK.putExtras(bundle);
				startActivity(itPK);
				break;
			case R.id.tvHome_Exam://模拟考试(主界面功能)
				Intent itExam = new Intent(this,ExamActivity.class);
				startActivity(itExam);
				break;
			case R.id.tvHome_Contribution://我要投稿
				Intent itContribution = new Intent(this,ContributionActivity.class);
				startActivity(itContribution);
				break;
			case R.id.tvHome_Manual://游戏手册
				Intent itManual = new Intent(this,Manual.class);
				startActivity(itManual);
				break;
			case R.id.tvHome_Friend://我的好友
				Intent itFriend = new Intent(this,GoodFriend.class);
				startActivity(itFriend);
				break;
			case R.id.tvHome_Task://任务中心
				Intent itPrac = new Intent(this,Task.class);
				startActivity(itPrac);
				break;
			case R.id.tvHome_Achievement://我的专属(成就)
				Intent itAchievement = new Intent(this,Achievement.class);
				startActivity(itAchievement);
				break;
			case R.id.tvHome_History://对战历史
				Intent itHistory = new Intent(this,MatchHistory.class);
				startActivity(itHistory);
				break;
			case R.id.tvPractice_History://练习历史
				Intent itPractice_History = new Intent(this,PracticeHistory.class);
				startActivity(itPractice_History);
				break;
			case R.id.tvHome_Shake://摇一摇
				Intent itShake = new Intent(this,Shake.class);
				startActivity(itShake);
				break;
			case R.id.tvHome_Rank://排行榜
				Intent itRank = new Intent(this,Ranking.class);
				startActivity(itRank);
				break;
			case R.id.tvHome_Setup://系统设置
				Intent itSetup = new Intent(this,SetUp.class);
				// SetUp returning result code 3 makes onActivityResult open the login screen.
				startActivityForResult(itSetup, SETUP_TO_LOGOUT);
				break;
			case R.id.imgDifficulty1://难度一
				// The first star is never changed; stars two and three are filled or emptied to
				// match, so tapping difficulty 2 fills star two and empties star three.
				difficulty = 1;
				imgDifficulty2.setImageDrawable(getResources().getDrawable(R.drawable.null_star_icon));
				imgDifficulty3.setImageDrawable(getResources().getDrawable(R.drawable.null_star_icon));
				break;
			case R.id.imgDifficulty2://难度二
				difficulty = 2;
				imgDifficulty2.setImageDrawable(getResources().getDrawable(R.drawable.star_icon));
				imgDifficulty3.setImageDrawable(getResources().getDrawable(R.drawable.null_star_icon));
				break;
			case R.id.imgDifficulty3://难度三
				difficulty = 3;
				imgDifficulty2.setImageDrawable(getResources().getDrawable(R.drawable.star_icon));
				imgDifficulty3.setImageDrawable(getResources().getDrawable(R.drawable.star_icon));
				break;
			case R.id.imgPK://Pop开始PK
				if(pop != null)
					pop.dismiss();
				Intent it_PK = new Intent(this,Matching.class);
				// Uses the row chosen in onItemClick; index must already point into typeList.
				it_PK.putExtra("typeId", typeList.get(index).getId());
				startActivity(it_PK);
				break;
			case R.id.imgCancel://cancel
				if(pop != null)
					pop.dismiss();
				break;
			case R.id.imgPractice://Pop开始练习
				if(pop != null)
					pop.dismiss();
				Intent itpractice = new Intent(this,Practice.class);
				itpractice.putExtra("difficulty", difficulty);
				itpractice.putExtra("typeId", typeList.get(index).getId());
				startActivity(itpractice);
				break;
		}
	}
	
	/**
	 * 用户退出
	 */
	@SuppressLint("ShowToast")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up of Back counts. Example: a press at 10000 ms stores mExitTime; a second
		// at 11500 ms is 1500 ms later, not over 2000, so the activity finishes; a second at 12500
		// ms shows the hint again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if ((System.currentTimeMillis()-mExitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
			} else {
			finish();
			}
			// Returning false for this Back key-up keeps it from reaching super, so the default
			// back handling does not also finish the activity.
			return false;
			}
		// The back key's other events stay consumed; every other key goes on to super and the views.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	}
	
	/**
	 * resume重新加载个人信息
	 */
	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate, so the header updates
		// after returning from login, profile or settings.
		super.onResume();
		RefreshUserInfo();
	}
	
	/**
	 * 销毁注销网络与服务
	 */
	@Override
	protected void onDestroy() {
		// Teardown happens before super.onDestroy: the receiver, the background service and the
		// Volley queue are all released here.
		Connectivities.unregisterReceiver(this, receiver) ;
		stopService(it_service);
		queue.stop();
		super.onDestroy();
	}
	
	/**
	 * 开始练习与PK难度选择
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh list counts a header row ahead of the data, so position is shifted
		// down by one: tapping the first category gives position 1 and index 0.
		index = position-1;
		// The pop-up is as wide as the screen and focusable, and is centred over llMain.
		pop = new PopupWindow(check_view,CommonFunction.GetScreenWidth(this), LayoutParams.WRAP_CONTENT, true);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);//设置不会遮挡popwindow
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setFocusable(true);// 获得焦点
		// 设置允许在外点击消失
		pop.setBackgroundDrawable(new BitmapDrawable());
		// The window is dimmed to 30% alpha while the pop-up is open; the dismiss listener
		// restores full alpha however it closes.
		backgroundAlpha(0.3f);
		pop.showAtLocation(llMain, Gravity.CENTER, 0, 0);
		pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * 进入当前界面刷新用户信息
	 */
	private void RefreshUserInfo(){
		// The profile request: an accepted body goes to case 4 to be stored, a rejected one marks
		// the user logged out and redraws the guest header through case 5.
		AsyncHttpClient httpClient = AsyncHttpClientUtil.getInstance(this);
		httpClient.post(HttpUrl.GetUserId, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String json = new String(bytes);
				if(HttpClientInterceptor.interceptor_nologin(json, MainActivity.this, LOGIN_DEFAULT)){
					Message message = new Message();
					message.obj = json;
					message.what = 4;
					mHandler.sendMessage(message);
				}else{
					sp.edit().putBoolean("IsLogin", false).apply();
					mHandler.sendEmptyMessage(5);
				}
			}
			
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				// A network failure only clears the flag; the header keeps showing whatever it
				// showed before.
				sp.edit().putBoolean("IsLogin", false).apply();
				throwable.printStackTrace();
				System.out.println("加载个人信息失败");
			}
		});
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread. Case 5 arrives through sendEmptyMessage, so json is null there and that case does
	 * not read it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String) msg.obj;
			switch (msg.what) {
			case 1:
				try {
					// typeList is cleared before parsing, so a JSON error leaves it holding only
					// the entries parsed before the error.
					typeList.clear();
					JSONObject jsonObject = new JSONObject(json);
					JSONArray arrayData = jsonObject.getJSONArray("data");
					for(int i = 0 ; i < arrayData.length() ; i++){
						JSONObject object = arrayData.getJSONObject(i);
						Type type = new Type();
						type.setId(object.getLong("id"));
						type.setName(object.getString("name"));
						type.setImg(object.getString("img"));
						typeList.add(type);
					}
					// The adapter is rebuilt and rlMid revealed only after the whole array parses.
					adapter = new TypeAdapter(MainActivity.this, typeList);
					plvType.setAdapter(adapter);
					rlMid.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					typeItemList.clear();
					JSONObject jsonObject = new JSONObject(json);
					// msg is read before data, so a response missing msg shows nothing and leaves
					// typeItemList empty.
					String message = jsonObject.getString("msg");
					JSONArray arrayData = jsonObject.getJSONArray("data");
					for(int i = 0 ; i < arrayData.length() ; i++){
						JSONObject object = arrayData.getJSONObject(i);
						Type type = new Type();
						type.setId(object.getLong("id"));
						type.setName(object.getString("name"));
						typeItemList.add(type);
					}
					// An empty result shows the no-topics toast instead of the dialog; the
					// server's msg is shown afterwards in both cases.
					if(typeItemList.size() > 0)
						showTypeItemDialog();
					else
						Toast.makeText(MainActivity.this, "题库中暂无选题", Toast.LENGTH_SHORT).show();
					Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject objectResult = jsonObject.getJSONObject("data");
					int versionCode = objectResult.getInt("versionCode");
					int version = 0;
					try {
						version = CommonFunction.getVersionCode(MainActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A prompt appears when the server code is 0 or newer than the installed one:
					// installed 5 against server 7 prompts, against 5 it does not. If reading the
					// installed code throws, version stays 0 and any positive server code prompts.
					if(versionCode == 0 || version < versionCode){
						final String downloadUrl = objectResult.getString("linkUrl");
						String context = objectResult.getString("context");
						// An empty update description is replaced with a default text before being
						// rendered as HTML.
						if(context.equals(""))
							context = "内容更新";
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setTitle("发现新版本").setMessage(Html.fromHtml(context)).setPositiveButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent("android.intent.action.VIEW");    
							        intent.setData(Uri.parse(downloadUrl));    
							        startActivity(intent); 
								}
							}).setNegativeButton("取消", null);
						dialog = builder.create();
						dialog.show();
					}else{
						System.out.println("已是最新版本");
					}
				} catch (JSONException e) {
					e.getStackTrace();
					Toast.makeText(MainActivity.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				try {
					JSONObject jsonObject = new JSONObject(json);
					// On success each profile field goes into the "USER" preferences and IsLogin
					// becomes true; on failure only the server message is shown.
					boolean isSuccess = jsonObject.getBoolean("success");
					String message = jsonObject.getString("msg");
					if (isSuccess) {
						JSONObject objectUser = jsonObject.getJSONObject("user");
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("IsLogin", true);
						editor.putLong("User_Id", objectUser.getLong("id"));
						// The server sends a path, so it is prefixed with SystemIP to make a full
						// image URL.
						editor.putString("Photo", HttpUrl.SystemIP+objectUser.getString("Photo"));
						editor.putString("NickName", objectUser.getString("Name"));
						editor.putString("Sex", objectUser.getString("Sex"));
						editor.putString("UserName", objectUser.getString("User_Name"));
						editor.putInt("LV", objectUser.getInt("totalLevel"));
						editor.putString("School", objectUser.getString("schoolName"));
						editor.putString("Label", objectUser.getString("label"));
						editor.putInt("Gold", objectUser.getInt("gold"));
						editor.apply();
						// The header is redrawn only when isGrantExternalRW returns true.
						if (CommonFunction.isGrantExternalRW(MainActivity.this)) 
							mHandler.sendEmptyMessage(5);
					} else {
						Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(MainActivity.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 5:
				// Draws the header from preferences only, so it shows whatever case 4 last stored
				// or the guest view.
				if(sp.getBoolean("IsLogin", false)){
					//显示登录用户信息
					ImageUtils.displayImg(imgPortrait, MainActivity.this, sp.getString("Photo", ""), imageLoader, R.drawable.default_point);
					tvName.setText(sp.getString("NickName", ""));
					tvAchievement.setText("成就："+sp.getString("Label", "未使用称号"));
					tvGold.setText("金币："+sp.getInt("Gold", 0));
					tvLevel.setText("等级："+sp.getInt("LV", 0));
					// A missing Sex value defaults to the male text, so the man icon shows.
					if(sp.getString("Sex", "男").equals("男")){
						Drawable drawable = getResources().getDrawable(R.drawable.man);
						// setCompoundDrawables uses the drawable's bounds as they stand, so they
						// are set to its minimum size first or the icon would not appear.
						drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
						tvName.setCompoundDrawables(null,null, drawable,null);
					}else{
						Drawable drawable = getResources().getDrawable(R.drawable.women);
						drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
						tvName.setCompoundDrawables(null,null, drawable,null);
					}
				}else{//显示游客模式
					tvName.setText("未登录");
					tvAchievement.setText("成就：未使用称号");
					tvGold.setText("金币：0");
					tvLevel.setText("等级：0");
					imgPortrait.setImageDrawable(getResources().getDrawable(R.drawable.default_point2));
					// Removes any gender icon left from a previous logged-in display.
					tvName.setCompoundDrawables(null,null, null,null);
				}
				break;
			case 6://广告加载
				try {
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject.getBoolean("success")){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// data is only replaced when the array has entries, so an empty list keeps
						// the previous ads and dots.
						if(jsonArray != null && jsonArray.length() > 0){
							data.clear();
							for(int i = 0 ; i < jsonArray.length() ; i++){
								JSONObject object = jsonArray.getJSONObject(i);
								Advertisement ad = new Advertisement();
								// Image paths are prefixed with SystemIP like the portrait URL.
								ad.setImageUrl(HttpUrl.SystemIP + object.getString("imgsrc"));
								ad.setTitle(object.getString("title"));
								ad.setLinkUrl(object.getString("linkurl"));
								ad.setType(object.getInt("type"));
								data.add(ad);
							}
							// The dots are built before the gallery starts because the switch
							// callback indexes mPageViews.
							AddPicture_Index();//生成指示页码
							startAdGallery();//广告循环播放启动
						}
					}else{
						Toast.makeText(MainActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, R.string.Server_Error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Sets the whole window's alpha, from 0.0 to 1.0; onItemClick uses 0.3 to dim the screen
	 * behind the pop-up and 1 to restore it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code decides the follow-up: a finished login reloads the category list if
		// the user is now logged in, and a logout from settings (result 3) opens the login screen
		// again with LOGIN_DEFAULT.
		switch(requestCode){
			case LOGIN_DEFAULT://登录结果返回
				if(sp.getBoolean("IsLogin", false)){
					getTypeItemList(1);
				}
				break;
			case SETUP_TO_LOGOUT:
				if (resultCode == 3) {//退出登录后跳转登录界面
					Intent intent = new Intent(this,LoginActivity.class);
					startActivityForResult(intent, LOGIN_DEFAULT);
				}
				break;
			default:
				break;
		}
		// Checked separately from the request code, so result code 1 from any launched screen,
		// including PersonalInformation with code 0, finishes this activity.
		switch (resultCode) {
			case 1:
				finish();
				break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Both pull directions reload category 1; getTypeItemList's onFinish ends the refresh
		// animation.
		getTypeItemList(1);
	}
}
