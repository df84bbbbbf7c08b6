/*
 * Serves two callback interfaces: a initialises a cipher for encryption with the given key and
 * leaves the stream untouched, and e reacts to a feature check by case number a_5. Case 1 adds an
 * app settings callback and calls FetchedAppSettingsManager.d(); any other value starts a
 * repeating job at most once, under the anrreport.e class lock. Each step sits behind
 * crashshield.a.b checks that skip the work for a flagged class, and a thrown error is passed to
 * crashshield.a.a instead of escaping.
 */
package androidx.camera.camera2.internal

import com.facebook.internal.FeatureManager
import com.facebook.internal.FetchedAppSettingsManager
import java.io.ByteArrayOutputStream
import java.security.InvalidKeyException
import java.security.Key
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher

class c0(
    @JvmField val a_5: Int,
) : FeatureManager.a, com.oblador.keychain.cipherStorage.e.c {
    @Throws(InvalidKeyException::class)
    override fun a(
        cipher: Cipher,
        key: Key,
        stream: ByteArrayOutputStream
    ) {
        // Only the mode and key are set; an unsuitable key raises InvalidKeyException to the
        // caller.
        cipher.init(Cipher.ENCRYPT_MODE, key)
    }

    override fun e(z: Boolean) {
        when (a_5) {
            1 -> {
                if (z) {
                    val appEventsClass = com.facebook.appevents.u::class.java
                    if (!com.facebook.internal.instrument.crashshield.a.b(appEventsClass)) {
                        try {
                            val callback = com.facebook.appevents.t()
                            FetchedAppSettingsManager.f.add(callback)
                            FetchedAppSettingsManager.d()
                        } catch (e: Throwable) {
                            com.facebook.internal.instrument.crashshield.a.a(appEventsClass, e)
                        }
                    }
                }
            }
            else -> {
                if (z) {
                    val anrClass = com.facebook.internal.instrument.anrreport.e::class.java
                    synchronized(anrClass) {
                        if (!com.facebook.internal.instrument.crashshield.a.b(anrClass)) {
                            try {
                                // getAndSet(true) makes this setup run at most once: a later call
                                // with z true sees the flag already set and schedules nothing.
                                if (!com.facebook.internal.instrument.anrreport.e.a_5.getAndSet(true)) {
                                    if (com.facebook.K.c()) {
                                        // e.a() runs only when K.c() is true, while the scheduling
                                        // below runs either way.
                                        com.facebook.internal.instrument.anrreport.e.a()
                                    }
                                    val detectorClass = com.facebook.internal.instrument.anrreport.b::class.java
                                    if (!com.facebook.internal.instrument.crashshield.a.b(detectorClass)) {
                                        try {
                                            // Runs b.d on b.b with no initial delay and 500 ms
                                            // between the end of one run and the start of the
                                            // next.
                                            com.facebook.internal.instrument.anrreport.b.b.scheduleWithFixedDelay(
                                                com.facebook.internal.instrument.anrreport.b.d,
                                                0L,
                                                500L,
                                                TimeUnit.MILLISECONDS
                                            )
                                        } catch (e: Throwable) {
                                            com.facebook.internal.instrument.crashshield.a.a(detectorClass, e)
                                        }
                                    }
                                }
                            } catch (e: Throwable) {
                                com.facebook.internal.instrument.crashshield.a.a(anrClass, e)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * E.g. 7, "id=" and ";" give "id=7;".
         */
        @JvmStatic
        fun b(number: Int, prefix: String, suffix: String): String {
            return StringBuilder(prefix).append(number).append(suffix).toString()
        }
    }
}
