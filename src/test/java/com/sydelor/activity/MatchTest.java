package com.sydelor.activity;

import static com.sydelor.activity.MainActivityTest.shows;
import static com.sydelor.activity.MainActivityTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.sydelor.R;
import com.sydelor.adapter.PracticeOptionAdapter;
import com.sydelor.bean.Type;
import com.sydelor.url.HttpUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class MatchTest extends ServerTest {

	/** Signs in and lets the main screen store the user, as Matching reads it from there. */
	static void enter(String name, String password) {
		signIn(name, password);
		MainActivity main = MainActivityTest.open();
		waitFor(() -> main.tvLevel.getText().toString().startsWith("等级：") && main.sp.getString("UserName", "").equals(name));
	}

	static Matching match(long type) {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), Matching.class).putExtra("typeId", type);
		return Robolectric.buildActivity(Matching.class, start).setup().get();
	}

	static String answerTexts(Matching m) {
		return m.tvYourAnswerScore.getText() + ":" + m.tvOpponentAnswerScore.getText();
	}

	/** Taps the option whose value is (or is not) the question's answer. */
	static void answer(Matching m, boolean right) {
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
		Type type = new Type();
		type.setId(12);
		type.setName("市场营销");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PK_List.class)
				.putExtra("TypeList", new ArrayList<>(Arrays.asList(type)));
		PK_List list = Robolectric.buildActivity(PK_List.class, start).setup().get();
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
		waitFor(() -> first.rlPrompt.getVisibility() == View.VISIBLE);
		enter("xiaohong", "hong123");
		Matching second = match(12);
		waitFor(() -> first.tvOpponentName.getText().toString().equals("小红"));
		assertEquals("LV1", first.tvOpponentSex.getText().toString());
		assertNotNull(first.tvOpponentName.getCompoundDrawables()[2]);
		waitFor(() -> ReflectionHelpers.<android.util.SparseArray<?>>getField(first, "mDatas").size() == 1);
		waitFor(() -> !shows(first.imgOpponent, R.drawable.default_point));
		waitFor(() -> first.llQuestionOption.getVisibility() == View.VISIBLE && second.llQuestionOption.getVisibility() == View.VISIBLE);
		assertTrue(first.tvQuestion.getText().toString().startsWith("1."));
		assertEquals(View.GONE, first.rlRadar.getVisibility());

		answer(first, true);
		assertFalse(first.lvOption.isEnabled());
		answer(second, false);
		waitFor(() -> answerTexts(first).equals("20:0") && answerTexts(second).equals("0:20"));
		waitFor(() -> first.tvQuestion.getText().toString().startsWith("2.") && first.lvOption.isEnabled());

		PracticeOptionAdapter timedOut = first.adapter;
		idleFor(Integer.parseInt(first.tvAnswerCountDown.getText().toString()) * 1000L - 1000);
		waitFor(() -> "时间到！".equals(toast()));
		List<Integer> marks = PracticeTest.marks(timedOut);
		assertTrue(marks.contains(R.color.option_right) && !marks.contains(R.color.option_wrong));
		waitFor(() -> first.tvQuestion.getText().toString().startsWith("3.") && second.lvOption.isEnabled());
		assertEquals("20:0", answerTexts(first));

		answer(first, true);
		second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(second.isFinishing());
		assertEquals("已取消匹配", toast());
		waitFor(() -> first.tvOffLine.getVisibility() == View.VISIBLE);
		Intent result = waitForStart(first, MatchResult.class);
		assertEquals(12, result.getLongExtra("typeId", 0));
		assertNotNull(result.getStringExtra("roomId"));
		assertEquals(100 * result.getIntExtra("nowLv", 0), result.getIntExtra("total_exp", -1));
	}
}
