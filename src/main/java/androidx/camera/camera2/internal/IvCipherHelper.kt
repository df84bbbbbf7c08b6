/*
 * Holds small callbacks for two interfaces and a string helper: a reads a 16-byte IV from the
 * front of a stream and puts the cipher in decrypt mode with it, e sets or only touches a static
 * flag on t, and concat joins five values into a StringBuilder.
 */
package androidx.camera.camera2.internal

import com.facebook.internal.FeatureManager
import com.facebook.t
import com.oblador.keychain.cipherStorage.e
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

public class IvCipherHelper : FeatureManager.a, e.a {
    public companion object {
        @JvmStatic
        public fun concat(
            namespace: String,
            sampleRate: Int,
            channelCount: Int,
            receiverType: String,
            receiverIdentifier: String,
        ): StringBuilder =
            StringBuilder(namespace).append(sampleRate).append(receiverType).append(channelCount)
                .append(receiverIdentifier)
    }

    @Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class)
    override fun a(cipher: Cipher, key: Key, inputStream: ByteArrayInputStream) {
        val iv = ByteArray(16)
        // read may return fewer than 16 bytes, or -1 at end of stream; anything short throws
        // before the cipher is touched.
        if (inputStream.read(iv, 0, 16) != 16) {
            throw IOException("Input stream has insufficient data.")
        }
        // Mode 2 is Cipher.DECRYPT_MODE; the stream is left positioned just after the IV, so the
        // caller reads the ciphertext from there.
        cipher.init(2, key, IvParameterSpec(iv))
    }

    override fun e(trustedDataCheck: Boolean) {
        if (trustedDataCheck) {
            t.p = true
        } else {
            // Reads the static field so that t gets initialized.
            t.a_5
        }
    }
}
