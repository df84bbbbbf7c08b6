/*
 * Serves the reader-service request interface with a simulated reader. Discovery returns a fixed
 * simulated reader under the constructor-supplied name. Payment collection launches
 * SimulatedContactlessPaymentActivity and blocks until that activity's shared result flow holds a
 * non-null value. Cancellation writes false into that same flow. Several other requests raise an
 * error whose message is built at runtime by one of three companion decoders, each of which
 * rebuilds its lookup table through methods resolved by MethodLookup and invoked reflectively.
 * SimulatedContactlessPaymentActivity.result is the only state shared across calls:
 * simulatedCollectPayment clears it before launching the activity, and cancelCollectPaymentMethod
 * can complete a pending wait by setting it.
 */
package com.stripe.cots.simulator

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.transition.p
import com.s.o.BlowfishUtil
import com.guard.cipher.PairCursor
import com.guard.cipher.ReverseCursor
import com.guard.lookup.MethodLookup
import com.stripe.cots.aidlservice.CotsActivateReaderRequest
import com.stripe.cots.aidlservice.CotsActivateReaderResponse
import com.stripe.cots.aidlservice.CotsCancelCollectPaymentMethodRequest
import com.stripe.cots.aidlservice.CotsCancelCollectPaymentMethodResponse
import com.stripe.cots.aidlservice.CotsCollectPaymentMethodRequest
import com.stripe.cots.aidlservice.CotsCollectPaymentMethodResponse
import com.stripe.cots.aidlservice.CotsCollectPinRequest
import com.stripe.cots.aidlservice.CotsCollectPinResponse
import com.stripe.cots.aidlservice.CotsContactlessResult
import com.stripe.cots.aidlservice.CotsDisconnectReaderRequest
import com.stripe.cots.aidlservice.CotsDisconnectReaderResponse
import com.stripe.cots.aidlservice.CotsDiscoverReaderRequest
import com.stripe.cots.aidlservice.CotsDiscoverReaderResponse
import com.stripe.cots.aidlservice.CotsKillAidlServerRequest
import com.stripe.cots.aidlservice.CotsKillAidlServerResponse
import com.stripe.cots.aidlservice.CotsReader
import com.stripe.cots.aidlservice.CotsServiceRequestHandler
import com.stripe.cots.aidlservice.CotsSetFakedContactlessOutcomeRequest
import com.stripe.cots.aidlservice.CotsSetFakedContactlessOutcomeResponse
import com.stripe.cots.aidlservice.CotsSimulatedCollectPaymentMethodRequest
import com.stripe.cots.aidlservice.CotsSimulatedCollectPaymentMethodResponse
import com.stripe.cots.aidlservice.CotsUpdateReaderRequest
import com.stripe.cots.aidlservice.CotsUpdateReaderResponse
import com.stripe.cots.common.CotsCollectionParameters
import com.stripe.cots.common.CotsCollectionType
import com.stripe.currency.Amount
import com.stripe.stripeterminal.external.models.RoutingPriority
import java.lang.reflect.Method
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Simulated handler that needs a Context able to start activities; readerName is the only reader
 * identity it reports.
 */
internal class SimulatedCotsServiceRequestHandler(
    private val context: Context,
    private val readerName: String
) : CotsServiceRequestHandler {
    /**
     * Ignores the request and returns one reader with error NONE and isSimulated true, so
     * discovery never fails here.
     */
    override fun discoverReader(request: CotsDiscoverReaderRequest): CotsDiscoverReaderResponse {
        return CotsDiscoverReaderResponse(
            reader = CotsReader(readerName, CotsReader.CotsError.NONE, isSimulated = true)
        )
    }
    
    /**
     * Always throws IllegalStateException through error(). View.MeasureSpec.getMode(0) is 0, so
     * decodeBlocks is asked for 45 characters from an empty block array.
     */
    override fun activateReader(request: CotsActivateReaderRequest): CotsActivateReaderResponse {
        error(decodeBlocks(intArrayOf(), 45 - View.MeasureSpec.getMode(0)).intern())
    }
    
    override fun updateReader(request: CotsUpdateReaderRequest): CotsUpdateReaderResponse {
        // Always throws. signum(elapsedRealtime()) is 1 whenever the clock is positive, which
        // gives an output length of 49.
        error(decodeBlocks(intArrayOf(), signum(SystemClock.elapsedRealtime()) + 48).intern())
    }
    
    override fun disconnectReader(request: CotsDisconnectReaderRequest): CotsDisconnectReaderResponse {
        // Always throws. getMode(0) is 0, so decodeTable gets offset 127 with no text or codes.
        error(decodeTable(null, null, "", View.MeasureSpec.getMode(0) + 127).intern())
    }
    
    override fun collectPaymentMethod(request: CotsCollectPaymentMethodRequest): CotsCollectPaymentMethodResponse {
        // Always throws. getPackedPositionType(0L) is 0 here, so the offset is again 127.
        error(decodeTable(null, null, "", 127 - ExpandableListView.getPackedPositionType(0L)).intern())
    }
    
    override fun cancelCollectPaymentMethod(request: CotsCancelCollectPaymentMethodRequest): CotsCancelCollectPaymentMethodResponse {
        // Writing false completes any wait in simulatedCollectPayment, because filterNotNull lets
        // it through. That call then answers with a CANCELED outcome.
        SimulatedContactlessPaymentActivity.result.value = false
        return CotsCancelCollectPaymentMethodResponse()
    }
    
    override fun simulatedCollectPayment(request: CotsSimulatedCollectPaymentMethodRequest): CotsSimulatedCollectPaymentMethodResponse {
        // runBlocking holds the calling thread until the activity or a cancel supplies a result.
        return runBlocking {
            // Clears the flow before launch. Without this, a true or false left over from an
            // earlier collection would end the wait at once.
            SimulatedContactlessPaymentActivity.result.value = null
            val collectionParameters = CotsCollectionParameters(
                amount = Amount(request.amount, request.currency),
                collectionType = CotsCollectionType.SALE,
                routingPriority = request.routingPriority?.let {
                    // A name that matches no RoutingPriority constant makes valueOf throw
                    // IllegalArgumentException. A null routingPriority leaves the field null.
                    RoutingPriority.valueOf(it)
                },
            )
            context.startActivity(Intent(context, SimulatedContactlessPaymentActivity::class.java).apply {
                // The extra key comes from decodePairs. PointF.length(0,0) is 0, so the shift is
                // 86, and indexOf("", '0') is -1, so the length is 82.
                putExtra(
                    decodePairs(
                        (signum(PointF.length(0.0f, 0.0f)) + 86).toByte(),
                        81 - TextUtils.indexOf("", '0'),
                        ""
                    ).intern(),
                    collectionParameters
                )
                // NEW_TASK is required because the Context may not be an Activity; starting an
                // activity from a non-Activity context without it throws AndroidRuntimeException.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
            // Suspends until the first non-null value arrives. There is no timeout, so if nothing
            // ever writes the flow, this request stays blocked.
            val result = SimulatedContactlessPaymentActivity.result.filterNotNull().first()
            CotsSimulatedCollectPaymentMethodResponse(
                if (result) {
                    // Worked shift for the reference number: getJumpTapTimeout() shr 16 is 0 for a
                    // millisecond timeout, giving shift 44. convertQuartSecToDecDegrees(0) is 0.0,
                    // giving length 19.
                    CotsContactlessResult(
                        outcome = CotsContactlessResult.ContactlessOutcome.PROCEED_ONLINE,
                        simulatedEmvBlob = request.simulatedEmvBlob,
                        referenceNumber = decodePairs(
                            (44 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toByte(),
                            signum(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 19,
                            ""
                        ).intern(),
                        authResponseCode = decodePairs(
                            (signum(TypedValue.complexToFloat(0)) + 61).toByte(),
                            15 - signum(ViewConfiguration.getGlobalActionKeyTimeout()),
                            ""
                        ).intern()
                    )
                } else {
                    // A false result, whether from the activity or from
                    // cancelCollectPaymentMethod, carries only the CANCELED outcome.
                    CotsContactlessResult(
                        outcome = CotsContactlessResult.ContactlessOutcome.CANCELED,
                    )
                }
            )
        }
    }
    
    override fun setFakedContactlessOutcome(request: CotsSetFakedContactlessOutcomeRequest): CotsSetFakedContactlessOutcomeResponse {
        // Always throws. axisFromString("") yields -1 for an unknown label, so the offset is 127.
        error(decodeTable(null, null, "", MotionEvent.axisFromString("") + 128).intern())
    }
    
    override fun killAidlServer(request: CotsKillAidlServerRequest): CotsKillAidlServerResponse {
        // Always throws. Color.green(0) is 0, so the offset is 127.
        error(decodeTable(null, null, "", Color.green(0) + 127).intern())
    }
    
    override fun collectPin(request: CotsCollectPinRequest): CotsCollectPinResponse {
        // Always throws. getKeyRepeatTimeout() shr 16 is 0 for a small millisecond value, so 47
        // characters are requested.
        error(decodeBlocks(intArrayOf(), 47 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).intern())
    }

    /**
     * Holds the tables and the three decoders used for error messages, the intent extra key and
     * the fixed result strings.
     */
    private companion object {
        /** Round keys for [decodeBlocks]. */
        private val keyTable = intArrayOf()

        /** Substitution table for [decodeTable]. */
        private val charTable = charArrayOf()
        /**
         * Not used directly. It is first passed through a reflective call, and the Int that
         * returns is subtracted from every table character in decodeTable.
         */
        private val tableSeed = 34725379
        /**
         * While this is true, decodeTable always returns from its byte branch, and the char and
         * code branches are not reached.
         */
        private val useBytes = true
        private val useChars = true

        /** Pair table for [decodePairs]. */
        private val pairTable = charArrayOf()
        /**
         * Passed through the same reflective call as the pair table, and its result is used as the
         * row width of that square table.
         */
        private val pairWidthSeed = '\u869b'

        /**
         * NaN fails both comparisons and maps to -1. The three overloads differ only in argument
         * type.
         */
        private fun signum(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        private fun signum(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        private fun signum(value: Long): Int = if (value > 0L) 1 else if (value == 0L) 0 else -1

        /** Runs a reflective call, rethrowing the underlying cause of a failure. */
        private inline fun <T> unwrapping(call: () -> T): T =
            try {
                // Method.invoke wraps a thrown exception in InvocationTargetException.
                call()
            } catch (e: Throwable) {
                // Rethrowing the cause makes callers see the target method's own exception. A
                // failure with no cause is rethrown unchanged.
                throw e.cause ?: e
            }

        /** Decodes a string stored as 64-bit blocks with a 16-round Feistel cipher. */
        private fun decodeBlocks(data: IntArray, length: Int): String {
            // The reflective helpers receive this state object and read or update its index, left
            // and right fields, so it must be the same instance across the whole loop.
            val state = BlowfishUtil()
            val block = CharArray(4)
            // Each Int yields two 16-bit chars, hence twice the input size.
            val chars = CharArray(data.size * 2)
            val intType = Int::class.javaPrimitiveType
            // The first pass over the key table only fixes the size of the working copy.
            val firstPass = IntArray(keyTable.size)
            // Each key entry is transformed by a reflective method that takes one Int. Only the
            // array size from this pass is used later.
            for (index in keyTable.indices) {
                firstPass[index] = unwrapping {
                    val method = MethodLookup.find(-1486629658) ?: MethodLookup.load(
                        ((Process.getThreadPriority(0) + 20) shr 6) + 17,
                        42157 - TextUtils.indexOf("", '0', 0),
                        View.combineMeasuredStates(0, 0).toChar(),
                        376058405, false, "", arrayOf<Class<*>?>(intType)
                    )
                    (method as Method).invoke(null, keyTable[index]) as Int
                }
            }
            // Sized from the first pass and filled from the second pass by the arraycopy below.
            val keys = IntArray(firstPass.size)
            val secondPass = IntArray(keyTable.size)
            for (index in keyTable.indices) {
                secondPass[index] = unwrapping {
                    val method = MethodLookup.find(-1486629658) ?: MethodLookup.load(
                        17 - signum(AudioTrack.getMinVolume()),
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 42158,
                        ExpandableListView.getPackedPositionGroup(0L).toChar(),
                        376058405, false, "", arrayOf<Class<*>?>(intType)
                    )
                    (method as Method).invoke(null, keyTable[index]) as Int
                }
            }
            System.arraycopy(secondPass, 0, keys, 0, firstPass.size)
            state.index = 0
            // Reads data[index] and data[index + 1] together, so the array must hold an even
            // number of ints or the second read goes out of bounds.
            while (state.index < data.size) {
                val index = state.index
                // Splits each Int into its high and low 16-bit halves. For example, 0x00410042
                // gives 0x0041 then 0x0042.
                block[0] = (data[index] shr 16).toChar()
                block[1] = data[index].toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                block[3] = data[index + 1].toChar()
                // Rebuilds the two 32-bit halves of the block from the four chars.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                BlowfishUtil.permuteKeys(keys)
                // Each round XORs the left half with keys[round], scrambles it, combines the
                // result through the reflective helper, and swaps the halves, so keys needs at
                // least 16 entries here.
                for (round in 0 until 16) {
                    state.left = state.left xor keys[round]
                    val mixed = BlowfishUtil.scramble(state.left)
                    val output = unwrapping {
                        val method = MethodLookup.find(810148064) ?: MethodLookup.load(
                            Process.getGidForName("") + 19,
                            KeyEvent.getModifierMetaStateMask().toByte() + 27633,
                            TextUtils.indexOf("", "", 0, 0).toChar(),
                            -2126510557, false, "",
                            arrayOf<Class<*>?>(Any::class.java, intType, Any::class.java, Any::class.java)
                        )
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    }
                    state.left = state.right
                    state.right = output
                }
                // Undoes the swap left by the last round before the final whitening with keys[16]
                // and keys[17]; keys therefore needs at least 18 entries.
                val left = state.left
                state.left = state.right
                state.right = left
                state.right = state.right xor keys[16]
                state.left = state.left xor keys[17]
                // ushr keeps the top half unsigned, so a negative half still yields a char in
                // 0..0xFFFF.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlowfishUtil.permuteKeys(keys)
                // index * 2 converts an Int position to a char position, since each Int became two
                // chars.
                val offset = state.index * 2
                chars[offset] = block[0]
                chars[offset + 1] = block[1]
                chars[offset + 2] = block[2]
                chars[offset + 3] = block[3]
                // Advances the block index.
                unwrapping {
                    val method = MethodLookup.find(-1297856524) ?: MethodLookup.load(
                        TextUtils.indexOf("", '0', 0) + 17,
                        46994 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        (17860 - View.MeasureSpec.getMode(0)).toChar(),
                        61710647, false, "", arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                    )
                    (method as Method).invoke(null, state, state)
                }
            }
            // Truncates to the requested length, which must not exceed chars.size or String
            // throws.
            return String(chars, 0, length)
        }

        /** Decodes a string read backwards through a substitution table. */
        private fun decodeTable(text: String?, codes: IntArray?, encoded: String?, offset: Int): String {
            // When encoded is null, bytes stays null, and the byte branch below then fails on
            // bytes!!.
            val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val chars = text?.toCharArray()
            val cursor = ReverseCursor()
            val intType = Int::class.javaPrimitiveType
            // Each entry is mapped through a reflective Int-to-Char method, so the working table
            // always matches charTable in size.
            val table = CharArray(charTable.size)
            for (index in charTable.indices) {
                table[index] = unwrapping {
                    val method = MethodLookup.find(2143023051) ?: MethodLookup.load(
                        signum(AudioTrack.getMaxVolume()) + 27,
                        35597 + View.MeasureSpec.getMode(0),
                        (View.MeasureSpec.getSize(0) + 48318).toChar(),
                        -827193080, false, "", arrayOf<Class<*>?>(intType)
                    )
                    (method as Method).invoke(null, charTable[index].code) as Char
                }
            }
            val seed = unwrapping {
                val method = MethodLookup.find(1444783992) ?: MethodLookup.load(
                    View.MeasureSpec.getSize(0) + 32,
                    49950 + AndroidCharacter.getMirror('0').code,
                    (55640 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                    -418102853, false, "", arrayOf<Class<*>?>(intType)
                )
                (method as Method).invoke(null, tableSeed) as Int
            }
            // Reads input back to front: decoded[0] comes from the last byte. Adding offset lifts
            // signed bytes into table range; for example, byte -1 with offset 127 selects
            // table[126].
            if (useBytes) {
                cursor.length = bytes!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val index = cursor.index
                    // Char minus Int in Kotlin gives a Char, so the seed shifts the table
                    // character down by its value.
                    decoded[index] = table[bytes[cursor.length - 1 - index] + offset] - seed
                    // Advances the cursor.
                    unwrapping {
                        val method = MethodLookup.find(-205893976) ?: MethodLookup.load(
                            TextUtils.indexOf("", '0') + 25,
                            TextUtils.getCapsMode("", 0, 0) + 42797,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                            1119070315, false, "", arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                return String(decoded)
            }
            // Unlike the byte branch, this one subtracts offset from each char code before the
            // table lookup.
            if (useChars) {
                cursor.length = chars!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val index = cursor.index
                    decoded[index] = table[chars[cursor.length - 1 - index].code - offset] - seed
                    // Advances the cursor.
                    unwrapping {
                        val method = MethodLookup.find(-205893976) ?: MethodLookup.load(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 24,
                            42797 - Color.green(0),
                            (-1 - signum(ExpandableListView.getPackedPositionForChild(0, 0))).toChar(),
                            1119070315, false, "", arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                return String(decoded)
            }
            // Advances inline rather than through the reflective helper. It uses the same reversed
            // read and seed subtraction.
            cursor.length = codes!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                val index = cursor.index
                decoded[index] = table[codes[cursor.length - 1 - index] - offset] - seed
                cursor.index = index + 1
            }
            return String(decoded)
        }

        /** Decodes a string stored as character pairs looked up in a square table. */
        private fun decodePairs(shift: Byte, length: Int, text: String?): String {
            // text is read only through chars!!, so a null text fails as soon as any character is
            // needed.
            val chars = text?.toCharArray()
            val pair = PairCursor()
            val intType = Int::class.javaPrimitiveType
            val table = CharArray(pairTable.size)
            for (index in pairTable.indices) {
                table[index] = unwrapping {
                    val method = MethodLookup.find(593910276) ?: MethodLookup.load(
                        17 - ExpandableListView.getPackedPositionType(0L),
                        52135 - KeyEvent.getModifierMetaStateMask().toByte(),
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                        -1838170937, false, "", arrayOf<Class<*>?>(intType)
                    )
                    (method as Method).invoke(null, pairTable[index].code) as Char
                }
            }
            // Converted to Char by the reflective call, and its code serves as the row width of
            // the table; table indices are row * width + column.
            val width = unwrapping {
                val method = MethodLookup.find(593910276) ?: MethodLookup.load(
                    17 - (Process.myTid() shr 22),
                    52136 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                    -1838170937, false, "", arrayOf<Class<*>?>(intType)
                )
                (method as Method).invoke(null, pairWidthSeed.code) as Char
            }
            val decoded = CharArray(length)
            val pairedLength: Int
            // An odd length leaves one unpaired last char, decoded by subtracting shift alone. For
            // example, length 15 pairs indices 0..13 and decodes index 14 directly.
            if (length % 2 != 0) {
                pairedLength = length - 1
                decoded[pairedLength] = chars!![pairedLength] - shift.toInt()
            } else {
                pairedLength = length
            }
            // A length of 0 or 1 skips pairing, so only the shift and the final XOR apply.
            if (pairedLength > 1) {
                pair.index = 0
                while (pair.index < pairedLength) {
                    val index = pair.index
                    pair.first = chars!![index]
                    pair.second = chars[index + 1]
                    // Identical chars in a pair are not looked up in the table; each one is only
                    // shifted.
                    if (pair.first == pair.second) {
                        decoded[index] = pair.first - shift.toInt()
                        decoded[index + 1] = pair.second - shift.toInt()
                    } else {
                        // The helper receives the pair cursor and width and returns the first
                        // char's column. It leaves row1, row2 and column2 in the cursor, where the
                        // code below reads them.
                        val column = unwrapping {
                            val method = MethodLookup.find(-928058284) ?: MethodLookup.load(
                                61 - signum(TypedValue.complexToFraction(0, 0.0f, 0.0f)),
                                4235 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                (11453 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                                2040992407, false, "",
                                arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                            )
                            (method as Method).invoke(
                                null,
                                pair, pair, width.code,
                                pair, pair, width.code,
                                pair, pair, width.code,
                                pair, pair, width.code,
                                pair
                            ) as Int
                        }
                        val secondColumn = pair.column2
                        // Same column: the helper returns the first table index, and the second is
                        // computed from row2 and column2.
                        if (column == secondColumn) {
                            val row = unwrapping {
                                val method = MethodLookup.find(863445312) ?: MethodLookup.load(
                                    23 - View.resolveSizeAndState(0, 0, 0),
                                    26259 - Process.getGidForName(""),
                                    (Process.myTid() shr 22).toChar(),
                                    -2105620605, false, "",
                                    arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                )
                                (method as Method).invoke(
                                    null,
                                    pair, pair, width.code, width.code,
                                    pair, pair, width.code, width.code,
                                    pair, width.code, pair
                                ) as Int
                            }
                            val second = pair.row2 * width.code + pair.column2
                            decoded[pair.index] = table[row]
                            decoded[pair.index + 1] = table[second]
                        } else if (pair.row1 == pair.row2) {
                            pair.column1 = p.b(pair.column1, width.code, 1, width.code)
                            pair.column2 = p.b(secondColumn, width.code, 1, width.code)
                            decoded[pair.index] = table[pair.row1 * width.code + pair.column1]
                            decoded[pair.index + 1] = table[pair.row2 * width.code + pair.column2]
                        } else {
                            // Different row and column: each char keeps its own row and takes the
                            // other's column, so the pair swaps columns.
                            val second = pair.row2 * width.code + pair.column1
                            decoded[pair.index] = table[pair.row1 * width.code + secondColumn]
                            decoded[pair.index + 1] = table[second]
                        }
                    }
                    // Steps two chars at a time, matching pairedLength, which is always even.
                    pair.index += 2
                }
            }
            // Every output char is XORed with 0x359a, including shifted equal pairs and the odd
            // tail. For example, 0x3599 becomes 0x0003.
            for (i in 0 until length) {
                decoded[i] = (decoded[i].code xor 0x359a).toChar()
            }
            return String(decoded)
        }
    }
}
