package com.dradeno.groovo.purchaseutil;

import org.json.JSONException;
import org.json.JSONObject;

/** An owned subscription, read from the JSON the billing service answers. */
public class Purchase {
    String mSku;
    boolean mIsAutoRenewing;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mIsAutoRenewing = o.optBoolean("autoRenewing");
    }

    public String getSku() { return mSku; }
    public boolean isAutoRenewing() { return mIsAutoRenewing; }
}
