package com.sydelor.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sydelor.util.AsyncHttpClientUtil;

import java.time.Duration;
import com.sydelor.bean.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import quizserver.QuizServer;

/** Runs the app against the server stand-in, started once on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	static QuizServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			// The app trusts the stand-in's own certificate.
			System.setProperty("javax.net.ssl.trustStore", QuizServer.class.getResource("/quizserver/quizserver.p12").getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "quizserver");
			server = new QuizServer(0).begin();
			System.setProperty("quiz.server", "127.0.0.1:" + server.getListeningPort());
		}
	}

	@Before
	public void signOut() {
		AsyncHttpClientUtil.ResetAsyncHttpclient(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper, waiting for the threads that post to it, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Signs in through the login screen, as a user does. */
	static void signIn(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.etUserName.setText(name);
		login.etPassword.setText(password);
		login.btnLogin.performClick();
		waitFor(login::isFinishing);
	}

	/** Opens a list screen with the question types handed on under "TypeList", as the main screen does. */
	static <T extends Activity> T withTypes(Class<T> screen) {
		Type type = new Type();
		type.setId(12);
		type.setName("市场营销");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("TypeList",
				new ArrayList<>(Arrays.asList(type)));
		return Robolectric.buildActivity(screen, start).setup().get();
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of all TextViews under a view, in order. */
	static List<String> texts(View view) {
		List<String> list = new ArrayList<>();
		if (view instanceof TextView)
			list.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				list.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return list;
	}

}
