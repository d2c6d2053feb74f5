/*
 * Static helpers for screens: a loading dialog, the installed version code, the external storage
 * permission check, the screen width in pixels, and round bitmaps.
 */
package com.sydelor.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;

import com.sydelor.R;

public class CommonFunction {

	public static Dialog createLoadingDialog(Context context, String message) {
		return new LoadingProgressDialog(context, message, R.drawable.frame);
	}

	/** 已安装的版本号 */
	public static int getVersionCode(Context context) throws Exception {
		// Declares Exception because the package lookup can throw
		// PackageManager.NameNotFoundException, which callers must handle.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	/** 已有外部存储读写权限时返回true, 否则申请权限并返回false */
	public static boolean isGrantExternalRW(Activity activity) {
		// Only write permission is checked, but both read and write are requested with request
		// code 1, so the answer arrives in the activity's onRequestPermissionsResult. Below
		// Android 6 it returns true without asking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
			return false;
		}
		return true;
	}

	public static int GetScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 裁剪为圆形图片 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// Uses the shorter side, and the shader anchors the source at the top-left. So a 400×300
		// bitmap yields a 300×300 circle cut from its left 300 columns.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}
}
