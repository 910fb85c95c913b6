/*
 * Checks what MainApp sets up at process start and how MainActivity keeps its settings across a
 * restart. The settings are the option checkboxes, the chosen theme and the cover-flow position.
 * launch checks that the launcher intent resolves to MainActivity, runs it through setup and
 * drains the main looper. Tests that save something take the controller through pause, stop and
 * destroy, then call restartApp, which reruns the Application's onCreate over the stored settings,
 * before reading MainApp.renderer or launching again.
 */
package com.ixneno.saat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixneno.saat.app.MainApp;
import com.ixneno.saat.app.util.CoverFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The app's start and its settings screen, as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

  private static ActivityController<MainActivity> launch() {
    Intent intent = Device.launcherIntent();
    // Makes sure the manifest's launcher entry names MainActivity; building MainActivity directly
    // would not notice a change there.
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    // setup() takes the activity through create, start and resume and makes it visible.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    ShadowLooper.idleMainLooper();
    return controller;
  }

  /** What a new process does: the manifest's Application starts again over the saved settings. */
  private static void restartApp() {
    // Reruns onCreate on the existing Application object; no new object is made.
    RuntimeEnvironment.getApplication().onCreate();
  }

  @Test
  public void appStartBuildsTheRendererFromDefaultsAndLoadsTheTheme() {
    // The Application that Robolectric built from the manifest is MainApp, and getAppContext hands
    // back that same object.
    assertTrue(RuntimeEnvironment.getApplication() instanceof MainApp);
    assertSame(RuntimeEnvironment.getApplication(), MainApp.getAppContext());
    // Nothing saved yet: every option shows and the theme is 0 (drawn with theme 1's bitmaps).
    assertTrue(MainApp.renderer.getShowDayOfWeek());
    assertTrue(MainApp.renderer.getShowSecondHand());
    assertEquals(0, MainApp.renderer.getTheme());

    Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    // Drawn straight onto a 100 x 100 bitmap, with no widget or activity involved.
    MainApp.renderer.draw(new Canvas(bitmap), 100, 100);
    // The dial fills the centre's surroundings; theme 1's dial is a light red.
    int pixel = bitmap.getPixel(20, 50);
    // A new ARGB_8888 bitmap starts transparent, so full alpha at (20, 50) proves the dial was
    // painted there.
    assertEquals(255, Color.alpha(pixel));
    assertTrue(Color.red(pixel) > Color.blue(pixel));
  }

  @Test
  public void optionTickedIsSavedOnPauseAndReadBackOnTheNextStart() {
    ActivityController<MainActivity> controller = launch();
    CheckBox dayOfWeek = (CheckBox) controller.get().findViewById(R.id.chk_showDayOfWeek);
    CheckBox secondHand = (CheckBox) controller.get().findViewById(R.id.chk_showSecondHand);
    assertTrue(dayOfWeek.isChecked());

    dayOfWeek.performClick();
    // The renderer changes at the click itself, before anything is saved.
    assertFalse(MainApp.renderer.getShowDayOfWeek());
    secondHand.performClick();
    assertFalse(MainApp.renderer.getShowSecondHand());
    // Pausing is where the options are written, so the restart below reads them back.
    controller.pause().stop().destroy();

    restartApp();
    // Right after the restart, before any activity exists, the renderer already holds the saved
    // value.
    assertFalse(MainApp.renderer.getShowDayOfWeek());
    MainActivity next = launch().get();
    assertFalse(((CheckBox) next.findViewById(R.id.chk_showDayOfWeek)).isChecked());
    assertFalse(((CheckBox) next.findViewById(R.id.chk_showSecondHand)).isChecked());
    // The date box was never clicked, so it keeps its default ticked state; only clicked options
    // changed.
    assertTrue(((CheckBox) next.findViewById(R.id.chk_showDate)).isChecked());
  }

  @Test
  public void tappedCoverSetsItsThemeAndShowsTheSnackbar() {
    MainActivity activity = launch().get();
    CoverFlow coverflow = (CoverFlow) activity.findViewById(R.id.main_coverflow);
    // One cover per theme.
    assertEquals(18, coverflow.getAdapter().getCount());
    // Each cover carries its reflection below it.
    Bitmap cover = (Bitmap) coverflow.getAdapter().getItem(4);
    // A cover taller than it is wide only comes from something having been added below it.
    assertTrue(cover.getHeight() > cover.getWidth());

    // Clicks position 4 with its own item id; the selected view is passed only because the call
    // needs a view.
    coverflow.performItemClick(coverflow.getSelectedView(), 4, coverflow.getAdapter().getItemId(4));
    ShadowLooper.idleMainLooper();
    // Position 4 gives theme 5: the theme number is the position plus one.
    assertEquals(5, MainApp.renderer.getTheme());
    TextView snack = (TextView) activity.findViewById(R.id.snackbar_text);
    // A non-null result means the snackbar's text view is attached within the activity's window.
    assertNotNull(snack);
    assertEquals(activity.getString(R.string.temasecildi), snack.getText().toString());
  }

  @Test
  public void coverPositionComesBackOnTheNextStart() {
    ActivityController<MainActivity> controller = launch();
    CoverFlow coverflow = (CoverFlow) controller.get().findViewById(R.id.main_coverflow);
    // Nothing saved: item 2.
    assertEquals(2, coverflow.getSelectedItemPosition());
    // Changed in code, without a touch; pausing below is what stores it.
    coverflow.setSelection(9);
    controller.pause().stop().destroy();

    restartApp();
    CoverFlow next = (CoverFlow) launch().get().findViewById(R.id.main_coverflow);
    // Position 9 is restored after the restart instead of the default 2.
    assertEquals(9, next.getSelectedItemPosition());
  }

  @Test
  public void backOpensTheHomeScreenInsteadOfClosing() {
    MainActivity activity = launch().get();
    // True means back was consumed rather than passed on to close the activity.
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    Intent started = shadowOf(activity).getNextStartedActivity();
    // The started intent is MAIN with category HOME, the intent that opens the home screen.
    assertEquals(Intent.ACTION_MAIN, started.getAction());
    assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
    // The activity stays alive in the background.
    assertFalse(activity.isFinishing());
  }
}
