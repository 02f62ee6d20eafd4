package com.dradeno.groovo.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dradeno.groovo.data.BMInAppData;
import com.dradeno.groovo.purchaseutil.IabHelper;
import com.dradeno.groovo.purchaseutil.IabResult;
import com.dradeno.groovo.purchaseutil.Inventory;
import com.dradeno.groovo.purchaseutil.Purchase;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton owning the billing helper. It keeps the active subscription (mInfiniteSku, empty when
 * none), which decides isPremium(), and tells "purchaseState" listeners when that becomes known.
 * Results of setup, inventory and purchase go to the one listener set by getSubsPurchase.
 */
public class BMInAppManager {
    private static final String TAG = "BMInAppManager";

    /** READY: the subscription is not known yet. KNOWN: an inventory query has answered. */
    public enum PURCHASE_SATAE {
        READY,
        KNOWN
    }

    public interface BMSubsListener {
        void onSetupFinishedListener();

        void onPurchaseFinishedListener(IabResult result, Purchase purchase);

        void onResultHelper(IabResult result, Inventory inventory);
    }

    /** The paywall reads details and purchases by position in this order. */
    private static final List<String> SKU_SUB_LIST = Arrays.asList(
            "p_groovo_monthly",
            "p_groovo_yearly",
            "p_sale_groovo_monthly",
            "p_sale_groovo_yearly",
            "p_groovo_trial",
            "p_sale_30_groovo_monthly",
            "p_sale_30_groovo_yearly",
            "p_sale_50_groovo_monthly",
            "p_sale_50_groovo_yearly");

    private static BMInAppManager mInstance;

    IabHelper mHelper;
    BMSubsListener mListener;
    ArrayList<BMInAppData> mSkuDetailList;

    public String mInfiniteSku = "";
    public PURCHASE_SATAE mPurchaseState = PURCHASE_SATAE.READY;

    /** Made at app start, which also asks the store for the current subscription. */
    public static synchronized BMInAppManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BMInAppManager();
            mInstance.getSubsPurchase(null);
        }
        return mInstance;
    }

    public static BMInAppManager getInstance() {
        return mInstance;
    }

    public static List<String> getSKUSubList() {
        return SKU_SUB_LIST;
    }

    public boolean isPremium() {
        return !TextUtils.isEmpty(mInfiniteSku);
    }

    /**
     * Makes listener the receiver of billing results, sets the helper up if it isn't, then
     * queries the inventory.
     */
    public void getSubsPurchase(BMSubsListener listener) {
        mListener = listener;
        if (mHelper != null) {
            if (mListener != null) {
                mListener.onSetupFinishedListener();
            }
            queryInventory();
            return;
        }

        final IabHelper helper = new IabHelper();
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished: " + result);
                if (!result.isSuccess()) {
                    // Without billing no subscription can be owned: the user counts as free.
                    mPurchaseState = PURCHASE_SATAE.KNOWN;
                    if (mListener != null) {
                        mListener.onResultHelper(result, null);
                    }
                    return;
                }
                mHelper = helper;
                if (mListener != null) {
                    mListener.onSetupFinishedListener();
                }
                queryInventory();
            }
        });
    }

    public void queryInventory() {
        if (mHelper == null) {
            // Set up first; setup ends in a query.
            getSubsPurchase(mListener);
            return;
        }
        mHelper.queryInventoryAsync(SKU_SUB_LIST, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // A failed query keeps the subscription known before. Either way the state is
                // known, so free users see ads rather than a spinner.
                if (result.isSuccess()) {
                    mInfiniteSku = "";
                    for (String sku : SKU_SUB_LIST) {
                        if (inventory.getPurchase(sku) != null) {
                            mInfiniteSku = sku;
                            break;
                        }
                    }
                }
                mPurchaseState = PURCHASE_SATAE.KNOWN;
                Log.d(TAG, "subscription: " + mInfiniteSku);

                BMNotificationManager.getInstance().notify("purchaseState", new BMNotiMessage("result", result));
                if (mListener != null) {
                    mListener.onResultHelper(result, inventory);
                }
            }
        });
    }

    /**
     * Buys sku (replacing the subscriptions in oldSkus, null for none); mInfiniteSku follows a
     * successful purchase before the listener hears of it.
     */
    public void launchPurchaseFlow(Activity activity, String sku, List<String> oldSkus, String payload) {
        if (mHelper == null) {
            if (mListener != null) {
                mListener.onPurchaseFinishedListener(new IabResult(IabHelper.IABHELPER_NOT_SET_UP, null), null);
            }
            return;
        }
        mHelper.launchSubscriptionPurchaseFlow(sku, oldSkus, payload, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isSuccess()) {
                    mInfiniteSku = purchase.getSku();
                    BMNotificationManager.getInstance().notify("purchaseState", new BMNotiMessage("result", result));
                }
                if (mListener != null) {
                    mListener.onPurchaseFinishedListener(result, purchase);
                }
            }
        });
    }

    /**
     * The billing service answers a purchase directly (see launchPurchaseFlow), so no activity
     * result belongs to billing.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Ends the helper and the listener's part; the next getSubsPurchase sets them up again. */
    public void destroyingHelper() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        mListener = null;
    }

    public void setSKUDetailList(ArrayList<BMInAppData> list) {
        mSkuDetailList = list;
    }
}
