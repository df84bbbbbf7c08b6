// Stand-in for the Stripe reader-update (BBPOS OTA) SDK's Range2: a byte range (start, length) ordered by start.
package com.stripe.bbota01z;

public class Range2 implements Comparable<Range2> {
    private final long start;
    private long length;

    public Range2(long start, long length) {
        this.start = start;
        this.length = length;
    }

    public long getStart() {
        return start;
    }

    public long getLength() {
        return length;
    }

    public void extend(long length) {
        this.length += length;
    }

    @Override
    public int compareTo(Range2 other) {
        return Long.compare(start, other.start);
    }

    @Override
    public String toString() {
        return start + "+" + length;
    }
}
