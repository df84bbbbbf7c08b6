/*
 * One class serving four callback interfaces; the case number a only matters in e, where 3
 * registers crash, error and ANR report features and any other value gathers saved error reports.
 * apply_2 maps a source's groups to an immutable list, b builds a platform info object from a
 * container using a lazily created shared instance, and configure forwards options to Sentry.b.
 * The report path lists files in the report directory, parses each into a record, keeps records
 * with both message and timestamp, sorts them, caps the output at 1000 and sends it under
 * error_reports.
 */
package androidx.camera.camera2.internal

import com.facebook.internal.FeatureManager
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import com.google.firebase.components.s
import com.google.firebase.components.t
import com.stripe.stripeterminal.io.sentry.Sentry
import com.stripe.stripeterminal.io.sentry.SentryOptions
import java.io.File
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

class b0(
    @JvmField val a: Int,
) : com.google.common.base.c, FeatureManager.a, com.google.firebase.components.e, Sentry.OptionsConfiguration {
    override fun apply_2(input: Any?): Any? {
        val groups: androidx.media3.exoplayer.source.U =
            (input as androidx.media3.exoplayer.source.u).i()
        val mapper = android.support.v4.media.d()
        // copyOf returns an immutable copy of groups.b mapped through mapper, so later changes to
        // groups.b do not reach the result.
        return ImmutableList.copyOf(
            Lists.d(
                groups.b,
                mapper
            )
        )
    }

    override fun b(container: t): Any {
        val components =
            container.c(s.a(com.google.firebase.platforminfo.d::class.java))
        // The field is read once without the lock and again under the class lock, so two threads
        // that both see null do not each create and store an instance.
        var instance: com.google.firebase.platforminfo.c? = com.google.firebase.platforminfo.c.b
        if (instance == null) {
            synchronized(com.google.firebase.platforminfo.c::class.java) {
                instance = com.google.firebase.platforminfo.c.b
                if (instance == null) {
                    instance = com.google.firebase.platforminfo.c()
                    com.google.firebase.platforminfo.c.b = instance
                }
            }
        }
        return com.google.firebase.platforminfo.b(components, instance)
    }

    override fun configure(options: SentryOptions) {
        Sentry.b(options)
    }

    override fun e(z: Boolean) {
        when (a) {
            // Each feature gets its own callback; b0(4) falls into the else branch of e below, and
            // c0(2) into the else branch of c0.e.
            3 -> {
                if (z) {
                    if (com.facebook.K.c()) {
                        val feature = FeatureManager.Feature.CrashReport
                        FeatureManager.a(
                            com.facebook.internal.instrument.c(),
                            feature
                        )

                        val errorFeature = FeatureManager.Feature.ErrorReport
                        FeatureManager.a(
                            b0(4),
                            errorFeature
                        )
                        val anrFeature = FeatureManager.Feature.AnrReport
                        FeatureManager.a(
                            c0(2),
                            anrFeature
                        )
                    }
                }
            }
            else -> {
                if (z) {
                    // With z false, or K.c() false, or I.y() true, nothing is read or sent.
                    if (com.facebook.K.c() && !com.facebook.internal.I.y()) {
                        val reportDir = com.facebook.internal.instrument.g.b()
                        // A missing report directory gives an empty array, so an empty result is
                        // still sent; otherwise only files accepted by the errorreport.d filter
                        // are listed.
                        val listFiles: Array<File> =
                            if (reportDir == null) arrayOf() else reportDir.listFiles(com.facebook.internal.instrument.errorreport.d())
                        val validReports =
                            ArrayList<com.facebook.internal.instrument.errorreport.a>()
                        for (file: File in listFiles) {
                            val report = com.facebook.internal.instrument.errorreport.a()
                            report.a = file.name
                            val content: JSONObject? =
                                com.facebook.internal.instrument.g.e(
                                    report.a
                                )
                            // A file whose content comes back null keeps a null message and
                            // timestamp and is dropped below; a missing timestamp becomes 0, which
                            // still passes, but a missing message stays null and drops the record.
                            if (content != null) {
                                report.c = content.optLong("timestamp", 0)
                                report.b = content.optString("error_message", null)
                            }
                            if (report.b != null && report.c != null) {
                                validReports.add(report)
                            }
                        }
                        // Sorting happens before the cap, so the cap keeps the first 1000 in
                        // comparator order.
                        validReports.sortWith(com.facebook.internal.instrument.errorreport.b())
                        val result = JSONArray()
                        for (i in validReports.indices) {
                            // With 1500 valid reports, indices 0 to 999 go into result, while
                            // errorreport.c still receives all 1500 in validReports.
                            if (i >= 1000) {
                                break
                            }
                            result.put(validReports[i])
                        }
                        com.facebook.internal.instrument.g.f(
                            "error_reports",
                            result,
                            com.facebook.internal.instrument.errorreport.c(validReports)
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Appends to the caller's builder, changing it; e.g. builder "x." with String::class.java
         * and suffix "!" returns "x.java.lang.String!".
         */
        @JvmStatic
        fun a(type: Class<*>, builder: StringBuilder, suffix: String): String {
            builder.append(type.name).append(suffix)
            return builder.toString()
        }

        @JvmStatic
        fun c(first: String, second: String): String {
            return StringBuilder(first).append(second).toString()
        }
    }
}
