// Stand-in for Stripe's batch dispatcher QueueFileCollector: only the thread factory method its collectors run on.
package com.stripe.batchdispatcher.collectors

class QueueFileCollector {
    companion object {
        fun createThread(runnable: Runnable): Thread = Thread(runnable, "QueueFileCollector").apply { isDaemon = true }
    }
}
