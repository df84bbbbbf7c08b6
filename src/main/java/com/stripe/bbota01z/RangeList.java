/*
 * Collects start/length ranges and joins each new range onto the last one added when they touch
 * end to start. merge sorts the list and collapses neighbouring ranges that meet exactly. span
 * takes the first element's start and the last element's end, so it reflects sorted order only
 * after merge. toString prints one range per line.
 */
package com.stripe.bbota01z;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RangeList {
    private final List ranges = new ArrayList();

    public void addRange(long start, long length) {
        // try merging last range added
        if (ranges.size() > 0) {
            Range2 prev = (Range2)ranges.get(ranges.size() - 1);
            long prevStart = prev.getStart();
            long prevLength = prev.getLength();
            // Only exact contiguity joins. With (0,10) last, addRange(10,5) extends it, while
            // addRange(5,5) or addRange(11,1) appends a new range.
            if (prevStart + prevLength == start) {
                prev.extend(length);
                return;
            }
        }

        // if we can't merge, then add to list
        ranges.add(new Range2(start, length));
    }

    public void merge() {
        // The Range2 elements must be Comparable, or this throws ClassCastException.
        Collections.sort(ranges);

        // try merging ranges
        Range2 left = null;
        Iterator it = ranges.iterator();
        while (it.hasNext()) {
            Range2 right = (Range2)it.next();
            if (left == null) {
                left = right;
                continue;
            }

            long rightStart = right.getStart();
            long leftStart = left.getStart();
            long leftLength = left.getLength();
            // Overlapping ranges are not joined; only a right start equal to the left end is.
            if (rightStart == leftStart + leftLength) {
                left.extend(right.getLength());
                // Removing through the iterator avoids ConcurrentModificationException. Left is
                // kept, so a run of touching ranges folds into one.
                it.remove();
                continue;
            }

            left = right;
        }
    }

    public Range2 span() {
        long start = 0;
        long length = 0;
        // An empty list yields a span of (0,0).
        if (!ranges.isEmpty()) {
            start = ((Range2)ranges.get(0)).getStart();
            Range2 limit = (Range2)ranges.get(ranges.size() - 1);
            long limitStart = limit.getStart();
            long limitLength = limit.getLength();
            long end = limitStart + limitLength;
            // With ranges (0,10) and (20,5), the span is (0,25), gaps included.
            length = end - start;
        }
        return new Range2(start, length);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Iterator it = ranges.iterator(); it.hasNext(); ) {
            Range2 range = (Range2)it.next();
            result.append(range);
            // Each range is followed by CRLF, including the last one.
            result.append("\r\n");
        }
        return result.toString();
    }
}
