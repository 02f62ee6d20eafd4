package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Play Store's in-app billing service, which can't be had here (no store, no
 * account, no payment). It answers as the store answers a user who has paid nothing: billing is
 * supported and the catalogue below gives each subscription's title and price, but no purchase
 * is owned and a purchase request is refused, because there is no store to pay at.
 * The app never adds to sOwnedSkus; only a test does, to play a user who has paid.
 */
public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    public static final String TYPE_SUBS = "subs";

    /** SKUs of the subscriptions the user owns. */
    public static final List<String> sOwnedSkus = new CopyOnWriteArrayList<String>();

    /** The store's catalogue: sku, title, price in micros (USD). */
    static final Object[][] CATALOGUE = {
            {"p_groovo_monthly", "Premium monthly", 4990000L},
            {"p_groovo_yearly", "Premium yearly", 29990000L},
            {"p_sale_groovo_monthly", "Premium monthly (sale)", 2990000L},
            {"p_sale_groovo_yearly", "Premium yearly (sale)", 17990000L},
            {"p_groovo_trial", "Premium yearly with free trial", 29990000L},
            {"p_sale_30_groovo_monthly", "Premium monthly (30% off)", 3490000L},
            {"p_sale_30_groovo_yearly", "Premium yearly (30% off)", 20990000L},
            {"p_sale_50_groovo_monthly", "Premium monthly (50% off)", 2490000L},
            {"p_sale_50_groovo_yearly", "Premium yearly (50% off)", 14990000L},
    };

    public int isBillingSupported(String type) {
        return RESULT_OK;
    }

    /** JSON details of each asked SKU the catalogue holds. */
    public List<String> getSkuDetails(String type, List<String> skus) throws JSONException {
        List<String> details = new ArrayList<String>();
        for (Object[] item : CATALOGUE) {
            if (!skus.contains(item[0])) {
                continue;
            }
            long micros = (Long) item[2];
            JSONObject o = new JSONObject();
            o.put("productId", item[0]);
            o.put("type", type);
            o.put("title", item[1]);
            o.put("price", String.format(java.util.Locale.US, "$%d.%02d", micros / 1000000, micros / 10000 % 100));
            o.put("price_amount_micros", micros);
            o.put("price_currency_code", "USD");
            details.add(o.toString());
        }
        return details;
    }

    /** JSON of each owned purchase. */
    public List<String> getPurchases(String type) throws JSONException {
        List<String> purchases = new ArrayList<String>();
        for (String sku : sOwnedSkus) {
            JSONObject o = new JSONObject();
            o.put("productId", sku);
            o.put("autoRenewing", true);
            purchases.add(o.toString());
        }
        return purchases;
    }

    /** A purchase request: refused, as nothing can be paid here. */
    public int buy(String sku, String type, List<String> oldSkus, String payload) {
        if (sOwnedSkus.contains(sku)) {
            return RESULT_ITEM_ALREADY_OWNED;
        }
        return RESULT_BILLING_UNAVAILABLE;
    }
}
