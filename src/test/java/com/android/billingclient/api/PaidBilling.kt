package com.android.billingclient.api

/** Test code alone makes the billing stand-in answer paid. */
fun setBillingPaid(paid: Boolean) {
    BillingClient.paid = paid
}
