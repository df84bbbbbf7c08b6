/*
 * Supplies the texts for the video-limit popup by looking up keys in WixStrings. For messages that
 * include the limit, the number is passed through a placeholder map.
 * getUserLimitReachedMemberDescriptionPopup and getGotIt have no override modifier, so callers can
 * reach them only through a StringProviderImpl reference, not through StringProvider.
 */
package wix.com.mediamanager.core.resource

import wix.com.mediamanager.react_module.WixStrings

class StringProviderImpl : StringProvider {

    override fun getUserLimitReachedTitlePopup() : String {
        return WixStrings.get("VideoLimitIsReachedTitleStringId")
    }

    override fun getUserLimitReachedSingleVideoDescriptionPopup(limit: Int): String {
        return WixStrings.getFormated("VideoLimitIsReachedSingleMessageStringId", toLimitStringParamsMap(limit))
    }

    override fun getUserLimitReachedMultiVideoDescriptionPopup(limit: Int): String {
        return WixStrings.getFormated("VideoLimitIsReachedMultipleMessageStringId", toLimitStringParamsMap(limit))
    }
    fun getUserLimitReachedMemberDescriptionPopup(limit: Int): String {
        return WixStrings.getFormated("VideoLimitIsReachedMemberMessageStringId", toLimitStringParamsMap(limit))
    }

    override fun getUpgrade() : String {
        return WixStrings.get("LimitIsReachedActionPositiveStringId")
    }

    override fun getNotNow() : String {
        return WixStrings.get("LimitIsReachedActionNegativeStringId")
    }

    fun getGotIt(): String {
        return WixStrings.get("LimitIsReachedActionOkStringId")
    }

    private companion object{
        private const val limitPlaceHolder = "{{limit}}"

        /**
         * For a limit of 5 this returns a single entry mapping "{{limit}}" to "5". That map is
         * handed to WixStrings.getFormated.
         */
        private fun toLimitStringParamsMap(limit: Int): Map<String, String> {
            return mapOf(limitPlaceHolder to limit.toString())
        }
    }
 }
