/*
 * Draws one frame of the clock into a bitmap and pushes it, with tap actions, to every instance of
 * the widget. Each start from MainWidgetProvider.redrawWidget or from the screen-on receiver in
 * ClockSystemService gives at most one update. Nothing is drawn unless the interval in Config is
 * 1000 and the screen is on. The shared MainApp.renderer supplies the clock face and decides
 * whether the alarm and calendar areas are shown. No state is kept between starts.
 */
package com.ixneno.saat.services;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.ixneno.saat.MainActivity;
import com.ixneno.saat.R;
import com.ixneno.saat.app.MainApp;
import com.ixneno.saat.config.Config;
import com.ixneno.saat.providers.MainWidgetProvider;

public class ViewUpdateService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The default onStartCommand calls this method for each startService request.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent, an interval other than 1000 (such as 2000 after onDisabled) or a dark
        // screen leaves the widget unchanged.
        if (intent != null && Config.getIntervalMillisec() == 1000) {
            // 画面表示が必要な場合
            boolean bScreenIsOff = ClockSystemService.getScreenIsOff();
            if (!bScreenIsOff) {
                ComponentName thisWidget = new ComponentName(this, MainWidgetProvider.class);
                if (thisWidget != null) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(this);
                    RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.widget);
                    if (manager != null && remoteView != null) {
                        // widgetサイズと描画データサイズ取得
                        final DisplayMetrics dm = getResources().getDisplayMetrics();
                        // Both sides are 280 dp in pixels; multiplying before dividing keeps
                        // integer precision, e.g. densityDpi 480 gives 280 * 480 / 160 = 840 px.
                        int _w = 280 * dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
                        int _h = 280 * dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
                        // ARGB_8888 keeps an alpha channel, so areas the renderer leaves undrawn
                        // stay transparent in the widget.
                        Bitmap bmp_cache = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
                        // bmp_cacheのキャンバス取得
                        Canvas canvas = new Canvas(bmp_cache);
                        // 時計を描画
                        if (MainApp.renderer != null) {
                            // Drawing is skipped when the renderer is null, and the alarm and
                            // calendar areas below are hidden.
                            MainApp.renderer.draw(canvas, _w, _h);
                        }
                        if (bmp_cache != null) {
                            remoteView.setImageViewBitmap(R.id.bigWatchImage, bmp_cache);
                            // Alarm情報の更新
                            if (MainApp.renderer != null && MainApp.renderer.getShowAlarm()) {
                                remoteView.setViewVisibility(R.id.alarm_area, View.VISIBLE);
                            } else {
                                remoteView.setViewVisibility(R.id.alarm_area, View.GONE);
                            }
                            // Calender情報の更新
                            if (MainApp.renderer != null && MainApp.renderer.getShowCalender()) {
                                remoteView.setViewVisibility(R.id.calender_area, View.VISIBLE);
                            } else {
                                remoteView.setViewVisibility(R.id.calender_area, View.GONE);
                            }

                            // 押したときの画面起動Intent
                            PendingIntent pendingIntent = null;
                            Intent i = new Intent(this, MainActivity.class);
                            if (i != null) {
                                // All three PendingIntents share request code 0; they stay
                                // separate because their intents differ in component, action or
                                // category, and FLAG_UPDATE_CURRENT reuses an existing match
                                // instead of adding another.
                                pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            if (pendingIntent != null) {
                                remoteView.setOnClickPendingIntent(R.id.bigWatchImage, pendingIntent);
                            }
                            // ALARM情報のタップ時処理登録
                            {
                                PendingIntent alarmpendingIntent = null;
                                i = new Intent(android.provider.AlarmClock.ACTION_SHOW_ALARMS);
                                // These intents open another app's screen from the widget, so each
                                // is started in its own task.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (i != null) {
                                    alarmpendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                                }
                                if (alarmpendingIntent != null) {
                                    remoteView.setOnClickPendingIntent(R.id.alarm_area, alarmpendingIntent);
                                }
                            }
                            // Calender情報のタップ時処理登録
                            {
                                PendingIntent calenderpendingIntent = null;
                                // Opens whichever app handles the calendar category rather than a
                                // fixed package.
                                i = new Intent(Intent.ACTION_MAIN);
                                i.addCategory(Intent.CATEGORY_APP_CALENDAR);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (i != null) {
                                    calenderpendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                                }
                                if (calenderpendingIntent != null) {
                                    remoteView.setOnClickPendingIntent(R.id.calender_area, calenderpendingIntent);
                                }
                            }

                            // 描画内容の更新
                            manager.updateAppWidget(thisWidget, remoteView);
                        }
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder; the service is used only through startService and stopService.
        return null;
    }
 }
