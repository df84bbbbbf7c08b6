/*
 * Holds a selector, a target and an argument so that one of three actions can run later on an
 * executor. Case 0 passes the argument to the processor's handler f, case 1 turns a postview input
 * packet into a Bitmap and posts it with the input's result object through executor c.d(), and any
 * other selector hands a credential error to the controller's g() callback.
 */
package androidx.camera.camera2.internal;

import android.graphics.Bitmap;

import androidx.camera.core.processing.r;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.playservices.controllers.GetRestoreCredential.CredentialProviderGetDigitalCredentialController;

import java.util.List;
import java.util.Objects;

/**
 * Runnable that runs one of several tasks, chosen by {@code kind}, on {@code target} with {@code argument}.
 */
public final class l2 implements Runnable {

    public final Object argument;
    public final int kind;
    public final Object target;

    public l2(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                q2 captureRequestProcessor = (q2) this.target;
                // Throws NullPointerException before the call if f has not been set.
                Objects.requireNonNull(captureRequestProcessor.f);
                captureRequestProcessor.f.l((i2) this.argument);
                break;
            case 1:
                androidx.camera.core.imagecapture.T t = (androidx.camera.core.imagecapture.T) this.target;
                List list = t.d.d;
                // The output format list must not be empty; only its first entry is checked.
                androidx.core.util.e.b(!list.isEmpty());
                Integer num = (Integer) list.get(0);
                boolean z = true;
                // 35 and 256 are the YUV and JPEG formats named in the message below; any other
                // first format, such as 34, makes the check fail.
                if (num.intValue() != 35 && num.intValue() != 256) {
                    z = false;
                }
                androidx.core.util.e.a("Postview only support YUV and JPEG output formats. Output format: " + num, z);
                androidx.camera.core.imagecapture.T.b input = (androidx.camera.core.imagecapture.T.b) this.argument;
                // u is taken from the input before conversion so it can go to Q along with the
                // finished bitmap.
                androidx.camera.core.imagecapture.U u = input.b();
                try {
                    // The input goes through e_3 and then l to produce the bitmap.
                    Bitmap bitmap = (Bitmap) t.l.a((r) t.e_3.a(input));
                    androidx.camera.core.impl.utils.executor.c.d().execute(new androidx.camera.core.imagecapture.Q(0, u, bitmap));
                } catch (Exception e) {
                    // On any conversion failure the input's a() is closed and the error logged,
                    // and nothing is posted.
                    input.a().close();
                    androidx.camera.core.d0.c("ProcessingNode", "process postview input packet failed.", e);
                }
                break;
            default:
                ((CredentialProviderGetDigitalCredentialController) this.target).g().a((GetCredentialException) this.argument);
                break;
        }
    }
}
