/*
 * Runs one EMV card transaction through the Visa VAC thin client over a caller-supplied
 * CardChannel and returns a shared TransactionResult. getInstance builds one processor, which
 * initializes the client and seeds a terminals map. processTransaction clears client data, stores
 * the channel, builds a Transaction from the TerminalConfig map and starts it with a CardReader
 * and a TransactionListener. CardReader sends every command to the channel and logs each command
 * and response into the active result. After startTransaction returns, the CVM and one config
 * entry are copied into the result TLV map, and the final status string is mapped to a
 * TransactionStatus.
 */
package com.sdk.emv;

import android.app.Activity;
import android.content.Context;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sdk.cipher.CipherState;
import com.sdk.reflect.MethodCache;
import com.visa.vac.tc.VACThinClient;
import com.visa.vac.tc.emvconverter.EmvReader;
import com.visa.vac.tc.emvconverter.Transaction;
import com.visa.vac.tc.emvconverter.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class TransactionProcessor {
    // Counters feeding the opaque branch conditions below
    private static int stateCursor;
    private static int stateBase = 1;
    private static final String TAG = "Billing";
    /**
     * Set by the constructor and passed to startTransaction; because it is static, it holds the
     * context of whichever call created the single instance.
     */
    private static Context appContext = null;
    private static TransactionProcessor instance = null;
    /**
     * The result of the current transaction; sendAndReceive appends to it through getActiveResult,
     * so it must be set before the client sends any command.
     */
    private static TransactionResult activeConnect = null;
    private static HashMap<String, byte[]> terminals;
    /**
     * Maps the CVM name reported on the Transaction to a CvmType whose code goes into the result
     * TLV.
     */
    private static HashMap<String, CvmType> cvmMap;
    /**
     * Translates the client's final status string: TERMINATED becomes ABORTED and TRYAGAIN becomes
     * SELECTAGAIN, and a string not listed here yields a null status.
     */
    private static HashMap<String, TransactionStatus> statusMap;
    /**
     * These three fields, each XORed with a fixed 64-bit constant, make up the per-character XOR
     * term in decode.
     */
    private static long keyLong;
    private static int keyInt;
    private static char keyChar;
    /**
     * The channel of the current transaction; each processTransaction call replaces it, and
     * CardReader reads it through getCardChannel.
     */
    private CardChannel cardChannel;

    static {
        stateCursor = 0;

        statusMap = new HashMap<String, TransactionStatus>() {
            {
                put("COMPLETED", TransactionStatus.COMPLETED);
                put("TERMINATED", TransactionStatus.ABORTED);
                put("DECLINED", TransactionStatus.DECLINED);
                put("TRYAGAIN", TransactionStatus.SELECTAGAIN);
                put("TRYNEXT", TransactionStatus.TRYNEXT);
            }
        };
        cvmMap = new HashMap<String, CvmType>() {
            {
                put("CVMNotRequired", CvmType.CVM_NOT_REQUIRED);
                put("CVMSignature", CvmType.SIGNATURE);
                put("CVMOnlinePIN", CvmType.ONLINE_PIN);
                put("CVMDeclined", CvmType.CVM_DECLINED);
            }
        };
        // Field initializers run first, so stateBase is 1 here: i is 38, which is even, and class
        // setup continues with stateCursor at 38.
        int i = stateBase + 37;
        stateCursor = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    /**
     * Sets the three key fields that decode reads; the static block below calls it once at class
     * load.
     */
    public static void initKeys() {
        keyLong = -1970008931284878767L;
        keyInt = -638148667;
        keyChar = '\u9fc5';
    }

    static {
        // Static blocks run in source order, so the keys are set after the maps are built.
        initKeys();
    }

    /**
     * The callback handed to startTransaction. Each method updates only the class counters and
     * reads nothing from the Transaction, so outcome data is taken from the Transaction after
     * startTransaction returns.
     */
    public final class TransactionListener implements VACThinClient.TransactionCallback {
        private static int stateCursor;
        private static int stateBase = 1;

        private TransactionListener(byte b) {
        }

        public TransactionListener() {
            this((byte) 0);
        }

        @Override // com.visa.vac.tc.VACThinClient.TransactionCallback
        public final void onCVM(int i, Transaction transaction) {
            stateCursor = (stateBase + 33) % 128;
        }

        @Override // com.visa.vac.tc.VACThinClient.TransactionCallback
        public final void onFailure(int i, Transaction transaction) {
            stateCursor = (stateBase + 39) % 128;
        }

        @Override // com.visa.vac.tc.VACThinClient.TransactionCallback
        public final void onProgress(int i, Transaction transaction) {
            int i2 = stateCursor + 25;
            stateBase = i2 % 128;
            if (i2 % 2 == 0) {
                throw null;
            }
        }

        @Override // com.visa.vac.tc.VACThinClient.TransactionCallback
        public final void onComplete(int i, Transaction transaction) {
            int i2 = stateBase + 53;
            stateCursor = i2 % 128;
            if (i2 % 2 != 0) {
                throw null;
            }
        }
    }

    /**
     * The EmvReader that the client drives for card I/O; it reports 1 as both interface type and
     * active interface and sends commands to the enclosing processor's channel.
     */
    public final class CardReader extends EmvReader {
        private static int stateBase;
        private static int stateCursor = 1;

        private CardReader() {
        }

        public CardReader(byte b) {
            this();
        }

        @Override
        public final boolean start() {
            int i = stateBase + 69;
            stateCursor = i % 128;
            if (i % 2 == 0) {
                throw null;
            }
            return true;
        }

        @Override
        public final void stop() {
            stateCursor = (stateBase + 97) % 128;
        }

        @Override
        public final int getInterfaceType() {
            int i = stateBase + 59;
            stateCursor = i % 128;
            if (i % 2 == 0) {
                int result = 32 / 0;
            }
            return 1;
        }

        @Override
        public final boolean isCardPresent() {
            boolean isCardPresent;
            // Uses the enclosing processor's channel, so presence reflects the CardChannel passed
            // to the latest processTransaction call.
            TransactionProcessor processor = TransactionProcessor.this;
            int i2 = stateBase + 7;
            stateCursor = i2 % 128;
            if (i2 % 2 == 0) {
                TransactionProcessor.getCardChannel(processor).isCardPresent();
                throw null;
            }
            isCardPresent = TransactionProcessor.getCardChannel(processor).isCardPresent();
            stateBase = (stateCursor + 97) % 128;
            return isCardPresent;
        }

        @Override
        public final int getActiveInterface() {
            stateBase = ((stateCursor = (stateBase + 13) % 128) + 53) % 128;
            return 1;
        }

        @Override
        public final void updateActivity(Activity activity) {
            int i = stateCursor + 39;
            stateBase = i % 128;
            if (i % 2 != 0) {
                throw null;
            }
        }

        @Override
        public final byte[] sendAndReceive(byte[] command) {
            int i = stateBase + 73;
            stateCursor = i % 128;
            if (i % 2 == 0) {
                getActiveResult().addCommand(command);
                byte[] response = TransactionProcessor.getCardChannel(TransactionProcessor.this).transceive(command);
                getActiveResult().addResponse(response);
                throw null;
            }
            // Requires activeConnect to be set, which processTransaction does before starting. The
            // command is logged before transmitting and the response after, so if transceive
            // throws, the log holds a command with no response.
            getActiveResult().addCommand(command);
            byte[] response = TransactionProcessor.getCardChannel(TransactionProcessor.this).transceive(command);
            getActiveResult().addResponse(response);
            int i2 = stateCursor + 91;
            stateBase = i2 % 128;
            if (i2 % 2 != 0) {
                throw null;
            }
            return response;
        }

        @Override
        public final void sendCancel() {
            int i = stateCursor + 17;
            stateBase = i % 128;
            if (i % 2 != 0) {
                throw null;
            }
        }
    }

    /**
     * Static accessor through which the inner CardReader reads the private channel of a given
     * processor.
     */
    public static CardChannel getCardChannel(TransactionProcessor billing) {
        int i = stateBase + 41;
        stateCursor = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        CardChannel cardChannel = billing.cardChannel;
        int i2 = stateBase + 69;
        stateCursor = i2 % 128;
        return cardChannel;
    }

    /**
     * Returns the static result shared by all calls, which is null until the first
     * processTransaction call.
     */
    public static TransactionResult getActiveResult() {
        int stateBase = TransactionProcessor.stateBase;
        TransactionResult connect = activeConnect;
        stateCursor = (stateBase + 101) % 128;
        return connect;
    }

    /**
     * Creates the single processor lazily; the context argument is used only on the call that
     * creates it, and later calls ignore it.
     */
    public static TransactionProcessor getInstance(Context context) {
        int i = stateCursor + 15;
        stateBase = i % 128;
        if (i % 2 == 0) {
            int i2 = 50 / 0;
        }
        if (instance == null) {
            instance = new TransactionProcessor(context);
        }
        TransactionProcessor processor = instance;
        int i3 = stateBase + 35;
        stateCursor = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
        return processor;
    }

    /**
     * Initializes the thin client and seeds terminals with one TerminalInfo value; any failure
     * leaves through sneakyThrow as an undeclared throwable.
     */
    private TransactionProcessor(Context context) {
        try {
            appContext = context;
            try {
                VACThinClient.getInstance().init(context, "", "", null);
                terminals = new HashMap<>();
                terminals.put(Utils.shortToString((short) -8446), TerminalInfo.getTagValue());
            } catch (Exception e) {
                try {
                    int offset = 1865241885 + TextUtils.getOffsetBefore("", 0);
                    char mask = (char) (View.getDefaultSize(0, 0) + 55254);
                    Object[] result = new Object[1];
                    decode("", offset, mask, "", "", result);
                    // Looks up a no-argument Throwable method by the name decode returns and calls
                    // it on the caught exception.
                    Throwable.class.getMethod((String) result[0], null).invoke(e, null);
                } catch (Throwable e1) {
                    // Reflective invoke wraps errors raised by the target in
                    // InvocationTargetException, so the cause is rethrown to surface the original;
                    // a throwable without a cause, such as a failed lookup, is rethrown as it is.
                    Throwable cause = e1.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e1;
                }
            }
        } catch (Throwable e2) {
            // sneakyThrow lets checked throwables leave a constructor that declares none.
            throw sneakyThrow(e2);
        }
    }

    /**
     * Runs one transaction and returns the shared result; configuration comes from the
     * TerminalConfig singleton, whose map this method can change.
     */
    public TransactionResult processTransaction(CardChannel cardChannel, TerminalConfig build) {
        try {
            // Client data is cleared before the transaction starts and again after the result is
            // built.
            VACThinClient.getInstance().clearInternalData();
            // Must be stored before startTransaction, because CardReader reads it for every
            // command.
            this.cardChannel = cardChannel;
            HashMap<String, byte[]> terminalConfig = TerminalConfig.getInstance().getValues();
            activeConnect = TransactionResult.getInstance();
            // The reset runs before the client sends any command, so this run's log is written
            // onto a reset result.
            activeConnect.reset();
            try {
                Transaction transaction = new Transaction();
                // The amount is the hex string of the config value under one tag; if the entry is
                // missing, null is passed to getHexString.
                transaction.amount = Utils.getHexString(terminalConfig.get(Utils.shortToString((short) -24830)));
                transaction.transactionType = resolveTransactionType(terminalConfig);
                transaction.emvReader = new CardReader((byte) 0);
                // If the tag is missing, a six-byte default with every byte 0x99 is written into
                // the shared config map itself, so it stays there for later transactions and is
                // copied into the result below.
                if (terminalConfig.get(Utils.shortToString((short) -8447)) == null) {
                    terminalConfig.put(Utils.shortToString((short) -8447), new byte[]{-103, -103, -103, -103, -103, -103});
                }
                // The Transaction fields are read right after this call, so the code relies on
                // startTransaction having filled cvm, resultTlv and finalStatus by the time it
                // returns.
                VACThinClient.getInstance().startTransaction(appContext, transaction, new TransactionListener(), toArrayMap(terminalConfig));
                String cvmKey = Utils.shortToString((short) -8445);
                byte[] tlv = null;
                // The character comparison is a null check: when cvm is set, a TLV carrying its
                // CvmType code is built; otherwise tlv stays null and null is stored under the
                // key.
                if ((transaction.cvm != null ? '1' : 'a') != '1') {
                    stateBase = (stateCursor + 87) % 128;
                } else {
                    // A CVM name missing from cvmMap makes get return null and getCode throw, and
                    // the catch below turns that into an ABORTED result.
                    tlv = Utils.toTlv(cvmKey, new byte[]{cvmMap.get(transaction.cvm).getCode()});
                    stateBase = (stateCursor + 117) % 128;
                }
                transaction.resultTlv.put(cvmKey, tlv);
                String shortToString = Utils.shortToString((short) -8447);
                // Copies the config value, possibly the default added above, into the result under
                // the same tag.
                transaction.resultTlv.put(shortToString, TerminalConfig.getInstance().getValues().get(shortToString));
                activeConnect.setResultTlv(transaction.resultTlv);
                // A final status missing from statusMap leaves a null status.
                activeConnect.setStatus(statusMap.get(transaction.finalStatus));
            } catch (Exception e) {
                activeConnect = TransactionResult.getInstance();
                // ABORTED is set before the reflective call below; if that call throws, the method
                // exits through sneakyThrow and skips the final clearInternalData.
                activeConnect.setStatus(TransactionStatus.ABORTED);
                try {
                    int offset = 1865241885 - (ViewConfiguration.getScrollBarSize() >> 8);
                    char mask = (char) (55254 - KeyEvent.normalizeMetaState(0));
                    Object[] result = new Object[1];
                    decode("", offset, mask, "", "", result);
                    Throwable.class.getMethod((String) result[0], null).invoke(e, null);
                } catch (Throwable e1) {
                    Throwable cause = e1.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e1;
                }
            }
            VACThinClient.getInstance().clearInternalData();
            return activeConnect;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Reads the first byte of the transaction type value: 0 gives "Payment", 32 gives "Refund",
     * and any other byte, or a missing or empty value, gives null. The first lookup uses the key
     * built from 156; if that finds nothing, a second key with a leading zero trimmed by
     * trimLeadingZero is tried. Example: a value of {0x20} returns "Refund".
     */
    private String resolveTransactionType(HashMap<String, byte[]> map) {
        stateCursor = (stateBase + 1) % 128;
        short tag = 156;
        byte[] value = map.get(Utils.shortToString(tag));
        if (value == null) {
            int i2 = stateBase + 73;
            stateCursor = i2 % 128;
            value = map.get(Utils.trimLeadingZero(Utils.shortToString(i2 % 2 != 0 ? (short) 21017 : tag)));
        }
        if (value != null && value.length > 0) {
            byte b = value[0];
            if (b != 0) {
                if (b != 32) {
                    return null;
                }
                return "Refund";
            }
            return "Payment";
        }
        stateCursor = (stateBase + 49) % 128;
        return null;
    }

    /**
     * Copies each entry into an android.util.ArrayMap and keeps the same byte array objects, so
     * the client sees the very arrays held in the config; an empty map gives an empty ArrayMap.
     */
    private ArrayMap<Object, Object> toArrayMap(HashMap<String, byte[]> map) {
        ArrayMap<Object, Object> arrayMap = new ArrayMap<>();
        for (Map.Entry<String, byte[]> entry : map.entrySet()) {
            stateCursor = (stateBase + 47) % 128;
            arrayMap.put(entry.getKey(), entry.getValue());
        }
        int i = stateCursor + 93;
        stateBase = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return arrayMap;
    }

    // Decodes an obfuscated string into out[0]; its arithmetic steps are resolved reflectively
    private static void decode(String seed, int offset, char mask, String data, String key, Object[] out) {
        try {
            char[] keyChars = key != null ? key.toCharArray() : null;
            char[] dataChars = data != null ? data.toCharArray() : null;
            char[] seedChars = seed != null ? seed.toCharArray() : null;
            CipherState state = new CipherState();
            // key and seed must be non-null, since their lengths are read without a check.
            int keyLength = keyChars.length;
            char[] keyCopy = new char[keyLength];
            int seedLength = seedChars.length;
            char[] seedCopy = new char[seedLength];
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength);
            keyCopy[0] ^= mask;
            seedCopy[2] += (char) offset;
            int length = dataChars.length;
            char[] output = new char[length];
            state.index = 0;
            // Each round passes the shared CipherState to four helpers loaded by reflection: two
            // return indices, one updates the state from a key char and a seed char, and one
            // produces the next seed char; state.value then replaces a key char.
            while (state.index < length) {
                try {
                    // A helper is loaded only when the cache lookup for its id returns null.
                    Object firstMethod = MethodCache.get(-1204015521);
                    if (firstMethod == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        firstMethod = MethodCache.load((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 46,
                                AndroidCharacter.getMirror('0') + 30049,
                                (char) (45040 - KeyEvent.normalizeMetaState(0)), 154519708, false, "",
                                new Class[]{Object.class});
                    }
                    int first = (Integer) ((Method) firstMethod).invoke(null, new Object[]{state});
                    Object secondMethod = MethodCache.get(-424566856);
                    if (secondMethod == null) {
                        float complexToFloat = TypedValue.complexToFloat(0);
                        float maxVolume = AudioTrack.getMaxVolume();
                        secondMethod = MethodCache.load(34 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                31373 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                (char) (View.resolveSizeAndState(0, 0, 0) + 33102), 1471707515, false, "",
                                new Class[]{Object.class});
                    }
                    int second = (Integer) ((Method) secondMethod).invoke(null, new Object[]{state});
                    // Only the first four key chars feed this step, through the index modulo 4;
                    // for example, index 5 uses key char 1.
                    int mixed = keyCopy[state.index % 4] * 32718;
                    char seedChar = seedCopy[first];
                    Object[] updateArgs = new Object[]{state, mixed, (int) seedChar};
                    Object updateMethod = MethodCache.get(-580560550);
                    if (updateMethod == null) {
                        updateMethod = MethodCache.load(27 - View.resolveSizeAndState(0, 0, 0),
                                23693 - TextUtils.lastIndexOf("", '0'),
                                (char) ((KeyEvent.getMaxKeyCode() >> 16) + 53411), 1819066265, false, "",
                                new Class[]{Object.class, int.class, int.class});
                    }
                    ((Method) updateMethod).invoke(null, updateArgs);
                    int mixedSecond = keyCopy[second] * 32718;
                    char seedCharSecond = seedCopy[first];
                    Object[] charArgs = new Object[]{mixedSecond, (int) seedCharSecond};
                    Object charMethod = MethodCache.get(850824770);
                    if (charMethod == null) {
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        long realtime = SystemClock.elapsedRealtimeNanos();
                        charMethod = MethodCache.load((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 22,
                                48574 - (realtime < 0L ? -1 : realtime == 0L ? 0 : 1),
                                (char) (AndroidCharacter.getMirror('0') - 48), -2084607871, false, "",
                                new Class[]{int.class, int.class});
                    }
                    char next = (Character) ((Method) charMethod).invoke(null, charArgs);
                    seedCopy[second] = next;
                    // Writing state.value back into the key array carries each round's state into
                    // later rounds.
                    char current = keyCopy[second] = state.value;
                    int index = state.index;
                    // Each output char is the XOR of the current key char, the data char at the
                    // same index and the three key fields, each XORed with the same 64-bit
                    // constant, truncated to 16 bits.
                    output[index] = (char) (int) (current ^ dataChars[index] ^ (keyLong ^ 0xa8d61788d9f69fc5L)
                            ^ (int) (keyInt ^ 0xa8d61788d9f69fc5L) ^ (char) (int) (keyChar ^ 0xa8d61788d9f69fc5L));
                    state.index = index + 1;
                } catch (Throwable e) {
                    // Unwraps the InvocationTargetException from the reflective calls so the
                    // target's own throwable propagates.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            out[0] = new String(output);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so any throwable, checked or not, is thrown unchanged; the
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" and satisfy flow
        // analysis.
        throw (T) thrown;
    }
}
