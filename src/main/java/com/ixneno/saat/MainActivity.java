/*
 * Lets the user choose which clock elements the shared MainApp.renderer draws, pick a theme from a
 * cover-flow gallery, and unlock the alarm and calendar options through an in-app purchase.
 * onCreate binds the views and creates the billing processor. It then attaches checkbox listeners
 * that write straight into the renderer, and finally calls updateOptions and updateViews.
 * updateViews needs bp, buy_btn and the checkboxes to be assigned, so it must run after them.
 * onPause pushes the current settings to widgets and preferences and stores the gallery position.
 */
package com.ixneno.saat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ixneno.saat.app.MainApp;
import com.ixneno.saat.app.util.CoverFlow;
import com.ixneno.saat.app.util.Prefs;
import com.ixneno.saat.app.util.ReflectingImageAdapter;
import com.ixneno.saat.app.util.ResourceImageAdapter;

@SuppressWarnings("ConstantConditions")
public class MainActivity extends AppCompatActivity {

  /**
   * These three strings are read once, when the class loads, through MainApp's static context, so
   * MainApp.onCreate must already have set that context.
   */
  private static final String MERCHANT_ID = MainApp.getAppContext().getString(R.string.merchant_id);
  private static final String LICENSE_KEY = MainApp.getAppContext().getString(R.string.licence_key);
  private static final String PRODUCT_ID = MainApp.getAppContext().getString(R.string.product_id);

  private BillingProcessor bp;

  private CheckBox chk_showDayOfWeek;
  private CheckBox chk_showAmPm;
  private CheckBox chk_showAlarm;
  private CheckBox chk_showCalender;
  private CheckBox chk_showDate;
  private CheckBox chk_showSecondHand;
  private CoverFlow coverflow;
  private Button buy_btn;
  /**
   * Set to true only by onBillingInitialized; onClick refuses to start a purchase until then.
   */
  private boolean readyToPurchase = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    buy_btn = (Button) findViewById(R.id.buy_btn);
    // Assigns coverflow, which onPause later reads to save the selected position.
    bindActivity();

    // This check only warns; the billing processor is still created below.
    if (!BillingProcessor.isIabServiceAvailable(this)) {
      showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
    }

    bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
      @Override
      public void onProductPurchased(String productId, TransactionDetails details) {
        showToast("onProductPurchased: " + productId);
        // Re-runs the purchase gating so the alarm and calendar boxes unlock once the product is
        // owned.
        updateViews();
      }

      @Override
      public void onBillingError(int errorCode, Throwable error) {
        showToast("onBillingError: " + Integer.toString(errorCode));
      }

      @Override
      public void onBillingInitialized() {
        readyToPurchase = true;
        updateViews();
      }

      @Override
      public void onPurchaseHistoryRestored() {
      }
    });

    // The listeners are attached before updateOptions runs, so any box whose state changes there
    // fires its listener and writes that same value back to the renderer.
    chk_showDayOfWeek = (CheckBox) findViewById(R.id.chk_showDayOfWeek);
    chk_showDayOfWeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainApp.renderer.setShowDayOfWeek(isChecked);
      }
    });

    chk_showAmPm = (CheckBox) findViewById(R.id.chk_showAmPm);
    chk_showAmPm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainApp.renderer.setShowAmPm(isChecked);
      }
    });

    chk_showAlarm = (CheckBox) findViewById(R.id.chk_showAlarm);
    chk_showAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainApp.renderer.setShowAlarm(isChecked);
      }
    });

    chk_showCalender = (CheckBox) findViewById(R.id.chk_showCalender);
    chk_showCalender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainApp.renderer.setShowCalender(isChecked);
      }
    });

    chk_showDate = (CheckBox) findViewById(R.id.chk_showDate);
    chk_showDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainApp.renderer.setShowDate(isChecked);
      }
    });

    chk_showSecondHand = (CheckBox) findViewById(R.id.chk_showSecondHand);
    chk_showSecondHand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainApp.renderer.setShowSecondHand(isChecked);
      }
    });

    // Order matters: the saved renderer flags are copied into the boxes first, then updateViews
    // may disable alarm and calendar and force them off.
    updateOptions();
    updateViews();
  }

  private void bindActivity() {
    coverflow = (CoverFlow) findViewById(R.id.main_coverflow);
    setupCoverFlow(coverflow, true);
  }

  /**
   * The renderer is the source of these states; the checkboxes only mirror it here.
   */
  private void updateOptions() {
    chk_showDayOfWeek.setChecked(MainApp.renderer.getShowDayOfWeek());
    chk_showAmPm.setChecked(MainApp.renderer.getShowAmPm());
    chk_showAlarm.setChecked(MainApp.renderer.getShowAlarm());
    chk_showCalender.setChecked(MainApp.renderer.getShowCalender());
    chk_showDate.setChecked(MainApp.renderer.getShowDate());
    chk_showSecondHand.setChecked(MainApp.renderer.getShowSecondHand());
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every return to the activity so the boxes and the purchase-dependent locks match the
    // current renderer and ownership.
    updateOptions();
    updateViews();
  }

  @Override
  protected void onDestroy() {
    if (bp != null) {
      // Releases the billing connection before the activity is torn down.
      bp.release();
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Widgets are refreshed and the renderer settings persisted, then the gallery position is
    // saved under "coverposition", which setupCoverFlow reads back.
    MainApp.updateWidgets();
    MainApp.savePreferences(MainApp.renderer.getSettings());
    Prefs.putInt("coverposition", coverflow.getSelectedItemPosition());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The billing processor gets the first chance at the result; only results it does not handle
    // go to the default handling.
    if (!bp.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = false;
    // Back does not reach super, so the activity is not finished; a new-task HOME intent sends the
    // user to the launcher instead.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent startMain = new Intent(Intent.ACTION_MAIN);
      startMain.addCategory(Intent.CATEGORY_HOME);
      startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(startMain);
      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  private void setupCoverFlow(CoverFlow mCoverFlow, boolean reflect) {
    BaseAdapter coverImageAdapter;

    // Wraps the resource adapter when reflect is true; onCreate always passes true.
    if (reflect)
      coverImageAdapter = new ReflectingImageAdapter(new ResourceImageAdapter(this));
    else
      coverImageAdapter = new ResourceImageAdapter(this);

    mCoverFlow.setAdapter(coverImageAdapter);

    // Restores the last saved gallery position, or position 2 on first run.
    mCoverFlow.setSelection(Prefs.getInt("coverposition", 2), true);
    mCoverFlow.setMaxRotationAngle(0);
    setupListeners(mCoverFlow);
  }

  private void setupListeners(CoverFlow mCoverFlow) {
    mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Theme numbers are the item id plus one, so id 0 gives theme 1 and id 2 gives theme 3.
        MainApp.renderer.setTheme((int) (1 + id));
        showSnack();
      }
    });
    mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  public void showSnack() {
    Snackbar snack = Snackbar.make(findViewById(android.R.id.content), R.string.temasecildi, Snackbar.LENGTH_SHORT);
    View v = snack.getView();
    v.setBackgroundColor(Color.parseColor("#009688"));
    // snackbar_text is the message view inside the design library's Snackbar layout.
    TextView tv = (TextView) v.findViewById(R.id.snackbar_text);
    tv.setTextColor(Color.parseColor("#FF8F00"));
    tv.setGravity(Gravity.CENTER_HORIZONTAL);
    snack.show();
  }

  private void showToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  /**
   * Gates alarm and calendar on ownership of PRODUCT_ID. When owned, the boxes are enabled and the
   * renderer is re-synced from their checked state. When not owned, the boxes are disabled and the
   * renderer flags forced off, while each box keeps its checked state.
   */
  private void updateViews() {
    if (bp.isPurchased(PRODUCT_ID)) {
      chk_showAlarm.setEnabled(true);
      chk_showCalender.setEnabled(true);
      buy_btn.setVisibility(View.GONE);
      if (chk_showAlarm.isChecked()) {
        MainApp.renderer.setShowAlarm(true);
      } else {
        MainApp.renderer.setShowAlarm(false);
      }
      if (chk_showCalender.isChecked()) {
        MainApp.renderer.setShowCalender(true);
      } else {
        MainApp.renderer.setShowCalender(false);
      }
    } else {
      chk_showAlarm.setEnabled(false);
      chk_showCalender.setEnabled(false);
      buy_btn.setVisibility(View.VISIBLE);
      MainApp.renderer.setShowAlarm(false);
      MainApp.renderer.setShowCalender(false);
    }
  }

  public void onClick(View v) {
    // A tap before billing has initialized only shows a toast.
    if (!readyToPurchase) {
      showToast("Billing not initialized.");
      return;
    }
    // Starts the purchase flow; its outcome returns through onActivityResult to bp, and a
    // completed purchase reaches onProductPurchased, which calls updateViews again.
    bp.purchase(this, PRODUCT_ID);
    updateViews();
  }

}
