/*
 * Renders each answer option as a "value. text" row, and colours the rows once setSelectItem has
 * been given a non-negative position.
 */
package com.sydelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelor.R;
import com.sydelor.bean.Option;

import java.util.List;

/**
 * 答题选项: 选中后标出对错, 正确选项总是标为正确; 不对应任何一行的位置(如超时的999)只标出正确选项
 */
public class PracticeOptionAdapter extends BaseListAdapter<Option> {

	private String answer;
	/**
	 * -1 means nothing has been chosen yet, so every row keeps the normal colour.
	 */
	private int selectItem = -1;

	public PracticeOptionAdapter(List<Option> list, Context context, String answer) {
		super(context, list);
		this.answer = answer;
	}

	/**
	 * Only stores the index. The colours change when the list next redraws, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.option_item, null);
		Option option = list.get(position);
		TextView tvOption = convertView.findViewById(R.id.tvOption);
		tvOption.setText(option.getValue() + ". " + option.getOption());
		int background = R.color.option_normal;
		if (selectItem >= 0) {
			// Example: with answer "B" and selectItem 0, row A is coloured wrong and row B right.
			if (option.getValue().equals(answer))
				background = R.color.option_right;
			else if (position == selectItem)
				background = R.color.option_wrong;
		}
		tvOption.setBackgroundResource(background);
		return convertView;
	}
}
