/*
 * STAND-IN, not part of the app: the home screen's side of widget updates, for Robolectric runs
 * only (robolectric.properties registers it). On a phone, updateAppWidget(ComponentName, views)
 * reaches every widget of that provider; Robolectric's own AppWidgetManager drops that call, so
 * this hands it on to each of the provider's widgets.
 */
package com.ixneno.saat.stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class HomeScreenWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
