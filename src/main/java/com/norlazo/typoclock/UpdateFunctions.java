/*
 * Draws the whole widget face into one bitmap and wraps it in RemoteViews for the widget layout.
 * buildUpdate picks hard-coded positions, text sizes and bitmap dimensions from the display width
 * and reads the twelvehrs and blacktxt preferences. It then draws the time, day of month, month,
 * year and weekday onto a canvas in that order, switching from the big typeface to the small one
 * at the month. Callers supply both typefaces and push the returned views themselves; nothing is
 * kept between calls.
 */
package com.norlazo.typoclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UpdateFunctions {
	public static RemoteViews buildUpdate(Context context, Typeface tfBig, Typeface tfSmall) {
		// get preferences
    	SharedPreferences prefs = context.getSharedPreferences(TypoClockWidget.PREFS_NAME, Context.MODE_PRIVATE);

    	// calculate coordinates
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
        // The width in pixels selects the layout set: only exactly 240 and 320 match a case, and
        // any other width keeps the initial values.
        int auxScreenWidth = display.getWidth();
        // Each element has an x, a baseline y and a text size, named by prefix as the draw calls
        // below use them: t time, ap AM/PM, m month, d day of month, dn day name, y year.
        int tx = 75;
    	int ty = 95;
    	int ts = 105;
    	int apx = 192;
    	int apy = 75;
    	int aps = 20;
    	int mx = 75;
    	int my = 139;
    	int ms = 54;
    	int dx = 75;
    	int dy = 218;
    	int ds = 105;
    	int dnx = 192;
    	int dny = 167;
    	int dns = 33;
    	int yx = 192;
    	int yy = 218;
    	int ys = 65;
    	int bmWidth = 450;
    	int bmHeight = 250;
        switch(auxScreenWidth) {
	    	case 240: // QVGA
	    		tx = 38;
	    		ty = 43;
		    	ts = 53;
		    	apx = 99;
		    	apy = 34;
		    	aps = 10;
		    	mx = 38;
		    	my = 66;
		    	ms = 27;
		    	dx = 38;
		    	dy = 105;
		    	ds = 53;
		    	dnx = 96;
		    	dny = 79;
		    	dns = 16;
		    	yx = 96;
		    	yy = 105;
		    	ys = 33;
		    	bmWidth = 225;
		    	bmHeight = 125;
	    		break;
	    	case 320: // HVGA
	    		tx = 50;
	    		ty = 64;
	    		ts = 70;
	    		apx = 130;
	    		apy = 51;
	    		aps = 13;
	    		mx = 50;
	    		my = 94;
	    		ms = 36;
	    		dx = 50;
	    		dy = 147;
	    		ds = 70;
	    		dnx = 128;
	    		dny = 113;
	    		dns = 22;
	    		yx = 128;
	    		yy = 147;
	    		ys = 43;
	    		// Both smaller sets are the default set scaled down: 450 x 1/2 = 225 and 105 x 1/2
	    		// ≈ 53 for width 240, and 450 x 2/3 = 300, 105 x 2/3 = 70 and 250 x 2/3 ≈ 167 for
	    		// width 320.
	    		bmWidth = 300;
	    		bmHeight = 167;
	    		break;
	    	default:
		    	// do nothing
	    }
        
        // read display preferences
        boolean twelve = prefs.getBoolean("twelvehrs", false);
        boolean blacktxt = prefs.getBoolean("blacktxt", false);

		// prepare views
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.typoclock_widget);
        // ARGB_4444 has an alpha channel, so pixels with no text stay transparent and the layout
        // behind the image shows through.
        Bitmap myBitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(myBitmap);
        Paint paint = new Paint();
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        paint.setTypeface(tfBig);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        if (blacktxt)
        	paint.setColor(Color.BLACK);
        else
        	paint.setColor(Color.WHITE);
        // Text sizes are in bitmap pixels with no density scaling; the per-width sets above supply
        // the scaling.
        paint.setTextSize(ts);
        
        // draw time
        SimpleDateFormat frmt = new SimpleDateFormat("hh:mm");
        Date now = new Date();
        Calendar rightNow = Calendar.getInstance();
        // hh gives 01 to 12 with a leading zero, so 13:05 is drawn as 01:05 with PM in the smaller
        // aps size at the AP position, while 24-hour mode draws 13:05.
        if (twelve) {
            frmt.applyPattern("hh:mm");
            myCanvas.drawText(frmt.format(now), tx, ty, paint);
            paint.setTextSize(aps);
            if (rightNow.get(Calendar.AM_PM) == Calendar.AM)
            	myCanvas.drawText("AM", apx, apy, paint);
            else
            	myCanvas.drawText("PM", apx, apy, paint);
        } else {
            frmt.applyPattern("HH:mm");
            myCanvas.drawText(frmt.format(now), tx, ty, paint);
        }

        // draw day
        frmt.applyPattern("dd");
        paint.setTextSize(ds);
    	myCanvas.drawText(frmt.format(now), dx, dy, paint);

    	// draw month
        paint.setTypeface(tfSmall);
        frmt.applyPattern("MMMM");
        paint.setTextSize(ms);
        // toUpperCase() with no argument uses the default locale, the same one SimpleDateFormat
        // used for the name.
        String auxStr = frmt.format(now).toUpperCase();
        // A month name of three letters or fewer is replaced by the English name.
        if (auxStr.length() <= 3) {
        	// month name is abbreviated in this locale, build the full English name
        	switch(rightNow.get(Calendar.MONTH)) {
        		case Calendar.JANUARY: auxStr = "JANUARY"; break;
        		case Calendar.FEBRUARY: auxStr = "FEBRUARY"; break;
        		case Calendar.MARCH: auxStr = "MARCH"; break;
        		case Calendar.APRIL: auxStr = "APRIL"; break;
        		case Calendar.MAY: auxStr = "MAY"; break;
        		case Calendar.JUNE: auxStr = "JUNE"; break;
        		case Calendar.JULY: auxStr = "JULY"; break;
        		case Calendar.AUGUST: auxStr = "AUGUST"; break;
        		case Calendar.SEPTEMBER: auxStr = "SEPTEMBER"; break;
        		case Calendar.OCTOBER: auxStr = "OCTOBER"; break;
        		case Calendar.NOVEMBER: auxStr = "NOVEMBER"; break;
        		case Calendar.DECEMBER: auxStr = "DECEMBER"; break;
        	}

        }
    	myCanvas.drawText(auxStr, mx, my, paint);

    	// draw year
    	frmt.applyPattern("yyyy");
    	paint.setTextSize(ys);
    	myCanvas.drawText(frmt.format(now), yx, yy, paint);

    	// draw day name
    	frmt.applyPattern("EEEE");
    	paint.setTextSize(dns);
    	auxStr = frmt.format(now).toUpperCase();
    	// This threshold is two characters, while the month check uses three, so a three-letter
    	// weekday name is drawn unchanged.
    	if (auxStr.length() <= 2) {
    		// this locale uses a two-char abbreviation for weekdays
    		switch(rightNow.get(Calendar.DAY_OF_WEEK)) {
    			case Calendar.SUNDAY : auxStr = "SUNDAY"; break;
    			case Calendar.MONDAY : auxStr = "MONDAY"; break;
    			case Calendar.TUESDAY : auxStr = "TUESDAY"; break;
    			case Calendar.WEDNESDAY : auxStr = "WEDNESDAY"; break;
    			case Calendar.THURSDAY : auxStr = "THURSDAY"; break;
    			case Calendar.FRIDAY : auxStr = "FRIDAY"; break;
    			case Calendar.SATURDAY : auxStr = "SATURDAY"; break; 
    		}
    	}
        myCanvas.drawText(auxStr, dnx, dny, paint);

        // FINALLY apply current bitmap
	    views.setBitmap(R.id.ClockIV, "setImageBitmap", myBitmap.copy(Bitmap.Config.ARGB_4444, false));

	    return views;
	}
}
