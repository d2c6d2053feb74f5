/*
 * Shows each Type's name and image in a type_item row. Images are loaded through a Volley
 * ImageLoader backed by a BitmapCache.
 */
package com.sydelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.sydelor.R;
import com.sydelor.bean.Type;
import com.sydelor.url.HttpUrl;
import com.sydelor.util.BitmapCache;
import com.sydelor.util.ImageUtils;

import java.util.List;

/**
 * 题库类型列表: 名称与图片
 */
public class TypeAdapter extends BaseListAdapter<Type> {

	private ImageLoader imageLoader;

	public TypeAdapter(Context context, List<Type> list) {
		super(context, list);
		// Each adapter builds its own request queue and cache, so images cached here are not
		// shared with other adapters.
		imageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.type_item, null);
		Type type = list.get(position);
		((TextView) convertView.findViewById(R.id.tvTypeName)).setText(type.getName());
		// The full image address is HttpUrl.SystemIP followed by img, and default_horizontalimg is
		// passed as the default picture.
		ImageUtils.displayImg(convertView.findViewById(R.id.imgType), context,
				HttpUrl.SystemIP + type.getImg(), imageLoader, R.drawable.default_horizontalimg);
		return convertView;
	}
}
