/*
 * Runs a small stack machine: the caller fills public inputs such as objectInput, longInput and
 * offset, calls execute with an opcode, then reads objectResult, intResult or longResult. Five
 * typed arrays of 16 slots share one top index, so the array an opcode writes decides the type of
 * a slot; pushing an int and then popping an object reads a different array at the same position.
 * Object slots 8 to 13 hold the constructor arguments, and object slot 12 plus long slots 9 and 14
 * also serve as registers. Opcode 3 sets readIndex, and arguments are then read upward from it.
 */
package com.stripe.cots.content;

public class StackInterpreter {
    /**
     * Used by opcodes 3 and 14: it is how far opcode 3 lowers the top and the value opcode 14
     * pushes.
     */
    public int offset;
    public float floatValue;
    public double doubleValue;
    public Object objectInput;
    public long longInput;
    private final Object[] objectStack;
    private final long[] longStack;
    private final int[] intStack;
    /**
     * Next slot read by opcodes 4, 10 and 13; it starts at -1, so running any of them before
     * opcode 3 indexes -1 and throws ArrayIndexOutOfBoundsException.
     */
    private int readIndex;
    /**
     * Shared depth for all five arrays; a push at depth 16 throws, and a depth of 8 or more writes
     * over the constructor arguments in object slots 8 to 13.
     */
    private int stackTop;
    public Object objectResult;
    public int intResult;
    public float floatResult;
    public long longResult;
    public double doubleRegister;
    private final float[] floatStack;
    private final double[] doubleStack;

    /**
     * Places the arguments in object slots 8 upward and leaves slots 0 to 7 for the stack; the
     * other constructors differ only in how many slots they fill, and unfilled slots stay null.
     */
    public StackInterpreter(Object first, Object second, Object third, Object fourth, Object fifth) {
        objectStack = new Object[16];
        longStack = new long[16];
        intStack = new int[16];
        floatStack = new float[16];
        doubleStack = new double[16];
        objectStack[8] = first;
        objectStack[9] = second;
        objectStack[10] = third;
        objectStack[11] = fourth;
        objectStack[12] = fifth;
        stackTop = 0;
        readIndex = stackTop-1;
    }

    public StackInterpreter(Object first, Object second, Object third, Object fourth) {
        objectStack = new Object[16];
        longStack = new long[16];
        intStack = new int[16];
        floatStack = new float[16];
        doubleStack = new double[16];
        objectStack[8] = first;
        objectStack[9] = second;
        objectStack[10] = third;
        objectStack[11] = fourth;
        stackTop = 0;
        readIndex = stackTop-1;
    }

    public StackInterpreter(Object first, Object second, Object third) {
        objectStack = new Object[16];
        longStack = new long[16];
        intStack = new int[16];
        floatStack = new float[16];
        doubleStack = new double[16];
        objectStack[8] = first;
        objectStack[9] = second;
        objectStack[10] = third;
        stackTop = 0;
        readIndex = stackTop-1;
    }

    public StackInterpreter(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth) {
        objectStack = new Object[16];
        longStack = new long[16];
        intStack = new int[16];
        floatStack = new float[16];
        doubleStack = new double[16];
        objectStack[8] = first;
        objectStack[9] = second;
        objectStack[10] = third;
        objectStack[11] = fourth;
        objectStack[12] = fifth;
        objectStack[13] = sixth;
        stackTop = 0;
        readIndex = stackTop-1;
    }

    public StackInterpreter(Object first, Object second) {
        objectStack = new Object[16];
        longStack = new long[16];
        intStack = new int[16];
        floatStack = new float[16];
        doubleStack = new double[16];
        objectStack[8] = first;
        objectStack[9] = second;
        stackTop = 0;
        readIndex = stackTop-1;
    }

    public StackInterpreter(Object first) {
        objectStack = new Object[16];
        longStack = new long[16];
        intStack = new int[16];
        floatStack = new float[16];
        doubleStack = new double[16];
        objectStack[8] = first;
        stackTop = 0;
        readIndex = stackTop-1;
    }

    // Runs one opcode; returns 0 when it is known, else the opcode itself.
    public int execute(int steps) {
        switch (steps) {
            case 1: {
                // push the object input
                objectStack[stackTop++] = objectInput;
                break;
            }
            case 2: {
                // pop an object into slot 12
                int index = stackTop - 1;
                stackTop = index;
                Object temp = objectStack[index];
                objectStack[index] = null;
                // Slot 12 is both the fifth constructor argument and the register that opcode 6
                // pushes back, so this pop overwrites that argument.
                objectStack[12] = temp;
                break;
            }
            case 3: {
                // drop offset entries and read them from there
                readIndex = stackTop -= offset;
                break;
            }
            case 4: {
                // take the next object argument
                int index = readIndex;
                readIndex = index + 1;
                Object temp = objectStack[index];
                // Object arguments are cleared as they are read, unlike long and int ones, so each
                // object can be taken only once.
                objectStack[index] = null;
                objectResult = temp;
                break;
            }
            case 5: {
                // push the long input
                longStack[stackTop++] = longInput;
                break;
            }
            case 6: {
                // push the object in slot 12
                objectStack[stackTop++] = objectStack[12];
                break;
            }
            case 7: {
                // pop a long into slot 14
                int index = --stackTop;
                // The popped long stays in the array above the top; only slot 14 keeps it for
                // opcode 9.
                longStack[14] = longStack[index];
                break;
            }
            case 8: {
                // push the object in slot 8
                objectStack[stackTop++] = objectStack[8];
                break;
            }
            case 9: {
                // replace the top object with the long in slot 14
                int temp = stackTop;
                int index = temp - 1;
                stackTop = index;
                // stackTop dips and then returns to temp, so the depth is unchanged; only the
                // array that holds the top slot changes, from object to long.
                objectStack[index] = null;
                stackTop = temp;
                longStack[index] = longStack[14];
                break;
            }
            case 10: {
                // take the next long argument
                longResult = longStack[readIndex++];
                break;
            }
            case 11: {
                // pop a long into slot 9
                int index = --stackTop;
                longStack[9] = longStack[index];
                break;
            }
            case 12: {
                intStack[stackTop++] = 0;
                break;
            }
            case 13: {
                // take the next int argument
                intResult = intStack[readIndex++];
                break;
            }
            case 14: {
                intStack[stackTop++] = offset;
                break;
            }
            case 15: {
                // pop and drop an object
                int index = --stackTop;
                objectStack[index] = null;
                break;
            }
            case 16: {
                // push the long in slot 9
                longStack[stackTop++] = longStack[9];
                break;
            }
            case 17: {
                // replace the top object with the int 1
                int temp = stackTop;
                int index = temp - 1;
                stackTop = index;
                objectStack[index] = null;
                stackTop = temp;
                intStack[index] = 1;
                break;
            }
            case 18: {
                intStack[stackTop++] = 2;
                break;
            }
            case 19: {
                // top % 2
                int temp = stackTop;
                stackTop = temp + 1;
                // The divisor is written one slot above the top and the depth is restored; Java
                // keeps the dividend's sign, so 7 gives 1 and -7 gives -1.
                intStack[temp] = 2;
                stackTop = temp;
                intStack[temp - 1] = intStack[temp - 1] % intStack[temp];
                break;
            }
            case 20: {
                // peek the top int
                intResult = intStack[stackTop - 1];
                break;
            }
            case 21: {
                break;
            }
            case 22: {
                // top + 19, then duplicate it
                int temp = stackTop;
                stackTop = temp + 1;
                intStack[temp] = 19;
                stackTop = temp;
                // With a top of 5, the two slots end as 24 and 24, one deeper than before.
                intStack[temp - 1] = intStack[temp - 1] + intStack[temp];
                stackTop = temp + 1;
                intStack[temp] = intStack[temp - 1];
                break;
            }
            case 23: {
                // top % 128
                int temp = stackTop;
                stackTop = temp + 1;
                intStack[temp] = 128;
                stackTop = temp;
                // A top of 200 gives 72; a negative top gives a result that is negative or zero.
                intStack[temp - 1] = intStack[temp - 1] % intStack[temp];
                break;
            }
            case 24: {
                // pop an int and store whether it was zero
                int index = --stackTop;
                // intResult is 1 when the popped int was 0 and 0 for any other value.
                intResult = intStack[index] != 0 ? 0 : 1;
                break;
            }
            case 25: {
                intStack[stackTop++] = 49;
                break;
            }
            case 26: {
                // add the top two ints and keep the sum in both slots
                int temp = stackTop;
                int index = temp - 1;
                stackTop = index;
                // Ints 3 and 4 become 7 and 7 at the same depth; the top slot is overwritten, not
                // popped.
                intStack[temp - 2] = intStack[temp - 2] + intStack[index];
                stackTop = temp;
                intStack[index] = intStack[temp - 2];
                break;
            }
            case 27: {
                // take the top object without popping it
                int temp = stackTop;
                Object temp2 = objectStack[temp - 1];
                // The slot is nulled while stackTop stays put, so the position still counts toward
                // the depth but holds no object.
                objectStack[temp - 1] = null;
                objectResult = temp2;
                break;
            }
            case 28: {
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                break;
            }
            case 29: {
                // pop two ints and push their remainder
                int temp = stackTop;
                int index = stackTop = temp - 1;
                // Divides the second entry by the top: 9 and 4 leave 1, one entry shallower; a top
                // of 0 throws ArithmeticException.
                intStack[temp - 2] = intStack[temp - 2] % intStack[index];
                break;
            }
            case 30: {
                // remainder of the top two ints, then drop the object below
                int temp = stackTop;
                int index = stackTop = temp - 1;
                intStack[temp - 2] = intStack[temp - 2] % intStack[index];
                int below = stackTop = temp - 2;
                objectStack[below] = null;
                break;
            }
            case 31: {
                intStack[stackTop++] = 1;
                break;
            }
            case 32: {
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                intStack[stackTop++] = 0;
                break;
            }
            case 33: {
                // pop two ints and push their difference
                int temp = stackTop;
                int index = stackTop = temp - 1;
                // Subtracts the top from the second entry: 7 and 3 leave 4, one entry shallower.
                intStack[temp - 2] = intStack[temp - 2] - intStack[index];
                break;
            }
            default:
                // Opcode 0 also reaches this line and returns 0, so its result looks the same as
                // that of a handled opcode.
                return steps;
        }
        return 0;
    }
}
