/*
 * Drives the widget end to end under Robolectric with native graphics, so real pixels are drawn
 * rather than recorded. Each step uses what the one before left behind: the widget id, the
 * recorded service start and the updated widget view. The last steps read that view's bitmap, lay
 * it on an opaque backdrop and write it as a PNG.
 */
package com.norlazo.typoclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: does the home screen's part under Robolectric. It places the widget, opens its
 * configure screen, taps OK, runs the service the widget started and saves the widget, over a dark
 * wallpaper, as a PNG.
 * Run it with: mvn -q test -Dtest=TypoClockExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypoClockExample {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget runs the provider's onUpdate, which records a service start and schedules
		// the alarm.
		int id = home.createWidget(TypoClockWidget.class, R.layout.typoclock_widget);

		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		TypoClockSettings settings = Robolectric.buildActivity(TypoClockSettings.class, configure).setup().get();
		settings.findViewById(R.id.setOK).performClick();

		// Robolectric records service starts instead of running them. This takes the oldest
		// recorded start and its intent.
		Intent started = shadowOf(app).getNextStartedService();
		// Runs onCreate and then onStartCommand with flags 0 and start id 1, as on a first start.
		Robolectric.buildService(TypoClockUpdateService.class, started).create().startCommand(0, 1);

		ImageView clock = home.getViewFor(id).findViewById(R.id.ClockIV);
		// The cast holds only while the ImageView's drawable is a BitmapDrawable, which the tests
		// also rely on.
		Bitmap widget = ((BitmapDrawable)clock.getDrawable()).getBitmap();
		// the widget is drawn on a transparent bitmap; a dark wallpaper behind it keeps white text readable
		Bitmap picture = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas screen = new Canvas(picture);
		// Fully opaque fill, so the saved PNG has no transparent pixels.
		screen.drawColor(0xff283c5a);
		screen.drawBitmap(widget, 0, 0, null);
		// Relative to the working directory, which under Maven is the project root, so the file
		// lands in target.
		File png = new File("target/typoclock-widget.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect here.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("TypoClock widget " + picture.getWidth() + "x" + picture.getHeight()
				+ " saved to " + png.getAbsolutePath());
	}
}
