package com.sydelor.customview;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Android 7起, 高度为MATCH_PARENT的下拉弹窗会盖住锚点; 这里把高度设为锚点下方剩余的空间
 */
public class Solve7PopupWindow extends PopupWindow {

	public Solve7PopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Rect rect = new Rect();
			anchor.getGlobalVisibleRect(rect);
			// The height becomes the screen height minus the anchor's bottom edge in screen
			// coordinates. On a 1920-pixel screen with the anchor ending at 400, the popup is 1520
			// pixels tall. Older versions keep the height given to the constructor.
			setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
		}
		super.showAsDropDown(anchor, xoff, yoff, gravity);
	}
}
