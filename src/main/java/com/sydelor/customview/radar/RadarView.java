/*
 * Animates the scan with a Runnable that adds 6 degrees every 50 ms, so a full turn takes 60
 * steps, or 3 seconds. The Runnable starts when the view is attached and is removed on detach, so
 * no callback outlives the view. Each draw shows rings, the sweep line and an optional portrait in
 * the centre.
 */
package com.sydelor.customview.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达扫描: 同心圆与旋转的扫描线, 中心画头像
 */
public class RadarView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap portrait;
	private int angle;
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			angle = (angle + 6) % 360;
			invalidate();
			postDelayed(this, 50);
		}
	};

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(3);
	}

	public void setPortraitIcon(Bitmap bitmap) {
		portrait = bitmap;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(scan);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scan);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.rgb(64, 160, 255));
		// Draws four rings at quarter steps of the radius: for r = 200 they are 50, 100, 150 and
		// 200.
		for (int i = 1; i <= 4; i++)
			canvas.drawCircle(cx, cy, r * i / 4, paint);
		double rad = Math.toRadians(angle);
		// Screen y grows downward, so an increasing angle turns the line clockwise.
		canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(rad)), cy + (float) (r * Math.sin(rad)), paint);
		if (portrait != null) {
			// The portrait fills a square of side r/2 centred in the view, which is 100 pixels for
			// r = 200.
			float half = r / 4;
			canvas.drawBitmap(portrait, null, new RectF(cx - half, cy - half, cx + half, cy + half), null);
		}
	}
}
