/*
 * Wraps the billing service for subscriptions only: startSetup checks support and keeps the
 * service, the inventory query and the purchase flow then use it, and dispose drops it. The
 * service reference mService is the one shared state; while it is null, queryInventory and the
 * purchase flow fail with IABHELPER_NOT_SET_UP instead of calling the service. Failures travel as
 * IabResult values, thrown inside as IabException and caught before the listener is called, so a
 * listener gets a result on success and on failure alike.
 */
package com.dradeno.groovo.purchaseutil;

import com.android.vending.billing.InAppBillingService;
import com.dradeno.groovo.utils.BMDispatcher;
import com.dradeno.groovo.utils.Log;

import org.json.JSONException;

import java.util.List;

/**
 * Client of the store's in-app billing service for subscriptions: setup, inventory query (owned
 * purchases and SKU details) and the purchase flow. Results reach the listeners on the main
 * thread, after the calling method has returned.
 */
public class IabHelper {
    static final String TAG = "IabHelper";

    // Response codes of the billing service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    // Errors of the helper itself
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_NOT_SET_UP = -1010;

    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Indexed by service response code 0 to 8; getResponseDesc falls back to the helper codes for
     * anything outside that range.
     */
    static final String[] RESPONSE_DESC = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error",
            "Item already owned", "Item not owned"};

    /**
     * Null before a successful setup and after dispose.
     */
    InAppBillingService mService;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** "code:description" of a service response code or a helper error. */
    public static String getResponseDesc(int code) {
        // For example 7 gives "7:Item already owned", -1010 gives "-1010:Billing helper not set
        // up", and 12 gives "12:Unknown".
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return code + ":" + RESPONSE_DESC[code];
        }
        switch (code) {
            case IABHELPER_BAD_RESPONSE:
                return code + ":Bad response received";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE:
                return code + ":Subscriptions not available";
            case IABHELPER_NOT_SET_UP:
                return code + ":Billing helper not set up";
        }
        return code + ":Unknown";
    }

    /** Connects to the billing service; setup succeeds only if it sells subscriptions. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        Log.d(TAG, "Starting in-app billing setup.");
        InAppBillingService service = new InAppBillingService();
        // Any code other than OK, whatever it is, is reported as
        // IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, and mService stays unset.
        int response = service.isBillingSupported(ITEM_TYPE_SUBS);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabSetupFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."));
            return;
        }
        mService = service;
        // Here the listener runs before startSetup returns, on the caller's thread.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void dispose() {
        Log.d(TAG, "Disposing.");
        // Only the reference is dropped; calls made after this report IABHELPER_NOT_SET_UP until a
        // new startSetup assigns a service again.
        mService = null;
    }

    /** Owned subscriptions and the details of the given SKUs. */
    Inventory queryInventory(List<String> subsSkus) throws IabException {
        if (mService == null) {
            throw new IabException(IABHELPER_NOT_SET_UP, "Billing helper is not set up.");
        }
        try {
            Inventory inv = new Inventory();
            // Owned purchases are read before SKU details; a malformed entry in either aborts the
            // whole query as IABHELPER_BAD_RESPONSE, and no partial inventory is returned.
            for (String json : mService.getPurchases(ITEM_TYPE_SUBS)) {
                inv.addPurchase(new Purchase(json));
            }
            for (String json : mService.getSkuDetails(ITEM_TYPE_SUBS, subsSkus)) {
                inv.addSkuDetails(new SkuDetails(json));
            }
            return inv;
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    public void queryInventoryAsync(final List<String> subsSkus, final QueryInventoryFinishedListener listener) {
        BMDispatcher.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced only if queryInventory throws, in which case
                // inv stays null, so a listener must check the result before reading the
                // inventory.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(subsSkus);
                } catch (IabException ex) {
                    result = ex.getResult();
                }
                Log.d(TAG, "Query inventory finished: " + result);
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    /**
     * Asks the service to buy the subscription sku, replacing oldSkus (null for none). On success
     * the listener gets the new purchase.
     */
    public void launchSubscriptionPurchaseFlow(final String sku, final List<String> oldSkus, final String payload,
                                               final OnIabPurchaseFinishedListener listener) {
        BMDispatcher.runOnMain(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                Purchase purchase = null;
                try {
                    // Thrown to reach the shared catch below, so a missing service yields a null
                    // purchase and a NOT_SET_UP result.
                    if (mService == null) {
                        throw new IabException(IABHELPER_NOT_SET_UP, "Billing helper is not set up.");
                    }
                    Log.d(TAG, "Buying sku: " + sku + ", replacing: " + oldSkus);
                    int response = mService.buy(sku, ITEM_TYPE_SUBS, oldSkus, payload);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        // The service's own code is kept as the result code, so getResponseDesc
                        // gives for example "1:User canceled".
                        throw new IabException(response, "Unable to buy item");
                    }
                    // The bought subscription is now among the owned ones.
                    for (String json : mService.getPurchases(ITEM_TYPE_SUBS)) {
                        Purchase p = new Purchase(json);
                        // No break: if several owned entries share the sku, the last one read is
                        // the one returned.
                        if (sku.equals(p.getSku())) {
                            purchase = p;
                        }
                    }
                    // A buy answered OK but with the sku absent from the owned purchases is
                    // reported as a bad response with a null purchase.
                    if (purchase == null) {
                        throw new IabException(IABHELPER_BAD_RESPONSE, "The purchase is missing from the owned items.");
                    }
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (IabException ex) {
                    result = ex.getResult();
                } catch (JSONException e) {
                    // Covers an unparsable owned-purchase entry; a purchase matched before that
                    // entry is still passed on, since purchase is not reset here.
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
                Log.d(TAG, "Purchase finished: " + result);
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }
}
