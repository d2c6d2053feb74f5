/*
 * Slides advertisement images in a Gallery. init installs an adapter over the list and forwards
 * each selection to the switch listener. If asked, it also starts a Handler loop that advances one
 * item every switchMillis. In endless mode the adapter reports Integer.MAX_VALUE items and maps
 * each position to an ad modulo the list size, so scrolling seems never to end.
 */
package com.sydelor.customview.advertisementview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.sydelor.R;
import com.sydelor.customview.advertisementview.AdGalleryHelper.OnGallerySwitchListener;
import com.sydelor.util.BitmapCache;
import com.sydelor.util.ImageUtils;

import java.util.List;

/**
 * 广告轮播: 显示每个广告的图片, 定时切换, 可无限循环
 */
@SuppressWarnings("deprecation")
public class AdGallery extends Gallery {

	private List<Advertisement> ads;
	private int switchMillis;
	private boolean endless;
	private final Handler handler = new Handler();
	private final ImageLoader imageLoader;
	/**
	 * Reposts itself after each step, so it keeps running until cancelTimer removes it. Without
	 * endless, stepping past the last ad wraps back to position 0.
	 */
	private final Runnable switchTask = new Runnable() {
		@Override
		public void run() {
			int next = getSelectedItemPosition() + 1;
			setSelection(next < getCount() ? next : 0, true);
			handler.postDelayed(this, switchMillis);
		}
	};

	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
	}

	/**
	 * @param autoSwitch 每隔switchMillis毫秒切换到下一个
	 * @param endless 位置无限循环, 位置对广告数取模
	 */
	public void init(List<Advertisement> list, int switchMillis, final OnGallerySwitchListener listener,
			boolean autoSwitch, boolean endless) {
		this.ads = list;
		this.switchMillis = switchMillis;
		this.endless = endless;
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return AdGallery.this.endless ? Integer.MAX_VALUE : ads.size();
			}

			@Override
			public Object getItem(int position) {
				return ads.get(position % ads.size());
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				ImageUtils.displayImg(view, getContext(), ads.get(position % ads.size()).getImageUrl(), imageLoader,
						R.drawable.default_horizontalimg);
				return view;
			}
		});
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The raw Gallery position is passed on, so in endless mode the listener must
				// reduce it modulo the ad count itself.
				listener.onGallerySwitch(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Starts near the middle so the user can scroll both ways, rounded down to a multiple of
		// the ad count so that the first ad shows. With 4 ads, 1073741823 minus 3 gives
		// 1073741820. The list must not be empty here, since the modulo would divide by zero.
		if (endless)
			setSelection(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % list.size());
		if (autoSwitch)
			handler.postDelayed(switchTask, switchMillis);
	}

	public void cancelTimer() {
		handler.removeCallbacks(switchTask);
	}

	public void setAdOnItemClickListener(final OnAdItemClickListener listener) {
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike the switch listener, clicks are reported already reduced to an index into
				// the ad list.
				listener.setItemClick(position % ads.size());
			}
		});
	}

	public interface OnAdItemClickListener {
		void setItemClick(int position);
	}
}
