/*
 * Shows one AdMob banner or medium-rectangle ad inside the activity's content frame and reports
 * its lifecycle to the event bus. load() is gated by needToLoad(), so a request is made only when
 * no view exists and the backoff has passed. It then builds a fresh AdView, attaches listeners and
 * requests an ad. A failed load destroys the view and raises the retry count; a successful one
 * resets the count and shows the banner. For standalone adaptive styles, the main view is shrunk
 * by the banner height on load and restored on destroy.
 */
package com.ixtatro.ads.admob;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ixtatro.InvokerKt;
import com.ixtatro.ads.AdFormat;
import com.ixtatro.ads.AdLoaderState;
import com.ixtatro.ads.BannerStyle;
import com.ixtatro.ads.IBanner;
import com.ixtatro.ads.IMediumRectangle;
import com.ixtatro.ads.UniAds;

public class AdmobBanner implements IBanner, IMediumRectangle {
    private static final String TAG = "AdmobBanner";
    AdView _banner;
    public boolean isPlaying = false;
    /**
     * Static, so every AdmobBanner shares one activity and each constructor call replaces it. The
     * static getBannerSize also reads it.
     */
    static Activity activity;
    private String _adUnitId;
    private BannerStyle _bannerStyle;
    private AdLoaderState _loaderState;
    private int _defaultMainViewHeight;

    public AdmobBanner(Activity activity, String adUnitId, BannerStyle bannerStyle) {
        AdmobBanner.activity = activity;
        _adUnitId = adUnitId;
        _bannerStyle = bannerStyle;
        // Base of 5 seconds: each consecutive failure adds 2.5 s to the wait, so after 3 failures
        // the next load waits 7.5 s from the last start.
        _loaderState = new AdLoaderState(5);
    }

    /**
     * Creates the AdView, sizes it for the style and pins it to the top or bottom by gravity. It
     * then adds the view to android.R.id.content, hidden, and records the main view's measured
     * height as the baseline for later shrinking and restoring.
     */
    private void createBannerView() {
        _banner = new AdView(activity);
        _banner.setAdUnitId(_adUnitId);

        AdSize adSize = getBannerSize(_bannerStyle);

        int gravity = Gravity.CENTER_HORIZONTAL;
        if (_bannerStyle.getBannerType() == BannerStyle.ADAPTIVE_STANDALONE_TOP || _bannerStyle.getBannerType() == BannerStyle.ADAPTIVE_OVERLAP_TOP)
            gravity |= Gravity.TOP;
        else
            gravity |= Gravity.BOTTOM;

        _banner.setAdSize(adSize);
        _banner.setLayoutParams(new FrameLayout.LayoutParams(
                adSize.getWidthInPixels(activity),
                adSize.getHeightInPixels(activity), gravity
        ));

        ViewGroup containerView = activity.findViewById(android.R.id.content);
        containerView.addView(_banner);

        _banner.setVisibility(View.GONE);

        // Read on every view creation. Because destroy() restores the baseline first, later loads
        // read the same height. Before the main view has been measured, this reads 0.
        _defaultMainViewHeight = activity.findViewById(UniAds.INSTANCE.getMainViewResId()).getMeasuredHeight();
    }

    @Override
    public void load() {
        // Returns early while a view exists or the backoff is still running, so repeated calls
        // don't stack requests.
        if (!needToLoad()) return;
        // Stamped before the request, so the backoff counts from the start of this attempt.
        _loaderState.lastLoadTime = System.currentTimeMillis();

        createBannerView();

        AdRequest adRequest = new AdRequest.Builder().build();


        _banner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed");

                // The user comes back from a click: the banner still shows, so the main view keeps
                // its height.
                InvokerKt.getEventBus().onBannerClosed(getNetwork(), getPlacement());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Placement and network are read while _banner still exists; the network comes
                // from the error's response info.
                InvokerKt.getEventBus().onBannerFailedToLoad(getNetwork(loadAdError), getPlacement(), AdMob.INSTANCE.formatError(loadAdError));

                // Destroying sets _banner to null, which lets needToLoad() allow the next attempt
                // once the backoff passes.
                destory();

                _loaderState.retryCount++;
                isPlaying = false;
            }

            @Override
            public void onAdOpened() {
                InvokerKt.getEventBus().onBannerOpened(getNetwork(), getPlacement());
            }

            @Override
            public void onAdLoaded() {
                AdSize adSize = _banner.getAdSize();
                int width = adSize.getWidthInPixels(activity);
                int height = adSize.getHeightInPixels(activity);

                InvokerKt.getEventBus().onBannerLoaded(getNetwork(), getPlacement(), width, height);

                // Medium rectangles stay GONE after loading until setVisible(true) is called;
                // other styles appear at once.
                if (_bannerStyle.getBannerType() != BannerStyle.MEDIUM_RECTANGLE)
                    _banner.setVisibility(View.VISIBLE);

                if (_bannerStyle.isStandaloneAdaptiveBanner()) {
                    View content = activity.findViewById(UniAds.INSTANCE.getMainViewResId());
                    // For example, a baseline of 1920 px and a 150 px banner give the main view
                    // 1770 px.
                    setMainViewHeight(content, _defaultMainViewHeight - height);
                }

                // Success clears the backoff, so after destroy() a reload is allowed immediately.
                _loaderState.retryCount = 0;
                isPlaying = true;
            }

            @Override
            public void onAdClicked() {
                InvokerKt.getEventBus().onBannerClicked(getNetwork(), getPlacement());
            }

            @Override
            public void onAdImpression() {
                String format =
                        (_bannerStyle.getBannerType() == BannerStyle.MEDIUM_RECTANGLE ? AdFormat.MediumRectangle : AdFormat.Banner).name();

                InvokerKt.getEventBus().onAdImpression(getNetwork(), getPlacement(), format, getAdSourceId());
            }
        });

        // Revenue arrives in micros and is converted to currency units; for example, 1,500,000
        // micros becomes 1.5.
        _banner.setOnPaidEventListener(adValue -> {
            String format =
                    (_bannerStyle.getBannerType() == BannerStyle.MEDIUM_RECTANGLE ? AdFormat.MediumRectangle : AdFormat.Banner).name();
            InvokerKt.getEventBus().onAdRevenue(getNetwork(), getPlacement(), format, AdMob.INSTANCE.getPrecisionTypeName(adValue.getPrecisionType())
                    , adValue.getCurrencyCode(), adValue.getValueMicros() / 1000000.0);
        });

        _banner.loadAd(adRequest);
    }

    @Override
    public void destory() {
        // Does nothing when no view was created or it was already destroyed.
        if (_banner == null) return;

        ((ViewGroup) _banner.getParent()).removeView(_banner);
        _banner.destroy();
        _banner = null;

        // Restores the main view to the baseline recorded in createBannerView.
        if (_bannerStyle.isStandaloneAdaptiveBanner()) {
            resetMainViewHeight();
        }
    }

    private String getNetwork() {
        return getNetwork(null);
    }

    private String getNetwork(LoadAdError error) {
        // Returns an empty string when there is neither a view nor an error to read response info
        // from.
        if (_banner == null && error == null) return "";
        return AdMob.INSTANCE.getNetworkAlias(_banner == null ? error.getResponseInfo() : _banner.getResponseInfo());
    }

    private String getPlacement() {
        return _banner == null ? "" : _banner.getAdUnitId();
    }

    private String getAdSourceId() {
        return AdMob.INSTANCE.getAdSourceId(_banner == null ? null : _banner.getResponseInfo());
    }

    public boolean needToLoad() {
        // A live or pending banner blocks reloading until destroy() or a failed load clears the
        // view.
        return _banner == null && _loaderState.isTimeout();
    }

    private static AdSize getBannerSize(BannerStyle bannerStyle) {
        if (bannerStyle.getBannerType() == BannerStyle.MEDIUM_RECTANGLE) {
            return AdSize.MEDIUM_RECTANGLE;
        }

        DisplayMetrics metrics = UniAds.INSTANCE.getDisplayMetrics();
        float widthPixels = metrics.widthPixels;
        float density = metrics.density;
        // Width in dp scaled by the style's ratio. For example, 1080 px at density 2.75 with ratio
        // 1.0 gives 392 dp after truncation.
        int adWidth = (int) (widthPixels / density * bannerStyle.getBannerScreenWidthRatio());

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Gives the main view the opposite vertical gravity to the banner: with a top banner it sits
     * at the bottom, and the other way round. Existing params are copied into FrameLayout params
     * first so other attributes carry over.
     */
    private void setMainViewHeight(View content, int height) {
        ViewGroup.LayoutParams params = content.getLayoutParams();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params);
        layoutParams.height = height;
        int gravity = Gravity.CENTER_HORIZONTAL;
        if (_bannerStyle.getBannerType() == BannerStyle.ADAPTIVE_STANDALONE_TOP || _bannerStyle.getBannerType() == BannerStyle.ADAPTIVE_OVERLAP_TOP) {
            gravity |= Gravity.BOTTOM;
        } else {
            gravity |= Gravity.TOP;
        }
        layoutParams.gravity = gravity;
        content.setLayoutParams(layoutParams);
        content.requestLayout();
    }

    private void resetMainViewHeight() {
        View content = activity.findViewById(UniAds.INSTANCE.getMainViewResId());
        setMainViewHeight(content, _defaultMainViewHeight);
    }

    @Override
    public boolean getVisible() {
        // Only GONE counts as hidden; a missing view reads as not visible.
        return _banner != null && _banner.getVisibility() != View.GONE;
    }

    @Override
    public void setVisible(boolean visible) {
        if (_banner != null) {
            _banner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setPosition(int top, int bottom, int left, int right) {
        // Nothing is positioned before a view exists or display metrics are available.
        if (_banner == null || UniAds.INSTANCE.getDisplayMetrics() == null) return;

        float density = UniAds.INSTANCE.getDisplayMetrics().density;

        // A fixed 300x250 dp box converted to pixels, whatever size the loaded ad reports.
        int width = (int) (density * 300);
        int height = (int) (density * 250);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        // A negative offset leaves that edge out of gravity. For example, top 10 with the others
        // at -1 pins the view to the top with a 10 dp margin.
        int gravity = top >= 0 ? Gravity.TOP : 0;
        gravity |= bottom >= 0 ? Gravity.BOTTOM : 0;
        gravity |= left >= 0 ? Gravity.LEFT : 0;
        gravity |= right >= 0 ? Gravity.RIGHT : 0;
        lp.gravity = gravity;

        lp.topMargin = (int) (top * density);
        lp.bottomMargin = (int) (bottom * density);
        lp.leftMargin = (int) (left * density);
        lp.rightMargin = (int) (right * density);


        _banner.setLayoutParams(lp);
    }
}
