/*
 * Holds the words of a design as a list of strings and splits, counts, recases and regroups them
 * into lines.
 */
package ly.img.android.pesdk.backend.text_design.type

import java.util.Locale

/**
 * The words of a text design, in text order; a row of a layout holds a part of them.
 */
class Words() : ArrayList<String>() {

    constructor(words: Collection<String>) : this() {
        addAll(words)
    }

    /** Adds the words of [text], split at spaces; empty parts are dropped. */
    fun splitIntoWords(text: String) {
        // Runs of spaces give empty parts, which are skipped; other whitespace stays inside words.
        for (word in text.split(' ')) {
            if (word.isNotEmpty()) add(word)
        }
    }

    /** The number of characters of all words, without the spaces between them. */
    fun countNumberOfCharacters(): Int = sumOf { it.length }

    /**
     * Case conversion follows the device's default locale.
     */
    fun copyInLowerCase(): Words = Words(map { it.lowercase(Locale.getDefault()) })

    fun copyInUpperCase(): Words = Words(map { it.uppercase(Locale.getDefault()) })

    /**
     * The words joined with spaces into [lineCount] strings, the words spread evenly (the first
     * strings take one more word when they do not divide evenly); no empty strings.
     */
    fun joined(lineCount: Int): List<String> {
        if (isEmpty() || lineCount <= 0) return emptyList()
        // Never more lines than words: 2 words over 4 lines give 2 strings.
        val lines = minOf(lineCount, size)
        val result = ArrayList<String>(lines)
        var index = 0
        for (line in 0 until lines) {
            val count = size / lines + if (line < size % lines) 1 else 0
            result.add(subList(index, index + count).joinToString(" "))
            index += count
        }
        return result
    }
}
