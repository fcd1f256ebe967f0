/*
 * Adjusts the game layout once a banner ad has loaded, and asks for a new banner when a load
 * fails. The first successful load shrinks the game container on the UI thread by half the banner
 * container's height. The other ad callbacks do nothing. The code depends on
 * IronSourceHelper.mActivity being set first, and it shares the static initFlag with every
 * listener instance.
 */
package com.melvitix.shootingworld3;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

class IronSourceBannerListener implements BannerListener {
    /**
     * Static, so it is shared by the new listener that each reloadBanner call attaches. The resize
     * therefore happens once per process, not once per banner.
     */
    static public boolean initFlag = false;

    @Override
    public void onBannerAdLoaded() {
        if(initFlag) return;
        initFlag = true;
        IronSourceHelper.mActivity.runOnUiThread(() -> {
            try {
                FrameLayout gameContainer = IronSourceHelper.mActivity.findViewById(R.id.gameContainer);
                FrameLayout bannerContainer = IronSourceHelper.mActivity.findViewById(R.id.bannerContainer);
                ViewGroup.LayoutParams params = gameContainer.getLayoutParams();
                int displayHeight = gameContainer.getHeight();
                int bannerHeight = bannerContainer.getHeight();
                // Integer division; for example, a 1920 px container and a 150 px banner give 1920
                // - 75 = 1845.
                params.height = displayHeight - bannerHeight/2;
                gameContainer.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
        // reloadBanner drops calls made within 5000 ms of the last accepted load, so a failure
        // that arrives soon after a load leads to no new request.
        IronSourceHelper.reloadBanner();
    }

    @Override
    public void onBannerAdClicked() {

    }

    @Override
    public void onBannerAdScreenPresented() {

    }

    @Override
    public void onBannerAdScreenDismissed() {

    }

    @Override
    public void onBannerAdLeftApplication() {

    }
}
