/*
 * Hands the request to Volley's ImageLoader.getImageListener, which puts the finished image for
 * url into view.
 */
package com.sydelor.util;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

public class ImageUtils {

	/**
	 * 加载网络图片, 加载中与失败时显示默认图片
	 */
	public static void displayImg(ImageView view, Context context, String url, ImageLoader imageLoader, int defaultRes) {
		imageLoader.get(url, ImageLoader.getImageListener(view, defaultRes, defaultRes));
	}
}
