/*
 * Gives each ad format a fixed numeric id and maps an id back to its format.
 */
package com.ixtatro.ads

enum class AdFormat(val id: Int) {
    Banner(0x01),
    InterstitialAd(0x02),
    RewardedAd(0x03),
    RewardedInterstitialAd(0x04),
    OpenAd(0x05),
    MediumRectangle(0x06);


    companion object {
        /**
         * Scans every value in turn; an unknown id, such as 7, returns null rather than throwing.
         */
        fun valueOf(id: Int): AdFormat? {
            for(format in AdFormat.values()) {
                if(format.id == id) {
                    return format
                }
            }
            return null
        }
    }
}
