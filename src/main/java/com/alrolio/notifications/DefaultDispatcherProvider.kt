package com.alrolio.notifications

// Relies on the default dispatchers declared in [CoroutineDispatchers].
class DefaultDispatcherProvider : CoroutineDispatchers
