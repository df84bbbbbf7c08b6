/*
 * Checks two pieces on their own. The first is a range list that joins touching ranges after
 * merge. The second is a protobuf request adapter that skips default fields, keeps an unknown
 * nested field unchanged through encode and decode, and clears device info on redaction.
 */
package com.stripe

import com.stripe.bbota01z.RangeList
import com.stripe.proto.api.armada.CreateAodSessionTokenRequest
import com.stripe.proto.model.common.DeviceInfo
import okio.ByteString.Companion.decodeHex
import org.junit.Assert.assertEquals
import org.junit.Test

class StripePiecesTest {
  @Test
  fun rangesAddedOutOfOrderJoinOnMerge() {
    val ranges = RangeList()
    ranges.addRange(0, 10)
    ranges.addRange(10, 5)
    ranges.addRange(25, 5)
    ranges.addRange(15, 10)
    ranges.merge()
    // Added as (0,10), (10,5), (25,5) and (15,10), the ranges cover 0..30 with no gap once sorted.
    // Merge therefore leaves one range, printed as start+length.
    assertEquals(listOf("0+30"), ranges.toString().lines().filter { it.isNotBlank() })
    assertEquals(30L, ranges.span().length)
  }

  @Test
  fun sessionTokenRequestSkipsDefaultsAndKeepsUnknownFields() {
    // A request with every field at its default encodes to zero bytes.
    assertEquals(0, CreateAodSessionTokenRequest.ADAPTER.encode(CreateAodSessionTokenRequest()).size)

    // Field 9 of the device info (varint 1) is not known to the stand-in and travels as it came.
    val request = CreateAodSessionTokenRequest(DeviceInfo("4801".decodeHex()), "pst_token", true)
    val bytes = CreateAodSessionTokenRequest.ADAPTER.encodeByteString(request)
    // The expected bytes are exact, so field order and field encoding are fixed by this assertion.
    assertEquals("0a024801" + "12097073745f746f6b656e" + "1801", bytes.hex())
    // Decoding gives back an equal request, unknown device-info field included.
    assertEquals(request, CreateAodSessionTokenRequest.ADAPTER.decode(bytes))
    // redact replaces device_info with an empty DeviceInfo.
    assertEquals(DeviceInfo(), CreateAodSessionTokenRequest.ADAPTER.redact(request).device_info)
  }
}
