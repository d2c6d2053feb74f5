/*
 * Shows each Integer of the list as text in a score_item row. The root of that layout must be a
 * TextView, since the row is cast to one directly, and the number becomes a string so it is not
 * read as a resource id.
 */
package com.sydelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelor.R;

import java.util.List;

/**
 * 每题得分
 */
public class ScoreAdapter extends BaseListAdapter<Integer> {

	public ScoreAdapter(Context context, List<Integer> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvScore = (TextView) (convertView == null ? View.inflate(context, R.layout.score_item, null) : convertView);
		tvScore.setText(list.get(position) + "");
		return tvScore;
	}
}
