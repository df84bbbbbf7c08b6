/*
 * Builds and returns a message handler for the service by running a small interpreted program
 * rather than straight-line code. A static byte table is loaded once, and decodeString turns
 * slices of it into strings: a program text plus the class and method names used for reflective
 * calls. createMessageHandler splits that text into integer opcodes and steps through them with an
 * ExecutionState that holds the service and the continuation. For each negative status the state
 * reports, it jumps, pushes a constant, or performs one operation such as building the Dagger
 * component. The table must be loaded before any decode, which the static initializer ensures, and
 * failures are rethrown unchecked after unwrapping reflection's wrapper.
 */
package com.stripe.cots.aidlservice;

import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.support.reflection.MethodLookup;
import com.stripe.cots.simulator.DaggerSimulatedCotsComponent;
import com.stripe.cots.simulator.SimulatedCotsComponent;

import java.lang.reflect.Constructor;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds only createMessageHandler to AbstractCotsService; both lifecycle overrides just pass
 * through to the superclass.
 */
public final class SimulatedCotsService extends AbstractCotsService {
    /**
     * Set together with the table; masked with constants to derive decode offsets inside
     * createMessageHandler.
     */
    private static int decodeKey;
    /**
     * Table read by every decodeString call; stays null until initialize assigns it.
     */
    private static byte[] encodedData;

    /**
     * Called from the static initializer, so it runs once at class load, before any instance
     * method can read the two fields.
     */
    public static void initialize() {
        try {
            // The table has a fixed size of 2609 bytes, and every index read later (up to 2561)
            // must fall inside it.
            byte[] dbBlob = new byte[2609];
            System.arraycopy(""
                    .getBytes("ISO-8859-1"), 0, dbBlob, 0, 2609);
            // The field is assigned only after the copy finishes, so a throwing copy leaves it
            // unset rather than half-filled.
            encodedData = dbBlob;
            decodeKey = 243;
        } catch (Throwable thrown) {
            // Any throwable, including the checked UnsupportedEncodingException that getBytes
            // declares, leaves unchanged through rethrow, which makes class initialization fail.
            throw rethrow(thrown);
        }
    }

    static {
        // Both fields are reset before loading, so initialize always starts from the same empty
        // state.
        decodeKey = 0;
        encodedData = null;
        initialize();
    }

    // Rebuilds a string from the encoded table as a running sum of its bytes.
    private static void decodeString(short databaseOffset, byte decodeByte, short length, Object[] output) {
        // The output has 2430 - length bytes, and table reading starts at index 2594 -
        // databaseOffset. The first byte is 118 - decodeByte, and each later byte is the previous
        // value plus the next table byte minus one. For example, decodeByte 74 with length 2428
        // gives two bytes: 44 and then, if the table byte read is 5, 48. The string is placed in
        // output[0] because the method returns nothing.
        byte[] keyDict = encodedData;
        // Callers pass lengths near 2430, so outputs are short; a length of 2429 yields exactly
        // one character.
        int keyDictLength = 2430 - length;
        int keyIndex = 2594 - databaseOffset;
        byte[] decodedData = new byte[keyDictLength];
        int decodedKey = 118 - decodeByte;
        done: {
            int index;
            int current;
            // Without a table, the start value is the index itself and the step stays 118 -
            // decodeByte, so the bytes form an arithmetic sequence.
            if (keyDict == null) {
                index = 0;
                current = keyIndex;
            } else {
                current = decodedKey;
                int position = 0;
                index = position + 1;
                decodedData[position] = (byte) current;
                // A one-byte result stops here, before any table byte is read.
                if (index == keyDictLength) {
                    break done;
                }
                decodedKey = keyDict[keyIndex];
            }
            while (true) {
                keyIndex++;
                // current keeps growing as an int, but each store casts it to byte, so only the
                // low eight bits matter and overflow is harmless.
                current = current + decodedKey - 1;
                int position = index;
                index = position + 1;
                decodedData[position] = (byte) current;
                if (index == keyDictLength) {
                    break;
                }
                decodedKey = keyDict[keyIndex];
            }
        }

        // The hibyte constructor gives each char the byte's value in its low eight bits and zero
        // above, so no charset is involved.
        output[0] = new String(decodedData, 0);
    }

    /**
     * Called when this Service instance is attached to its Context.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Runs the interpreted program and returns whatever opcode status -10 leaves in objectResult;
     * every other way out of this method throws.
     */
    @Nullable
    @Override
    public Object createMessageHandler(@NotNull Continuation<? super Object> currentContinuation) {
        try {
            // The state carries this service and the continuation; every later execute call reads
            // and writes its intArg, objectArg, intResult and objectResult fields.
            ExecutionState state = new ExecutionState(this, currentContinuation);
            byte[] data = encodedData;
            byte decodeByte = (byte) data[2490];
            short length = (short) data[45];
            Object[] output = new Object[1];
            // Offset 2590 starts table reading at index 4, and the table byte at 45 fixes how many
            // characters the program text has.
            decodeString((short) 2590, decodeByte, length, output);
            int counter = 0;
            String programText = (String) output[0];
            int key = decodeKey;
            // With the key 243 set in initialize, this mask gives 161, so decoding starts at table
            // index 2433; the same offset is reused for several names below.
            short decodeOffset = (short) (key & 0x3ad);
            Object[] argumentOutput = new Object[1];
            // Length 2429 yields a one-character string, which becomes the single argument of the
            // splitting call.
            decodeString(decodeOffset, (byte) 74, (short) 2429, argumentOutput);
            String methodArgument = (String) argumentOutput[0];
            Throwable failure;
            failed: {
                Object[] parts;
                try {
                    Object[] args = {methodArgument};
                    byte classByte = (byte) data[33];
                    Object[] classOutput = new Object[1];
                    // OR-ing the table byte with 0x962 derives the length from the same byte that
                    // seeds the first character.
                    decodeString(decodeOffset, classByte, (short) (classByte | 0x962), classOutput);
                    Class<?> targetClass = Class.forName((String) classOutput[0]);
                    byte nameByte = (byte) data[61];
                    Object[] nameOutput = new Object[1];
                    // Masking the key with 0x39e gives 146 here, and length 2425 yields a
                    // five-character method name.
                    decodeString((short) (key & 0x39e), nameByte, (short) 2425, nameOutput);
                    String methodName = (String) nameOutput[0];
                    byte paramByte = (byte) data[33];
                    Class[] paramTypes = new Class[1];
                    Object[] paramOutput = new Object[1];
                    decodeString(decodeOffset, paramByte, (short) (paramByte | 0x962), paramOutput);
                    paramTypes[0] = Class.forName((String) paramOutput[0]);
                    // The method is invoked on the program text with the one-character argument
                    // and must return an Object array; its elements become opcodes in order.
                    parts = (Object[]) targetClass.getMethod(methodName, paramTypes).invoke(programText, args);
                } catch (Throwable thrown) {
                    // The failure is recorded rather than thrown, so the shared exit at the bottom
                    // can unwrap a wrapping cause first.
                    failure = thrown;
                    break failed;
                }
                // Each part of the program text becomes one opcode.
                int[] opcodes = new int[parts.length];
                // index walks the parts; once it reaches parts.length, control moves on to
                // execution.
                int index = 0;
                run: while (true) {
                    if (index < parts.length) {
                        Object part = parts[index];
                        int intValue;
                        try {
                            Object[] args = {part};
                            short parserOffset = (short) 142;
                            byte[] table = encodedData;
                            byte parserByte = (byte) table[33];
                            Object[] parserOutput = new Object[1];
                            // The parser class name uses a length of parserByte | 0x961, so it is
                            // one character longer than names built with 0x962.
                            decodeString(parserOffset, parserByte, (short) (parserByte | 0x961), parserOutput);
                            Class<?> parserClass = Class.forName((String) parserOutput[0]);
                            byte parseNameByte = (byte) table[45];
                            Object[] parseNameOutput = new Object[1];
                            decodeString((short) 126, parseNameByte, (short) (parseNameByte | 0x977), parseNameOutput);
                            String parseName = (String) parseNameOutput[0];
                            short paramOffset = (short) (decodeKey & 0x3ad);
                            byte paramByte = (byte) table[33];
                            Class[] paramTypes = new Class[1];
                            Object[] paramOutput = new Object[1];
                            decodeString(paramOffset, paramByte, (short) (paramByte | 0x962), paramOutput);
                            paramTypes[0] = Class.forName((String) paramOutput[0]);
                            // A static parse method is called on each part, then a no-argument int
                            // method on its result; a part that fails to parse ends the run with
                            // that failure.
                            Object parsed = parserClass.getMethod(parseName, paramTypes).invoke(null, args);
                            byte valueClassByte = (byte) table[33];
                            Object[] valueClassOutput = new Object[1];
                            decodeString(parserOffset, valueClassByte, (short) (valueClassByte | 0x961), valueClassOutput);
                            Class<?> valueClass = Class.forName((String) valueClassOutput[0]);
                            byte valueNameByte = (byte) table[37];
                            Object[] valueNameOutput = new Object[1];
                            decodeString((short) 120, valueNameByte, (short) 2422, valueNameOutput);
                            // The reflected value method must return an Integer, which is unboxed
                            // into the opcode slot.
                            intValue = (Integer) valueClass.getMethod((String) valueNameOutput[0], null).invoke(parsed, null);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                        opcodes[index] = intValue;
                        index++;
                        // Resetting counter here makes execution always begin at opcodes[0].
                        counter = 0;
                        continue;
                    }
                    // Runs the opcodes against the execution state until one returns a result.
                    while (true) {
                        // next is fixed before the opcode runs. Jumps use continue, which skips
                        // the assignment at the bottom, so the loop restarts at the jump target
                        // and next becomes target + 1.
                        int next = counter + 1;
                        step: {
                            int number;
                            pushInt: {
                                Integer boxed;
                                boxedResult: {
                                    Object result;
                                    // execute returns a status. Only the negative statuses listed
                                    // get handling; any other status goes to default and simply
                                    // advances to the next opcode.
                                    switch (state.execute(opcodes[counter])) {
                                        case -39:
                                            // Unconditional jump: status -39 sets counter to 16,
                                            // so opcodes[16] runs next.
                                            counter = 16;
                                            continue;
                                        case -38:
                                            counter = 789;
                                            continue;
                                        case -37:
                                            {
                                                // Conditional branch: the state evaluates operation
                                                // 150, and a zero intResult jumps to opcode 788; any
                                                // other value falls through to the next opcode.
                                                state.execute(150);
                                                if (state.intResult == 0) {
                                                    counter = 788;
                                                    continue;
                                                }
                                                break step;
                                            }
                                        case -36:
                                            // Each constant case leaves through pushInt, which
                                            // hands number to the state through intArg and
                                            // operation 15.
                                            number = 576;
                                            break pushInt;
                                        case -35:
                                            number = 302217925;
                                            break pushInt;
                                        case -34:
                                            number = 1224747957;
                                            break pushInt;
                                        case -33:
                                            number = 1497932826;
                                            break pushInt;
                                        case -32:
                                            number = -1224747957;
                                            break pushInt;
                                        case -31:
                                            {
                                                // Operand pattern used throughout: intArg gets the
                                                // operand count, execute(4) prepares them, and each
                                                // following execute(5) leaves the next operand in
                                                // objectResult.
                                                state.intArg = 1;
                                                state.execute(4);
                                                state.execute(5);
                                                Object operand = state.objectResult;
                                                try {
                                                    Object[] args = {operand};
                                                    byte[] table = encodedData;
                                                    short classOffset = (short) table[2544];
                                                    byte classByte = (byte) table[33];
                                                    Object[] classOutput = new Object[1];
                                                    decodeString(classOffset, classByte, (short) (classByte | 0x962), classOutput);
                                                    Class<?> targetClass = Class.forName((String) classOutput[0]);
                                                    short nameOffset = (short) table[45];
                                                    byte nameByte = (byte) table[37];
                                                    Object[] nameOutput = new Object[1];
                                                    decodeString(nameOffset, nameByte, (short) 2414, nameOutput);
                                                    String methodName = (String) nameOutput[0];
                                                    byte paramByte = (byte) table[33];
                                                    Class[] paramTypes = new Class[1];
                                                    Object[] paramOutput = new Object[1];
                                                    decodeString((short) 85, paramByte, (short) (paramByte | 0x962), paramOutput);
                                                    paramTypes[0] = Class.forName((String) paramOutput[0]);
                                                    // The reflected static method must return an
                                                    // Integer; the boxed value is then unboxed and
                                                    // pushed like a constant.
                                                    boxed = (Integer) targetClass.getMethod(methodName, paramTypes).invoke(null, args);
                                                    break boxedResult;
                                                } catch (Throwable thrown) {
                                                    failure = thrown;
                                                    // A reflective failure ends the whole run, not just
                                                    // this opcode; the recorded failure is rethrown at
                                                    // the bottom.
                                                    break run;
                                                }
                                            }
                                        case -30:
                                            number = 575;
                                            break pushInt;
                                        case -29:
                                            number = -575;
                                            break pushInt;
                                        case -28:
                                            number = 1150;
                                            break pushInt;
                                        case -27:
                                            number = -574;
                                            break pushInt;
                                        case -26:
                                            number = -228368601;
                                            break pushInt;
                                        case -25:
                                            number = -1007889075;
                                            break pushInt;
                                        case -24:
                                            number = -1173746961;
                                            break pushInt;
                                        case -23:
                                            number = 1007889075;
                                            break pushInt;
                                        case -22:
                                            {
                                                state.intArg = 1;
                                                state.execute(4);
                                                state.execute(5);
                                                Object operand = state.objectResult;
                                                try {
                                                    byte[] table = encodedData;
                                                    // Offsets here come from table bytes minus one
                                                    // instead of from the masked key.
                                                    short classOffset = (short) (table[2556] - 1);
                                                    byte classByte = (byte) table[2561];
                                                    Object[] classOutput = new Object[1];
                                                    decodeString(classOffset, classByte, (short) 2404, classOutput);
                                                    Class<?> targetClass = Class.forName((String) classOutput[0]);
                                                    short nameOffset = (short) (table[2461] - 1);
                                                    byte nameByte = (byte) table[2544];
                                                    Object[] nameOutput = new Object[1];
                                                    decodeString(nameOffset, nameByte, (short) 2417, nameOutput);
                                                    // A zero-argument instance method is called on the
                                                    // operand, and its Integer result is pushed as an
                                                    // int.
                                                    boxed = (Integer) targetClass.getMethod((String) nameOutput[0], null)
                                                            .invoke(operand, null);
                                                    break boxedResult;
                                                } catch (Throwable thrown) {
                                                    failure = thrown;
                                                    break run;
                                                }
                                            }
                                        case -21:
                                        case -18:
                                        case -16:
                                            {
                                                // Three statuses share this path: the single operand
                                                // goes back unchanged as the result, pushed through
                                                // operation 3.
                                                state.intArg = 1;
                                                state.execute(4);
                                                state.execute(5);
                                                result = state.objectResult;
                                                break;
                                            }
                                        case -20:
                                            {
                                                state.intArg = 2;
                                                state.execute(4);
                                                state.execute(5);
                                                // The first operand is the Context and the second is
                                                // the service name; the looked-up service is pushed
                                                // as an object.
                                                Context context = (Context) state.objectResult;
                                                state.execute(5);
                                                result = context.getSystemService((String) state.objectResult);
                                                break;
                                            }
                                        case -19:
                                            // String constants are pushed so that later opcodes
                                            // can take them as operands.
                                            result = "audio";
                                            break;
                                        case -17:
                                            {
                                                state.intArg = 3;
                                                state.execute(4);
                                                state.execute(5);
                                                Object target = state.objectResult;
                                                state.execute(5);
                                                Object first = state.objectResult;
                                                state.execute(5);
                                                Object second = state.objectResult;
                                                try {
                                                    // The second and third operands become the arguments
                                                    // in order, and the first is the receiver of the
                                                    // call.
                                                    Object[] args = new Object[2];
                                                    args[1] = second;
                                                    args[0] = first;
                                                    short classOffset = (short) (decodeKey & 0x17d);
                                                    byte[] table = encodedData;
                                                    byte classByte = (byte) table[33];
                                                    Object[] classOutput = new Object[1];
                                                    decodeString(classOffset, classByte, (short) 2406, classOutput);
                                                    Class<?> targetClass = Class.forName((String) classOutput[0]);
                                                    byte nameByte = (byte) table[37];
                                                    Object[] nameOutput = new Object[1];
                                                    decodeString((short) 90, nameByte, (short) 2424, nameOutput);
                                                    String methodName = (String) nameOutput[0];
                                                    byte paramByte = (byte) table[33];
                                                    Class[] paramTypes = new Class[2];
                                                    Object[] paramOutput = new Object[1];
                                                    decodeString((short) 85, paramByte, (short) (paramByte | 0x962), paramOutput);
                                                    paramTypes[0] = Class.forName((String) paramOutput[0]);
                                                    // The second parameter type's offset and seed come
                                                    // from table bytes plus or minus one.
                                                    short secondOffset = (short) (table[2490] + 1);
                                                    byte secondByte = (byte) (table[2461] - 1);
                                                    Object[] secondOutput = new Object[1];
                                                    decodeString(secondOffset, secondByte, (short) 2411, secondOutput);
                                                    paramTypes[1] = Class.forName((String) secondOutput[0]);
                                                    // The method found by name and both parameter types
                                                    // is invoked on the first operand, and its return
                                                    // value is pushed.
                                                    result = targetClass.getMethod(methodName, paramTypes).invoke(target, args);
                                                    break;
                                                } catch (Throwable thrown) {
                                                    failure = thrown;
                                                    break run;
                                                }
                                            }
                                        case -15:
                                            {
                                                state.intArg = 3;
                                                state.execute(4);
                                                state.execute(5);
                                                // Takes three operands (class, name, parameter-type
                                                // array) and pushes the Method found from them.
                                                Class targetClass = (Class) state.objectResult;
                                                state.execute(5);
                                                String methodName = (String) state.objectResult;
                                                state.execute(5);
                                                result = targetClass.getMethod(methodName, (Class[]) state.objectResult);
                                                break;
                                            }
                                        case -14:
                                            {
                                                state.intArg = 1;
                                                state.execute(4);
                                                // Operation 12 leaves the needed array length in
                                                // intResult rather than an object.
                                                state.execute(12);
                                                result = new Class[state.intResult];
                                                break;
                                            }
                                        case -13:
                                            result = "currentApplication";
                                            break;
                                        case -12:
                                            {
                                                state.intArg = 1;
                                                state.execute(4);
                                                state.execute(5);
                                                // An unknown name throws here, outside any inner
                                                // catch, so it leaves directly through the outer
                                                // rethrow without being recorded.
                                                result = Class.forName((String) state.objectResult);
                                                break;
                                            }
                                        case -11:
                                            result = "android.app.ActivityThread";
                                            break;
                                        case -10:
                                            {
                                                // The one normal exit: operation 11 leaves the final
                                                // value in objectResult, which becomes the returned
                                                // handler.
                                                state.execute(11);
                                                return state.objectResult;
                                            }
                                        case -9:
                                            // Jumps to opcode 3; the next two cases work the same
                                            // way with other targets.
                                            counter = 3;
                                            continue;
                                        case -8:
                                            counter = 18;
                                            continue;
                                        case -7:
                                            {
                                                state.intArg = 1;
                                                state.execute(4);
                                                state.execute(5);
                                                // Calls messageHandler on the component operand and
                                                // pushes the handler it returns.
                                                result = ((SimulatedCotsComponent) state.objectResult).messageHandler();
                                                break;
                                            }
                                        case -6:
                                            {
                                                state.intArg = 1;
                                                state.execute(4);
                                                state.execute(5);
                                                // Builds the component from the builder operand.
                                                result = ((DaggerSimulatedCotsComponent.Builder) state.objectResult).build();
                                                break;
                                            }
                                        case -5:
                                            {
                                                state.intArg = 2;
                                                state.execute(4);
                                                state.execute(5);
                                                DaggerSimulatedCotsComponent.Builder builder = (DaggerSimulatedCotsComponent.Builder) state.objectResult;
                                                state.execute(5);
                                                // Two operands: the builder first, then the object
                                                // passed to module.
                                                result = builder.module(state.objectResult);
                                                break;
                                            }
                                        case -4:
                                            {
                                                state.intArg = 1;
                                                state.execute(4);
                                                state.execute(5);
                                                Application application = (Application) state.objectResult;
                                                try {
                                                    Object[] args = {application};
                                                    // The constructor comes from MethodLookup's cache,
                                                    // keyed by a fixed number, and is resolved only on a
                                                    // miss.
                                                    Object constructor = MethodLookup.cached(1466178386);
                                                    if (constructor == null) {
                                                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                                        // On a miss, the resolve arguments are computed from
                                                        // the signs of two platform values and from
                                                        // ImageFormat.getBitsPerPixel(0), along with a
                                                        // parameter list of one Application.
                                                        constructor = MethodLookup.resolve(25 - (packedPositionForGroup < 0L ? -1
                                                                : packedPositionForGroup == 0L ? 0 : 1),
                                                                (globalActionKeyTimeout < 0L ? -1
                                                                : globalActionKeyTimeout == 0L ? 0 : 1) + 13475,
                                                                (char) (7816 - ImageFormat.getBitsPerPixel(0)),
                                                                -428999279, false, null, new Class[]{Application.class});
                                                    }
                                                    // A new instance is constructed from the application
                                                    // operand and pushed.
                                                    result = ((Constructor) constructor).newInstance(args);
                                                    break;
                                                } catch (Throwable thrown) {
                                                    // Unlike the other reflective cases, a failure here
                                                    // is thrown at once, unwrapped to its cause when one
                                                    // exists, instead of being recorded.
                                                    Throwable cause = thrown.getCause();
                                                    if (cause != null) {
                                                        throw cause;
                                                    }
                                                    throw thrown;
                                                }
                                            }
                                        case -3:
                                            {
                                                state.intArg = 1;
                                                state.execute(4);
                                                state.execute(5);
                                                // Pushes the Application that the service operand
                                                // belongs to.
                                                result = ((SimulatedCotsService) state.objectResult).getApplication();
                                                break;
                                            }
                                        case -2:
                                            // A fresh builder is pushed without consuming any
                                            // operands.
                                            result = DaggerSimulatedCotsComponent.builder();
                                            break;
                                        case -1:
                                            counter = 12;
                                            continue;
                                        default:
                                            // default leaves through step, skipping both pushes,
                                            // so such an opcode only advances the counter.
                                            break step;
                                    }
                                    // Every object result converges here: it is stored in
                                    // objectArg and handed over through operation 3.
                                    state.objectArg = result;
                                    state.execute(3);
                                    break step;
                                }
                                try {
                                    // A null boxed value makes unboxing throw
                                    // NullPointerException, which is recorded as the failure.
                                    number = boxed;
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break;
                                }
                            }
                            // Every int result converges here, whether it came from a constant or
                            // from an unboxed reflective call.
                            state.intArg = number;
                            state.execute(15);
                        }
                        // Reached by every opcode that does not jump, return or fail.
                        counter = next;
                    }
                    // Reached only after an unboxing failure breaks the inner loop; this exits the
                    // run loop as well.
                    break;
                }
            }
            // Reflection wraps exceptions from invoked methods in InvocationTargetException, so
            // throwing the cause surfaces the original error; a failure without a cause is thrown
            // as it is.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // Every throwable, checked or not, leaves unchanged through rethrow, so the method
            // needs no throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Only passes through to the superclass, with no setup of its own.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Relies on erasure: the cast to T is unchecked and vanishes at runtime, so any throwable,
     * including checked ones, propagates undeclared. The RuntimeException return type lets callers
     * write throw rethrow(t), even though the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
