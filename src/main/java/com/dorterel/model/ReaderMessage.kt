package com.dorterel.model

import androidx.annotation.Keep

/**
 * Keep stops shrinking from renaming these entries. PaymentEventEmitter never forwards a
 * ReaderMessageStep, so these values are not sent on onSwitchPaymentStep. OTHER covers any message
 * not listed, so mapping code always has a target.
 */
@Keep
enum class ReaderMessage {
  /**
   * A status message indicating that the user should retry inserting, swiping or tapping the card.
   */
  RETRY_CARD,

  /**
   * A status message indicating that the user should insert a contact card into the Reader.
   */
  INSERT_CARD,

  /**
   * A status message indicating that the user should insert or swipe a card.
   */
  INSERT_OR_SWIPE_CARD,

  /**
   * A status message indicating that the user should swipe a card.
   */
  SWIPE_CARD,

  /**
   * A status message indicating that the user should remove the card.
   */
  REMOVE_CARD,

  /**
   * A status message indicating that multiple contactless cards have been detected by the Reader.
   */
  MULTIPLE_CONTACTLESS_CARDS_DETECTED,

  /**
   * A status message indicating that either no card was detected (try swiping) or the card was inserted or tapped unsuccessfully (try another read method).
   */
  TRY_ANOTHER_READ_METHOD,

  /**
   * A status message indicating that the card was inserted or tapped unsuccessfully. Try another card.
   */
  TRY_ANOTHER_CARD,

  /**
   * Any other reader message.
   */
  OTHER
}
