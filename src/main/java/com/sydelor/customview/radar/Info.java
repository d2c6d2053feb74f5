/*
 * One opponent marker for RadarViewGroup: the bitmap to draw and its distance from the centre.
 */
package com.sydelor.customview.radar;

import android.graphics.Bitmap;

public class Info {

	private Bitmap bitmap;
	private long distance;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}
}
