/*
 * Stores a SettingsList in the intent inside a bundle under SETTINGS_LIST, removing any earlier
 * entry first so only the latest one remains.
 */
package ly.img.android.pesdk.ui.activity

import android.os.Bundle
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

open class SettingsListIntent : ActivityIntentBase() {
  fun putSettingsList(settingsList: SettingsList) {
    intent.removeExtra("SETTINGS_LIST")
    val bundle = Bundle()
    bundle.putParcelable("BUNDLE", settingsList)
    intent.putExtra("SETTINGS_LIST", bundle)
  }
}
