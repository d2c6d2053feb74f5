/*
 * Draws each Info's bitmap on top of the frame's children, after super.dispatchDraw. Its angle
 * comes from the Info's key and its distance is scaled from the 0 to 10 range.
 */
package com.sydelor.customview.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

/**
 * 雷达上的对手: 每个Info的头像画在与中心相距distance(0..10)的位置
 */
public class RadarViewGroup extends FrameLayout {

	private SparseArray<Info> mDatas = new SparseArray<Info>();

	public RadarViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setDatas(SparseArray<Info> datas) {
		mDatas = datas;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy), half = r / 6;
		for (int i = 0; i < mDatas.size(); i++) {
			Info info = mDatas.valueAt(i);
			// The key sets the direction: key 0 sits at 45 degrees, key 1 at 182 and key 2 at 319,
			// which spreads successive keys apart.
			double rad = Math.toRadians(mDatas.keyAt(i) * 137 + 45);
			// Distance 10 reaches r minus half, so the bitmap stays inside the radar. With r = 300
			// and half = 50, distance 5 lands 125 pixels out.
			float d = (r - half) * info.getDistance() / 10;
			float x = cx + (float) (d * Math.cos(rad)), y = cy + (float) (d * Math.sin(rad));
			canvas.drawBitmap(info.getBitmap(), null, new RectF(x - half, y - half, x + half, y + half), null);
		}
	}
}
