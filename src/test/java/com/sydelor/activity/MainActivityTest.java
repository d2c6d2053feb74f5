package com.sydelor.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.sydelor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTest {

	@Test
	public void signedInUserSeesTheQuestionTypes() {
		signIn("xiaoming", "ming123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.plvType.getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("创业基础", texts(list.getAdapter().getView(1, null, list)).get(0));
	}
}
