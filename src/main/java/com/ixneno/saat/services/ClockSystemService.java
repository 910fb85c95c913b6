/*
 * Tracks whether the screen is on through a BroadcastReceiver registered while this service lives,
 * and exposes the result as a static flag read by MainAlarm, MainWidgetProvider and
 * ViewUpdateService. Turning the screen on triggers an immediate redraw and reschedules the tick
 * chain so its spacing follows the new screen state.
 */
package com.ixneno.saat.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.ixneno.saat.app.util.MainAlarm;

public class ClockSystemService extends Service {
    // 定数定義 Action取得用
    private static final String ms_screenOnAction   = "android.intent.action.SCREEN_ON";
    private static final String ms_screenOffAction  = "android.intent.action.SCREEN_OFF";
    /**
     * Set to true once the receiver is registered; MainWidgetProvider.redrawWidget starts this
     * service only while it is false.
     */
    public static boolean ms_bInitSleepCheck     = false;
    public static boolean ms_bStopDrawHands = false;
    public static long ms_lScreenOnTime = 0L;
    /**
     * Starts false, so until the first screen-off broadcast the screen is treated as on.
     */
    private static boolean ms_bScreenOff = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // INTENTFILTERをオブジェクト化
        IntentFilter filterOn  = new IntentFilter();
        IntentFilter filterOff = new IntentFilter();

        // アクションを追加し、レシーバを登録
        if (filterOn != null && filterOff != null )
        {
            // スクリーンオンアクションを登録
            filterOn.addAction(ms_screenOnAction);
            registerReceiver(screenReceiver, filterOn);

            // スクリーンオフアクションを登録
            filterOff.addAction(ms_screenOffAction);
            registerReceiver(screenReceiver, filterOff);
            ms_bInitSleepCheck = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder; the service is driven only through startService and stopService.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (screenReceiver != null) {
            // Removes the registration made in onCreate so the receiver does not outlive the
            // service.
            unregisterReceiver(screenReceiver);
        }
    }

    /**
     * アラームバージョンスレッド開始処理
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // 点灯とき
            if (intent.getAction().equals(ms_screenOnAction))
            {
                ms_bScreenOff = false;
                // UpdateWidgetServiceを一回起動
                Intent serviceIntent = new Intent(context, ViewUpdateService.class);
                if (serviceIntent != null) {
                    context.startService(serviceIntent);
                }
                // アラーム再登録で自らの処理を行わせる
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // The pending tick may lie up to 13 minutes ahead from while the screen was
                    // off; replacing it through setAlarm(0) picks 1 second or 1 minute now that
                    // the screen is on.
                    MainAlarm.cancelAlarm(context);
                }
                MainAlarm.setAlarm(context, 0);

            }
            else if (intent.getAction().equals(ms_screenOffAction))
            {
                // Only the flag changes here; the next tick reads it, skips drawing and sets the
                // 13-minute interval.
                ms_bScreenOff = true;
            }
        }
    };

    /**
     * Screenの消灯時フラグ取得
     */
    public static boolean getScreenIsOff() {
        return ms_bScreenOff;
    }
}
