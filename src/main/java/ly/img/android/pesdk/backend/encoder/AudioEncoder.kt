/*
 * Builds an AAC ("audio/mp4a-latm") encoder for a requested format by trying combinations of
 * fallback values until one configures. Each combination is an index read as a mixed-radix number,
 * with one digit per rule in AudioFallbackRules. Digit 0 keeps the input format's value, and
 * higher digits pick that rule's fallback values in order. A failed configure releases the codec
 * and moves on to the next index; once every index has failed, it throws.
 */
package ly.img.android.pesdk.backend.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import ly.img.android.pesdk.backend.utils.AudioFallbackRules

class AudioEncoder(val format: MediaFormat) {

  val codec = createCodec(format)

  private fun createCodec(bestAudioFormat: MediaFormat): MediaCodec {

    // The number of combinations is the product of (values + 1) over all rules; for example, rules
    // with 2 and 1 values give 3 * 2 = 6 attempts.
    val rulesSizes = AudioFallbackRules.rules.map {
      1 + it.second.values.size
    }.fold(1) { acc, i ->
      acc * i
    }


    a@ for (testCodecIndex in 0 until rulesSizes) {
      try {
        val testEncoderMediaFormat = MediaFormat()

        b@ for ((rulesIndex, rule) in AudioFallbackRules.rules.withIndex()) {
          val (ruleKey, appliedRule) = rule
          val ruleValuesSize = AudioFallbackRules.rules[rulesIndex].second.values.size + 1

          // The divider is the product of the sizes of the earlier rules, so rule 0 changes
          // fastest. With sizes 3 and 2, index 4 gives (4/1)%3 = 1 and (4/3)%2 = 1, so both rules
          // use values[0].
          val divider = (0 until rulesIndex).map {
            1 + AudioFallbackRules.rules[it].second.values.size
          }.reduceOrNull { acc, i ->
            acc * i
          } ?: 1

          // -1 keeps the value of the original format
          val useValueIndex = (testCodecIndex / divider) % ruleValuesSize - 1
          val usedValue = appliedRule.type.let { type ->
            when (type) {
              String::class -> {
                if (useValueIndex == -1)
                  bestAudioFormat.getString(ruleKey)
                else
                  appliedRule.values[useValueIndex]
              }

              Int::class -> {
                if (useValueIndex == -1)
                  bestAudioFormat.getInteger(ruleKey)
                else
                  appliedRule.values[useValueIndex]
              }

              else -> throw NotImplementedError("AutoFallbackRule type is not implemented.")
            }
          }

          // A null value leaves the key unset in the test format.
          if (usedValue != null) {
            when (appliedRule.type) {
              String::class -> testEncoderMediaFormat.setString(ruleKey, usedValue as String)
              Int::class -> testEncoderMediaFormat.setInteger(ruleKey, usedValue as Int)
            }
          }
        }


        // These keys are set after the rule loop, so they override any rule with the same key.
        testEncoderMediaFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm")
        testEncoderMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32768)

        val testCodec = MediaCodec.createEncoderByType("audio/mp4a-latm")
        try {
          return testCodec.applyEncoderMediaFormat(testEncoderMediaFormat)
        } catch (ex: Exception) {
          testCodec.release()
          throw ex
        }

      } catch (ex: Exception) {
        // continue formatting with next rules
        continue@a
      }
    }
    throw IllegalStateException("AudioEncoder not supported")
  }
}



/**
 * Configures the codec in encode mode with no surface or crypto and returns the same codec.
 */
private fun MediaCodec.applyEncoderMediaFormat(format: MediaFormat): MediaCodec {
  this.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)

  return this
}
