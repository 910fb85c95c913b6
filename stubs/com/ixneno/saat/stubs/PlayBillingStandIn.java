/*
 * STAND-IN, not part of the app: a plain replacement for Google Play's in-app billing service, a
 * device service that is not rebuilt here. It lives on the test class path only and answers as for
 * an unpaid user: billing is supported, nothing is owned and every purchase is refused. Only a
 * test's own call to markOwned makes a product owned.
 */
package com.ixneno.saat.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String PLAY_PACKAGE = "com.android.vending";
    // Response codes of the in-app billing API, version 3.
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final Set<String> m_owned = new LinkedHashSet<>();

    /**
     * Does the device's part: registers the stand-in as the service that answers the billing bind
     * intent, so the library finds it and bindService hands it over.
     */
    public static PlayBillingStandIn install(Application app) {
        PlayBillingStandIn service = new PlayBillingStandIn();
        ComponentName component = new ComponentName(PLAY_PACKAGE, PLAY_PACKAGE + ".billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(ACTION_BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION_BIND).setPackage(PLAY_PACKAGE), component, service);
        // The library loads purchases in an AsyncTask; run it inline so its answer is in before
        // the screen is used, as it is on a phone.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return service;
    }

    /** For a test's own use: the in-app product counts as bought from now on. */
    public void markOwned(String productId) {
        m_owned.add(productId);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (String productId : m_owned) {
                try {
                    // purchaseTime is the time of this call, not of a purchase as on Play, so it
                    // changes on every call.
                    data.add(new JSONObject().put("orderId", "standin." + productId)
                            .put("packageName", packageName).put("productId", productId)
                            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                            .put("purchaseToken", "standin:" + productId).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                // An empty signature, unlike Play, which signs each purchase's data.
                signatures.add("");
            }
        }
        Bundle answer = response(RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** No purchase completes here: an owned product is "already owned", any other unavailable. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response("inapp".equals(type) && m_owned.contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_ITEM_UNAVAILABLE);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        // No product details ever come back here, unlike Play, which answers with the details of
        // each requested product.
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return RESULT_BILLING_UNAVAILABLE;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
