package com.sydelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydelor.R;

import java.util.List;

/**
 * 每题得分
 */
public class ScoreAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> list;

	public ScoreAdapter(Context context, List<Integer> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvScore = (TextView) (convertView == null ? View.inflate(context, R.layout.score_item, null) : convertView);
		tvScore.setText(list.get(position) + "");
		return tvScore;
	}
}
