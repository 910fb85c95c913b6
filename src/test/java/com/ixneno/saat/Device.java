package com.ixneno.saat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.ixneno.saat.providers.MainWidgetProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The system's part that Robolectric leaves out: each service the app starts is run as Android
 * runs it (created once, then a start command with that intent), a service it stops is destroyed,
 * and the main looper's time passes tick by tick.
 */
final class Device {
  private final Map<String, ServiceController<? extends Service>> m_running = new HashMap<>();
  /**
   * Shared by all services and counted from 1, as start ids are.
   */
  private int m_startId = 0;

  /** What the home screen's launcher icon starts: the app's MAIN / LAUNCHER activity. */
  static Intent launcherIntent() {
    return RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
  }

  /** Places the clock widget on the home screen (which runs its onUpdate); returns its id. */
  int addWidget() {
    AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
    int id = shadowOf(manager).createWidget(MainWidgetProvider.class, R.layout.widget);
    runServices();
    return id;
  }

  /** Runs the services the app started, then destroys those it stopped, since the last call. */
  void runServices() {
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    // Drains the queue. A service started during another's startCommand is taken up in the same
    // pass.
    for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
      if (intent.getComponent() == null) {
        continue; // Robolectric lists bindService's intents here too: the billing bind goes to its stand-in
      }
      String name = intent.getComponent().getClassName();
      ServiceController<? extends Service> service = m_running.get(name);
      if (service == null) {
        // Created once and reused, so later starts only deliver a start command, as on a device.
        service = Robolectric.buildService(serviceClass(name), intent).create();
        m_running.put(name, service);
      }
      service.withIntent(intent).startCommand(0, ++m_startId);
    }
    for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
      // A stop for a service never run here is ignored.
      ServiceController<? extends Service> service = m_running.remove(intent.getComponent().getClassName());
      if (service != null) {
        service.destroy();
      }
    }
  }

  boolean isRunning(Class<? extends Service> service) {
    return m_running.containsKey(service.getName());
  }

  /** Lets the main looper's time run on to the next broadcast the app sends, and delivers it. */
  void tick() {
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    int sent = app.getBroadcastIntents().size();
    // Runs one queued task at a time until a new broadcast is recorded. If the app never sends
    // one, this never returns.
    while (app.getBroadcastIntents().size() == sent) {
      shadowOf(Looper.getMainLooper()).runToNextTask();
    }
    // Runs what is now due, including delivery of that broadcast.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Class<? extends Service> serviceClass(String name) {
    try {
      return Class.forName(name).asSubclass(Service.class);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }
}
