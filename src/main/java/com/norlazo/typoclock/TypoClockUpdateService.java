/*
 * A service that redraws the widget at most once per change of the minute field. onCreate loads
 * the two typefaces from assets into static fields, which the settings screen also reads. Each
 * onStart compares the current minute with the last one drawn. Only when the minute differs does
 * it build the bitmap views, attach a tap action that opens the alarm clock activity, and push the
 * views to all TypoClockWidget instances.
 */
package com.norlazo.typoclock;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.Calendar;

public class TypoClockUpdateService extends Service {
	public static Typeface tfBig;
	public static Typeface tfSmall;
	/**
	 * Holds the minute-of-hour that was last drawn; -1 never matches a real minute (0 to 59), so
	 * the first start always draws.
	 */
	int prevMinute = -1;
	int prevColor = -1;
	String prevLauncher = "";
	String prevDateFormat = "";

    public void onCreate() {
    	// load fonts from assets
    	tfSmall=Typeface.createFromAsset(getAssets(), "DejaVuSansCondensed.ttf");
    	tfBig=Typeface.createFromAsset(getAssets(), "YOXALL_B.TTF");
    }

    public void onStart(Intent intent, int startId) {
    	int minute = Calendar.getInstance().get(Calendar.MINUTE);
    	if (minute != prevMinute) {
    		prevMinute = minute;
	    	RemoteViews updateViews = UpdateFunctions.buildUpdate(this, tfBig, tfSmall);
	    	
	        // Push update for this widget to the home screen
	        ComponentName thisWidget = new ComponentName(this, TypoClockWidget.class); 
	        AppWidgetManager manager = AppWidgetManager.getInstance(this);
	   	 	
	        // The explicit class name sends the tap to that one alarm activity, not to whatever
	        // handles the RUN action.
	        final Intent i = new Intent("android.intent.action.RUN");
	        i.setClassName("com.android.deskclock", "com.android.deskclock.AlarmClock");
	   	 	
	        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);
	        // The tap action is set only here, so views built by the settings screen carry no
	        // click target.
	        updateViews.setOnClickPendingIntent(R.id.ClockIV, pendingIntent);
	        manager.updateAppWidget(thisWidget, updateViews);
    	}
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}
