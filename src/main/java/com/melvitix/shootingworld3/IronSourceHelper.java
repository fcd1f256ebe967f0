/*
 * Installs a layout that holds the Unity player and a banner slot, starts IronSource for banners,
 * and keeps one live banner. showBanner is the entry point. Its first call sets isShow and, on the
 * UI thread, calls initIronSource and then reloadBanner. Later calls only reload. reloadBanner
 * destroys the previous banner, builds a new one with a fresh IronSourceBannerListener, and loads
 * it, at most once every 5 seconds. mActivity must be set by initIronSource before reloadBanner or
 * the listener runs.
 */
package com.melvitix.shootingworld3;

import android.graphics.Color;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.unitoolkit.UniUtils;
import com.unity3d.player.UnityPlayer;

public class IronSourceHelper {
    /**
     * Time in milliseconds of the last accepted reload; starting at 0 lets the first call through.
     */
    public static long lastLoadBannerTime = 0;
    public static UnityPlayerActivity mActivity;
    public static String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
    public static IronSourceBannerLayout banner;
    private static boolean isShow = false;

    public static void initIronSource(UnityPlayerActivity mContext, UnityPlayer unityPlayer) {
        if(UniUtils.inBlacklist()) return;
        // This must come before the findViewById calls below, because it replaces the activity's
        // content with the layout that contains gameContainer and bannerContainer.
        mContext.setContentView(R.layout.activity_main);
        IronSourceHelper.mActivity = mContext;
        IronSource.init(mContext, APP_KEY, IronSource.AD_UNIT.BANNER);
        FrameLayout gameContainer = mContext.findViewById(R.id.gameContainer);
        gameContainer.setBackgroundColor(Color.BLACK);
        // The Unity player is moved into gameContainer, which IronSourceBannerListener later
        // shrinks to make room for the banner.
        gameContainer.addView(unityPlayer);
    }

    public static void reloadBanner() {
        if(UniUtils.inBlacklist()) return;
        mActivity.runOnUiThread(() -> {
            // The throttle is read and written inside the UI-thread runnable, so every check and
            // update of lastLoadBannerTime happens on the same thread.
            long currentTime = System.currentTimeMillis();
            // Example: last load at 10000 and now 13000 gives 3000 < 5000, so this call does
            // nothing.
            if(currentTime - lastLoadBannerTime < 5000) return;
            lastLoadBannerTime = currentTime;
            FrameLayout bannerContainer = mActivity.findViewById(R.id.bannerContainer);
            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The previous banner is destroyed before the static reference is replaced, so the
            // helper keeps only one live banner.
            IronSource.destroyBanner(banner);
            banner = IronSource.createBanner(mActivity, ISBannerSize.BANNER);
            banner.setBannerListener(new IronSourceBannerListener());
            // The old banner view is cleared before the new one is inserted at index 0, so the
            // container holds a single banner.
            bannerContainer.removeAllViews();
            bannerContainer.addView(banner, 0, bannerParams);
            IronSource.loadBanner(banner);
        });
    }

    public static void showBanner(UnityPlayerActivity mContext) {
        if(UniUtils.inBlacklist()) return;
        if(isShow) {
            reloadBanner();
            return;
        }
        // Set before posting to the UI thread, so any later call takes the reload path instead of
        // running the layout setup again.
        isShow = true;

        mContext.runOnUiThread(() -> {
            try {
                // initIronSource sets mActivity, which reloadBanner needs.
                initIronSource(mContext, mContext.mUnityPlayer);
                reloadBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }catch (Error er){

            }
        });
    }
}
