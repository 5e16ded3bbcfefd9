/*
 * Builds the home-screen widget's view from the widget layout and wires its image button to open
 * the Settings activity, then pushes that one view to every widget id in the update.
 */
package com.jallezo.livewallpaper.christmas;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Basic AppWidget containing a launch button
 */
public class SettingWidget extends AppWidgetProvider {
    
 /**
     * Updates the AppWidget
     * 
     * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, 
     * android.appwidget.AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget);
        // Only the first id is read, and an empty array throws here.
        int widgetId = appWidgetIds[0];
        Intent intent = new Intent(context, Settings.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Using the widget id as the request code keeps the pending intents of different widgets
        // apart.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, widgetId, intent, 0);
        view.setOnClickPendingIntent(R.id.imageButton, pendingIntent);
        // The same view, and so the first widget's id, goes to all ids listed.
        appWidgetManager.updateAppWidget(appWidgetIds, view);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
