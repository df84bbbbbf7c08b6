/*
 * Monitors the logging pipelines by turning callbacks about dropped logs, upload results and disk
 * usage into observability events and trace spans stored in an on-disk repository, and it
 * periodically asks a dispatcher to prune and upload stored logs. Each public callback launches a
 * coroutine on the injected scope that runs a private persist method. Every persist method first
 * checks the feature flag, and writes nothing when it is off. Upload timing is split across two
 * calls: onLogUploadStart captures a monotonic start time in a PendingMonitorLogUpload, and
 * onLogUploadComplete measures against it. Disk-size reports are throttled through a map that all
 * launched coroutines read and write.
 */
package com.stripe.monitorlogsystem

import com.stripe.loggingmodels.Outcome
import com.stripe.network.IsNetworkAvailableProvider
import com.stripe.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Default implementation of [MonitorLogSystem] that monitors the logging systems and periodically uploads
 * the collected events.
 *
 * Responsibilities:
 * - Detecting and recording dropped events
 * - Detecting and recording logs disk space used
 * - Measuring the time taken to upload a batch of logs and any exceptions
 */
class DefaultMonitorLogSystem(
    private val coroutineScope: CoroutineScope,
    private val onDiskMonitorLogRepository: OnDiskMonitorLogRepository,
    private val clock: Clock,
    private val monitorLogSystemFeatureFlagRepository: MonitorLogSystemFeatureFlagRepository,
    private val logSystemEventFactory: MonitorLogEventFactory,
    private val isNetworkAvailableProvider: IsNetworkAvailableProvider,
    logDispatcher: MonitorLogDispatcher,
) : MonitorLogSystem {
    // Tracks the last time each log category had its size emitted. This is keyed by the specific Triple for each category
    // to ensure each category emits every thirty minutes
    private val lastSizeOnDiskEmission = mutableMapOf<Triple<LoggingFramework, ProtobufType, SizeOnDisk>, Long>()

    /**
     * The upload loop starts as soon as the object is constructed and runs until the scope is
     * cancelled. The check comes before the delay, so the first upload attempt happens right away
     * rather than ten minutes later.
     */
    init {
        coroutineScope.launch {
            while (isActive) {
                // Uploads only happen while the feature is enabled and the network is available
                if (monitorLogSystemFeatureFlagRepository.monitorLogSystemEnabled() && isNetworkAvailableProvider.isNetworkAvailable()) {
                    // The dispatcher is used only here, which is why it is a plain constructor
                    // parameter rather than a stored field.
                    logDispatcher.pruneAndUploadLogs()
                }

                // Cancelling the scope while the loop waits here ends the loop through the delay's
                // cancellation.
                delay(UPLOAD_INTERVAL_MS)
            }
        }
    }

    /**
     * Writes two records for one drop: a counter event without the error message, and a trace span
     * that carries the message.
     */
    private fun persistDroppedLogEvents(
        loggingFramework: LoggingFramework,
        dropReason: DropReason,
        protobufType: ProtobufType,
        errorMessage: String,
        droppedLogCount: DroppedLogCount,
    ) {
        if (!monitorLogSystemFeatureFlagRepository.monitorLogSystemEnabled()) return

        // A single timestamp is shared by the event, the trace and both repository inserts, so the
        // two records line up.
        val timestamp = clock.currentTimeMillis()

        val logMetadata = logSystemEventFactory.createDroppedLogEvent(
            loggingFramework = loggingFramework,
            dropReason = dropReason,
            protobufType = protobufType,
            droppedLogCount = droppedLogCount,
            timestamp = timestamp,
        )

        onDiskMonitorLogRepository.insertObservabilityData(
            observabilityData = logMetadata,
            timestamp = timestamp
        )

        val traceLogMetadata = logSystemEventFactory.createDroppedLogTrace(
            loggingFramework = loggingFramework,
            dropReason = dropReason,
            protobufType = protobufType,
            droppedLogCount = droppedLogCount,
            timestamp = timestamp,
            errorMessage = errorMessage,
        )

        onDiskMonitorLogRepository.insertProxySpanPb(traceLogMetadata, timestamp)
    }

    /**
     * Records the outcome and duration of one upload, and adds a trace only when there is an error
     * message to attach.
     */
    private fun persistLogUploadEvent(
        outcome: Outcome,
        pendingLogUpload: PendingMonitorLogUpload,
        errorMessage: String?,
    ) {
        if (!monitorLogSystemFeatureFlagRepository.monitorLogSystemEnabled()) return

        val uploadTimestamp = clock.currentTimeMillis()
        // Both ends of the duration come from elapsedTimeMillis, not wall-clock time. For example,
        // a start of 5000 and a current reading of 7350 give 2350 ms.
        val uploadDurationMs = clock.elapsedTimeMillis() - pendingLogUpload.startTimeMs

        val logMetadata = logSystemEventFactory.createLogUploadEvent(
            outcome = outcome,
            pendingLogUpload = pendingLogUpload,
            uploadDurationMs = uploadDurationMs,
            timestamp = uploadTimestamp,
        )

        onDiskMonitorLogRepository.insertObservabilityData(
            observabilityData = logMetadata,
            timestamp = uploadTimestamp
        )

        // A null, empty or whitespace-only message ("", "  ") produces only the event and no
        // trace.
        if (!errorMessage.isNullOrBlank()) {
            val traceLogMetadata = logSystemEventFactory.createLogUploadTrace(
                outcome = outcome,
                pendingLogUpload = pendingLogUpload,
                uploadDurationMs = uploadDurationMs,
                timestamp = uploadTimestamp,
                errorMessage = errorMessage
            )

            onDiskMonitorLogRepository.insertProxySpanPb(traceLogMetadata, uploadTimestamp)
        }
    }

    /**
     * Buckets a raw byte count and emits at most one event per framework, type and bucket every
     * thirty minutes.
     */
    private fun persistSizOnDiskEvent(
        loggingFramework: LoggingFramework,
        protobufType: ProtobufType,
        sizeOnDiskInBytes: Long,
    ) {
        if (!monitorLogSystemFeatureFlagRepository.monitorLogSystemEnabled()) return

        val timestamp = clock.currentTimeMillis()

        // The when is used as an expression, so adding a LoggingFramework value fails to compile
        // until a branch is added here. TAPE shares the KMP bucketing and only SQLITE_IOS uses the
        // legacy one.
        val sizeOnDisk = when (loggingFramework) {
            LoggingFramework.SQLITE_KMP -> KmpSizeOnDisk.fromBytes(sizeOnDiskInBytes)
            LoggingFramework.SQLITE_IOS -> LegacyIosSizeOnDisk.fromBytes(sizeOnDiskInBytes)
            LoggingFramework.TAPE -> KmpSizeOnDisk.fromBytes(sizeOnDiskInBytes)
        }

        // The bucket is part of the key, so a category that moves into a different bucket emits at
        // once, even if it emitted a moment ago under its old bucket.
        val lastEmissionTimeMs = lastSizeOnDiskEmission[Triple(loggingFramework, protobufType, sizeOnDisk)]

        val anEventHasYetToBeEmitted = lastEmissionTimeMs == null
        // Example: a last emission at 1,000,000 and a timestamp of 2,800,000 give a difference of
        // exactly 1,800,000, so the event is emitted. At 2,799,999 it is skipped. The 0 fallback
        // only matters when the first condition already holds.
        val theIntervalHasElapsed = (timestamp - (lastEmissionTimeMs ?: 0)) >= SIZE_ON_DISK_EMIT_INTERVAL_MS
        val shouldEmitEvent = anEventHasYetToBeEmitted || theIntervalHasElapsed

        if (shouldEmitEvent) {
            // The map is updated before the inserts, so a failure while writing still starts a new
            // thirty-minute window for this key.
            lastSizeOnDiskEmission[Triple(loggingFramework, protobufType, sizeOnDisk)] = timestamp

            // The factory gets a fresh clock read, which can differ slightly from the timestamp
            // used for the map and the repository insert.
            val logMetadata = logSystemEventFactory.createDiskUsageCounterEvent(
                loggingFramework = loggingFramework,
                protobufType = protobufType,
                sizeOnDisk = sizeOnDisk,
                timestamp = clock.currentTimeMillis(),
            )

            onDiskMonitorLogRepository.insertObservabilityData(
                observabilityData = logMetadata,
                timestamp = timestamp
            )

            // The trace, which carries the raw byte count, is written only on cycles that emit and
            // when the bucket's isValidSize returns false.
            if (!sizeOnDisk.isValidSize()) {
                val traceLogMetadata = logSystemEventFactory.createDiskUsageTrace(
                    loggingFramework = loggingFramework,
                    protobufType = protobufType,
                    sizeOnDisk = sizeOnDisk,
                    rawSizeOnDiskInBytes = sizeOnDiskInBytes,
                    timestamp = clock.currentTimeMillis(),
                )

                onDiskMonitorLogRepository.insertProxySpanPb(traceLogMetadata, timestamp)
            }
        }
    }

    companion object {
        /**
         * Spacing between pruneAndUploadLogs attempts. It applies even when an attempt was skipped
         * because the flag was off or the network was down.
         */
        private const val UPLOAD_INTERVAL_MS = 10 * 60 * 1000L // 10 minutes in milliseconds

        private const val SIZE_ON_DISK_EMIT_INTERVAL_MS = 30 * 60 * 1000L // 30 minutes in milliseconds
    }

    /**
     * Returns immediately, and the work runs later on the scope. The four drop callbacks differ
     * only in the DroppedLogCount they pass.
     */
    override fun onDroppedLog(
        loggingFramework: LoggingFramework,
        dropReason: DropReason,
        protobufType: ProtobufType,
        errorMessage: String
    ) {
        coroutineScope.launch {
            persistDroppedLogEvents(
                loggingFramework = loggingFramework,
                dropReason = dropReason,
                protobufType = protobufType,
                errorMessage = errorMessage,
                droppedLogCount = DroppedLogCount.SINGLE,
            )
        }
    }

    /**
     * Same path as onDroppedLog, recorded as a batch drop.
     */
    override fun onDroppedLogBatch(
        loggingFramework: LoggingFramework,
        dropReason: DropReason,
        protobufType: ProtobufType,
        errorMessage: String
    ) {
        coroutineScope.launch {
            persistDroppedLogEvents(
                loggingFramework = loggingFramework,
                dropReason = dropReason,
                protobufType = protobufType,
                errorMessage = errorMessage,
                droppedLogCount = DroppedLogCount.BATCH,
            )
        }
    }

    /**
     * Same path, recorded as every log being dropped.
     */
    override fun onDroppedAllLogs(
        loggingFramework: LoggingFramework,
        dropReason: DropReason,
        protobufType: ProtobufType,
        errorMessage: String
    ) {
        coroutineScope.launch {
            persistDroppedLogEvents(
                loggingFramework = loggingFramework,
                dropReason = dropReason,
                protobufType = protobufType,
                errorMessage = errorMessage,
                droppedLogCount = DroppedLogCount.ALL,
            )
        }
    }

    /**
     * Same path, recorded as an exception-driven drop.
     */
    override fun onException(
        loggingFramework: LoggingFramework,
        dropReason: DropReason,
        protobufType: ProtobufType,
        errorMessage: String
    ) {
        coroutineScope.launch {
            persistDroppedLogEvents(
                loggingFramework = loggingFramework,
                dropReason = dropReason,
                protobufType = protobufType,
                errorMessage = errorMessage,
                droppedLogCount = DroppedLogCount.ON_EXCEPTION,
            )
        }
    }

    /**
     * Runs synchronously with no flag check, so a token is returned even while monitoring is
     * disabled. The flag is checked later, during completion.
     */
    override fun onLogUploadStart(
        loggingFramework: LoggingFramework,
        protobufType: ProtobufType,
        batchedLogRpcEndpoint: BatchedLogRpcEndpoint,
        batchedLogUploadSize: BatchedLogUploadSize,
    ): PendingMonitorLogUpload {
        // The caller persists the corresponding log events through onLogUploadComplete when the upload finishes
        return PendingMonitorLogUpload(
            loggingFramework = loggingFramework,
            protobufType =  protobufType,
            batchedLogRpcEndpoint = batchedLogRpcEndpoint,
            batchedLogUploadSizeInBytes = batchedLogUploadSize,
            startTimeMs = clock.elapsedTimeMillis(),
        )
    }

    /**
     * The duration is computed inside the launched coroutine, so it includes any delay before that
     * coroutine runs.
     */
    override fun onLogUploadComplete(
        outcome: Outcome,
        pendingLogUpload: PendingMonitorLogUpload,
        errorMessage: String?,
    ) {
        coroutineScope.launch {
            persistLogUploadEvent(
                outcome = outcome,
                pendingLogUpload = pendingLogUpload,
                errorMessage = errorMessage,
            )
        }
    }

    /**
     * Every report launches a coroutine, but the thirty-minute throttle inside drops most repeats
     * for the same bucket.
     */
    override fun reportSizeOnDisk(
        loggingFramework: LoggingFramework,
        protobufType: ProtobufType,
        sizeOnDiskInBytes: Long,
    ) {
        coroutineScope.launch {
            persistSizOnDiskEvent(
                loggingFramework = loggingFramework,
                protobufType = protobufType,
                sizeOnDiskInBytes = sizeOnDiskInBytes,
            )
        }
    }
}
