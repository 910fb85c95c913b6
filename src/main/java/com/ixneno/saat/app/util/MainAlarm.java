/*
 * Schedules the next redraw tick of the clock widget, aligned to a whole multiple of the update
 * interval. From API 21 a static Handler posts a Runnable that broadcasts the redraw action. Older
 * releases set an AlarmManager alarm whose PendingIntent targets MainWidgetProvider with the same
 * action. MainWidgetProvider.onReceive answers that action by redrawing and calling setAlarm
 * again, so each tick schedules the next one, and cancelAlarm stops the chain. The Handler,
 * Runnable and Context are static and shared by all calls.
 */
package com.ixneno.saat.app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.ixneno.saat.app.MainApp;
import com.ixneno.saat.providers.MainWidgetProvider;
import com.ixneno.saat.services.ClockSystemService;

public class MainAlarm {
    // クロック処理用Handler定義
    private static Handler m_aHandler = null;
    /**
     * Created once and then reused, so removeCallbacks in setAlarm and cancelAlarm can find the
     * pending tick by identity.
     */
    private static Runnable m_aRunAlarm = null;
    /**
     * Replaced on every setAlarm call on API 21 and later; the Runnable reads it when it fires, so
     * the broadcast goes through the most recently passed Context.
     */
    private static Context  m_aContext = null;
    protected static final String ms_ACTION_START_MY_ALARM_base = "com.ixneno.saat.ACTION_REDRAW";

    /**
     * アラーム登録
     * @param context                        コンテキスト
     * @param lInterval                           更新間隔[msec]
     */
    public static final void setAlarm(final Context context, long lInterval) {
        // SDK_INT(API LEVEL:21)以上のとき
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            m_aContext = context;
            if (m_aHandler == null) {
                // Binds to the Looper of the thread that makes the first call, so later ticks run
                // on that thread.
                m_aHandler = new Handler();
            }
            if (m_aRunAlarm == null) {
                m_aRunAlarm = new Runnable() {

                    @Override
                    public void run() {
                        Intent intentAlarm = new Intent(ms_ACTION_START_MY_ALARM_base);
                        if (intentAlarm != null) {
                            m_aContext.sendBroadcast(intentAlarm);
                        }
                    }

                };
            }
        }
        // Any value below 1000, including the 0 passed from the broadcast paths, is replaced by
        // one chosen from the screen and second-hand state, so the modulo below never divides by
        // zero.
        if (lInterval < 1000L) {
            boolean bScreenIsOff = ClockSystemService.getScreenIsOff();
            if (bScreenIsOff) {
                lInterval = 1000L * 13 * 60;// 13分毎に一回更新
            } else if (MainApp.renderer.getShowSecondHand()) {
                lInterval = 1000L;
            } else {
                lInterval = 1000L * 60;
            }
        }
        // The extra 10 ms moves a call made within 10 ms before a boundary on to the following
        // one, e.g. interval 1000 and a time ending in 995 gives a 995 ms delay instead of 5 ms.
        long now = System.currentTimeMillis() + 10L;

        // SDK_INT(API LEVEL:21)以上のとき
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Delay to the next whole multiple of the interval, e.g. interval 1000 and now ending
            // in ...2345 gives 1000 - 345 = 655 ms. A tick still pending is replaced, so one
            // chain of ticks runs.
            m_aHandler.removeCallbacks(m_aRunAlarm);
            m_aHandler.postDelayed(m_aRunAlarm, lInterval - (now % lInterval));
        } else {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, MainWidgetProvider.class);

            if (alarmIntent != null) {
                alarmIntent.setAction(ms_ACTION_START_MY_ALARM_base);
                // Request code 0 with the same component and action yields a matching
                // PendingIntent each time, so setting it again replaces the earlier alarm and
                // cancelAlarm can match it.
                PendingIntent operation = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Absolute wall-clock time of the next boundary, e.g. now 125,000 with interval
                // 60,000 gives 125,000 + (60,000 - 5,000) = 180,000.
                long lNextAlarm = now + (lInterval - (now % lInterval));
                // SDK_INT(API LEVEL:19)未満のとき
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    // setExact exists only from API 19, where plain set may be delivered late; RTC
                    // does not wake a sleeping device.
                    am.set(AlarmManager.RTC, lNextAlarm, operation);
                } else {
                    am.setExact(AlarmManager.RTC, lNextAlarm, operation);
                }
            }
        }
    }

    /**
     * アラームバージョンアラーム一括キャンセル
     * @param context                        コンテキスト
     */
    public static final void cancelAlarm(Context context) {
        // SDK_INT(API LEVEL:21)未満のとき
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, MainWidgetProvider.class);
            if (alarmIntent != null) {
                alarmIntent.setAction(ms_ACTION_START_MY_ALARM_base);
                am.cancel(PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        } else {
            // Both stay null until setAlarm has run on API 21 or later, so there may be nothing to
            // remove.
            if (m_aHandler != null && m_aRunAlarm != null) {
                m_aHandler.removeCallbacks(m_aRunAlarm);
            }
        }
    }

}
