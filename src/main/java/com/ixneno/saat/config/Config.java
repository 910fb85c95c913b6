/*
 * Keeps the widget's update interval and a force-preference flag in static fields shared across
 * the process. The interval doubles as a mode: 1000 means draw, a value above it (2000 from
 * MainWidgetProvider.onDisabled) suppresses drawing, and the initial 0 makes
 * MainWidgetProvider.redrawWidget call readSettings.
 */
package com.ixneno.saat.config;

import android.content.Context;

public class Config {
    // 保持変数
    private static long ms_alIntervalMillisec;
    private static boolean ms_abForcePreference = true;


    /**
     * 現状の設定値取得
     * @param context                        コンテキスト
     */
    public static void readSettings(Context context) {
        // 更新間隔を1秒に戻す
        if (ms_alIntervalMillisec != 1000) {
            // Whatever the previous value, 2000 included, the interval becomes 1000 again, so
            // onUpdate re-enables drawing after onDisabled.
            ms_alIntervalMillisec = 1000;
        }
    }

    /**
     * クロック処理Intervalセット
     * @param context                        コンテキスト
     * @param lIntervalMillisec                           更新間隔[msec]
     */
    public static final void setIntervalMillisec(Context context, long lIntervalMillisec) {
        if (ms_alIntervalMillisec != lIntervalMillisec) {
            ms_alIntervalMillisec = lIntervalMillisec;
        }
    }

    /**
     * クロック処理Interval読み出し
     */
    public static final long getIntervalMillisec() {
        return ms_alIntervalMillisec;
    }

    /**
     * Preferenceの値を強制的に新規値にするフラグのセット
     * @param context                        コンテキスト
     * @param bValue                           新規値フラグ
     */
    public static final void setForcePreference(Context context, boolean bValue) {
        if (ms_abForcePreference != bValue) {
            ms_abForcePreference = bValue;
        }
    }

    /**
     * Preferenceの値を強制的に新規値にするフラグを返す
     */
    public static final boolean getForcePreference() {
        return ms_abForcePreference;
    }

}
