/*
 * Plays short synthesized beeps for the two alert kinds the emitter maps. The constructor renders
 * a success tone and a three-part alert tone once through the injected ToneSynthesizer.
 * emitAudioTone picks one of them, turns it into an AudioTrack, logs the request and starts
 * playback. The tone is chosen through Keys, whose static initializer fills an index table before
 * emitAudioTone can read it. Method names for the reflective calls on AudioAlertType come from
 * decryptInts and Keys.decryptString, which fetch helper methods by numeric id from MethodRegistry
 * and load them when none is cached; any failure is unwrapped to its cause and rethrown unchecked
 * through sneakyThrow.
 */
package com.app.audio;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.s.o.BlowfishUtil;
import com.app.crypto.CharCipherState;
import com.app.reflect.MethodRegistry;
import com.stripe.hardware.audio.EmvAudioToneEmitter;
import com.stripe.hardware.status.AudioAlertType;
import com.stripe.jvmcore.logging.terminal.log.SimpleLogger;
import com.stripe.loggingmodels.ApplicationTrace;
import com.stripe.loggingmodels.ApplicationTraceResult;

import java.lang.reflect.Method;

import kotlin.NoWhenBranchMatchedException;
import kotlin.TuplesKt;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import org.jetbrains.annotations.NotNull;

public final class AudioTrackToneEmitter implements EmvAudioToneEmitter {
    /**
     * Key material for decryptInts, which reads this one field twice: its length sizes the subkey
     * array, and its entries, each first passed through a registry-loaded int-to-int method,
     * become the subkeys.
     */
    private static int[] keySchedule = {};
    private final @NotNull SimpleLogger<ApplicationTrace, ApplicationTraceResult> logger;
    /**
     * Both tones are rendered once here and reused; each emitAudioTone call builds a new
     * AudioTrack from the stored Tone.
     */
    private final @NotNull Tone successTone;
    private final @NotNull Tone alertTone;

    public AudioTrackToneEmitter(@NotNull ToneSynthesizer toneSynthesizer,
            @NotNull SimpleLogger<ApplicationTrace, ApplicationTraceResult> logger) {
        this.logger = logger;
        // 500 ms at 1500 Hz and full volume; at PcmToneSynthesizer's default rate of 44100 Hz this
        // is 22050 samples, or 44100 bytes.
        this.successTone = toneSynthesizer.generateTone(DurationKt.toDuration(500, DurationUnit.MILLISECONDS), 1500.0, 1.0F);
        // Beep, gap, beep: 750 Hz for 200 ms, then 200 ms at frequency 0 and volume 0 (all-zero
        // samples), then 750 Hz again, joined with concat in that order for 600 ms in all.
        this.alertTone = toneSynthesizer.generateTone(DurationKt.toDuration(200, DurationUnit.MILLISECONDS), 750.0, 1.0F)
            .concat(toneSynthesizer.generateTone(DurationKt.toDuration(200, DurationUnit.MILLISECONDS), 0.0, 0.0F))
            .concat(toneSynthesizer.generateTone(DurationKt.toDuration(200, DurationUnit.MILLISECONDS), 750.0, 1.0F));
    }

    // Decodes packed cipher blocks with the key schedule; result[0] receives the first length chars.
    private static void decryptInts(int[] data, int length, Object[] result) {
        // The whole body sits in one try, so any Throwable, including checked ones from
        // reflection, leaves through sneakyThrow unchanged.
        try {
            BlowfishUtil bf = new BlowfishUtil();
            // block holds one 64-bit block as four 16-bit chars, and out has two chars per input
            // int, so n data ints yield at most 2n chars; length must not exceed that.
            char[] block = new char[4];
            char[] out = new char[data.length * 2];
            int[] firstKey = keySchedule;
            Class<Integer> intType = int.class;
            Throwable error;
            // A failed reflective call breaks out of this labelled block with error set and
            // reaches the unwrap-and-rethrow code after it; the normal path returns from inside
            // the block.
            decrypt: {
                if (firstKey != null) {
                    int keyLength = firstKey.length;
                    int[] decoded = new int[keyLength];
                    for (int i = 0; i < keyLength; i++) {
                        int entry = firstKey[i];
                        int decodedEntry;
                        try {
                            Object[] args = {entry};
                            // The registry id selects a cached int-to-int method; when lookup
                            // gives null, the method is loaded with a single int parameter type
                            // and then invoked statically with a null receiver.
                            Object method = MethodRegistry.lookup(-1486629658);
                            if (method == null) {
                                method = MethodRegistry.load((ViewConfiguration.getLongPressTimeout() >> 16) + 17,
                                        42158 - TextUtils.indexOf("", ""), (char) (ImageFormat.getBitsPerPixel(0) + 1),
                                        376058405, false, "", new Class[]{intType});
                            }
                            decodedEntry = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decrypt;
                        }
                        decoded[i] = decodedEntry;
                    }
                    // Only the length of the decoded first key is used below, to size subkeys.
                    firstKey = decoded;
                }
                int keyLength = firstKey.length;
                int[] subkeys = new int[keyLength];
                int[] secondKey = keySchedule;
                if (secondKey != null) {
                    int secondLength = secondKey.length;
                    int[] decoded = new int[secondLength];
                    for (int i = 0; i < secondLength; i++) {
                        int entry = secondKey[i];
                        int decodedEntry;
                        try {
                            Object[] args = {entry};
                            Object method = MethodRegistry.lookup(-1486629658);
                            if (method == null) {
                                method = MethodRegistry.load(TextUtils.indexOf("", "", 0) + 17,
                                        (android.os.Process.myPid() >> 22) + 42158, (char) TextUtils.indexOf("", ""),
                                        376058405, false, "", new Class[]{intType});
                            }
                            decodedEntry = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decrypt;
                        }
                        decoded[i] = decodedEntry;
                    }
                    secondKey = decoded;
                }
                // Copies keyLength entries, so the decoded second key must be at least as long as
                // the first.
                System.arraycopy(secondKey, 0, subkeys, 0, keyLength);
                // Resets the shared block cursor. The loop re-reads bf.index at its top, and
                // nothing else in this method advances it after this reset.
                bf.index = 0;
                blocks: while (true) {
                    int position = bf.index;
                    if (position < data.length) {
                        // Each block consumes data[position] and data[position + 1]: the high and
                        // low halves of the first int become c1 and c2, and those of the second
                        // int become c3 and c4.
                        int first = data[position];
                        char c1 = block[0] = (char) (first >> 16);
                        char c2 = block[1] = (char) first;
                        char c3 = block[2] = (char) (data[position + 1] >> 16);
                        position++;
                        char c4 = block[3] = (char) data[position];
                        // Reassembles the four chars into the 32-bit left and right halves.
                        bf.left = (c1 << 16) + c2;
                        bf.right = (c3 << 16) + c4;
                        // The subkeys go through expandKey before and after every block (see also
                        // the call after the output chars are formed).
                        BlowfishUtil.expandKey(subkeys);
                        // Sixteen Feistel-style rounds: left is XORed with the round subkey and
                        // passed through substitute, the loaded four-argument method turns that
                        // into the new right half, and the old right becomes left. Counting the
                        // final two whitening entries, subkeys needs at least 18 entries.
                        for (int round = 0; round < 16; round++) {
                            int mixed = BlowfishUtil.substitute(bf.left ^= subkeys[round]);
                            int next;
                            try {
                                Object[] args = new Object[4];
                                args[3] = bf;
                                args[2] = bf;
                                args[1] = mixed;
                                args[0] = bf;
                                Object method = MethodRegistry.lookup(810148064);
                                if (method == null) {
                                    method = MethodRegistry.load(18 - TextUtils.indexOf("", ""),
                                            27632 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                                            (char) (ViewConfiguration.getScrollBarSize() >> 8), -2126510557, false, "",
                                            new Class[]{Object.class, intType, Object.class, Object.class});
                                }
                                next = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break blocks;
                            }
                            bf.left = bf.right;
                            bf.right = next;
                        }
                        // Undoes the last round's swap, then whitens right with subkeys[16] and
                        // left with subkeys[17].
                        int left = bf.left;
                        int right = bf.left = bf.right;
                        bf.right = left;
                        int newRight = left ^ subkeys[16];
                        bf.right = newRight;
                        int newLeft = right ^ subkeys[17];
                        bf.left = newLeft;
                        // Unsigned shifts split the results back into four 16-bit chars.
                        block[0] = (char) (newLeft >>> 16);
                        block[1] = (char) newLeft;
                        block[2] = (char) (newRight >>> 16);
                        block[3] = (char) newRight;
                        BlowfishUtil.expandKey(subkeys);
                        // The block at cursor index is written to out[2*index] through
                        // out[2*index+3]; for index 2, the chars land at positions 4 to 7.
                        int index = bf.index;
                        out[index * 2] = block[0];
                        out[index * 2 + 1] = block[1];
                        out[index * 2 + 2] = block[2];
                        out[index * 2 + 3] = block[3];
                        try {
                            Object[] args = new Object[2];
                            args[1] = bf;
                            args[0] = bf;
                            // This two-argument call on bf is the last step of each pass. Because
                            // the next pass reads bf.index again, the loop ends only when that
                            // index reaches data.length.
                            Object method = MethodRegistry.lookup(-1297856524);
                            if (method == null) {
                                method = MethodRegistry.load((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 16,
                                        46993 - TextUtils.lastIndexOf("", '0'),
                                        (char) (17860 - (KeyEvent.getMaxKeyCode() >> 16)), 61710647, false, "",
                                        new Class[]{Object.class, Object.class});
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable e) {
                            error = e;
                            break;
                        }
                    }
                    // Reached once the cursor passes the end of data; only the first length chars
                    // are kept, dropping any trailing chars of the last block.
                    result[0] = new String(out, 0, length);
                    return;
                }
            }
            // Method.invoke wraps a callee's exception in InvocationTargetException, so the cause
            // is rethrown when present and the error itself otherwise.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void emitAudioTone(@NotNull AudioAlertType toneType) {
        try {
            // Reading this table triggers the static initializer of Keys on first use, which fills
            // it before the read completes.
            int[] switchMap = Keys.$SwitchMap$com$stripe$hardware$status$AudioAlertType;
            int ordinal;
            try {
                // The decoded string is used as the name of a no-argument method on
                // AudioAlertType, and its Integer result indexes switchMap; a null parameter array
                // in getMethod and invoke counts as no parameters.
                int[] encrypted = {};
                int length = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 7;
                Object[] result = new Object[1];
                decryptInts(encrypted, length, result);
                ordinal = (Integer) AudioAlertType.class.getMethod((String) result[0], null).invoke(toneType, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Tone attr;
            // A table value of 1 selects successTone and 2 selects alertTone; any type Keys left
            // at 0 (neither SUCCESS nor ALERT) throws NoWhenBranchMatchedException.
            switch (switchMap[ordinal]) {
                case 1:
                    attr = this.successTone;
                    break;
                case 2:
                    attr = this.alertTone;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            // Each call builds a fresh AudioTrack from the stored tone and plays it without
            // keeping it in a field.
            AudioTrack track = attr.toAudioTrack();
            // Logs the requested type as a key-value pair before playback starts.
            logger.i("", TuplesKt.to("", toneType));
            track.play();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The generic cast is unchecked and erased, so any Throwable, checked or not, is thrown as is.
     * The method never returns; the RuntimeException return type only lets callers write throw
     * sneakyThrow(...) to end a path.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Maps AudioAlertType ordinals to the switch cases used by emitAudioTone.
    public static final class Keys {
        /**
         * These three key fields are mixed into every char decryptString produces, and they stay
         * zero until initKeys runs.
         */
        private static char keyChar;
        private static int keyInt;
        private static long keyLong;
        /**
         * Indexed by the Integer the reflective lookup returns for a type: 1 means the success
         * tone, 2 the alert tone and 0 unmapped.
         */
        public static final int[] $SwitchMap$com$stripe$hardware$status$AudioAlertType;

        static {
            try {
                // Must come first, because decryptString below reads keyLong, keyInt and keyChar,
                // which would otherwise still be zero.
                initKeys();
                // Sized by the enum's constant count so every value obtained for a type has a
                // slot; entries that are not set stay 0.
                int[] mapping = new int[AudioAlertType.values().length];
                try {
                    AudioAlertType type = AudioAlertType.SUCCESS;
                    int ordinal;
                    try {
                        // The offset and mask are computed from platform calls at run time and
                        // passed to decryptString as xorKey and magicChar.
                        int offset = MotionEvent.axisFromString("") + 169854038;
                        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                        char mask = (char) (-1 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1));
                        Object[] result = new Object[1];
                        decryptString("", offset, mask, "", "", result);
                        ordinal = (Integer) AudioAlertType.class.getMethod((String) result[0], null).invoke(type, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    mapping[ordinal] = 1;
                } catch (NoSuchFieldError e) {}
                try {
                    AudioAlertType type = AudioAlertType.ALERT;
                    int ordinal;
                    try {
                        int offset = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 169854037;
                        char mask = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                        Object[] result = new Object[1];
                        decryptString("", offset, mask, "", "", result);
                        ordinal = (Integer) AudioAlertType.class.getMethod((String) result[0], null).invoke(type, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    mapping[ordinal] = 2;
                } catch (NoSuchFieldError e) {}
                // Published only after both entries are set.
                $SwitchMap$com$stripe$hardware$status$AudioAlertType = mapping;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Public and callable again at any time; each call restores the same three values.
         */
        public static void initKeys() {
            keyLong = 5176735923693121385L;
            keyInt = -638148667;
            keyChar = '\u9fc5';
        }

        // Decodes key1 with a rolling key state built from encrypted and key2; result[0] receives the string.
        private static void decryptString(String encrypted, int xorKey, char magicChar, String key1, String key2, Object[] result) {
            try {
                // All three strings must be non-null, since their lengths are read
                // unconditionally. encrypted needs at least three chars for the index-2
                // adjustment, and key2 needs four once key1 has four or more chars.
                char[] key2Chars = key2 != null ? key2.toCharArray() : null;
                char[] dataChars = key1 != null ? key1.toCharArray() : null;
                char[] encryptedChars = encrypted != null ? encrypted.toCharArray() : null;
                CharCipherState state = new CharCipherState();
                int keyLength = key2Chars.length;
                char[] keyChars = new char[keyLength];
                int stateLength = encryptedChars.length;
                char[] stateChars = new char[stateLength];
                // Works on fresh arrays so that key and state chars can be rewritten as each
                // output char is produced.
                System.arraycopy(key2Chars, 0, keyChars, 0, keyLength);
                System.arraycopy(encryptedChars, 0, stateChars, 0, stateLength);
                // The first key char and the third state char are adjusted before any output: the
                // first by XOR with magicChar, the third by adding xorKey, truncated to 16 bits.
                keyChars[0] ^= magicChar;
                stateChars[2] += (char) xorKey;
                int outLength = dataChars.length;
                char[] out = new char[outLength];
                // state.index is both the loop counter and the output position; it advances only
                // at the end of a successful step.
                state.index = 0;
                while (state.index < outLength) {
                    Throwable error;
                    failure: {
                        int first;
                        int second;
                        try {
                            Object[] args = {state};
                            // Two loaded one-argument methods read the shared state and return the
                            // indices first and second, used to index stateChars and keyChars.
                            Object method = MethodRegistry.lookup(-1204015521);
                            if (method == null) {
                                int base = Color.alpha(0) + 46;
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                method = MethodRegistry.load(base,
                                        (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 30096,
                                        (char) (45040 - (android.os.Process.getThreadPriority(0) + 20 >> 6)), 154519708,
                                        false, "", new Class[]{Object.class});
                            }
                            first = (Integer) ((Method) method).invoke(null, args);
                            Object[] secondArgs = {state};
                            Object secondMethod = MethodRegistry.lookup(-424566856);
                            if (secondMethod == null) {
                                secondMethod = MethodRegistry.load(34 - ExpandableListView.getPackedPositionGroup(0L),
                                        31372 - KeyEvent.normalizeMetaState(0),
                                        (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 33102), 1471707515,
                                        false, "", new Class[]{Object.class});
                            }
                            second = (Integer) ((Method) secondMethod).invoke(null, secondArgs);
                        } catch (Throwable e) {
                            error = e;
                            break failure;
                        }
                        // product is keyChars[index % 4] times 32718 as an int; a key char of 2,
                        // for example, gives 65436.
                        int product = keyChars[state.index % 4] * 32718;
                        char stateChar = stateChars[first];
                        Object[] args;
                        Object method;
                        try {
                            // Passes state, product and the char at stateChars[first] to a
                            // three-argument method; its effect shows only through state, whose
                            // value field is read below.
                            args = new Object[3];
                            args[2] = (int) stateChar;
                            args[1] = product;
                            args[0] = state;
                            method = MethodRegistry.lookup(-580560550);
                        } catch (Throwable e) {
                            error = e;
                            break failure;
                        }
                        Class<Integer> intType = int.class;
                        try {
                            if (method == null) {
                                method = MethodRegistry.load(Color.blue(0) + 27,
                                        (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 23694,
                                        (char) (Color.red(0) + 53411), 1819066265, false, "",
                                        new Class[]{Object.class, intType, intType});
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break failure;
                        }
                        // The same multiplier is applied to keyChars[second]; a second loaded
                        // method combines that product with stateChars[first] into the char
                        // written back at stateChars[second].
                        int secondProduct = keyChars[second] * 32718;
                        char secondStateChar = stateChars[first];
                        char mixed;
                        try {
                            Object[] mixArgs = new Object[2];
                            mixArgs[1] = (int) secondStateChar;
                            mixArgs[0] = secondProduct;
                            Object mixMethod = MethodRegistry.lookup(850824770);
                            if (mixMethod == null) {
                                int base = 22 - TextUtils.lastIndexOf("", '0', 0, 0);
                                long uptimeMillis = SystemClock.uptimeMillis();
                                mixMethod = MethodRegistry.load(base,
                                        (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 48572,
                                        (char) Drawable.resolveOpacity(0, 0), -2084607871, false, "",
                                        new Class[]{intType, intType});
                            }
                            mixed = (Character) ((Method) mixMethod).invoke(null, mixArgs);
                        } catch (Throwable e) {
                            error = e;
                            break failure;
                        }
                        // Rewriting stateChars and keyChars here feeds every later char, so chars
                        // must be produced strictly in index order.
                        stateChars[second] = mixed;
                        char keyValue = keyChars[second] = state.value;
                        int index = state.index;
                        // The output char is the low 16 bits of state.value XOR the input char XOR
                        // the three key fields, each masked by the same constant; the long and int
                        // terms are cut down by the final char cast.
                        out[index] = (char) (int) (keyValue ^ dataChars[index] ^ (keyLong ^ 0xa8d61788d9f69fc5L)
                                ^ (int) (keyInt ^ 0xa8d61788d9f69fc5L) ^ (char) (int) (keyChar ^ 0xa8d61788d9f69fc5L));
                        state.index = index + 1;
                        continue;
                    }
                    // Unwraps an InvocationTargetException to its cause, as in the other
                    // reflective paths.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                // The resulting string has exactly as many chars as key1.
                result[0] = new String(out);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Same unchecked rethrow as the outer class, so the static initializer can propagate
         * checked exceptions.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
