/*
 * Lists the question types passed in the "TypeList" extra and opens Matching for the tapped one,
 * passing its id as "typeId". onCreate reads that extra unconditionally, so the caller must always
 * supply it as a serializable List<Type>.
 */
package com.sydelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydelor.R;
import com.sydelor.adapter.TypeAdapter;
import com.sydelor.bean.Type;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * PK类型
 */
public class PK_List extends FinalActivity implements AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.plvPractice_Type)
	PullToRefreshListView plvList;
	@ViewInject(id = R.id.imgReturn, click = "back")
	View imgReturn;

	List<Type> typeList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.practice_list);
		tvTitle.setText(R.string.pk);
		typeList = (List<Type>) getIntent().getExtras().getSerializable("TypeList");
		plvList.setAdapter(new TypeAdapter(this, typeList));
		plvList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 下拉刷新列表的第0行是头部
		Intent intent = new Intent(this, Matching.class);
		// Example: tapping the first type row gives position 1, so the id at typeList index 0 is
		// sent.
		intent.putExtra("typeId", typeList.get(position - 1).getId());
		startActivity(intent);
	}

	public void back(View view) {
		finish();
	}
}
