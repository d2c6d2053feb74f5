/*
 * Drives the practice flow through Robolectric against the local quiz server that ServerTest
 * starts: choosing a type and difficulty, answering questions, the result screen, the history grid
 * and the option adapter. Helpers open a Practice screen with its extras, wait until a given
 * question can be tapped, and answer a whole run to get the intent for the result screen. Tests
 * that need a session sign in first, because ServerTest resets the HTTP client before every test.
 * Records stay on the server for its whole life, so the history test uses a user of its own.
 */
package com.sydelor.activity;

import static com.sydelor.activity.MainActivityTest.shows;
import static com.sydelor.activity.MainActivityTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.sydelor.R;
import com.sydelor.adapter.PracticeOptionAdapter;
import com.sydelor.bean.Option;
import com.sydelor.url.HttpUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PracticeTest extends ServerTest {

	static Practice open(long type, int difficulty) {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), Practice.class).putExtra("difficulty", difficulty)
				.putExtra("typeId", type);
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(Practice.class, start).setup().get();
	}

	static void waitForQuestion(Practice practice, int number) {
		// Waiting on the counter alone could let a tap land while the options are still locked
		// from the previous answer, and that tap would be lost.
		waitFor(() -> practice.tvNum.getText().toString().startsWith(number + "/") && practice.lvOption.isEnabled());
	}

	/** Practises type 11 at difficulty 1 through the app, tapping these options; returns the result screen's intent. */
	static Intent practise(int... taps) {
		Practice practice = open(11, 1);
		for (int i = 0; i < taps.length; i++) {
			waitForQuestion(practice, i + 1);
			// Position and id are both the option index; no row view is needed, so the view is
			// null.
			practice.lvOption.performItemClick(null, taps[i], taps[i]);
		}
		return waitForStart(practice, PracticeResult.class);
	}

	@Test
	public void practiceListStartsPracticeWithTheChosenDifficulty() {
		PracticeList list = withTypes(PracticeList.class);
		ListView rows = list.plvList.getRefreshableView();
		// withTypes hands on one type, id 12, named 市场营销, and this row should show it.
		assertEquals("市场营销", text(rows.getAdapter().getView(1, null, rows), R.id.tvTypeName));
		rows.performItemClick(null, 1, 1);
		assertTrue(list.pop.isShowing());
		// The popup opened from the practice list hides the PK choice.
		assertEquals(View.GONE, list.check_view.findViewById(R.id.rlPK).getVisibility());
		list.check_view.findViewById(R.id.imgDifficulty3).performClick();
		list.check_view.findViewById(R.id.imgPractice).performClick();
		assertFalse(list.pop.isShowing());
		Intent practice = next(list);
		assertEquals(Practice.class.getName(), practice.getComponent().getClassName());
		// Difficulty 3 comes from the third difficulty image, and typeId 12 from the type that
		// withTypes handed on.
		assertEquals(3, practice.getIntExtra("difficulty", 0));
		assertEquals(12, practice.getLongExtra("typeId", 0));
	}

	@Test
	public void practiceMarksEachAnswerSavesItAndEndsOnTheResult() {
		signIn("xiaoming", "ming123");
		Practice practice = open(11, 1);
		waitForQuestion(practice, 1);
		// The server has three questions for type 11 at difficulty 1, and the counter shows them
		// as current/total.
		assertEquals("1/3", practice.tvNum.getText().toString());
		assertEquals("简单", practice.tvDifficulty.getText().toString());
		assertEquals("小明", practice.tvContributor.getText().toString());
		assertEquals("2026-11-02", practice.tvTime.getText().toString());
		assertEquals("1.创业计划书的核心是什么?", practice.tvQuestion.getText().toString());
		assertEquals(View.GONE, practice.img.getVisibility());
		assertEquals(3, practice.lvOption.getAdapter().getCount());
		// soundPool is private, so reflection reads it to check which sounds played.
		SoundPool sounds = ReflectionHelpers.getField(practice, "soundPool");

		int[] taps = { 1, 0, 2 };
		// The image each tap should bring up, in step with taps.
		int[] images = { R.drawable.answer_right, R.drawable.answer_right, R.drawable.answer_good };
		for (int i = 0; i < 3; i++) {
			waitForQuestion(practice, i + 1);
			practice.lvOption.performItemClick(null, taps[i], taps[i]);
			// The options lock as soon as a tap is made, before the save reply arrives;
			// waitForQuestion waits for them to unlock.
			assertFalse(practice.lvOption.isEnabled());
			int image = images[i];
			waitFor(() -> practice.imgAnswer.getDrawable() != null && shows(practice.imgAnswer, image));
		}
		// Each tap got a right or good image, so the wrong sound must not have played.
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.right));
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.wrong));
		Intent result = waitForStart(practice, PracticeResult.class);
		assertEquals(practice.pkHistoryId, result.getLongExtra("pkHistoryId", 0));
		assertTrue(practice.isFinishing());
	}

	@Test
	public void aWrongAnswerImageQuestionsAndFailures() {
		signIn("xiaoming", "ming123");
		Practice practice = open(11, 2);
		waitForQuestion(practice, 1);
		assertEquals("中等", practice.tvDifficulty.getText().toString());
		assertEquals(View.VISIBLE, practice.img.getVisibility());
		waitFor(() -> !shows(practice.img, R.drawable.default_horizontalimg));
		practice.lvOption.performItemClick(null, 1, 1);
		waitFor(() -> practice.imgAnswer.getDrawable() != null && shows(practice.imgAnswer, R.drawable.answer_wrong));
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(practice, "soundPool")).wasResourcePlayed(R.raw.wrong));
		waitForStart(practice, PracticeResult.class);

		Practice failing = open(11, 1);
		waitForQuestion(failing, 1);
		// No record has this id, so the server's save answers "提交失败"; the screen shows that and
		// stays open.
		failing.pkHistoryId = 999999;
		failing.lvOption.performItemClick(null, 0, 0);
		waitFor(() -> "提交失败".equals(toast()));
		assertFalse(failing.isFinishing());

		// The server has no questions for type 13 at difficulty 1 and answers "暂无相关试题", after
		// which the screen closes.
		Practice empty = open(13, 1);
		waitFor(empty::isFinishing);
		assertEquals("暂无相关试题", toast());

		// The server fails a request: the screen says so, and a failed save can be sent again.
		String start = HttpUrl.StartAnswer, save = HttpUrl.AnswerComplete;
		// The URLs are static fields that every screen reads, so finally restores them even when
		// an assertion fails, and later tests still reach the server.
		try {
			// The server answers 404 for a path it does not route.
			HttpUrl.StartAnswer = HttpUrl.SystemIP + "/missing";
			open(11, 1);
			waitFor(() -> "网络连接失败, 请检查网络".equals(toast()));
			HttpUrl.StartAnswer = start;
			Practice retry = open(11, 1);
			waitForQuestion(retry, 1);
			// Clears earlier toasts, so the next wait cannot match the toast from the failed
			// start.
			ShadowToast.reset();
			HttpUrl.AnswerComplete = HttpUrl.SystemIP + "/missing";
			retry.lvOption.performItemClick(null, 0, 0);
			// After the failed save the options unlock, so the same answer can be sent again; the
			// second send succeeds and question 2 appears.
			waitFor(() -> "网络连接失败, 请检查网络".equals(toast()) && retry.lvOption.isEnabled());
			HttpUrl.AnswerComplete = save;
			retry.lvOption.performItemClick(null, 0, 0);
			waitForQuestion(retry, 2);
		} finally {
			HttpUrl.StartAnswer = start;
			HttpUrl.AnswerComplete = save;
		}
	}

	@Test
	public void practiceResultShowsTheRecord() {
		signIn("xiaoming", "ming123");
		// The server gives ten points per right answer: these taps get two of three right, so 20,
		// "2/3" and 2 ÷ 3 = 66.67%.
		Intent start = practise(1, 1, 2);
		PracticeResult result = Robolectric.buildActivity(PracticeResult.class, start).setup().get();
		waitFor(() -> result.tvScore.getText().length() > 0);
		assertEquals("20", result.tvScore.getText().toString());
		assertEquals("2/3", result.tvRight.getText().toString());
		assertEquals("66.67%", result.tvAccuracy.getText().toString());
		assertEquals("简单", result.tvDifficulty.getText().toString());
	}

	@Test
	public void historyPagesReloadsAndOpensARecord() {
		signIn("xiaohong", "hong123");
		PracticeHistory history = Robolectric.buildActivity(PracticeHistory.class).setup().get();
		waitFor(() -> "暂无数据".equals(toast()));
		// ids.add(0, …) keeps the newest record first, the order the server lists them in, so
		// ids.get(n) matches grid position n.
		int[][] runs = { { 1, 0, 2 }, { 0, 0, 0 }, { 1, 1, 1 }, { 1, 0, 0 }, { 1, 0, 2 } };
		List<Long> ids = new ArrayList<>();
		for (int[] taps : runs)
			ids.add(0, practise(taps).getLongExtra("pkHistoryId", 0));

		// A load-more after a first refresh that brought no rows.
		history.onPullUpToRefresh(history.pgvPractice);
		// One row arrives: the load-more fetches a later page, which holds only the oldest of the
		// five records.
		waitFor(() -> history.pbList.size() == 1);
		history.onPullDownToRefresh(history.pgvPractice);
		// A refresh starts again at the first page and replaces the list with the four newest
		// records.
		waitFor(() -> history.pbList.size() == 4);
		GridView grid = history.pgvPractice.getRefreshableView();
		// Cell 1 is the second-newest run, taps 1, 0, 0, with two of three right, so 20 and
		// 66.67%; texts gives date, time, difficulty, score and accuracy in that order.
		List<String> cell = texts(grid.getAdapter().getView(1, null, grid));
		assertTrue(cell.get(0).matches("\\d{4}-\\d{2}-\\d{2}") && cell.get(1).matches("\\d{2}:\\d{2}:\\d{2}"));
		assertEquals(Arrays.asList("简单", "20", "66.67%"), cell.subList(2, 5));

		history.onPullUpToRefresh(history.pgvPractice);
		waitFor(() -> history.pbList.size() == 5);
		// The fifth row is the oldest run, taps 1, 0, 2, with all three right.
		assertEquals("100.00%", history.pbList.get(4).getAccuracy());
		ShadowToast.reset();
		history.onPullUpToRefresh(history.pgvPractice);
		waitFor(() -> "没有更多数据了".equals(toast()));
		assertEquals(5, history.pbList.size());
		history.onPullUpToRefresh(history.pgvPractice);
		// The second empty load-more shows the same text as the first, so only the toast count
		// tells the two apart.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(5, history.pbList.size());

		history.onPullDownToRefresh(history.pgvPractice);
		waitFor(() -> history.pbList.size() == 4);
		// Position 2 is the third-newest run, ids.get(2), and tapping it opens that record.
		grid.performItemClick(null, 2, 2);
		assertEquals(ids.get(2).longValue(), next(history).getLongExtra("pkHistoryId", 0));
	}

	@Test
	public void optionAdapterMarksTheChoiceAndTheRightOption() {
		List<Option> options = new ArrayList<>();
		for (String value : new String[] { "A", "B", "C" }) {
			Option option = new Option();
			option.setValue(value);
			option.setOption("option " + value);
			options.add(option);
		}
		// "B" is the right value, so option B is marked right once any choice is made.
		PracticeOptionAdapter adapter = new PracticeOptionAdapter(options, RuntimeEnvironment.getApplication(), "B");
		assertEquals(Arrays.asList(R.color.option_normal, R.color.option_normal, R.color.option_normal), marks(adapter));
		adapter.setSelectItem(2);
		// Choosing C marks it wrong and B right.
		assertEquals(Arrays.asList(R.color.option_normal, R.color.option_right, R.color.option_wrong), marks(adapter));
		adapter.setSelectItem(1);
		assertEquals(Arrays.asList(R.color.option_normal, R.color.option_right, R.color.option_normal), marks(adapter));
		adapter.setSelectItem(999);
		// An out-of-range choice marks no option wrong; only B stays marked right.
		assertEquals(Arrays.asList(R.color.option_normal, R.color.option_right, R.color.option_normal), marks(adapter));
	}

	/**
	 * Maps each row's background colour back to the colour resources it equals, so the lists
	 * compare by resource id. A row that matches none adds nothing, which makes the list shorter
	 * and fails the test, while two resources with the same colour would both be added.
	 */
	static List<Integer> marks(PracticeOptionAdapter adapter) {
		List<Integer> marks = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, null).findViewById(R.id.tvOption);
			int color = ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor();
			for (int res : new int[] { R.color.option_normal, R.color.option_right, R.color.option_wrong })
				if (row.getResources().getColor(res) == color)
					marks.add(res);
		}
		return marks;
	}
}
