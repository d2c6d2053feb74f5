/*
 * Robolectric tests that drive MainActivity against shared server fixture data: the type list and
 * its refresh, the ad carousel, the version check, the header, login and logout, network loss,
 * navigation, the difficulty popup, the back key, the background service and the HTTP
 * interceptors. open grants storage permission and builds the activity, and openLoaded signs in
 * first and holds until the list is filled. Tests that change server.data put the fixture back in
 * a finally block, so later tests still see three types and version 1. The shows and lit helpers
 * decide which resource a view displays by comparing drawable constant states.
 */
package com.sydelor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydelor.R;
import com.sydelor.bean.Type;
import com.sydelor.service.BackstageService;
import com.sydelor.util.Connectivities;
import com.sydelor.util.HttpClientInterceptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivityTest extends ServerTest {

	static MainActivity open() {
		// Granting the permission before the activity is built means it already holds
		// write-storage access while setup() runs it through create, start and resume.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static MainActivity openLoaded() {
		signIn("xiaoming", "ming123");
		MainActivity main = open();
		// Later tests index rows 1 and 2 and expect three types, so this helper returns only after
		// typeList has 3 entries and rlMid is visible.
		waitFor(() -> main.typeList.size() == 3 && main.rlMid.getVisibility() == View.VISIBLE);
		return main;
	}

	/** Whether the drawable was made from that resource. */
	static boolean shows(Drawable shown, int drawable) {
		// Drawables inflated from the same resource share one ConstantState, so a match means the
		// view still shows that resource, and a loaded bitmap fails the check. shown must not be
		// null.
		return RuntimeEnvironment.getApplication().getDrawable(drawable).getConstantState().equals(shown.getConstantState());
	}

	static boolean shows(ImageView view, int drawable) {
		return shows(view.getDrawable(), drawable);
	}

	static boolean lit(LinearLayout indicators, int index) {
		// index must be below the indicator count; an indicator counts as lit when its background
		// comes from the _sel drawable.
		return shows(indicators.getChildAt(index).getBackground(), R.drawable.im_input_phiz_page_indicator_sel);
	}

	@Test
	public void questionTypesLoadAndPullingReloadsThem() throws Exception {
		MainActivity main = openLoaded();
		ListView list = main.plvType.getRefreshableView();
		// getView(1, null, list) builds a fresh row for position 1 straight from the adapter,
		// without scrolling the list.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("创业基础", text(row, R.id.tvTypeName));
		ImageView image = (ImageView) row.findViewById(R.id.imgType);
		// The row starts with the placeholder, so the condition holds only once the network image
		// has replaced it.
		waitFor(() -> !shows(image, R.drawable.default_horizontalimg));

		// Adds a fourth type to the fixture. The finally block removes index 3, so the other tests
		// keep three types even if the wait fails.
		server.data.getJSONArray("types").put(new JSONObject("{\"id\":14,\"parent\":1,\"name\":\"团队管理\",\"img\":\"/img/type13.png\"}"));
		try {
			// Calls the pull-to-refresh callback directly instead of simulating the pull gesture.
			main.onRefresh(main.plvType);
			waitFor(() -> main.typeList.size() == 4);
		} finally {
			server.data.getJSONArray("types").remove(3);
		}
	}

	@Test
	public void adsShowSwitchOnTheTimerAndOpenTheirLinks() {
		MainActivity main = open();
		waitFor(() -> main.linear_PicIndex.getChildCount() == 3);
		// Each ad has one indicator, and the first one is lit when the carousel starts.
		waitFor(() -> lit(main.linear_PicIndex, 0));
		// Advancing the clock 3 seconds moves the carousel from ad 0 to ad 1, and exactly one
		// indicator may be lit afterwards.
		idleFor(3000);
		waitFor(() -> lit(main.linear_PicIndex, 1));
		assertFalse(lit(main.linear_PicIndex, 0) || lit(main.linear_PicIndex, 2));

		int position = main.gallery.getSelectedItemPosition();
		// Clicking the selected ad opens its link in an ACTION_VIEW intent; after the switch
		// above, the selected ad is the second one.
		main.gallery.performItemClick(main.gallery.getSelectedView(), position, position);
		Intent link = next(main);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1/ad/2", link.getDataString());
	}

	/**
	 * Sets the fixture's versionCode and context, opens the main screen and returns the latest
	 * alert dialog's message, or null if no dialog appeared. ShadowAlertDialog.reset clears
	 * dialogs left by earlier runs, so null really means this run showed none. The finally block
	 * restores versionCode 1 and an empty context.
	 */
	static String updateMessage(int serverVersion, String text) throws Exception {
		JSONObject version = server.data.getJSONObject("version");
		version.put("versionCode", serverVersion).put("context", text);
		try {
			ShadowAlertDialog.reset();
			MainActivity main = open();
			// The wait condition needs dgUpdate to exist and no longer be showing before the alert
			// dialog is read.
			waitFor(() -> main.dgUpdate != null && !main.dgUpdate.isShowing());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		} finally {
			version.put("versionCode", 1).put("context", "");
		}
	}

	@Test
	public void aNewerVersionOpensTheUpdateDialog() throws Exception {
		// Worked cases: version 2 with an empty context shows the default text, an HTML context is
		// shown with its tags stripped, version 1 shows no dialog, and version 0 still shows the
		// default text.
		assertEquals("内容更新", updateMessage(2, ""));
		assertEquals("修复问题", updateMessage(2, "<b>修复问题</b>"));
		assertNull(updateMessage(1, "<b>修复问题</b>"));
		assertEquals("内容更新", updateMessage(0, ""));
	}

	@Test
	public void headerShowsTheSignedInUserOrTheGuest() {
		MainActivity main = openLoaded();
		waitFor(() -> main.tvName.getText().toString().equals("小明"));
		assertEquals("成就：答题新手", main.tvAchievement.getText().toString());
		assertEquals("金币：120", main.tvGold.getText().toString());
		assertEquals("等级：2", main.tvLevel.getText().toString());
		// Index 2 of getCompoundDrawables is the right-hand drawable, which the signed-in header
		// has and the guest header lacks.
		assertNotNull(main.tvName.getCompoundDrawables()[2]);
		waitFor(() -> !shows(main.imgPortrait, R.drawable.default_point));

		signOut();
		MainActivity guest = open();
		// The condition reads IsLogin through the first activity's preferences and returns once
		// sign-out has cleared it.
		waitFor(() -> !main.sp.getBoolean("IsLogin", true));
		assertEquals("未登录", guest.tvName.getText().toString());
		assertEquals("金币：0", guest.tvGold.getText().toString());
		// A guest shows default_point2, while a signed-in user's portrait replaces default_point
		// with a loaded image.
		assertTrue(shows(guest.imgPortrait, R.drawable.default_point2));
		assertNull(guest.tvName.getCompoundDrawables()[2]);
	}

	@Test
	public void signInFromTheMainScreenReloadsTheList() {
		MainActivity main = open();
		// Opened as a guest, the main screen starts LoginActivity by itself.
		Intent login = waitForStart(main, LoginActivity.class);

		LoginActivity wrong = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		wrong.etUserName.setText("xiaoming");
		wrong.etPassword.setText("wrong");
		wrong.btnLogin.performClick();
		// A wrong password leaves the login screen open and only shows a toast.
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertFalse(wrong.isFinishing());

		signIn("xiaoming", "ming123");
		assertTrue(main.sp.getBoolean("IsLogin", false));
		// Sends RESULT_OK for the login intent back to the main screen, which must then reload the
		// three types and keep running.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		waitFor(() -> main.typeList.size() == 3);
		assertFalse(main.isFinishing());
	}

	@Test
	public void guestAvatarAndLogoutOpenTheLoginScreen() {
		MainActivity main = open();
		waitForStart(main, LoginActivity.class);
		main.imgPortrait.performClick();
		// Tapping the guest avatar starts the login screen again.
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

		signIn("xiaoming", "ming123");
		main.findViewById(R.id.imgMore).performClick();
		main.function_view.findViewById(R.id.tvHome_Setup).performClick();
		Intent setupIntent = next(main);
		assertEquals(SetUp.class.getName(), setupIntent.getComponent().getClassName());
		SetUp setup = Robolectric.buildActivity(SetUp.class, setupIntent).setup().get();
		setup.tvLogout.performClick();
		// Logout finishes SetUp with result code 3 and clears IsLogin; when that result reaches
		// the main screen, it opens the login screen.
		assertEquals(3, shadowOf(setup).getResultCode());
		assertFalse(main.sp.getBoolean("IsLogin", true));
		shadowOf(main).receiveResult(setupIntent, 3, null);
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	static Intent waitForStart(Activity activity, Class<?> screen) {
		// A one-element array lets the lambda store the intent it polls, because lambdas may only
		// capture effectively final locals.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = next(activity)) != null);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	@Test
	public void losingTheNetworkOpensTheDialogAndReconnectingClosesIt() {
		MainActivity main = open();
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both networks down, the broadcast must open the dialog asking whether to set up the
		// network.
		setNetwork(cm, NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否设置网络?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		// Reconnecting Wi-Fi and broadcasting again must close that same dialog.
		setNetwork(cm, NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !dialog.isShowing());

		// Wi-Fi lost while mobile data stays connected.
		setNetwork(cm, NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED);
		List<String> calls = new ArrayList<>();
		// Calls onReceive directly on a subclass that records its callbacks. With Wi-Fi down and
		// mobile up, the order must be gprs, wifi lost, connected, and neither onWifiConnected nor
		// onDisconnected may run.
		new Connectivities.ConnectivityChangeReceiver() {
			protected void onGprsConnected() {
				calls.add("gprs");
			}

			protected void onWifiConnected() {
				calls.add("wifi");
			}

			protected void onWifiDisconnected() {
				calls.add("wifi lost");
			}

			protected void onConnected() {
				calls.add("connected");
			}

			protected void onDisconnected() {
				calls.add("disconnected");
			}
		}.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(Arrays.asList("gprs", "wifi lost", "connected"), calls);
	}

	/** Sets Wi-Fi's and mobile data's states; the active network is the connected one, Wi-Fi first. */
	static void setNetwork(ConnectivityManager cm, NetworkInfo.State wifiState, NetworkInfo.State mobileState) {
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, wifiState);
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, mobileState);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Worked case: (DISCONNECTED, CONNECTED) makes mobile the active network, and two
		// disconnected states leave no active network.
		shadowOf(cm).setActiveNetworkInfo(wifi.isConnected() ? wifi : mobile.isConnected() ? mobile : null);
	}

	static NetworkInfo network(int type, NetworkInfo.State state) {
		// CONNECTED maps to the CONNECTED detailed state, and every other state maps to
		// DISCONNECTED.
		NetworkInfo.DetailedState detail = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED;
		// Arguments: detailed state, network type, subtype 0, available true, and the coarse
		// state.
		return ShadowNetworkInfo.newInstance(detail, type, 0, true, state);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void tilesAndMenuItemsOpenTheirScreens() {
		MainActivity main = openLoaded();
		// Each entry pairs a tile's view id with the screen it must start; the practice and PK
		// tiles must also pass the type list in the TypeList extra.
		Object[][] tiles = { { R.id.tvHome_Practice, PracticeList.class }, { R.id.tvHome_PK, PK_List.class },
				{ R.id.tvHome_Exam, ExamActivity.class }, { R.id.tvHome_Contribution, ContributionActivity.class },
				{ R.id.tvHome_Evaluation, Evaluation.class } };
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			Intent intent = next(main);
			assertEquals(((Class<?>) tile[1]).getName(), intent.getComponent().getClassName());
			if (tile[1] == PracticeList.class || tile[1] == PK_List.class)
				assertEquals("市场营销", ((List<Type>) intent.getSerializableExtra("TypeList")).get(1).getName());
		}
		Object[][] items = { { R.id.tvHome_Manual, Manual.class }, { R.id.tvHome_Task, Task.class },
				{ R.id.tvHome_Friend, GoodFriend.class }, { R.id.tvHome_Rank, Ranking.class },
				{ R.id.tvHome_Achievement, Achievement.class }, { R.id.tvHome_History, MatchHistory.class },
				{ R.id.tvPractice_History, PracticeHistory.class }, { R.id.tvHome_Shake, Shake.class } };
		for (Object[] item : items) {
			// The menu is reopened on every pass because each item click must dismiss it before
			// the next screen's intent is checked.
			main.findViewById(R.id.imgMore).performClick();
			assertTrue(main.pop_function.isShowing());
			main.function_view.findViewById((Integer) item[0]).performClick();
			assertFalse(main.pop_function.isShowing());
			Class<? extends Activity> screen = (Class<? extends Activity>) item[1];
			assertEquals(screen.getName(), next(main).getComponent().getClassName());
		}
		main.tvAchievement.performClick();
		assertEquals(Achievement.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void aListItemOpensTheDifficultyPopupThatStartsPracticeOrPK() {
		MainActivity main = openLoaded();
		ListView list = main.plvType.getRefreshableView();
		// Tapping row 2 opens the difficulty popup for type 12, and row 1 later gives type 11.
		list.performItemClick(null, 2, 2);
		assertTrue(main.pop.isShowing());
		// The window is dimmed to alpha 0.3 while the popup is showing, and closing it restores 1.
		assertEquals(0.3f, main.getWindow().getAttributes().alpha, 0.001);
		// Star 3 fills stars 2 and 3, star 2 then clears star 3, and the practice intent carries
		// difficulty 2; star 1 clears both.
		main.check_view.findViewById(R.id.imgDifficulty3).performClick();
		assertTrue(shows(main.imgDifficulty2, R.drawable.star_icon) && shows(main.imgDifficulty3, R.drawable.star_icon));
		main.check_view.findViewById(R.id.imgDifficulty2).performClick();
		assertTrue(shows(main.imgDifficulty2, R.drawable.star_icon) && shows(main.imgDifficulty3, R.drawable.null_star_icon));
		main.check_view.findViewById(R.id.imgPractice).performClick();
		Intent practice = next(main);
		assertEquals(Practice.class.getName(), practice.getComponent().getClassName());
		assertEquals(2, practice.getIntExtra("difficulty", 0));
		assertEquals(12, practice.getLongExtra("typeId", 0));
		assertFalse(main.pop.isShowing());
		assertEquals(1f, main.getWindow().getAttributes().alpha, 0.001);

		list.performItemClick(null, 1, 1);
		main.check_view.findViewById(R.id.imgDifficulty1).performClick();
		assertTrue(shows(main.imgDifficulty2, R.drawable.null_star_icon) && shows(main.imgDifficulty3, R.drawable.null_star_icon));
		// The PK button starts Matching for the tapped type, not PK_List.
		main.check_view.findViewById(R.id.imgPK).performClick();
		Intent pk = next(main);
		assertEquals(Matching.class.getName(), pk.getComponent().getClassName());
		assertEquals(11, pk.getLongExtra("typeId", 0));

		list.performItemClick(null, 1, 1);
		// Cancel closes the popup and restores the window alpha without starting any screen.
		main.check_view.findViewById(R.id.imgCancel).performClick();
		assertFalse(main.pop.isShowing());
		assertEquals(1f, main.getWindow().getAttributes().alpha, 0.001);
		assertNull(next(main));
	}

	@Test
	public void otherKeysReachTheListAndBackTwiceWithinTwoSecondsLeaves() throws Exception {
		MainActivity main = openLoaded();
		ListView list = main.plvType.getRefreshableView();
		// With the list focused, DPAD down and then enter must reach it and open the difficulty
		// popup for the selected row.
		list.requestFocus();
		for (int key : new int[] { KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER }) {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertTrue(main.pop.isShowing());
		main.check_view.findViewById(R.id.imgCancel).performClick();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the exit toast.
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		// Waits 2.1 seconds of real time, past the two-second window, so the next press counts as
		// a first press again; only the third press, inside the window, finishes the activity.
		Thread.sleep(2100);
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backstageServiceRunsWhileTheMainScreenLives() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// setup() must have started BackstageService, and nothing is stopped until destroy.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BackstageService.class.getName(), started.getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		controller.destroy();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(BackstageService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void interceptorsPassRepliesAndSendGotoLoginToTheLoginScreen() {
		Activity screen = Robolectric.setupActivity(Activity.class);
		SharedPreferences sp = screen.getSharedPreferences("USER", Context.MODE_PRIVATE);
		sp.edit().putBoolean("IsLogin", true).apply();
		// An ordinary JSON reply passes both interceptors with true, starts nothing and leaves
		// IsLogin set.
		assertTrue(HttpClientInterceptor.interceptor("{\"data\":[]}", screen, 7));
		assertTrue(HttpClientInterceptor.interceptor_nologin("{\"data\":[]}", screen, 7));
		assertNull(next(screen));
		assertTrue(sp.getBoolean("IsLogin", false));

		// For a gotoLogin reply, the nologin variant returns false, shows the timeout toast,
		// clears IsLogin and starts nothing.
		assertFalse(HttpClientInterceptor.interceptor_nologin("gotoLogin", screen, 7));
		assertEquals("登录已超时,请重新登录", toast());
		assertFalse(sp.getBoolean("IsLogin", true));
		assertNull(next(screen));

		// The plain variant instead starts LoginActivity for a result, using the request code it
		// was given (7 here).
		assertFalse(HttpClientInterceptor.interceptor("gotoLogin", screen, 7));
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(7, login.requestCode);
	}
}
