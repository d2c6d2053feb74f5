/*
 * Returning null from onBind means clients cannot bind to this service.
 */
package com.sydelor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台服务, 主界面存在期间运行
 */
public class BackstageService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
