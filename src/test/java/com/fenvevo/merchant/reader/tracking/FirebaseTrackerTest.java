/*
 * Checks that the tracker sends only the events and user properties it allows, recording what it
 * sent in its events list and userProperties map. Anything else throws: IllegalArgumentException
 * for an unlisted event and IllegalStateException for an unlisted property.
 */
package com.fenvevo.merchant.reader.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTrackerTest {
    @Test
    public void onlyListedEventsAndPropertiesAreSent() {
        FirebaseTracker tracker = new FirebaseTracker(RuntimeEnvironment.getApplication());
        tracker.trackEvent("reader_checkout", new Bundle());
        tracker.setUserProperty("mcc", "5812");

        assertThrows(IllegalArgumentException.class, () -> tracker.trackEvent("reader_paid", new Bundle()));
        assertThrows(IllegalStateException.class, () -> tracker.setUserProperty("email", "a@b"));
        // The refused calls left no trace; only the allowed event and property were recorded.
        assertEquals(Collections.singletonList("reader_checkout"), tracker.events);
        assertEquals(Collections.singletonMap("mcc", "5812"), tracker.userProperties);
    }
}
