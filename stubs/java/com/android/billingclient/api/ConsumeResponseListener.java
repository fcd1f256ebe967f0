/* Stand-in for Play Billing 3.x (stubs/): answers unpaid; no store is reached. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
