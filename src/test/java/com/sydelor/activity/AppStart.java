package com.sydelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the server stand-in, then MainActivity as the launcher starts it. It
 * runs the main loop for a while, prints the texts of the screen that shows and saves its PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ServerTest {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.sydelor", MainActivity.class.getName());
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		long end = System.currentTimeMillis() + 5000;
		waitFor(() -> System.currentTimeMillis() > end);
		show("main screen", main, "target/start-main.png");
		Intent opened = next(main);
		if (opened != null) {
			Activity top = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened)
					.setup().get();
			waitFor(() -> true);
			show("on top: " + top.getClass().getSimpleName(), top, "target/start-top.png");
		}
	}

	private static void show(String name, Activity activity, String png) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + ": " + texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved " + png);
	}
}
