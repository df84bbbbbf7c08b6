/*
 * The fixed set of events the native side emits. JS subscribes by each entry's name, so renaming
 * an entry changes the event JS must listen for.
 */
package com.dorterel.model

import androidx.annotation.Keep

/**
 * The events sent to JavaScript; each entry's name is the event name JS listens for.
 */
@Keep
enum class EventName {
  /**
   * JS answers this event through setConnectionToken, using the same callback id.
   */
  onCallForToken,
  onPerformDiscovery,
  onReaderDiscovered,
  onDiscoveryFailed,
  onDiscoveryCanceled,
  onDiscoveryCancelWithError,
  onReaderConnected,
  onConnectionFailed,
  onReaderDisconnect,
  onConnectionStatusChange,
  onPaymentStatusChange,
  onReportBatteryLevel,
  onReportLowBatteryWarning,
  onReportReaderEvent,
  onReportAvailableUpdate,
  onReportReaderSoftwareUpdateStarted,
  onReportReaderSoftwareUpdateProgress,
  onReportReaderSoftwareUpdateFinished,
  onChangeReaderMessage,
  onCancelPayment,
  onRefundPayment,
  onSwitchPaymentStep,
}
