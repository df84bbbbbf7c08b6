package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.ConfigAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.random.ArrayRandom
import ly.img.android.pesdk.backend.random.RandomSeedable
import ly.img.android.pesdk.backend.random.SeededRandom
import ly.img.android.pesdk.backend.random.addToPool
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData
import ly.img.android.pesdk.backend.text_design.model.background.BackgroundRenderer
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextRow
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A TextDesign encapsulate and build it's layout from the input text.
 * It holds a list of fonts which are used to style te text.
 */
abstract class TextDesign : ConfigAsset {

  open var fontIdentifiers: List<String> = emptyList()
  protected val fonts by lazy {
    // Resolved on first use, which reads assetConfig and needs stateHandler to be set by then.
    Array(fontIdentifiers.size) { assetConfig.getAssetOf(FontAsset::class, fontIdentifiers[it]) }
  }

  /**
   * A random pool to prefill with own random sources
   * @see RandomSeedable.addToPool
   */
  val randomPool = HashSet<RandomSeedable>()

  /**
   * Picks a random font from [fonts]
   */
  protected val pseudoFontRandom = ArrayRandom { fonts }.addToPool(randomPool)

  /**
   * Generate the number of extra lines, from 0 up to 40% of the estimated line count
   */
  protected val extraLineRandom = SeededRandom().addToPool(randomPool)

  /**
   * Picks the line that gets the next of the remaining words
   */
  protected val wordRandom = SeededRandom().addToPool(randomPool)

  /**
   * Describes how big ist the text block
   */
  val frame = MultiRect.obtainPermanentSize(0f, 0f)

  /**
   * A gap between lines. Adds to the lines height.
   *
   * [spacing] < 0 => the line overlap
   */
  open var spacing: Float = 0f

  /**
   * [ConfigAsset] override with [common] data.
   * @param identifier unique design ID
   */
  constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier) {
    this.fontIdentifiers = fontIdentifiers
  }

  final override val configType: Class<out ConfigAsset> get() = TextDesign::class.java

  /**
   * [ConfigAsset] unbound override
   */
  @Suppress("UNUSED")
  constructor(parcel: Parcel) : super(parcel) {
    fontIdentifiers = parcel.createStringArrayList()!!
  }

  /**
   * access to [AssetConfig] to load [FontAsset]'s
   * @see fonts
   */
  var stateHandler: StateHandler? = null

  /**
   * @see stateHandler
   */
  protected val assetConfig by lazy(LazyThreadSafetyMode.NONE) {
    if (stateHandler == null) {
      // The lazy value is not cached when this throws, so a later call after setting stateHandler
      // can still succeed.
      throw RuntimeException("You have to call bindStateHandler before you can render the layout")
    }
    stateHandler!!.getStateModel(AssetConfig::class.java)
  }

  /**
   * This method pick a font for you.
   * @param rowIndex current index of line in a text block
   * @param wordsInLine [Words] of this line
   */
  open fun pickFont(rowIndex: Int, wordsInLine: Words): FontAsset {
    // Fails when no font identifiers are given, because the font array is then empty.
    return pseudoFontRandom.pick()
  }

  /**
   * This create the [TextDesignLayoutData] for a given String
   *
   * @param rawText your user input
   */
  open fun createLayout(rawText: String): TextDesignLayoutData {
    val normalizedText = this.normalizeText(rawText)
    val allWords = Words().also { it.splitIntoWords(normalizedText) }


    var row = this.estimateLineCount(allWords)
    if (allWords.size >= 4) {
      // The extra range is at least 0..1; for 9 words the estimate is 3, 3 * 0.4 = 1.2 becomes 1,
      // so 0 or 1 lines are added.
      val extraLineParBy5Words = max(row * 0.4f, 1f).toInt()
      // add random line adds
      row += extraLineRandom.nextIntInRange(0..extraLineParBy5Words)
    }
    // Capped so there are never more rows than words, which keeps each row at least one word.
    row = min(row, maxLineCount(allWords))
    val rowCount = row
    val wordsCount = allWords.size

    // An empty text gives zero rows and zero words and is allowed.
    if (rowCount == 0 && wordsCount > 0) {
      throw IllegalArgumentException("zero lines by more then zero words")
    }

    val wordLayout = ArrayList<Words>()

    // Number of words in lines
    val wordDist = IntArray(rowCount) { 1 }
    // Distribute the rest of the [wordsCount] randomly over all lines
    (rowCount until wordsCount).forEach {
      // Words past the first one per row are added to random rows, so the sum of wordDist equals
      // wordsCount.
      wordDist[wordRandom.nextInt(rowCount)] += 1
    }

    // Now we create the [Words] list of the rows
    var wordOffSet = 0
    wordDist.forEachIndexed { _, value ->
      val endIndex = wordOffSet + value
      // The end index is clamped to the word count as a guard, though the sums already match.
      wordLayout.add(Words(allWords.subList(wordOffSet, min(endIndex, allWords.size))))
      wordOffSet = endIndex
    }

    // Merge lines with fewer than three characters into a neighbour line
    do {
      var index = -1
      for ((counter, words) in wordLayout.iterator().withIndex()) {
        if (words.countNumberOfCharacters() < 3) {
          index = counter
          break
        }
      }
      if (index > -1) {
        val before = wordLayout.getOrNull(index - 1)
        val after = wordLayout.getOrNull(index + 1)

        // A missing neighbour counts as Int.MAX_VALUE, so the existing side always wins.
        val beforeCount = before?.countNumberOfCharacters() ?: Int.MAX_VALUE
        val afterCount = after?.countNumberOfCharacters() ?: Int.MAX_VALUE
        // Decide if we want to append to the line before or after
        if (beforeCount < afterCount) {
          before?.addAll(wordLayout.removeAt(index))
        } else {
          // Inserted at the front so the word order stays as in the text.
          after?.addAll(0, wordLayout.removeAt(index))
        }
      }
    } while (index > -1 && wordLayout.size > 1)

    val allLines = finishLines(wordLayout)

    // Frame left and right are fractions of a width of 1000; with 0.1 on each side the width is
    // 800.
    val maxWidth = 1000 - frame.left * 1000 - 1000 * frame.right
    return TextDesignLayoutData(
      normalizedText,
      allLines,
      frame,
      spacing,
      layoutWithHeader(createRows(allLines, maxWidth), maxWidth),
      createBackground()
    )
  }

  /**
   * The final rows of the layout, [width] wide: designs put rows above the text rows (a header)
   * here; by default the rows stay as they are.
   */
  open fun layoutWithHeader(lines: ArrayList<TextDesignRow>, width: Float): ArrayList<TextDesignRow> {
    return lines
  }

  /**
   * True while [createRow] makes the first row of the layout.
   */
  protected var isFirstLine = false

  @Suppress("UNUSED_PARAMETER")
  open fun createBackground(): BackgroundRenderer? {
    return null
  }

  /**
   * Create for every [Words] a [TextDesignRow] and all the elements in it
   * @param allLines list of the layout lines
   *
   * @see createRow
   * @see TextDesignRow.updateElements
   */
  @Suppress("UNUSED_PARAMETER")
  open fun createRows(allLines: ArrayList<Words>, maxWidth: Float): ArrayList<TextDesignRow> {
    val wordLines: ArrayList<TextDesignRow> = ArrayList(allLines.size)
    allLines.forEachIndexed { index, words ->
      val defaultAttributes = TextDesignAttributes.DEFAULT
      // Picks one font per row in order, so the font sequence follows the seeded pool.
      val attr = TextDesignAttributes(pickFont(index, allLines[index]), 30)
      isFirstLine = index == 0
      val row = createRow(words, index, maxWidth, attr)
      // Elements are built before the row is returned, so callers get a laid out row.
      row.updateElements()
      wordLines.add(row)
    }
    return wordLines
  }

  /**
   * This method is a helper method to limit the maximum number of lines
   */
  open fun maxLineCount(allWords: Words): Int {
    return allWords.size
  }

  /**
   * This method is a helper method to handle the estimation of the lines count inside this [TextDesign].
   *
   * @param allWords A [Words] describes all words in this [TextDesign]
   */
  open fun estimateLineCount(allWords: Words): Int {
    // For 10 words the estimate is ceil(sqrt(10)) = 4 lines.
    return ceil(sqrt(allWords.size.toDouble())).toInt()
  }

  /**
   * This method modify the final lines list.
   */
  @Suppress("UNUSED_PARAMETER")
  open fun finishLines(inputLines: ArrayList<Words>): ArrayList<Words> {
    return inputLines
  }

  /**
   * Helper method to normalize the input string.
   * For instance you could replace all spaces char by ' ' or trim it.
   */
  open fun normalizeText(inputText: String): String {
    // normalize text => replace new lines
    return inputText.replace('\n', ' ').replace('\t', ' ')
  }

  /**
   * This creates [TextDesignRow] for every [Words] you got.
   *
   * @param words a sub list of the [TextDesign] text
   * @param rowIndex index of the line in the text layout
   * @param attr default font and color attributes.
   */
  @Suppress("UNUSED_PARAMETER")
  open fun createRow(
    words: Words,
    rowIndex: Int,
    maxWidth: Float,
    attr: TextDesignAttributes
  ): TextDesignRow {
    return TextRow(words, maxWidth, attr)
  }

  @Suppress("HardCodedStringLiteral")
  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // Written after the superclass data, in the same order the Parcel constructor reads it back.
    dest.writeStringList(fontIdentifiers)
  }
}
