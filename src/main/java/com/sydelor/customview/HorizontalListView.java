/*
 * Wraps its items in one LinearLayout because a HorizontalScrollView holds a single direct child.
 * setAdapter builds every item view at once, without recycling, so later adapter changes appear
 * only after it is called again.
 */
package com.sydelor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表: 适配器的每一项排成一行, 可横向滚动
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
			row.addView(adapter.getView(i, null, row));
	}
}
