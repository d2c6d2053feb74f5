/*
 * Lists the practice types handed over by the previous screen, and on a tap opens a popup where
 * the user picks a difficulty of one to three stars and starts a Practice session for that type.
 * The tapped position is kept in index and the star taps set difficulty, both read when the start
 * button is pressed. While the popup shows, the window behind it is dimmed, and it is restored on
 * dismissal.
 */
package com.sydelor.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydelor.R;
import com.sydelor.adapter.TypeAdapter;
import com.sydelor.bean.Type;
import com.sydelor.util.CommonFunction;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 口袋练习类型
 * 
 */
public class PracticeList extends FinalActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	@ViewInject(id = R.id.llPractice_Main)
	LinearLayout llMain;
	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.plvPractice_Type)
	PullToRefreshListView plvList;

	TypeAdapter adapter;

	List<Type> typeList = new ArrayList<Type>();

	PopupWindow pop;
	View check_view;
	/**
	 * Stars two and three in the popup; star one keeps its image in every case, so the number of
	 * filled stars shows the difficulty.
	 */
	ImageView imgDifficulty1, imgDifficulty2, imgDifficulty3;
	/** 难度 **/
	int difficulty = 1;

	/** 类型序号 **/
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.practice_list);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.imgReturn).setOnClickListener(this);
		plvList.setMode(PullToRefreshBase.Mode.BOTH);
		plvList.getRefreshableView().setVerticalScrollBarEnabled(true);
		plvList.setOnItemClickListener(this);

		// One popup view is built here and reused for every popup; its PK section is hidden so
		// only practice can be started, and difficulty keeps its last value between popups.
		check_view = View.inflate(this, R.layout.start_pkorpractice, null);
		check_view.findViewById(R.id.rlPK).setVisibility(View.GONE);
		imgDifficulty1 = check_view
				.findViewById(R.id.imgDifficulty1);
		imgDifficulty2 = check_view
				.findViewById(R.id.imgDifficulty2);
		imgDifficulty3 = check_view
				.findViewById(R.id.imgDifficulty3);
		check_view.findViewById(R.id.imgPractice).setOnClickListener(this);
		check_view.findViewById(R.id.imgDifficulty1).setOnClickListener(this);
		check_view.findViewById(R.id.imgDifficulty2).setOnClickListener(this);
		check_view.findViewById(R.id.imgDifficulty3).setOnClickListener(this);
	}

	private void initData() {
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/fzcyjt.ttf");
		tvTitle.setTypeface(typeface);

		// The type list arrives as a serializable extra under TypeList and replaces the empty list
		// set at construction.
		typeList = (List<Type>) getIntent().getExtras().getSerializable(
				"TypeList");

		adapter = new TypeAdapter(this, typeList);
		plvList.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Click positions are shifted down by one before indexing typeList, so position 1 selects
		// the type at index 0.
		index = position - 1;
		// A focusable popup as wide as the screen and as tall as its content, built anew on each
		// tap around the same view.
		pop = new PopupWindow(check_view,
				CommonFunction.GetScreenWidth(PracticeList.this),
				LayoutParams.WRAP_CONTENT, true);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.3f);
		pop.showAtLocation(llMain, Gravity.CENTER, 0, 0);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.imgDifficulty1:
			// Each star tap sets the value and fills stars two and three up to it: 1 empties both,
			// 2 fills the second, 3 fills both.
			difficulty = 1;
			imgDifficulty2.setImageDrawable(getResources().getDrawable(
					R.drawable.null_star_icon));
			imgDifficulty3.setImageDrawable(getResources().getDrawable(
					R.drawable.null_star_icon));
			break;
		case R.id.imgDifficulty2:
			difficulty = 2;
			imgDifficulty2.setImageDrawable(getResources().getDrawable(
					R.drawable.star_icon));
			imgDifficulty3.setImageDrawable(getResources().getDrawable(
					R.drawable.null_star_icon));
			break;
		case R.id.imgDifficulty3:
			difficulty = 3;
			imgDifficulty2.setImageDrawable(getResources().getDrawable(
					R.drawable.star_icon));
			imgDifficulty3.setImageDrawable(getResources().getDrawable(
					R.drawable.star_icon));
			break;
		case R.id.imgPractice:
			// pop is null only before any item has been tapped.
			if (pop != null) {
				pop.dismiss();
			}
			Intent itpractice = new Intent(PracticeList.this, Practice.class);
			itpractice.putExtra("difficulty", difficulty);
			// Uses the type saved by the last item tap and the last star picked; no type name is
			// passed along.
			itpractice.putExtra("typeId", typeList.get(index).getId());
			startActivity(itpractice);
			break;
		default:
			break;
		}
	}

	/**
	 * 背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Window alpha 0.3 makes the whole activity window 30% opaque behind the popup; 1 restores
		// it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
}
