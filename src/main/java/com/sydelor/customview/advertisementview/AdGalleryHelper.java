/*
 * Holds the callback that AdGallery calls with each newly selected Gallery position.
 */
package com.sydelor.customview.advertisementview;

public class AdGalleryHelper {

	/** 广告切换时回调选中的位置 */
	public interface OnGallerySwitchListener {
		void onGallerySwitch(int position);
	}
}
