/* Stand-in for the Meta (Facebook) SDK (stubs/): logs what it is given; no server is reached. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        StringBuilder params = new StringBuilder();
        for (String key : parameters.keySet()) params.append(' ').append(key).append('=').append(parameters.get(key));
        Log.i(TAG, "logPurchase: " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode() + params);
    }
}
