/* Stand-in for Play Billing 3.x (stubs/): answers unpaid; no store is reached. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
