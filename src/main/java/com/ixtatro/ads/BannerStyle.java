/*
 * Describes how a banner is sized and placed: its type code and, for adaptive banners, a
 * screen-width ratio.
 */
package com.ixtatro.ads;

public class BannerStyle {
    public static final int ADAPTIVE_STANDALONE_TOP = 1;
    public static final int ADAPTIVE_STANDALONE_BOTTOM = 2;
    public static final int ADAPTIVE_OVERLAP_TOP = 3;
    public static final int ADAPTIVE_OVERLAP_BOTTOM = 4;

    public static final int MEDIUM_RECTANGLE = 5;

    private int bannerType;
    private float bannerScreenWidthRatio;

    private BannerStyle() {
    }

    public float getBannerScreenWidthRatio() {
        return bannerScreenWidthRatio;
    }

    public int getBannerType() {
        return bannerType;
    }

    /**
     * The ratio multiplies the screen width in dp when the adaptive size is computed, so 1.0 means
     * full width.
     */
    public static BannerStyle newAdaptive(int type, float bannerScreenWidthPercent) {
        BannerStyle bannerStyle = new BannerStyle();
        bannerStyle.bannerType = type;
        bannerStyle.bannerScreenWidthRatio = bannerScreenWidthPercent;
        return bannerStyle;
    }

    /**
     * Leaves the width ratio at 0, since medium rectangles use a fixed size.
     */
    public static BannerStyle newMediumRectangle() {
        BannerStyle bannerStyle = new BannerStyle();
        bannerStyle.bannerType = MEDIUM_RECTANGLE;
        return bannerStyle;
    }

    /**
     * Only the standalone types shrink the main view to make room; the overlap types draw over it.
     */
    public boolean isStandaloneAdaptiveBanner() {
        int type = getBannerType();
        return type == ADAPTIVE_STANDALONE_TOP || type == ADAPTIVE_STANDALONE_BOTTOM;
    }
}
