/*
 * Boots the app under Robolectric with native graphics, so the home screen can be looked at
 * without a device. TestHost.setUp runs first and gives the host what a device would. The launcher
 * activity is then found by resolving a MAIN/LAUNCHER intent limited to the app's own package. It
 * is built through its lifecycle, and the main looper is drained before any view is read. The tile
 * listing walks every child of the viewPager flipper and each grid's adapter.
 */
package com.belvefen.beta;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.belvefen.beta.home.baseview.HomeButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app on the host as Android does (the application from the manifest, the
 * activity of its MAIN/LAUNCHER entry created and resumed), prints the home screen's tiles and
 * saves a screenshot to target/home.png. Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		TestHost.setUp();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match, and an empty result throws here, so the run stops before
		// any activity is built.
		ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
		// The class is loaded by the resolved name, so whichever activity the manifest marks as
		// launcher is the one started; setup() takes it through create, start and resume.
		Activity home = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
		// Runs the work posted during startup, so the grids are filled before they are read.
		TestHost.idle();
		System.out.println("Started " + entry.activityInfo.name);
		ViewFlipper pages = (ViewFlipper) home.findViewById(R.id.viewPager);
		for (int p = 0; p < pages.getChildCount(); p++) {
			GridView grid = (GridView) pages.getChildAt(p);
			StringBuilder line = new StringBuilder("page " + (p + 1) + ":");
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				String text = ((HomeButton) grid.getAdapter().getItem(i)).getText();
				// A tile with null or empty text is printed as [+].
				line.append(" [").append(text == null || text.isEmpty() ? "+" : text).append(']');
			}
			System.out.println(line);
		}
		View decor = home.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so this needs the decor view already laid
		// out by setup().
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The path is relative to the working directory; try-with-resources closes the stream even
		// if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home.png");
	}
}
