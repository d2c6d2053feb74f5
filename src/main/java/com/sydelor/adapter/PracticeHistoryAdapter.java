/*
 * Fills one practice_history_item row per PracticeHistoryBean, reusing the recycled row when the
 * list passes one, so rows are inflated only as needed.
 */
package com.sydelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelor.R;
import com.sydelor.bean.PracticeHistoryBean;

import java.util.List;

/**
 * 练习记录: 每条记录一格
 */
public class PracticeHistoryAdapter extends BaseListAdapter<PracticeHistoryBean> {

	public PracticeHistoryAdapter(Context context, List<PracticeHistoryBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.practice_history_item, null);
		// Difficulty is 1-based, so a bean with difficulty 3 shows the third entry of the
		// difficulty array. The score is made into text because setText with an int would be taken
		// as a resource id.
		PracticeHistoryBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tvHistory_Date)).setText(bean.getDate());
		((TextView) convertView.findViewById(R.id.tvHistory_Time)).setText(bean.getTime());
		((TextView) convertView.findViewById(R.id.tvHistory_Difficulty))
				.setText(context.getResources().getStringArray(R.array.difficulty)[bean.getDifficulty() - 1]);
		((TextView) convertView.findViewById(R.id.tvHistory_Score)).setText(bean.getScore() + "");
		((TextView) convertView.findViewById(R.id.tvHistory_Accuracy)).setText(bean.getAccuracy());
		return convertView;
	}
}
