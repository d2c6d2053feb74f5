package com.sydelor.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley的图片缓存, 按字节计算大小
 */
public class BitmapCache implements ImageLoader.ImageCache {

	/**
	 * The cap is 10 MiB, counted in bytes through getByteCount. A 1080×720 ARGB_8888 bitmap takes
	 * 3,110,400 bytes, so about three fit before the least recently used one is evicted.
	 */
	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
