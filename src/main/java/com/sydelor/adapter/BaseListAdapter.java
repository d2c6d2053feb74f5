/*
 * Keeps the given list by reference for the subclasses' getView, so later changes to that list
 * show up at the next getCount. Item ids are simply the positions.
 */
package com.sydelor.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 给定列表的适配器: 每项一行, 行的样子由子类决定
 */
abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;

	BaseListAdapter(Context context, List<T> list) {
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
}
