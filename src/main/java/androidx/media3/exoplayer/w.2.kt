/*
 * Adapts one wrapped value to four callbacks. A dialog result finishes the owning activity, a
 * session state may take a newer update, codecs are scored against a format, and a listener
 * receives the value.
 */
package androidx.media3.exoplayer

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.session.O0
import androidx.media3.session.P2
import androidx.media3.session.a3
import com.facebook.FacebookException
import com.facebook.internal.B
import com.facebook.internal.FacebookDialogFragment
import com.facebook.internal.WebDialog

class w(@JvmField val a: Any?) : androidx.media3.common.util.r.a<Any?>, MediaCodecUtil.f<Any?>, O0.a, WebDialog.c {
   override fun a(bundle: Bundle?, error: FacebookException?) {
      val owner: Fragment = a as FacebookDialogFragment
      // A fragment with no activity ends the call without setting a result.
      val activity: FragmentActivity = owner.getActivity() ?: return
      val intent: Intent = activity.getIntent()
      if (error == null) {
         // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED; both branches pass the same intent,
         // bundle and error to B.f.
         activity.setResult(-1, B.f(intent, bundle, error))
      } else {
         activity.setResult(0, B.f(intent, bundle, error))
      }

      activity.finish()
   }

   override fun b(state: androidx.media3.session.E0) {
      if (state.m() && state.j_2.isEmpty()) {
         val current = state.m.c
         val currentTime = current.c
         val update = a as a3
         // Example: with a current c of 500 and an update c of 800, the update applies if P2.a
         // agrees; an equal or lower c keeps the state.
         if (currentTime < update.c && P2.a(update, current)) {
            state.m = state.m.j(update)
         }
      }
   }

   override fun c(o: Any?): Int {
      val codecInfo = o as androidx.media3.exoplayer.mediacodec.k
      codecInfo.javaClass
      val format = a as androidx.media3.common.s
      val formatType = format.m
      val codecType = codecInfo.b
      // A codec scores 1 only if its type matches the format's, directly or through
      // MediaCodecUtil.b, and c(format, false) accepts it; every other codec scores 0.
      if ((codecType.equals(formatType) || codecType.equals(MediaCodecUtil.b(format))) && codecInfo.c(format, false)) {
         return 1
      }
      return 0
   }

   override fun invoke(o: Any?) {
      (o as androidx.media3.common.F.c).i(a as androidx.media3.common.A)
   }
}
