/*
 * Routes the component-keyed updateAppWidget to the overload taking ids, passing every id placed
 * for that provider. A redraw addressed by component then reaches the view of each placed widget
 * in tests.
 */
package com.norlazo.typoclock;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Test shadow that does the home screen's part: an update keyed by the provider's component reaches
 * every widget placed for that provider, as on a device.
 */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
