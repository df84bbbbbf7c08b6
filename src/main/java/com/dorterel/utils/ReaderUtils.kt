/*
 * Turns SDK values into what JS receives: error codes become LocalErrors entries, and a Reader
 * becomes a map with every field filled. prepareTerminalError and toLocalError both return exactly
 * what mapErrorCode returns.
 */
package com.dorterel.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableNativeMap
import com.dorterel.model.LocalErrors
import com.dorterel.model.ReadersWithDefaults
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TerminalErrorCode

object ReaderUtils {

  /**
   * SDK error codes map to the LocalErrors entry of the same name; renamed codes map to their old
   * name, Tap to Pay codes to TAP_TO_PAY_UNAVAILABLE, and the rest to OTHER.
   */
  fun mapErrorCode(errorCode: TerminalErrorCode): LocalErrors = when (errorCode) {
    TerminalErrorCode.DECLINED_BY_STRIPE_API -> LocalErrors.PAYMENT_DECLINED_BY_STRIPE_API
    TerminalErrorCode.DECLINED_BY_READER -> LocalErrors.PAYMENT_DECLINED_BY_READER
    TerminalErrorCode.CONFIRM_INVALID_PAYMENT_INTENT -> LocalErrors.PROCESS_INVALID_PAYMENT_INTENT
    TerminalErrorCode.TAP_TO_PAY_UNSUPPORTED_DEVICE -> LocalErrors.TAP_TO_PAY_UNAVAILABLE
    TerminalErrorCode.TAP_TO_PAY_NFC_DISABLED -> LocalErrors.NFC_DISABLED
    else -> LocalErrors.values().firstOrNull { it.name == errorCode.name } ?: LocalErrors.OTHER
  }

  fun prepareTerminalError(errorCode: TerminalErrorCode): LocalErrors = mapErrorCode(errorCode)

  fun toLocalError(errorCode: TerminalErrorCode): LocalErrors = mapErrorCode(errorCode)

  /**
   * Missing reader values get defaults, so JS always sees every field.
   */
  fun getReaderObject(reader: Reader): ReadersWithDefaults = ReadersWithDefaults(
    serialNumber = reader.serialNumber ?: "",
    batteryLevel = reader.batteryLevel ?: 0f,
    deviceSoftwareVersion = reader.softwareVersion ?: "",
    deviceType = reader.deviceType.name,
  )

  /**
   * These keys are what JS reads from the reader object in getConnectionStatus's result.
   */
  fun asMap(reader: ReadersWithDefaults): WritableNativeMap = Arguments.makeNativeMap(
    mapOf(
      "serialNumber" to reader.serialNumber,
      "batteryLevel" to reader.batteryLevel,
      "deviceSoftwareVersion" to reader.deviceSoftwareVersion,
      "deviceType" to reader.deviceType,
    )
  )
}
