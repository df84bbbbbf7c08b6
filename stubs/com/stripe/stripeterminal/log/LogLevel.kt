// Stand-in for Stripe Terminal Android 4.x LogLevel (card-reader SDK, not served on Maven Central).
package com.stripe.stripeterminal.log

enum class LogLevel { NONE, ERROR, WARNING, INFO, VERBOSE }
