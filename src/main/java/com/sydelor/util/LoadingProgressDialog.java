/*
 * Inflates loading_dialog in the constructor, fills its text with the message and starts animRes
 * as the image's background animation.
 */
package com.sydelor.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelor.R;

/**
 * 加载中对话框: 提示文字与帧动画
 */
public class LoadingProgressDialog extends Dialog {

	public LoadingProgressDialog(Context context, String message, int animRes) {
		super(context);
		setContentView(R.layout.loading_dialog);
		((TextView) findViewById(R.id.tvLoading)).setText(message);
		ImageView imgLoading = findViewById(R.id.imgLoading);
		// animRes must be an animation-list drawable, because the next line casts the background
		// to AnimationDrawable.
		imgLoading.setBackgroundResource(animRes);
		((AnimationDrawable) imgLoading.getBackground()).start();
	}
}
