package com.dradeno.groovo.data;

import com.dradeno.groovo.purchaseutil.SkuDetails;

/**
 * One entry of the paywall's plan list: the store details of a SKU, null when the store gave none.
 */
public class BMInAppData {
    public SkuDetails skuDetails;

    public BMInAppData(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
