/*
 * Wraps an Intent so it can travel in a Parcel. writeToParcel writes only the intent, and CREATOR
 * always rebuilds a PlainActivityIntent, so the subclass type is not restored. PermissionDelegator
 * pairs an activity with its permission callback, if it has one.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.utils.PermissionUtils

abstract class ActivityIntentBase : Parcelable {

  lateinit var intent: Intent


  final override fun describeContents(): Int {
    return 0
  }

  final override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(intent, flags)
  }

  class PlainActivityIntent : ActivityIntentBase()

  class PermissionDelegator(activity: Activity) {
    val activity: Activity? = activity
    val callback = activity as? PermissionUtils.PermissionCallback
  }

  companion object {

    @JvmField val CREATOR: Parcelable.Creator<ActivityIntentBase> = object : Parcelable.Creator<ActivityIntentBase> {

      override fun createFromParcel(source: Parcel): ActivityIntentBase {
        val intent = PlainActivityIntent()
        // The non-null assertion throws if the parcel held a null intent.
        intent.intent = source.readParcelable<Intent>(Intent::class.java.classLoader)!!
        return intent
      }

      override fun newArray(size: Int): Array<ActivityIntentBase?> {
        return arrayOfNulls(size)
      }
    }
  }


}
