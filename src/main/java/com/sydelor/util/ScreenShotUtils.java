/*
 * Draws the activity's decor view into an ARGB_8888 bitmap of the same size and writes it as a PNG
 * into a directory under external storage, reporting success as a boolean.
 */
package com.sydelor.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.sydelor.url.Field;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotUtils {

	/**
	 * 截取当前窗口, 保存为外部存储的 cache_path/share_photo.png
	 */
	public static boolean shotBitmap(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// A view that has not been laid out yet has zero size, and createBitmap rejects zero
		// dimensions, so the method returns false before that call.
		if (view.getWidth() == 0 || view.getHeight() == 0)
			return false;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File(Environment.getExternalStorageDirectory() + Field.cache_path);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "share_photo.png"))) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
