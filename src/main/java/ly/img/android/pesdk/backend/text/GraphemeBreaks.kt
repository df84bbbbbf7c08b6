/*
 * Lists grapheme boundary offsets from the platform character iterator, dropping those that would
 * split joiner sequences or detach skin-tone modifiers and tag characters.
 */
package ly.img.android.pesdk.backend.text

import java.text.BreakIterator

object GraphemeBreaks {

  private val characterBreaker = BreakIterator.getCharacterInstance()

  /**
   * fill breaks with grapheme indexes of the given text
   */
  @JvmStatic
  fun computeBreaks(text: String, breaks: ArrayList<Int>) {
    characterBreaker.setText(text)
    breaks.clear()
    while (true) {
      val index = characterBreaker.next()
      if (index == BreakIterator.DONE) {
        return
      }
      // The end offset is always kept; inner ones are never 0, so text[index - 1] stays in bounds.
      if (index == text.length) {
        breaks.add(index)
      } else if (text[index - 1] != '\u200D' && text.getOrNull(index) != '\u200D' &&
        !skinToneRange.contains(Character.codePointAt(text, index)) &&
        !tagRange.contains(Character.codePointAt(text, index))
      ) {
        breaks.add(index)
      }
    }
  }

  val flagRange = 0x1F1E6..0x1F1FF
  val skinToneRange = 0x1F3FB..0x1F3FF
  val tagRange = 0xE0020..0xE007F
}
