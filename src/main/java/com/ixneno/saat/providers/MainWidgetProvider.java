/*
 * Receives the widget's update, redraw and time-change broadcasts and turns them into service
 * starts and the next MainAlarm tick. Each redraw broadcast draws through ViewUpdateService and
 * then calls MainAlarm.setAlarm with 0, which keeps the tick chain going. onUpdate starts that
 * chain and onDisabled ends it.
 */
package com.ixneno.saat.providers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.ixneno.saat.app.util.MainAlarm;
import com.ixneno.saat.config.Config;
import com.ixneno.saat.services.ClockSystemService;
import com.ixneno.saat.services.ViewUpdateService;

public class MainWidgetProvider extends AppWidgetProvider {
    // 自作アラームアクション
    private static final String ms_ACTION_START_MY_ALARM = "com.ixneno.saat.ACTION_REDRAW";
    /**
     * アラームバージョン画面表示
     * @param context                        コンテキスト
     */
    public static void redrawWidget(Context context) {
        // 設定値を読み直し
        if (Config.getIntervalMillisec() < 1000) {// 外からのアップデートを確認
            Config.readSettings(context);
        } else if (Config.getIntervalMillisec() > 1000){
            return;// 画面表示しない
        }

        // 画面再描画→アラーム再登録で自らの処理を行わせる
        if (!ClockSystemService.ms_bInitSleepCheck){
            Intent serviceIntent = new Intent(context, ClockSystemService.class);
            if (serviceIntent != null) {
                context.startService(serviceIntent);
            }
        }
        boolean bScreenIsOff = ClockSystemService.getScreenIsOff();
        // With the screen off no frame is drawn, and MainAlarm then spaces ticks 13 minutes apart.
        if (!bScreenIsOff) {
            // UpdateWidgetServiceを一回起動
            Intent serviceIntent = new Intent(context, ViewUpdateService.class);
            if (serviceIntent != null) {
                context.startService(serviceIntent);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 設定値を読み直し
        Config.readSettings(context);
        // set forcePreference
        Config.setForcePreference(context, true);
        // 呼び覚まし＆アラーム再登録(初回起動時)
        Intent serviceIntent = new Intent(context, ClockSystemService.class);
        if (serviceIntent != null) {
            context.startService(serviceIntent);
        }
        // A fixed 1000 ms for the first tick; later ticks pass 0 so MainAlarm picks the interval
        // itself.
        MainAlarm.setAlarm(context, 1000);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate and onDisabled
        // before the custom actions are checked.
        super.onReceive(context, intent);

        if (intent.getAction().equals(ms_ACTION_START_MY_ALARM)) {
            redrawWidget(context);
            MainAlarm.setAlarm(context, 0);
        } else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED) && (Config.getIntervalMillisec() == 1000)) {
            // 時刻変更(外部操作)
            redrawWidget(context);
            // After the clock jumps, the pending tick is dropped and a new one aligned to the
            // changed time is set.
            MainAlarm.cancelAlarm(context);
            MainAlarm.setAlarm(context, 0);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // 通常アラーム無し化
        Config.setIntervalMillisec(context, 2000);
        // 全アラームキャンセル
        MainAlarm.cancelAlarm(context);
        // 呼び覚ましストップ
        Intent serviceIntent = new Intent(context, ClockSystemService.class);
        if (serviceIntent != null) {
            context.stopService(serviceIntent);
        }
        serviceIntent = new Intent(context, ViewUpdateService.class);
        if (serviceIntent != null) {
            context.stopService(serviceIntent);
        }
    }
}
