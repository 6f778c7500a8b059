// Stand-in for the Amazon Publisher Services SDK (not served here): a bid request. Its bidder is
// plain: it answers after bidDelayMs with a bid at bidPrice, or with no fill, as a run or test
// sets them.
package com.amazon.device.ads;

public class DTBAdRequest {

    // present when the SDK's classes are bundled
    public static final int a = 1;

    public static volatile long bidDelayMs = 0;
    public static volatile double bidPrice = 1.0;
    public static volatile boolean fill = true;

    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(final DTBAdCallback callback) {
        final long delay = bidDelayMs;
        final double price = bidPrice;
        final boolean filled = fill;
        new Thread(() -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                return;
            }
            if (filled && sizes.length > 0) {
                callback.onSuccess(new DTBAdResponse(sizes[0], price));
            } else {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "no bid"));
            }
        }).start();
    }
}
