/*
 * Tests the widget under Robolectric with two shadows. HomeScreen spreads component-keyed updates
 * over every placed widget, and Texts records each string drawn so that tests can compare it with
 * SimpleDateFormat output. setUp pins UTC and US English and clears the recorded texts, and
 * tearDown restores the JVM defaults captured when the test object was made. Tests that compare
 * drawn times wrap both the expected strings and the drawing in inOneMinute, so a minute boundary
 * between the two reruns the pair instead of failing.
 */
package com.norlazo.typoclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.format.DateUtils;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeScreen.class, TypoClockTest.Texts.class})
public class TypoClockTest {
	/** Test shadow that records the texts drawn on a Canvas and the colour of the last one. */
	@Implements(Canvas.class)
	public static class Texts extends ShadowLegacyCanvas {
		/**
		 * Static because each Canvas gets its own shadow instance, so tests read the record
		 * through the class. setUp clears both fields because they outlive a test.
		 */
		static final List<String> drawn = new ArrayList<>();
		static int color;

		@Implementation
		protected void drawText(String text, float x, float y, Paint paint) {
			drawn.add(text);
			color = paint.getColor();
		}
	}

	// Captured at construction, before setUp changes the defaults. These defaults are JVM-wide and
	// would otherwise carry over into later tests.
	private final TimeZone zone = TimeZone.getDefault();
	private final Locale locale = Locale.getDefault();
	private Application app;
	private ShadowAppWidgetManager home;

	@Before
	public void setUp() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// The expected strings are formatted with Locale.US, so the widget must draw under the
		// same locale for the texts to agree.
		Locale.setDefault(Locale.US);
		app = RuntimeEnvironment.getApplication();
		home = shadowOf(AppWidgetManager.getInstance(app));
		Texts.drawn.clear();
		Texts.color = 0;
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	@Test
	public void placingTheWidgetStartsTheServiceEveryMinuteUntilTheLastIsRemoved() {
		home.createWidget(TypoClockWidget.class, R.layout.typoclock_widget);
		// getNextStartedService pops the oldest recorded start, here the one made by onUpdate.
		assertEquals(TypoClockUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(DateUtils.MINUTE_IN_MILLIS, alarm.getIntervalMs());
		// Firing delivers the PendingIntent, which records a second start of the same service.
		alarms.fireAlarm(alarm);
		assertEquals(TypoClockUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, TypoClockWidget.class));
		// The disable broadcast is delivered on the main looper, and idling it makes onDisabled
		// run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// An empty list means the cancel matched the scheduled alarm.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void theServiceRedrawsEveryWidgetOnceAMinuteAndATapOpensTheAlarms() {
		int[] ids = home.createWidgets(TypoClockWidget.class, R.layout.typoclock_widget, 2);
		List<String> secondStart = inOneMinute(() -> {
			ServiceController<TypoClockUpdateService> service =
					Robolectric.buildService(TypoClockUpdateService.class).create().startCommand(0, 1);
			Texts.drawn.clear();
			// A second start within the same minute must draw nothing. Texts from the first start
			// are cleared, and the list is copied before inOneMinute checks the clock.
			service.startCommand(0, 2);
			return new ArrayList<>(Texts.drawn);
		});
		assertEquals(List.of(), secondStart);
		// Both widgets got a drawable, so one start redraws every placed widget.
		for (int id : ids)
			assertNotNull(clock(id).getDrawable());

		clock(ids[1]).performClick();
		// The tap on the second widget starts the stock desk clock's alarm activity, checked by
		// package and class.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.deskclock", opened.getComponent().getPackageName());
		assertEquals("com.android.deskclock.AlarmClock", opened.getComponent().getClassName());
	}

	@Test
	public void settingsShowTheSavedChoicesAndOkSavesRedrawsAndReturnsTheId() {
		// Saved before the screen opens, so the checked boxes prove the screen reads the stored
		// choices.
		prefs().edit().putBoolean("twelvehrs", true).putBoolean("blacktxt", true).commit();
		int id = home.createWidget(TypoClockWidget.class, R.layout.typoclock_widget);
		TypoClockSettings settings = Robolectric.buildActivity(TypoClockSettings.class, configure(id)).setup().get();
		CheckBox twelve = settings.findViewById(R.id.set_twelvehrs);
		CheckBox black = settings.findViewById(R.id.set_blacktxt);
		assertTrue(twelve.isChecked());
		assertTrue(black.isChecked());

		twelve.setChecked(false);
		black.setChecked(false);
		settings.findViewById(R.id.setOK).performClick();
		// The reads default to true, so false proves that OK wrote false.
		assertFalse(prefs().getBoolean("twelvehrs", true));
		assertFalse(prefs().getBoolean("blacktxt", true));
		assertNotNull(clock(id).getDrawable());
		// With black text off, the last drawn text is expected to be white.
		assertEquals(Color.WHITE, Texts.color);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// The default of -1 makes a missing extra fail the check.
		assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void settingsCloseWithoutAnIdAndAPauseKeepsTheTwelveHourChoiceAndTheScreenOpen() {
		// Without a configure intent there is no widget id, and the screen is expected to finish
		// during create.
		assertTrue(Robolectric.buildActivity(TypoClockSettings.class).create().get().isFinishing());

		// Id 7 is never placed as a widget; the id only has to be in the intent.
		ActivityController<TypoClockSettings> opened = Robolectric.buildActivity(TypoClockSettings.class, configure(7)).setup();
		((CheckBox)opened.get().findViewById(R.id.set_twelvehrs)).setChecked(true);
		opened.pause();
		// The read defaults to false, so true means the pause saved the choice.
		assertTrue(prefs().getBoolean("twelvehrs", false));
		assertFalse(opened.get().isFinishing()); // the screen turning off must not cancel adding the widget
	}

	@Test
	public void drawsTheTimeIn24HourFormInWhiteThenTheDate() {
		// Only the first five drawn texts are compared, in this order: time, day, month, year and
		// day name.
		assertDrawnMorningAndAfternoon("HH:mm", "dd", "MMMM", "yyyy", "EEEE");
		assertEquals(Color.WHITE, Texts.color);
	}

	@Test
	public void drawsTheTimeIn12HourFormWithAmOrPmInBlackWhenSaved() {
		prefs().edit().putBoolean("twelvehrs", true).putBoolean("blacktxt", true).commit();
		// Here only the first three are compared: time, the AM or PM marker, then the day.
		assertDrawnMorningAndAfternoon("hh:mm", "a", "dd");
		assertEquals(Color.BLACK, Texts.color);
	}

	@Test
	public void theBitmapSizeFollowsTheDisplayWidth() {
		// Expected widths are fifteen sixteenths of the qualifier width, so 240 gives 225. Heights
		// are five ninths of that width, so 300 gives 166.7, expected as 167.
		assertBitmapSize("w240dp-h320dp", 225, 125);
		assertBitmapSize("w320dp-h480dp", 300, 167);
		assertBitmapSize("w480dp-h800dp", 450, 250);
	}

	@Test
	public void aMonthNameOfThreeLettersOrFewerBecomesTheEnglishName() {
		// Chinese month names are two or three characters long; the day name branch is left out, as
		// no locale gives full day names of two characters or fewer on every day of the week.
		Locale.setDefault(Locale.CHINESE);
		// draw("MMMM") gives the English month name in upper case. Index 2 is the month slot,
		// after the time and the day in 24-hour form.
		assertEquals(inOneMinute(() -> draw("MMMM")).get(0), Texts.drawn.get(2));
	}

	private void assertBitmapSize(String qualifiers, int width, int height) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		// apply inflates the returned RemoteViews into real views, so the ImageView's drawable can
		// be read.
		ImageView clock = UpdateFunctions.buildUpdate(app, null, null).apply(app, null).findViewById(R.id.ClockIV);
		Bitmap bitmap = ((BitmapDrawable)clock.getDrawable()).getBitmap();
		assertEquals(qualifiers, width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	/** Draws the clock in two zones twelve hours apart, so one is before noon and one after. */
	private void assertDrawnMorningAndAfternoon(String... patterns) {
		// Etc zone names invert the sign: Etc/GMT+6 is six hours behind UTC and Etc/GMT-6 six
		// hours ahead.
		for (String zoneId : new String[] {"Etc/GMT+6", "Etc/GMT-6"}) {
			TimeZone.setDefault(TimeZone.getTimeZone(zoneId));
			// Only the first patterns.length drawn texts are compared, and the zone id labels a
			// failing case.
			assertEquals(zoneId, inOneMinute(() -> draw(patterns)), Texts.drawn.subList(0, patterns.length));
		}
	}

	/** Draws the clock and returns what each pattern gives now in English, upper-cased as drawn. */
	private List<String> draw(String... patterns) {
		List<String> expected = new ArrayList<>();
		for (String pattern : patterns)
			expected.add(new SimpleDateFormat(pattern, Locale.US).format(new Date()).toUpperCase());
		// Cleared so that this drawing's texts start at index 0.
		Texts.drawn.clear();
		UpdateFunctions.buildUpdate(app, null, null);
		return expected;
	}

	/** Runs the action again until it starts and ends within one minute, so its texts match one time. */
	private static <T> T inOneMinute(Supplier<T> action) {
		while (true) {
			// Whole minutes since the epoch. A run that starts at 59.9 s and ends past 60 s gives
			// counts that differ by one, so the action is run again.
			long minute = System.currentTimeMillis() / DateUtils.MINUTE_IN_MILLIS;
			T result = action.get();
			if (System.currentTimeMillis() / DateUtils.MINUTE_IN_MILLIS == minute)
				return result;
		}
	}

	private ImageView clock(int id) {
		return home.getViewFor(id).findViewById(R.id.ClockIV);
	}

	private SharedPreferences prefs() {
		// Same file name the widget declares, so reads see what the settings screen saved.
		return app.getSharedPreferences(TypoClockWidget.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private Intent configure(int id) {
		// The action and extra that a home screen sends when it opens a widget's configure screen.
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}
}
