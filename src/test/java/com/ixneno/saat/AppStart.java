package com.ixneno.saat;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixneno.saat.stubs.PlayBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app in Robolectric as a phone does — the Application from the
 * manifest, Google Play's billing service (its stand-in), then the launcher's activity — and
 * writes what the screen shows to a PNG; then places the widget on the home screen, lets two ticks
 * pass and writes the widget's image to a PNG. The test command does not pick this class up;
 * `mvn test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

  @Test
  public void start() throws Exception {
    // The device's part: Google Play's billing service, here its stand-in.
    PlayBillingStandIn.install(RuntimeEnvironment.getApplication());
    // The activity is found from the manifest's launcher entry, not named here, so it follows any
    // change of launcher.
    Intent launch = Device.launcherIntent();
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    // Runs the work the start posted, such as the billing setup's answers, before the screen is
    // drawn.
    ShadowLooper.idleMainLooper();
    View screen = activity.getWindow().getDecorView();
    // The qualifiers fix the screen size, so every run writes an image of the same size.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    save(bitmap, "settings-screen.png");

    // The home screen: the widget is placed, and two ticks pass.
    Device device = new Device();
    int widget = device.addWidget();
    // Each tick waits for the app's next broadcast. runServices then runs the service it started,
    // which is what draws the widget.
    for (int tick = 0; tick < 2; tick++) {
      device.tick();
      device.runServices();
    }
    View home = shadowOf(AppWidgetManager.getInstance(activity)).getViewFor(widget);
    ImageView clock = (ImageView) home.findViewById(R.id.bigWatchImage);
    save(((BitmapDrawable) clock.getDrawable()).getBitmap(), "widget.png");
  }

  private static void save(Bitmap bitmap, String name) throws Exception {
    // Relative to the working directory. If "target" does not exist, FileOutputStream throws.
    File file = new File("target", name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless; the quality argument has no effect on it.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Written: " + file.getAbsolutePath());
  }
}
