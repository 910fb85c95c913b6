/*
 * Runs MainActivity under Robolectric, with PlayBillingStandIn installed or absent, and checks the
 * locked and unlocked states. Those states show in the alarm and calendar checkboxes, the buy
 * button and the alarm and calendar flags of the shared MainApp.renderer. build gives an unstarted
 * controller for the launcher intent. launch runs that controller through setup, then drains the
 * main looper so work posted during start has run before any check. Toasts are read back through
 * ShadowToast.
 */
package com.ixneno.saat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.ixneno.saat.app.MainApp;
import com.ixneno.saat.stubs.PlayBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Alarm and calendar are sold through the billing library, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

  /**
   * Built from the manifest's launcher intent, so the activity gets what the home screen would
   * pass it.
   */
  private static ActivityController<MainActivity> build() {
    return Robolectric.buildActivity(MainActivity.class, Device.launcherIntent());
  }

  private static MainActivity launch() {
    MainActivity activity = build().setup().get();
    ShadowLooper.idleMainLooper();
    return activity;
  }

  /**
   * Locked means all of these at once: both boxes disabled, buy button shown, and both renderer
   * flags off.
   */
  private static void assertLocked(MainActivity activity) {
    assertFalse(activity.findViewById(R.id.chk_showAlarm).isEnabled());
    assertFalse(activity.findViewById(R.id.chk_showCalender).isEnabled());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.buy_btn).getVisibility());
    assertFalse(MainApp.renderer.getShowAlarm());
    assertFalse(MainApp.renderer.getShowCalender());
  }

  @Test
  public void unpaidOptionsStayLockedAndTheStandInRefusesThePurchase() {
    PlayBillingStandIn.install(RuntimeEnvironment.getApplication());
    MainActivity activity = launch();
    assertLocked(activity);

    activity.findViewById(R.id.buy_btn).performClick();
    // The purchase answer arrives through the main looper, so it must be drained before the toast
    // is read.
    ShadowLooper.idleMainLooper();
    // The stand-in answers ITEM_UNAVAILABLE; the library reports any refused buy as error 101.
    assertEquals("onBillingError: 101", ShadowToast.getTextOfLatestToast());
    assertLocked(activity);
  }

  @Test
  public void buyBeforeBillingIsReadySaysSo() {
    PlayBillingStandIn.install(RuntimeEnvironment.getApplication());
    // Only create() runs, not start or resume, and onClick is called directly, so the button is
    // pressed before billing had its chance to come up.
    MainActivity activity = build().create().get();
    activity.onClick(activity.findViewById(R.id.buy_btn));
    assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void withoutABillingServiceTheAppToastsAndStillStarts() {
    MainActivity activity = launch();
    assertTrue(ShadowToast.showedToast(
        "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16"));
    assertLocked(activity);
  }

  @Test
  public void ownedProductUnlocksTheOptionsAndTheRendererFollowsTheBoxes() {
    PlayBillingStandIn billing = PlayBillingStandIn.install(RuntimeEnvironment.getApplication());
    MainActivity activity = launch();
    // Ownership is marked after launch, so it only becomes known through the purchase flow that
    // the click starts.
    billing.markOwned(activity.getString(R.string.product_id));
    // The store answers "already owned"; the library reloads the purchases and reports it bought.
    activity.findViewById(R.id.buy_btn).performClick();
    ShadowLooper.idleMainLooper();

    CheckBox alarm = (CheckBox) activity.findViewById(R.id.chk_showAlarm);
    assertTrue(alarm.isEnabled());
    assertTrue(activity.findViewById(R.id.chk_showCalender).isEnabled());
    assertEquals(View.GONE, activity.findViewById(R.id.buy_btn).getVisibility());
    // Each click flips the box, and the renderer's flag follows it at once: on after the first,
    // off after the second.
    alarm.performClick();
    assertTrue(MainApp.renderer.getShowAlarm());
    alarm.performClick();
    assertFalse(MainApp.renderer.getShowAlarm());
  }
}
