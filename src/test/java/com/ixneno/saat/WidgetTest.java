/*
 * Drives the home-screen widget through Device: placing it, letting ticks fire, running the
 * services it starts and stops, and sending screen, time-change, redraw and disable broadcasts. It
 * then checks the widget's image, its tap intents, which services are running and when the next
 * tick is due on the main looper. Other tests draw MainApp.renderer straight onto a 444 px bitmap
 * at a chosen local time and read known pixels for hands, icons and text. setLocalTime changes the
 * JVM's default zone, and the zone saved at construction is put back after each test.
 */
package com.ixneno.saat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ImageView;

import com.ixneno.saat.app.MainApp;
import com.ixneno.saat.providers.MainWidgetProvider;
import com.ixneno.saat.services.ClockSystemService;
import com.ixneno.saat.services.ViewUpdateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The home-screen widget, its ticks and the screen state. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
  private static final long SECOND = 1000L;
  private static final long MINUTE = 60 * SECOND;
  private final Device device = new Device();
  private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
  /**
   * JUnit makes a new instance for each test, so this holds the zone as it was before that test.
   */
  private final TimeZone zone = TimeZone.getDefault();

  @After
  public void restoreTimeZone() {
    TimeZone.setDefault(zone);
  }

  /** Picks a zone whose local time is hours:minutes:00 now: the clock reads it for the next seconds. */
  private static void setLocalTime(int hours, int minutes) {
    // Milliseconds since midnight UTC.
    long now = System.currentTimeMillis() % (24 * 60 * MINUTE);
    // The offset that turns UTC now into hours:minutes:00.000 local time.
    long offset = (hours * 60 + minutes) * MINUTE - now;
    // Wraps into [-12 h, +12 h). With UTC at 22:00 and a target of 3:30: 3.5 h - 22 h = -18.5 h,
    // plus 12 h is -6.5 h, floorMod 24 h gives 17.5 h, minus 12 h gives +5.5 h, and 22:00 + 5:30
    // is 03:30.
    offset = Math.floorMod(offset + 12 * 60 * MINUTE, 24 * 60 * MINUTE) - 12 * 60 * MINUTE;
    // A SimpleTimeZone built this way has no daylight saving, so the offset stays fixed; 12 h in
    // ms fits in an int.
    TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
  }

  private View widgetView(int id) {
    // The view that Robolectric's widget manager holds for this widget id, as last updated.
    return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
  }

  private Intent tap(View view, int id) {
    // Clicking runs the view's pending intent; the activity it launched is then taken from the
    // application's queue of started activities.
    view.findViewById(id).performClick();
    return app.getNextStartedActivity();
  }

  private void send(String action) {
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
    // Idling the main looper delivers the broadcast to the registered receivers.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** MainAlarm's rule: the next tick lands on the next whole interval of the wall clock. */
  private void assertNextTickIn(long interval, long before, long after) {
    // Time left until the next task on the main looper, on the uptime clock.
    long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    // The tick was scheduled at some wall time t between before and after, so each millisecond in
    // that span is tried. With a 1000 ms interval and t ending in 437, the expected delay is 1000
    // - 447 = 553, landing on ...990, 10 ms before the whole second.
    for (long t = before; t <= after; t++) {
      if (delay == interval - ((t + 10) % interval)) {
        return;
      }
    }
    throw new AssertionError("next tick in " + delay + " ms does not fit an interval of " + interval + " ms");
  }

  private void assertNextTickAfterATick(long interval) {
    // Read before the tick and again after runServices, so the moment the app read the clock falls
    // inside the span.
    long before = System.currentTimeMillis();
    device.tick();
    device.runServices();
    assertNextTickIn(interval, before, System.currentTimeMillis());
  }

  @Test
  public void addedWidgetTicksAndShowsTheClockWithItsTaps() {
    int id = device.addWidget();
    // Placing the widget alone starts ClockSystemService; the image stays empty until the first
    // tick draws it.
    assertTrue(device.isRunning(ClockSystemService.class));
    assertNull(((ImageView) widgetView(id).findViewById(R.id.bigWatchImage)).getDrawable());

    // Cleared before the tick, so the tick's draw must hide the calendar area.
    MainApp.renderer.setShowCalender(false);
    device.tick();
    device.runServices();
    View view = widgetView(id);
    Bitmap clock = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.bigWatchImage)).getDrawable()).getBitmap();
    // 280 dp at the default density; the dial fills it.
    assertEquals(280, clock.getWidth());
    // (30, 140) lies on the horizontal midline, 110 px left of centre: the dial, in theme 1's
    // colour.
    assertEquals(Color.rgb(255, 184, 184), clock.getPixel(30, 140));
    // Alarm is at its default and shown; calendar was switched off above.
    assertEquals(View.VISIBLE, view.findViewById(R.id.alarm_area).getVisibility());
    assertEquals(View.GONE, view.findViewById(R.id.calender_area).getVisibility());

    // Each tapped area launches something different: the app's settings, the system alarm list, or
    // the calendar app.
    assertEquals(MainActivity.class.getName(), tap(view, R.id.bigWatchImage).getComponent().getClassName());
    assertEquals(AlarmClock.ACTION_SHOW_ALARMS, tap(view, R.id.alarm_area).getAction());
    assertTrue(tap(view, R.id.calender_area).hasCategory(Intent.CATEGORY_APP_CALENDAR));
  }

  /**
   * Day of week is always off; a fixed 444 px square puts the centre at (222, 222), so pixel spots
   * are the same in every draw.
   */
  private static Bitmap draw(boolean secondHand, boolean icons, boolean text) {
    MainApp.renderer.setShowSecondHand(secondHand);
    MainApp.renderer.setShowAlarm(icons);
    MainApp.renderer.setShowCalender(icons);
    MainApp.renderer.setShowDate(text);
    MainApp.renderer.setShowAmPm(text);
    MainApp.renderer.setShowDayOfWeek(false);
    Bitmap bitmap = Bitmap.createBitmap(444, 444, Bitmap.Config.ARGB_8888);
    MainApp.renderer.draw(new Canvas(bitmap), 444, 444);
    return bitmap;
  }

  private static boolean hasText(Bitmap bitmap, int left, int top, int right, int bottom) {
    for (int x = left; x < right; x++) {
      for (int y = top; y < bottom; y++) {
        // The dial's red is 255, so any pixel with red below 80 in the box counts as dark text;
        // right and bottom edges are excluded.
        if (Color.red(bitmap.getPixel(x, y)) < 80) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void handsPointWhereTheTimePutsThemAndOverlaysFollowTheOptions() {
    setLocalTime(3, 30);
    Bitmap shown = draw(true, true, true);
    // Hour hand: 30 degrees an hour plus half a degree a minute, 105 degrees; a point 80 px out
    // along it. Minute hand: 6 degrees a minute, 180 degrees, straight down.
    double hour = Math.toRadians(105);
    // The hour-hand point is 222 + 80 sin 105° = 299.27 → 299 across and 222 - 80 cos 105° = 242.7
    // → 243 down; y grows downward, so subtracting the cosine puts 0° at the top.
    assertEquals(Color.rgb(0x1A, 0x23, 0x7E),
        shown.getPixel((int) Math.round(222 + 80 * Math.sin(hour)), (int) Math.round(222 - 80 * Math.cos(hour))));
    // 150 px straight below centre.
    assertEquals(Color.rgb(0x1B, 0x5E, 0x20), shown.getPixel(222, 372));
    // Second hand near 0 seconds: straight up.
    assertEquals(Color.rgb(0xD5, 0, 0), shown.getPixel(222, 40));
    // The two icons' colours at their fixed spots.
    assertEquals(Color.rgb(0xFF, 0x6F, 0x00), shown.getPixel(160, 280));
    assertEquals(Color.rgb(0x15, 0x65, 0xC0), shown.getPixel(380, 360));
    // With the icons and text on, the box right of centre holds dark text.
    assertTrue(hasText(shown, 278, 212, 308, 226));

    // The alarm icon covers the date, so the date is seen with the icons off.
    int dial = Color.rgb(255, 184, 184);
    Bitmap textOnly = draw(false, false, true);
    // With the second hand and icons off, all three spots show plain dial.
    assertEquals(dial, textOnly.getPixel(222, 40));
    assertEquals(dial, textOnly.getPixel(160, 280));
    assertEquals(dial, textOnly.getPixel(380, 360));
    // The box just below centre now shows the date.
    assertTrue(hasText(textOnly, 232, 255, 254, 290));

    Bitmap plain = draw(false, false, false);
    // With text off both boxes have no dark pixels, so the dark pixels above came from the text
    // options.
    assertFalse(hasText(plain, 232, 255, 254, 290));
    assertFalse(hasText(plain, 278, 212, 308, 226));
  }

  @Test
  public void handsStraightUpOnADialSizedViewAreThereAgainOnTheNextDraw() {
    // At 12:00 the hour and minute hands need no turn, and at 444 px no scaling.
    setLocalTime(0, 0);
    draw(false, false, false);
    // The first draw's result is thrown away; the check is that the second draw still paints the
    // minute-hand colour 150 px above centre, where it points at 12:00.
    assertEquals(Color.rgb(0x1B, 0x5E, 0x20), draw(false, false, false).getPixel(222, 72));
  }

  @Test
  public void aSecondWidgetKeepsOneTickPending() {
    device.addWidget();
    device.addWidget();
    // Two placed widgets still leave exactly one message queued on the main looper.
    assertEquals(1, ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize());
  }

  @Test
  public void nextTickFollowsTheSecondHandAndTheScreen() {
    device.addWidget();
    MainApp.renderer.setShowSecondHand(true);
    // With the second hand shown the interval is a second; without it, a minute.
    assertNextTickAfterATick(SECOND);
    MainApp.renderer.setShowSecondHand(false);
    assertNextTickAfterATick(MINUTE);

    // Screen off: a tick draws nothing, and the next comes after 13 minutes.
    send(Intent.ACTION_SCREEN_OFF);
    long before = System.currentTimeMillis();
    device.tick();
    // No service start means the tick drew nothing.
    assertNull(app.peekNextStartedService());
    assertNextTickIn(13 * MINUTE, before, System.currentTimeMillis());

    // Screen on: drawn at once and rescheduled on the normal interval.
    before = System.currentTimeMillis();
    send(Intent.ACTION_SCREEN_ON);
    // Screen on starts ViewUpdateService at once, without waiting for a tick.
    assertEquals(ViewUpdateService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    assertNextTickIn(MINUTE, before, System.currentTimeMillis());
  }

  @Test
  public void timeChangeRedrawsAndReschedules() {
    device.addWidget();
    MainApp.renderer.setShowSecondHand(false);
    // Settles into minute ticks first, so the time-change reschedule can be told apart.
    device.tick();
    device.runServices();
    long before = System.currentTimeMillis();
    send(Intent.ACTION_TIME_CHANGED);
    assertEquals(ViewUpdateService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    assertNextTickIn(MINUTE, before, System.currentTimeMillis());
  }

  @Test
  public void removingTheLastWidgetStopsTheTicksAndBothServices() {
    device.addWidget();
    device.tick();
    device.runServices();
    // The first tick's draw leaves ViewUpdateService running.
    assertTrue(device.isRunning(ViewUpdateService.class));

    // The explicit component sends the broadcast to the widget provider, as the system does once
    // the last widget is removed.
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
        .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), MainWidgetProvider.class)));
    shadowOf(Looper.getMainLooper()).idle();
    // Turns the services' stop requests into destroys.
    device.runServices();
    assertFalse(device.isRunning(ClockSystemService.class));
    assertFalse(device.isRunning(ViewUpdateService.class));
    assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    // A zero next-task time together with an idle looper means no tick is left pending.
    assertEquals(java.time.Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

    // A redraw broadcast now draws nothing.
    send("com.ixneno.saat.ACTION_REDRAW");
    // No service start: the redraw did nothing once the widget was disabled.
    assertNull(app.peekNextStartedService());
  }
}
