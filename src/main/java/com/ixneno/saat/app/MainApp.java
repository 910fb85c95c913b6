/*
 * Holds process-wide state as static fields: the app context, the instance, and one shared Clock
 * renderer. Its helpers save the renderer's ClockControlSettings to preferences, load them back,
 * and start a widget refresh. onCreate sets this up in order: Prefs is configured, then the
 * context is stored, then the renderer is built and loaded from saved preferences. Static helpers
 * called before that find a null context or renderer.
 */
package com.ixneno.saat.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixneno.saat.app.Clock.Clock;
import com.ixneno.saat.app.Clock.ClockControlSettings;
import com.ixneno.saat.app.util.MainAlarm;
import com.ixneno.saat.app.util.Prefs;
import com.ixneno.saat.services.ViewUpdateService;

public class MainApp extends Application {

  /**
   * Public and mutable; MainActivity reads and changes it directly.
   */
  public static Clock renderer = null;
  private static Context context;
  private static MainApp instance = null;

  public static Context getAppContext() {
    return MainApp.context;
  }

  public static MainApp getInstance() {
    return instance;
  }

  public static void updateWidgets() {
    Intent serviceIntent = new Intent(context, ViewUpdateService.class);
    if (serviceIntent != null) {
      context.startService(serviceIntent);
      MainAlarm.setAlarm(context, 0L);
    }
  }

  /**
   * Every key here must match the key read in loadPreferences.
   */
  public static void savePreferences(ClockControlSettings inSettings) {
    Prefs.putBoolean("ShowDayOfWeek", inSettings.ShowDayOfWeek);
    Prefs.putBoolean("ShowAmPm", inSettings.ShowAmPm);
    Prefs.putBoolean("ShowAlarm", inSettings.ShowAlarm);
    Prefs.putBoolean("ShowCalender", inSettings.ShowCalender);
    Prefs.putBoolean("ShowDate", inSettings.ShowDate);
    Prefs.putBoolean("ShowSecondHand", inSettings.ShowSecondHand);
    Prefs.putInt("ThemeID", inSettings.ThemeID);
  }

  public static ClockControlSettings loadPreferences() {
    ClockControlSettings newSettings = new ClockControlSettings();
    // With nothing saved, every flag defaults to true and the theme to 0.
    newSettings.ShowDayOfWeek = Prefs.getBoolean("ShowDayOfWeek", true);
    newSettings.ShowAmPm = Prefs.getBoolean("ShowAmPm", true);
    newSettings.ShowAlarm = Prefs.getBoolean("ShowAlarm", true);
    newSettings.ShowCalender = Prefs.getBoolean("ShowCalender", true);
    newSettings.ShowDate = Prefs.getBoolean("ShowDate", true);
    newSettings.ShowSecondHand = Prefs.getBoolean("ShowSecondHand", true);
    newSettings.ThemeID = Prefs.getInt("ThemeID", 0);
    return newSettings;
  }

  public static void updatePreferences() {
    // The loaded settings are applied before loadResources runs.
    renderer.setSettings(MainApp.loadPreferences());
    renderer.loadResources();
  }

  public void onCreate() {
    super.onCreate();
    // Prefs is built first because updatePreferences below reads through it.
    new Prefs.Builder()
        .setContext(this)
        .setMode(Context.MODE_PRIVATE)
        .setPrefsName(getPackageName())
        .setUseDefaultSharedPreference(true)
        .build();

    instance = this;
    // context is stored before the renderer is built and before anything calls getAppContext.
    context = getApplicationContext();
    renderer = new Clock(context.getResources());
    MainApp.updatePreferences();
  }

}
