/*
 * Stores BatchMetaData in one Room text column as semicolon-separated key=value pairs and reads it
 * back, e.g. batchUID=u1;batchCount=3;batchMediaType= followed by the type's biKey; null converts
 * to null both ways.
 */
package wix.com.mediamanager.mediaitem.roomdb

import androidx.room.TypeConverter
import wix.com.mediamanager.mediaitem.models.BatchMetaData
import wix.com.mediamanager.mediaitem.models.MediaItemType

class BatchMediaDataTypeConverter {

    @TypeConverter
    fun batchMetaDataToString(data: BatchMetaData?): String? {
        return if (data == null) {
            null
        } else {
            "$BATCH_UID=${data.batchUID}$SEPARATOR" +
                    "$BATCH_COUNT=${data.batchCount}$SEPARATOR" +
                    "$BATCH_MEDIA_TYPE=${data.batchMediaType.biKey}"
        }
    }

    @TypeConverter
    fun stringToBatchMetaData(str: String?): BatchMetaData? {
        return if (str.isNullOrBlank()) {
            null
        } else {
            // Each part is cut at its first '=', so a value may hold '=' but a ';' inside a value
            // would split it into two parts.
            val dataMap = metaDataListToMap(list = str.split(SEPARATOR))
            if (dataMap.isEmpty()) null
            else {
                // All three keys must be present: a missing key makes the !! throw, and a
                // non-numeric count makes toInt throw NumberFormatException.
                val batchUID = dataMap[BATCH_UID]!!
                val batchCount = dataMap[BATCH_COUNT]!!.toInt()
                val batchMediaType = MediaItemType.fromBiKey(dataMap[BATCH_MEDIA_TYPE]!!)

                BatchMetaData(
                    batchUID = batchUID,
                    batchCount = batchCount,
                    batchMediaType = batchMediaType
                )
            }
        }
    }

    private fun metaDataListToMap(list: List<String>): Map<String, String> {
        // associate keeps the last value when a key appears twice; a part with no '=' maps the
        // whole part to itself.
        return list.associate {
            it.substringBefore('=') to it.substringAfter('=')
        }
    }

    companion object {
        private const val SEPARATOR = ";"
        private const val BATCH_UID = "batchUID"
        private const val BATCH_COUNT = "batchCount"
        private const val BATCH_MEDIA_TYPE = "batchMediaType"
    }
}
