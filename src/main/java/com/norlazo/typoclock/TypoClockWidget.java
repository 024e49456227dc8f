/*
 * Keeps a repeating one-minute alarm that starts TypoClockUpdateService while any widget exists.
 * onUpdate starts the service at once and schedules the alarm, and onDisabled cancels it. Both
 * build the same PendingIntent through serviceIntent, which is what lets the cancel find the
 * alarm.
 */
package com.norlazo.typoclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

/**
 * The widget's provider. It starts TypoClockUpdateService when widgets are placed and has it
 * started again about every minute, so the clock ticks.
 */
public class TypoClockWidget extends AppWidgetProvider {
	/**
	 * The tests also open the SharedPreferences file by this name, to read what the settings
	 * screen saved.
	 */
	public static final String PREFS_NAME = "com.norlazo.typoclock.TypoClockWidget";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, TypoClockUpdateService.class));
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The first tick comes one minute from now. RTC does not wake the device, so ticks during
		// sleep wait until it wakes. setRepeating replaces an alarm with an equal PendingIntent,
		// so repeated onUpdate calls do not stack alarms.
		alarms.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, serviceIntent(context));
	}

	@Override
	public void onDisabled(Context context) {
		// the last widget is gone, so nothing needs the clock to tick
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarms.cancel(serviceIntent(context));
	}

	private static PendingIntent serviceIntent(Context context) {
		// Same request code, intent and flags on every call, so the PendingIntents compare equal
		// for cancel.
		return PendingIntent.getService(context, 0, new Intent(context, TypoClockUpdateService.class), 0);
	}
}
