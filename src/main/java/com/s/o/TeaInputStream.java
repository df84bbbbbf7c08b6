/*
 * Decrypts a byte stream in 8-byte blocks with a 32-bit Feistel round scheme whose four round keys
 * come from the first two words of By and a start counter. Reads pass through blockSize, which
 * refills the buffer once it is used up and keeps one byte of lookahead to detect the final block
 * and trim its padding. decryptBlock works on the buffer in place and, in mode 3, xors the result
 * with the previous ciphertext block, seeded from the iv. The tempo and cycle counts limit
 * decryption to the first blocks of each cycle.
 */
package com.s.o;

import androidx.core.graphics.c;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * TEA-style decrypting input stream whose round keys are derived from two words.
 * Mode 3 adds CBC chaining with the given iv.
 * <p/>
 * Not thread-safe.
 */
public class TeaInputStream extends FilterInputStream {

    final private int cycleLength;
    final private int cycleLimit;

    private int blockCounter = 1;
    private final static short DELTA = (short) ((Math.sqrt(5) - 1) * Math.pow(2, 15));    // round constant derived from the golden ratio
    private int rounds;
    private int mode;
    /**
     * Set once by initKeys in the constructor; decryptBlock uses key2 and key3 when updating B,
     * and key0 and key1 when updating A.
     */
    private int key0, key1, key2, key3;
    private byte[] buffer, previousBlock, feedback;
    private int bufPos, bufEnd;  // current position and end of valid bytes in buffer

    /**
     * Integer.MAX_VALUE marks that no lookahead byte has been read yet; in.read() never returns
     * it.
     */
    private int lookahead = Integer.MAX_VALUE;


    public TeaInputStream(InputStream orginal, int[] By, int startCounter, byte[] iv, int rounds, int mode) {
        this(orginal, By, startCounter, iv, rounds, mode, 100, 100);
    }


    /**
     * Out of every cycle blocks only the first tempo are decrypted;
     * when both are equal every block is decrypted.
     */
    public TeaInputStream(InputStream orginal, int[] By, int startCounter, byte[] iv, int rounds, int mode, int tempo, int cycle) {
        super(new BufferedInputStream(orginal, 4096));

        this.buffer = new byte[8];
        this.previousBlock = new byte[8];
        this.feedback = new byte[8];
        this.bufPos = 8;
        this.bufEnd = 8;
        // Rounds are clamped to 5..16, so 3 becomes 5 and 40 becomes 16.
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mode = mode;
        if (mode == 3) //cbc mode
            System.arraycopy(iv, 0, this.previousBlock, 0, 8);

        // Joins By[0] as the high word and By[1] as the low word into one 64-bit seed; the masks
        // stop a negative By[1] from filling the high word with ones.
        long B = ((long) By[0] & 0xffffffffL) << 32 | ((long) By[1] & 0xffffffffL);

        initKeys(B, startCounter);
        this.cycleLength = tempo;
        this.cycleLimit = cycle;

    }


    /**
     * Sets the round keys from the 64-bit seed and the start counter.
     *
     * @param startCounter 0 derives the keys from the seed alone
     */
    private void initKeys(long B, int startCounter) {
        if (startCounter == 0)
            deriveKeys(B);
        else {
            // With By {0, 5} and startCounter 3 this gives key0 5, key1 15, key2 6 and key3 0; the
            // product for key1 wraps on overflow.
            key0 = (int) B;
            key1 = key0 * startCounter;
            key2 = key0 ^ startCounter;
            key3 = (int) (B >> 32);
        }
    }

    /**
     * Derives the round keys from the 64-bit seed only.
     */
    private void deriveKeys(long B) {
        key0 = (int) B;
        // Arithmetic shift, so a negative seed keeps its sign in tempo.
        long tempo = B >> 3;
        // Takes bits 32 to 63 of the 64-bit product of DELTA and tempo, which wraps if it exceeds
        // the range of a long.
        key1 = (int) (((long) DELTA * tempo) >> 32);
        key2 = (int) (B >> 32);
        // key3 keeps only the low 32 bits of tempo plus DELTA.
        key3 = (int) (tempo + (long) DELTA);
    }

    @Override
    public int read() throws IOException {
        int result;
        blockSize();
        if (bufPos >= bufEnd) {
            result = -1;
        } else {
            result = buffer[bufPos++] & 0xFF;
        }
        return result;
    }

    @Override
    public int read(byte[] bufer, int offset, int length) throws IOException {
        int goal = offset + length;
        for (int i = offset; i < goal; i++) {
            blockSize();
            if (bufPos >= bufEnd)
                if (i == offset) {
                    return -1;
                } else {
                    // Returns the count copied so far, which equals i - offset.
                    return length - (goal - i);
                }
            bufer[i] = buffer[bufPos++];

        }
        return length;
    }

    /**
     * Moves the block counter on, starting a new cycle after cycleLimit blocks.
     */
    private void advanceCounter() {
        if (blockCounter < cycleLimit)
            blockCounter++;
        else
            blockCounter = 1;
    }

    /**
     * Loads and decrypts the next block once the buffer is used up and
     * returns the number of valid bytes in the buffer.
     *
     * @return
     * @throws IOException
     */
    private int blockSize() throws IOException {
        // An empty underlying stream makes the first call throw IllegalStateException rather than
        // report end of stream.
        if (lookahead == Integer.MAX_VALUE) {
            lookahead = in.read();
        }
        if (bufPos == 8) {
            buffer[0] = (byte) lookahead;
            if (lookahead < 0)  //no more data
                throw new IllegalStateException("unexpected block size");

            int val = 1;
            int size = 7;
            int  count;
            // Loops because in.read may return fewer bytes than asked; a short final block throws
            // below.
            do {
                count = in.read(buffer, val, size);
                if (count > 0) {
                    val += count;
                    size -= count;
                }
            } while (val < 8 && count > 0);

            if (val < 8)
                throw new IllegalStateException("unexpected block size");

            // With tempo 3 and cycle 10, blocks 1 to 3 of every ten are decrypted and 4 to 10 are
            // returned as read; when both are equal the counter is never advanced.
            if (cycleLength == cycleLimit)
                decryptBlock();    //every block is encrypted
            else {
                if (blockCounter <= cycleLength) // block within the encrypted part of the cycle
                    decryptBlock();
                advanceCounter();
            }
            // Reading ahead tells whether this block is the last; only then is its final byte
            // taken as the padding count, so a value of 2 leaves six bytes.
            lookahead = in.read();
            bufPos = 0;
            // the last byte of the final block holds the padding length
            bufEnd = lookahead < 0 ? 8 - (buffer[7] & 0xFF) : 8;
        }
        return bufEnd;
    }


    private void applyChain() {
        for (int i = 0; i < 8; i++)
            buffer[i] ^= previousBlock[i];
    }



    /**
     * Decrypts the block in the buffer, undoing the CBC chaining in mode 3.
     */
    private void decryptBlock() {
        if (mode == 3) // CBC: keep the ciphertext for the next block
            System.arraycopy(buffer, 0, feedback, 0, buffer.length);
        // Big-endian packing into two words; the masks drop the sign extension of signed bytes.
        int A = (buffer[0] << 24) & 0xff000000;
        A += (buffer[1] << 16) & 0x00ff0000;
        A += (buffer[2] << 8) & 0x0000ff00;
        A += (buffer[3]) & 0x000000ff;

        int B = (buffer[4] << 24) & 0xff000000;
        B += (buffer[5] << 16) & 0x00ff0000;
        B += (buffer[6] << 8) & 0x0000ff00;
        B += (buffer[7]) & 0x000000ff;

        // Each round first subtracts from B a value built from A with key2, key3 and c.b(rounds,
        // i, DELTA, A), then subtracts from A a value built from the updated B with key0, key1 and
        // c.b.
        for (int i = 0; i < rounds; i++) {

            int jar = (A << 4) + key2;
            int iter = (A >>> 5) + key3;
            B -= c.b(rounds, i, DELTA, A) ^ jar ^ iter;

            int lencode = (B << 4) + key0;
            int ord = (B >>> 5) + key1;
            A -= c.b(rounds, i, DELTA, B) ^ lencode ^ ord;
        }


        buffer[0] = (byte) (A >> 24);
        buffer[1] = (byte) (A >> 16);
        buffer[2] = (byte) (A >> 8);
        buffer[3] = (byte) A;

        buffer[4] = (byte) (B >> 24);
        buffer[5] = (byte) (B >> 16);
        buffer[6] = (byte) (B >> 8);
        buffer[7] = (byte) B;
        // The decrypted output is xored with the previous ciphertext, then the saved ciphertext
        // becomes previousBlock; blocks skipped by the cycle leave the chain untouched.
        if (mode == 3) { // CBC: xor with the previous ciphertext
            applyChain();
            System.arraycopy(feedback, 0, previousBlock, 0, feedback.length);
        }
    }

    @Override
    public int available() throws IOException {
        // Can trigger reading and decrypting the next block, and counts only what remains in the
        // current block.
        blockSize();
        return bufEnd - bufPos;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skipping reads byte by byte, so every skipped block still passes through decryption and
        // the CBC chain.
        long i = 0;
        while (i < n && read() != -1) i++;
        return i;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

}
