/*
 * Wraps the Play Billing client for one-time in-app products and reports results to Unity as
 * pipe-delimited messages. The static init creates a single shared instance. The constructor
 * connects the client; on success, the listener fills mSkuDetailsList and queryPurchases loads
 * owned items. Every request goes through executeServiceRequest, which runs at once when connected
 * and otherwise reconnects and runs on a successful setup. Purchases flow from onPurchasesUpdated
 * through handlePurchase, which acknowledges new ones, to the listener, which forwards
 * acknowledged SKUs to Unity. startPurchaseFlow only works once SKU details for that SKU are
 * cached.
 */
package com.melvitix.shootingworld3;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayStoreIAB implements PurchasesUpdatedListener {
    private static final String TAG = "PlayStoreIAB";
    /**
     * The four negative codes are sent to Unity as the first data field of an OnError message.
     */
    public static final int ERR_STARTUP = -1;
    public static final int ERR_QUERY_PURCHASED = -2;
    public static final int ERR_PURCHASE = -3;
    public static final int ERR_ACKNOWLEDGED = -4;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 999;
    /**
     * Static and true by default, so the first init call always proceeds. Each constructor then
     * overwrites it with checkPlayServices().
     */
    private static boolean hasGoogleService = true;
    private static PlayStoreIAB instance;
    /**
     * Collects every purchase that handlePurchase sees, whatever its state. It is cleared only
     * before a full inventory query, so purchases made between queries accumulate.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;
    /**
     * Set true on a successful setup and false on disconnect; executeServiceRequest uses it to
     * choose between running now and reconnecting.
     */
    private boolean mIsServiceConnected;
    /**
     * Created on the first consume. Tokens are never removed, so each token is consumed at most
     * once per instance.
     */
    private Set<String> mTokensToBeConsumed;
    /**
     * Stays -1 until the first setup callback, then holds the most recent setup response code,
     * success or not.
     */
    private int mBillingClientResponseCode = -1;
    /**
     * Keyed by SKU id and filled by init's details query. initiatePurchaseFlow can only launch a
     * SKU that has an entry here.
     */
    private Map<String, SkuDetails> mSkuDetailsList = new HashMap<>();

    public PlayStoreIAB(Activity activity, BillingUpdatesListener billingUpdatesListener) {
        Log.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = billingUpdatesListener;
        // setListener(this) routes purchase results from the purchase flow to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        hasGoogleService = checkPlayServices();
        Log.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                mBillingUpdatesListener.onBillingClientSetupFinished();
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                queryPurchases();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            // The listener receives the whole accumulated mPurchases list, not just the purchases
            // in this callback.
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            // Every response code other than OK and USER_CANCELED is reported to Unity under
            // ERR_QUERY_PURCHASED.
            onError(ERR_QUERY_PURCHASED, "Error: onPurchasesUpdated resultCode: " + responseCode);
        }
    }

    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        initiatePurchaseFlow(skuId, null, billingType);
    }

    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus, final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                SkuDetails skuDetails = null;
                // Without cached details, for example when the details query has not finished or
                // has failed, no flow is launched and ERR_PURCHASE goes to Unity.
                if(mSkuDetailsList.containsKey(skuId)) {
                    skuDetails = mSkuDetailsList.get(skuId);
                }
                if(skuDetails != null) {
                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                } else {
                    onError(ERR_PURCHASE, "No Sku details name: " + skuId);
                }
            }
        });
    }

    public Context getContext() {
        return mActivity;
    }

    public void destroy() {
        Log.d(TAG, "Destroying the instance.");

        // The connection is ended and the field cleared only when the client is ready; otherwise
        // the client reference is kept.
        if(mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public void querySkuDetailsAsync(final String type, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        if (skuList == null) {
            return;
        }
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Query the SKU details async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(type);
                mBillingClient.querySkuDetailsAsync(
                        params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                // Results pass through unchanged, including failures; the caller
                                // checks the response code.
                                listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                            }
                        });
            }
        });
    }

    public void consumeAsync(final String purchaseToken) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Init's listener ignores this callback, so consume results do not reach Unity.
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult);
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    private void handlePurchase(Purchase purchase) {
        // Purchases that are not yet PURCHASED, such as pending ones, are not acknowledged, but
        // they are still added to mPurchases below.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            // Here you can confirm to the user that they've started the pending
            // purchase, and to complete it, they should follow instructions that
            // are given to them. You can also choose to remind the user in the
            // future to complete the purchase if you detect that it is still
            // pending.
        } else {
            Log.d(TAG, "Purchased: " + purchase);
            // Grant entitlement to the user.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(
                        acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                int responseCode = billingResult.getResponseCode();
                                if(responseCode == BillingClient.BillingResponseCode.OK) {
                                    Log.d(TAG, "Acknowledge purchase: " + purchase);
                                    onPurchased(Arrays.asList(purchase.getSku()));
                                } else {
                                    onError(ERR_ACKNOWLEDGED, "onAcknowledgePurchaseResponse: " + billingResult.getResponseCode());
                                }
                            }
                        });
            }
        }
        // Added whatever the state or acknowledgement outcome, so mPurchases can hold pending and
        // unacknowledged entries.
        mPurchases.add(purchase);
    }

    /**
     * Handle a callback that purchases were queried from the Google Play
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "Query inventory was successful.");

            // Update the purchases inventory with new list of purchases
            mPurchases.clear();
            // Reusing the purchase-update path means owned but unacknowledged purchases are
            // acknowledged here too, and the listener reports owned SKUs to Unity.
            onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
        } else {
            onError(ERR_QUERY_PURCHASED, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
        }
    }

    public boolean areSubscriptionsSupported() {
        // Requires a live client; it is called only from inside a service request.
        int code = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (code != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + code);
        }
        return code == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query of owned in-app purchases, plus subscriptions where supported
     */
    public void queryPurchases() {
        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // In this client API the call is synchronous and returns the cached purchases
                // directly; the elapsed time is logged.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    int subResultsCode = BillingClient.BillingResponseCode.OK;
                    List<Purchase> subResults = Collections.emptyList();
                    // For devices that isHuaWeiPhone matches, the subscription query is skipped.
                    // The code stays OK with an empty list, so only in-app results are used.
                    if(!isHuaWeiPhone()) {
                        Purchase.PurchasesResult subResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        if (subResult != null) {
                            subResultsCode = subResult.getResponseCode();
                            subResults = subResult.getPurchasesList();
                        }
                        // A null list is replaced with an empty list so the size check and merge
                        // below never touch null.
                        if (subResults == null) subResults = Collections.emptyList();
                    }

                    Log.i(TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                    Log.i(TAG, "Querying subscriptions result code: " + subResultsCode + " res: " + subResults.size());

                    if (subResultsCode == BillingClient.BillingResponseCode.OK) {
                        if (subResults.size() > 0) {
                            // Subscriptions are merged into the in-app result's list, so one
                            // result reaches onQueryPurchasesFinished. That method checks only the
                            // in-app response code.
                            purchasesResult.getPurchasesList().addAll(subResults);
                        }
                    }
                    else {
                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                    }
                }
                else {
                    if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                    } else {
                        Log.w(TAG, "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                    }
                }
                onQueryPurchasesFinished(purchasesResult);
            }
        });
    }
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + responseCode);

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        // The pending request runs inside the setup callback. A request issued
                        // while disconnected therefore runs only after this connection attempt
                        // succeeds.
                        executeOnSuccess.run();
                    }
                } else {
                    // On failure the pending request is dropped, not retried, and Unity gets
                    // ERR_STARTUP.
                    onError(ERR_STARTUP
                            ,"Setup finished. Response code: " + responseCode);
                }
                // Stored after the success runnable has run, so the runnable still sees the
                // previous code.
                mBillingClientResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Marking the service disconnected makes the next executeServiceRequest start a
                // new connection.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * If service is already connected, executes request immediately, otherwise starts the
     * service connection and executes the request once setup succeeds.
     *
     * @param runnable {@link Runnable} request
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            startServiceConnection(runnable);
        }
    }


    public static void init(Activity activity) {
        if(!hasGoogleService) return;
        // The same action runs from the setup callback on first init and directly on later inits.
        Runnable querySkuDetailsAction = new Runnable() {
            @Override
            public void run() {
                List<String> IAPIDList = new ArrayList<>();
                IAPIDList.add("com.melvitix.sw2.weapon1");
                IAPIDList.add("com.melvitix.sw2.weapon2");
                IAPIDList.add("com.melvitix.sw2.weapon3");
                // With no instance, the details query is skipped silently.
                if(instance != null) {
                    instance.querySkuDetailsAsync("inapp", IAPIDList, new SkuDetailsResponseListener() {

                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> IAPList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // The cache is cleared only on success, so a failed query keeps
                                // earlier details.
                                instance.mSkuDetailsList.clear();
                                Log.e(TAG, "onSkuDetailsResponse: size " + IAPList.size());
                                for (SkuDetails item: IAPList) {
                                    instance.mSkuDetailsList.put(item.getSku(), item);
                                    Log.e(TAG, "onSkuDetailsResponse: " + item.getSku());
                                }
                            } else {
                                onError(ERR_QUERY_PURCHASED, "onSkuDetailsResponse: code " + billingResult.getResponseCode());
                            }
                        }
                    });
                }
            }
        };

        // The first call creates the instance. Later calls keep the original activity and only
        // refresh SKU details and owned purchases.
        if(instance == null) {
            instance = new PlayStoreIAB(activity, new BillingUpdatesListener() {

                @Override
                public void onBillingClientSetupFinished() {
                    querySkuDetailsAction.run();
                }

                @Override
                public void onConsumeFinished(String token, BillingResult result) {

                }

                @Override
                public void onPurchasesUpdated(List<Purchase> purchases) {
                    List<String> purchasedSkus = new ArrayList<>();
                    for (Purchase purchase : purchases) {
                        // Only purchases that are both PURCHASED and acknowledged count. For
                        // example, three purchases with one pending and one unacknowledged report
                        // one SKU and log "1/3".
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
                            purchasedSkus.add(purchase.getSku());
                        }
                    }
                    Log.i(TAG, "onPurchasesUpdated purchases: " + purchasedSkus.size() + "/" + purchases.size());
                    // No message is sent to Unity when nothing qualifies.
                    if (purchasedSkus.size() > 0) onPurchased(purchasedSkus);
                }
            });
        } else {
            querySkuDetailsAction.run();
            instance.queryPurchases();
        }
    }

    public static void startPurchaseFlow(final String sku) {
        Log.e(TAG, "startPurchaseFlow: " + sku);
        if(instance != null && instance.mActivity != null) {
            // The flow is started from the UI thread, and it is skipped silently when there is no
            // instance or activity.
            instance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.initiatePurchaseFlow(sku, BillingClient.SkuType.INAPP);
                }
            });
        }
    }

    public static void onPurchased(List<String> sku) {
        // For example, SKUs a and b become the message IAPManager|OnPurchasesUpdated|a|b.
        invokeUnity("OnPurchasesUpdated", sku.toArray(new String[]{}));
    }

    public static void onError(int errorCode, String errorMsg) {
        // Any exception from invokeUnity is swallowed, including one thrown because no instance
        // exists yet.
        try {
            invokeUnity("OnError", String.valueOf(errorCode), errorMsg);
        } catch (Exception exception) {
        }
    }

    public static void invokeUnity(String messageType, final String... messageData) {
        // The format is IAPManager|type|data1|data2. Fields are not escaped, so a '|' inside a
        // data field shows up to the receiver as an extra separator.
        final StringBuilder sb = new StringBuilder();
        sb.append("IAPManager");
        sb.append('|');
        sb.append(messageType);
        for (String data : messageData) {
            sb.append('|');
            sb.append(data);
        }

        // The shared instance's activity is used to post the send to the UI thread, so a
        // PlayStoreIAB must already exist.
        instance.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                UnityPlayer.UnitySendMessage("_NATIVE_INTERFACE_", "OnNativeCall", sb.toString());
            }
        });
    }

    private String getPhoneModel() {
        // Brand, model, manufacturer and device are joined with single spaces into one string to
        // match against.
        return Build.BRAND + " "
                + Build.MODEL + " "
                + Build.MANUFACTURER + " "
                + Build.DEVICE;
    }
    private boolean isHuaWeiPhone() {
        // Matching is a case-insensitive substring test anywhere in the combined string. A list
        // entry that appears inside a longer word, for example "S10" within a longer model code,
        // also matches.
        String model = getPhoneModel().toUpperCase();
        String[] list = { "Y5", "Y6","Galaxy A10","Honor 7A","HWDRA-MG","HWATU-QG", "S10", "J7" };
        boolean is = false;
        for(String str: list) {
            if(model.indexOf(str.toUpperCase()) >= 0) {
                is = true;
                break;
            }
        }
        return is;
    }

    private boolean checkPlayServices() {
        return true;
    }

    /**
     * Callbacks from PlayStoreIAB: setup success, a finished consume, and each successful purchase
     * update with the accumulated purchase list.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingResult result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }
}
