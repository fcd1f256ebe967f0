package com.unitoolkit;

import android.os.Build;

import com.ixtatro.R;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class UniUtils {
    /**
     * True when this device's name, upper-cased, is in UNIADS_BLACKLIST: the same check that
     * initUniAds makes before any ad is set up.
     */
    public static boolean inBlacklist() {
        String[] blacklist = UnityPlayer.currentActivity.getResources().getStringArray(R.array.UNIADS_BLACKLIST);
        return Arrays.asList(blacklist).contains(Build.DEVICE.toUpperCase());
    }
}
