/*
 * Holds the load-retry backoff for one ad: the time of the last load start and the count of
 * consecutive failures.
 */
package com.ixtatro.ads;

public class AdLoaderState {
    public AdLoaderState(int durationSec) {
        this.durationSec = durationSec;
    }

    public Long lastLoadTime = 0L;
    public int retryCount = 0;
    public int durationSec ;

    public boolean isTimeout() {
        return System.currentTimeMillis() > getTimeoutAt();
    }

    public Long getTimeoutAt() {
        // With durationSec 5 and retryCount 2 the wait is 5000 ms. With retryCount 0 the deadline
        // equals lastLoadTime.
        int duration = (durationSec * retryCount * 500);
        return lastLoadTime + duration;
    }

}
