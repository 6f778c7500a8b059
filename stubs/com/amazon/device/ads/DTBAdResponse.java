// Stand-in for the Amazon Publisher Services SDK (not served here): a bid.
package com.amazon.device.ads;

public class DTBAdResponse {

    private final DTBAdSize size;
    private final double price;

    DTBAdResponse(DTBAdSize size, double price) {
        this.size = size;
        this.price = price;
    }

    public DTBAdSize getAdSize() {
        return size;
    }

    @Override
    public String toString() {
        return "DTBAdResponse(slot=" + size.getSlotUUID() + ", price=" + price + ")";
    }
}
