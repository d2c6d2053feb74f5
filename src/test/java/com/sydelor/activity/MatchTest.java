/*
 * Robolectric tests of PK matching against the server's websocket room protocol. enter signs a
 * user in through the main screen and match builds a Matching screen for a type; answer then taps
 * a right or wrong option by reading the screen's current question. Player speaks the JSON
 * protocol without the app, and playRoom uses two of them to finish a three-question room on type
 * 12. result then builds MatchResult from that room's start message, the way Matching hands it
 * over.
 */
package com.sydelor.activity;

import static com.sydelor.activity.MainActivityTest.shows;
import static com.sydelor.activity.MainActivityTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.sydelor.R;
import com.sydelor.adapter.PracticeOptionAdapter;
import com.sydelor.share.SharePopupWindow;
import com.sydelor.url.Field;
import com.sydelor.url.HttpUrl;

import java.io.File;
import java.net.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MatchTest extends ServerTest {

	/** Signs in and lets the main screen store the user, as Matching reads it from there. */
	static void enter(String name, String password) {
		signIn(name, password);
		MainActivity main = MainActivityTest.open();
		// Both conditions matter: the level text shows the header has loaded, and the UserName
		// check makes sure the preferences now hold this user rather than the one signed in
		// before.
		waitFor(() -> main.tvLevel.getText().toString().startsWith("等级：") && main.sp.getString("UserName", "").equals(name));
	}

	static Matching match(long type) {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), Matching.class).putExtra("typeId", type);
		return Robolectric.buildActivity(Matching.class, start).setup().get();
	}

	static String answerTexts(Matching m) {
		// Yields the screen's own score first, for example "20:0" for the player who alone
		// answered right.
		return m.tvYourAnswerScore.getText() + ":" + m.tvOpponentAnswerScore.getText();
	}

	/** Taps the option whose value is (or is not) the question's answer. */
	static void answer(Matching m, boolean right) {
		// Reads the private question field by reflection. equals(answer) == right picks the first
		// option that matches when right is true, or the first that does not when it is false; if
		// there is no such option, nothing is tapped.
		String answer = ReflectionHelpers.<com.sydelor.bean.Question>getField(m, "question").getAnswer();
		for (int i = 0; i < m.adapter.getCount(); i++) {
			if (((com.sydelor.bean.Option) m.adapter.getItem(i)).getValue().equals(answer) == right) {
				m.lvOption.performItemClick(null, i, i);
				return;
			}
		}
	}

	@Test
	public void pkListStartsMatchingForTheTappedType() {
		PK_List list = withTypes(PK_List.class);
		ListView rows = list.plvList.getRefreshableView();
		assertEquals("市场营销", text(rows.getAdapter().getView(1, null, rows), R.id.tvTypeName));
		rows.performItemClick(null, 1, 1);
		Intent matching = next(list);
		assertEquals(Matching.class.getName(), matching.getComponent().getClassName());
		assertEquals(12, matching.getLongExtra("typeId", 0));
	}

	@Test
	public void twoPlayersPlayARoom() {
		enter("xiaoming", "ming123");
		Matching first = match(12);
		waitFor(() -> first.llTop.getVisibility() == View.VISIBLE && first.tvTime.getText().length() > 0);
		// Alone in the room, the first player waits with the prompt showing.
		waitFor(() -> first.rlPrompt.getVisibility() == View.VISIBLE);
		enter("xiaohong", "hong123");
		Matching second = match(12);
		waitFor(() -> first.tvOpponentName.getText().toString().equals("小红"));
		assertEquals("LV1", first.tvOpponentLv.getText().toString());
		assertNotNull(first.tvOpponentName.getCompoundDrawables()[2]);
		// mDatas is read by reflection and must hold exactly one entry once the opponent has
		// joined.
		waitFor(() -> ReflectionHelpers.<android.util.SparseArray<?>>getField(first, "mDatas").size() == 1);
		waitFor(() -> !shows(first.imgOpponent, R.drawable.default_point));
		waitFor(() -> first.llQuestionOption.getVisibility() == View.VISIBLE && second.llQuestionOption.getVisibility() == View.VISIBLE);
		assertTrue(first.tvQuestion.getText().toString().startsWith("1."));
		assertEquals(View.GONE, first.rlRadar.getVisibility());

		answer(first, true);
		// Answering disables the options until the next question arrives.
		assertFalse(first.lvOption.isEnabled());
		answer(second, false);
		// A right answer scores 20 and a wrong one 0, and each screen puts its own score first:
		// "20:0" for the first and "0:20" for the second.
		waitFor(() -> answerTexts(first).equals("20:0") && answerTexts(second).equals("0:20"));
		waitFor(() -> first.tvQuestion.getText().toString().startsWith("2.") && first.lvOption.isEnabled() && second.lvOption.isEnabled());

		// The second answers question 2 and the first lets it time out: only the first is told so.
		answer(second, false);
		// Keeps the adapter of question 2 before question 3 replaces it, so its marks can be
		// checked after the timeout.
		PracticeOptionAdapter timedOut = first.adapter;
		ShadowToast.reset();
		// Advances the countdown's seconds minus one, for example 10 seconds gives 9000 ms.
		idleFor(Integer.parseInt(first.tvAnswerCountDown.getText().toString()) * 1000L - 1000);
		waitFor(() -> "时间到！".equals(toast()));
		List<Integer> marks = PracticeTest.marks(timedOut);
		// The timed-out question must mark the right option and must mark no option as wrong.
		assertTrue(marks.contains(R.color.option_right) && !marks.contains(R.color.option_wrong));
		waitFor(() -> first.tvQuestion.getText().toString().startsWith("3.") && second.lvOption.isEnabled());
		assertEquals("20:0", answerTexts(first));
		answer(second, true);
		waitFor(() -> answerTexts(second).equals("20:20"));
		// Only one toast since the reset: the time-up notice reached the first player alone.
		assertEquals(1, ShadowToast.shownToastCount());

		// The second player leaves with back. The first then shows the offline marker, and its
		// next answer ends the room with MatchResult, where total_exp equals 100 times nowLv.
		second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(second.isFinishing());
		assertEquals("已取消匹配", toast());
		waitFor(() -> first.tvOffLine.getVisibility() == View.VISIBLE);
		answer(first, true);
		Intent result = waitForStart(first, MatchResult.class);
		assertEquals(12, result.getLongExtra("typeId", 0));
		assertNotNull(result.getStringExtra("roomId"));
		assertEquals(100 * result.getIntExtra("nowLv", 0), result.getIntExtra("total_exp", -1));
	}

	@Test
	public void withNoPlayerTheRobotPlaysTheRoom() {
		enter("xiaoming", "ming123");
		Matching matching = match(12);
		waitFor(() -> matching.rlPrompt.getVisibility() == View.VISIBLE);
		// Sets the timer's robot_match_time to 50000 by reflection, then advances 10 seconds; the
		// robot must become the opponent and three right answers must reach MatchResult.
		ReflectionHelpers.setField(matching.timer, "robot_match_time", 50000);
		idleFor(10000);
		waitFor(() -> matching.tvOpponentName.getText().toString().equals("答题机器人"));
		for (int i = 1; i <= 3; i++) {
			String number = i + ".";
			waitFor(() -> matching.tvQuestion.getText().toString().startsWith(number) && matching.lvOption.isEnabled()
					&& matching.llQuestionOption.getVisibility() == View.VISIBLE);
			answer(matching, true);
		}
		Intent result = waitForStart(matching, MatchResult.class);
		assertEquals(12, result.getLongExtra("typeId", 0));
		assertTrue(matching.isFinishing());

		// On type 13, the same steps end with the screen finishing and a failure toast instead.
		Matching empty = match(13);
		waitFor(() -> empty.rlPrompt.getVisibility() == View.VISIBLE);
		ReflectionHelpers.setField(empty.timer, "robot_match_time", 50000);
		idleFor(10000);
		waitFor(empty::isFinishing);
		assertEquals("匹配失败", toast());
	}

	/** A player of the server's protocol, without the app. */
	static class Player extends WebSocketClient {
		/**
		 * onMessage fills this queue on the websocket thread, and next drains it on the test
		 * thread.
		 */
		final BlockingQueue<JSONObject> messages = new LinkedBlockingQueue<>();

		Player(long user) throws Exception {
			// The type is fixed at 12, so user 2 connects to WebSocket + "12/2". connectBlocking
			// returns after the handshake, so the caller can send right away.
			super(new URI(HttpUrl.WebSocket + "12/" + user));
			connectBlocking();
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String message) {
			try {
				messages.add(new JSONObject(message));
			} catch (JSONException e) {
				// onMessage cannot throw a checked exception, so a frame that is not JSON is
				// rethrown unchecked.
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}

		/**
		 * Skips every message whose code is not in codes. Each poll waits up to 10 seconds; on a
		 * timeout it returns null and getString fails the test.
		 */
		JSONObject next(String... codes) throws Exception {
			while (true) {
				JSONObject message = messages.poll(10, TimeUnit.SECONDS);
				if (Arrays.asList(codes).contains(message.getString("code")))
					return message;
			}
		}

		/**
		 * Sends the first option whose value equals the answer when right is true, or differs from
		 * it when false. All ids go out as strings, and if no option qualifies nothing is sent.
		 */
		void answer(JSONObject question, String roomId, long user, boolean right) throws Exception {
			JSONObject q = question.getJSONObject("question");
			JSONArray options = question.getJSONArray("options");
			for (int i = 0; i < options.length(); i++)
				if (options.getJSONObject(i).getString("value").equals(q.getString("answer")) == right) {
					send(new JSONObject().put("roomId", roomId).put("questionId", "" + q.getLong("id"))
							.put("optionId", "" + options.getJSONObject(i).getLong("id")).put("userId", "" + user).toString());
					return;
				}
		}
	}

	/** Plays a room of xiaoming (1) against xiaohong (2) on type 12; returns its start message. */
	static JSONObject playRoom(boolean firstRight, boolean secondRight) throws Exception {
		Player first = new Player(1), second = new Player(2);
		// The start message also carries the first question, so it is the question answered in the
		// first round.
		JSONObject start = first.next("start"), question = start;
		second.next("start");
		// Each round both players answer, then both read the next "questions" or "end" message,
		// and the first player's copy becomes the next question; after round 3 that message is the
		// end.
		for (int i = 0; i < 3; i++) {
			first.answer(question, start.getString("roomId"), 1, firstRight);
			second.answer(question, start.getString("roomId"), 2, secondRight);
			question = first.next("questions", "end");
			second.next("questions", "end");
		}
		first.close();
		second.close();
		return start;
	}

	static MatchResult result(JSONObject start, long user) throws Exception {
		JSONObject me = null;
		// Scans both user entries for the given id; if the id is absent, me stays null and the
		// extras below fail.
		for (int i = 0; i < 2; i++)
			if (start.getJSONArray("user").getJSONObject(i).getLong("id") == user)
				me = start.getJSONArray("user").getJSONObject(i);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchResult.class).putExtra("roomId", start.getString("roomId"))
				.putExtra("typeId", 12L).putExtra("nowLv", me.getInt("level")).putExtra("cur_exp", me.getInt("cur_exp"))
				.putExtra("total_exp", me.getInt("total_exp"));
		MatchResult result = Robolectric.buildActivity(MatchResult.class, intent).setup().get();
		// The condition needs the win, loss or draw image to be visible and the opponent name to
		// be filled.
		waitFor(() -> result.imgWinOrLost.getVisibility() == View.VISIBLE && result.tvTaName.getText().length() > 0);
		return result;
	}

	static int px(int dimen) {
		// Converts a dimension resource to pixels, truncated to an int.
		return (int) RuntimeEnvironment.getApplication().getResources().getDimension(dimen);
	}

	@Test
	public void matchResultShowsWinLossAndTheExperienceBar() throws Exception {
		JSONObject start = playRoom(true, false);
		enter("xiaoming", "ming123");
		JSONObject me = start.getJSONArray("user").getJSONObject(0);
		MatchResult win = result(start, 1);
		assertTrue(shows(win.imgWinOrLost, R.drawable.you_win) && shows(win.imgBg, R.drawable.buddhism_light));
		assertEquals(px(R.dimen.champion), win.rlLeft_Champion.getLayoutParams().width);
		assertEquals(px(R.dimen.result_photo), win.rlRight_Champion.getLayoutParams().width);
		assertEquals(px(R.dimen.big_result_photo), win.imgYourPhoto.getLayoutParams().width);
		assertEquals(px(R.dimen.small_result_photo), win.imgOppPhoto.getLayoutParams().width);
		// A win with three right answers: score 60 (3 × 20), experience 60, accuracy 100.00%, and
		// one score per opponent of 60 against 0.
		assertEquals(Arrays.asList("60", "60", "100.00%", "[60]", "[0]", "小红", "LV.1"),
				Arrays.asList(win.tvYourScore.getText().toString(), win.tvYourExp.getText().toString(), win.tvYourAccuracy.getText().toString(),
						win.tvYourScores.getText().toString(), win.tvTaScores.getText().toString(), win.tvOppName.getText().toString(),
						win.tvOppLv.getText().toString()));
		assertEquals(Arrays.asList("20", "20", "20"), texts(win.hlvMyScore));
		assertEquals(Arrays.asList("0", "0", "0"), texts(win.hlvOppScore));
		waitFor(() -> !shows(win.imgOppPhoto, R.drawable.default_point));
		// The expected bar uses integer division on each part, then wraps past 100. Example: total
		// 100 and cur_exp 50 give 50 + 60 = 110, so the bar shows 10 and the level rises by one,
		// because 50 + 60 ≥ 100.
		int total = me.getInt("total_exp"), moved = me.getInt("cur_exp") * 100 / total + 60 * 100 / total;
		waitFor(() -> win.bar.getProgress() == (moved >= 100 ? moved - 100 : moved));
		int level = me.getInt("level") + (me.getInt("cur_exp") + 60 >= total ? 1 : 0);
		assertEquals("LV." + level, win.tvYourLV.getText().toString());
		assertEquals("当前等级" + level, win.tvNowLv.getText().toString());

		enter("xiaohong", "hong123");
		MatchResult lost = result(start, 2);
		// The loser shows score 0, experience 10 and 0.00% accuracy, with the champion frame on
		// the opponent's side.
		assertTrue(shows(lost.imgWinOrLost, R.drawable.you_lost) && shows(lost.imgBg, R.drawable.circle));
		assertEquals(px(R.dimen.champion), lost.rlRight_Champion.getLayoutParams().width);
		assertEquals(px(R.dimen.big_result_photo), lost.imgOppPhoto.getLayoutParams().width);
		assertEquals(Arrays.asList("0", "10", "0.00%", "小明"), Arrays.asList(lost.tvYourScore.getText().toString(),
				lost.tvYourExp.getText().toString(), lost.tvYourAccuracy.getText().toString(), lost.tvTaName.getText().toString()));

		// In a draw where both answer right, both frames take result_photo and the experience
		// shown is 30.
		MatchResult draw = result(playRoom(true, true), 2);
		assertTrue(shows(draw.imgWinOrLost, R.drawable.dogfall));
		assertEquals(px(R.dimen.result_photo), draw.rlLeft_Champion.getLayoutParams().width);
		assertEquals(px(R.dimen.result_photo), draw.rlRight_Champion.getLayoutParams().width);
		assertEquals("30", draw.tvYourExp.getText().toString());
	}

	@Test
	public void matchResultOpensTheOpponentRematchesAndShares() throws Exception {
		JSONObject start = playRoom(false, true);
		enter("xiaoming", "ming123");
		MatchResult result = result(start, 1);
		// Tapping the opponent's photo opens OthersInfo with that user's id, 2.
		result.findViewById(R.id.cImgResult_OppPhoto).performClick();
		Intent others = next(result);
		assertEquals(OthersInfo.class.getName(), others.getComponent().getClassName());
		assertEquals(2, others.getLongExtra("id", 0));

		// Storage permission is granted before sharing, so the screenshot can be written as
		// share_photo.png under cache_path and checked to be non-empty.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		result.findViewById(R.id.imgShare_Score).performClick();
		assertTrue(new File(Environment.getExternalStorageDirectory() + Field.cache_path + "share_photo.png").length() > 0);
		SharePopupWindow popup = ReflectionHelpers.getField(result, "share_pop");
		assertTrue(popup.isShowing());
		((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
		waitFor(() -> !popup.isShowing());

		// Rematch starts Matching again for type 12 and finishes the result screen.
		result.findViewById(R.id.imgMatching_Again).performClick();
		Intent again = next(result);
		assertEquals(Matching.class.getName(), again.getComponent().getClassName());
		assertEquals(12, again.getLongExtra("typeId", 0));
		assertTrue(result.isFinishing());
	}
}
