/* Stand-in for the IronSource SDK (stubs/): members this project calls, answered locally. */
package com.ironsource.mediationsdk;

/** A banner size in dp. */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

    final int width;
    final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
