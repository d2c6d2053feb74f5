/* Stand-in for ShareSDK's Platform: share hands the share back to the listener as complete. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(HashMap<String, Object> params) {
		if (listener != null)
			listener.onComplete(this, ACTION_SHARE, params);
	}
}
