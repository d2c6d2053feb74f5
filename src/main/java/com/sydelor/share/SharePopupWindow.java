/*
 * Builds a row with one item per name in the share_platforms array. Tapping an item asks ShareSDK
 * for that platform and shares the stored parameters, reporting to the set listener. The map and
 * the listener are read at tap time, so setPlatformActionListener and initShareParams must be
 * called before a tap. showShareWindow only prepares the content, size and focus; the popup is
 * shown through PopupWindow's own show methods.
 */
package com.sydelor.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.sydelor.R;

import java.util.HashMap;

/**
 * 分享弹窗: 一排分享平台, 点击后通过ShareSDK分享
 */
public class SharePopupWindow extends PopupWindow {

	private Context context;
	private PlatformActionListener platformActionListener;
	private HashMap<String, Object> shareParams = new HashMap<String, Object>();

	public SharePopupWindow(Context context) {
		super(context);
		this.context = context;
	}

	public void setPlatformActionListener(PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	public void initShareParams(ShareModel model) {
		shareParams.put("imagePath", model.getImagePath());
		shareParams.put("text", model.getText());
		shareParams.put("title", model.getTitle());
		shareParams.put("url", model.getUrl());
	}

	public void showShareWindow() {
		LinearLayout row = new LinearLayout(context);
		for (final String name : context.getResources().getStringArray(R.array.share_platforms)) {
			TextView target = (TextView) View.inflate(context, R.layout.share_item, null);
			target.setText(name);
			target.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The array entries are passed straight to getPlatform, so they must be
					// platform names that ShareSDK knows.
					Platform platform = ShareSDK.getPlatform(name);
					platform.setPlatformActionListener(platformActionListener);
					platform.share(shareParams);
				}
			});
			row.addView(target);
		}
		setContentView(row);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.panel)));
	}
}
