/*
 * Lets the user choose 12-hour time and black text for the widget, and stores both as booleans
 * under the keys twelvehrs and blacktxt in the preferences file named by
 * TypoClockWidget.PREFS_NAME. onCreate reads the widget id from the launching intent and preloads
 * the two check boxes from those preferences. The OK listener saves both boxes, redraws the widget
 * through UpdateFunctions.buildUpdate using the fonts held in TypoClockUpdateService's static
 * fields, pushes the result to all TypoClockWidget instances, and returns the id with RESULT_OK.
 */
package com.norlazo.typoclock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RemoteViews;

public class TypoClockSettings extends Activity {
  /**
   * Id of the widget being configured; it stays INVALID_APPWIDGET_ID when the intent carries none,
   * and it is sent back in the result intent.
   */
  int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private boolean m_twelvehrs = false;
	private boolean m_blacktxt = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);
        SharedPreferences prefs = getSharedPreferences(TypoClockWidget.PREFS_NAME, MODE_PRIVATE);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        // finish() only schedules the close and does not return, so the statements below still
        // run.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        
        findViewById(R.id.setOK).setOnClickListener(mOnClickListener);

		// These false defaults match the ones buildUpdate reads, so a missing key shows as
		// unchecked and draws as 24-hour white text.
		m_twelvehrs = prefs.getBoolean("twelvehrs", false);
		m_blacktxt = prefs.getBoolean("blacktxt", false);
		CheckBox cb = findViewById(R.id.set_twelvehrs);
		cb.setChecked(m_twelvehrs);
		CheckBox cb1 = findViewById(R.id.set_blacktxt);
		cb1.setChecked(m_blacktxt);
    }
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = TypoClockSettings.this;
            SharedPreferences prefs = getSharedPreferences(TypoClockWidget.PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("twelvehrs", ((CheckBox)findViewById(R.id.set_twelvehrs)).isChecked());
            ed.putBoolean("blacktxt", ((CheckBox)findViewById(R.id.set_blacktxt)).isChecked());
			
			// commit() writes synchronously, so buildUpdate below already reads the new values.
			ed.commit();
            // The fonts are static fields set in TypoClockUpdateService.onCreate; while that has
            // not run in this process they are null and the Paint keeps its default typeface.
            RemoteViews updateViews = UpdateFunctions.buildUpdate(context, TypoClockUpdateService.tfBig, TypoClockUpdateService.tfSmall);
            AppWidgetManager appWidgetManager= AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(TypoClockSettings.this, TypoClockWidget.class);
            appWidgetManager.updateAppWidget(thisWidget, updateViews);
        	
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
	       }
    };

	@Override
	protected void onPause() {
        // Only the 12-hour box is saved on pause; the black-text box is stored only by the OK
        // listener.
        CheckBox cb = findViewById(R.id.set_twelvehrs);
        SharedPreferences prefs = getSharedPreferences(TypoClockWidget.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("twelvehrs", cb.isChecked());
		ed.commit();
		super.onPause();
	}
}
