/*
 * Decrypts a byte stream in 8-byte blocks with BlowfishCore, holding one block at a time and
 * reading one byte past it to tell whether it is the last. read, read(byte[],int,int), available
 * and skip all go through blockSize, which refills the buffer only once bufPos reaches 8 and then
 * calls condition to decrypt the buffer in place. In mode 2 condition also xors each result with
 * the previous ciphertext block, starting from the iv. The final block's last byte gives how many
 * padding bytes to drop.
 */
package com.s.o;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Blowfish decrypting input stream, with CBC chaining in mode 2.
 * Reads one byte ahead to recognise the last block and strip its padding.
 */
public class BlowfishInputStream extends FilterInputStream {

    final private int rounds;
    final private int cycleLimit;
    final private int encryptedBlocks;

    /**
     * Integer.MAX_VALUE marks that no byte has been read ahead yet; in.read() only returns 0 to
     * 255 or -1, so the marker cannot clash with data.
     */
    private int lookahead = Integer.MAX_VALUE;
    /**
     * Position of the current block within its cycle, counting from 1 up to cycleLimit.
     */
    private int blockCounter = 1;

    private byte[] buffer;
    private int bufPos;
    private int bufEnd;
    private byte[] previousBlock, feedback;
    private int mode;
    private int[] words;
    private BlowfishKey key;

    public BlowfishInputStream(InputStream orginal, int[] By, byte[] iv, int numberOfRounds, boolean build, int mode) {
        this(orginal, By, iv, numberOfRounds, build, mode, 100, 100);
    }

    /**
     * Out of every cycleLimit blocks only the first encryptedBlocks are decrypted;
     * when both are equal every block is decrypted.
     */
    public BlowfishInputStream(InputStream orginal, int[] By, byte[] iv, int rounds, boolean build, int mode, int encryptedBlocks, int cycleLimit) {
        super(new BufferedInputStream(orginal, 4096));

        // Rounds are clamped to 3..16, so 20 becomes 16 and 1 becomes 3.
        this.rounds = Math.min(Math.max(rounds, 3), 16);
        this.buffer = new byte[8];
        this.previousBlock = new byte[8];
        this.feedback = new byte[8];
        this.words = new int[2];
        // Starting bufPos and bufEnd at 8 makes the first read load a block.
        this.bufPos = 8;
        this.bufEnd = 8;
        this.mode = mode;
        if (mode == 2) //cbc mode
            System.arraycopy(iv, 0, this.previousBlock, 0, 8);
        this.key = new BlowfishKey(By, this.rounds, true, build);
        this.encryptedBlocks = encryptedBlocks;
        this.cycleLimit = cycleLimit;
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
                    // Returns how many bytes were copied, which is i - offset; with offset 4 and
                    // length 10, stopping at i 7 gives 3.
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
        // On the very first call an empty underlying stream gives lookahead -1, which throws below
        // instead of ending the stream with -1.
        if (lookahead == Integer.MAX_VALUE) {
            lookahead = in.read();
        }
        if (bufPos == 8) { // buffer used up
            buffer[0] = (byte) lookahead;
            if (lookahead < 0)  //no more data
                throw new IllegalStateException("unexpected block size");

            int off = 1;
            int len = 8 - 1;
            int count;
            // Loops because in.read may return fewer bytes than asked, stopping once 8 bytes are
            // in or the stream yields nothing.
            do {
                count = in.read(buffer, off, len);
                if (count > 0) {
                    off += count;
                    len -= count;
                }
            } while (off < 8 && count > 0);

            if (off < 8)
                throw new IllegalStateException("unexpected block size");

            // With encryptedBlocks 2 and cycleLimit 5, blocks 1 and 2 of each cycle are decrypted
            // and blocks 3 to 5 are passed through as read, after which the counter returns to 1.
            if (encryptedBlocks == cycleLimit)
                condition();    //every block is encrypted
            else if (blockCounter > encryptedBlocks) // block past the encrypted part of the cycle
                advanceCounter();
            else {
                condition();
                advanceCounter();
            }
            // Reading the next byte now tells whether this block is the last; a final block ending
            // in 3 gives bufEnd 5, so five bytes are returned.
            lookahead = in.read();
            bufPos = 0;
            // the last byte of the final block holds the padding length
            bufEnd = (lookahead < 0) ? (8 - (buffer[8 - 1] & 0xFF)) : 8;
        }
        return bufEnd;
    }

    /**
     * Decrypts the block in the buffer, undoing the CBC chaining in mode 2.
     */
    private void condition() {


        if (mode == 2) { // CBC: keep the ciphertext for the next block
            // The copy is needed because decryption overwrites buffer in place, while this
            // ciphertext must become previousBlock for the next block.
            System.arraycopy(buffer, 0, feedback, 0, buffer.length);
        }

        // Packs the bytes big-endian into two words; the masks clear the sign extension of Java's
        // signed bytes.
        int A0 = (buffer[0] << 24) & 0xff000000;
        A0 += (buffer[1] << 16) & 0x00ff0000;
        A0 += (buffer[2] << 8) & 0x0000ff00;
        A0 += (buffer[3]) & 0x000000ff;

        int A1 = (buffer[4] << 24) & 0xff000000;
        A1 += (buffer[5] << 16) & 0x00ff0000;
        A1 += (buffer[6] << 8) & 0x0000ff00;
        A1 += (buffer[7]) & 0x000000ff;

        // Passing false makes cryptBlock run the subkeys in reverse, so every block is decrypted.
        BlowfishCore.cryptBlock(A0, A1, false, this.rounds, this.key.subkeys, this.key.sBoxes, words);

        buffer[0] = (byte) (words[0] >> 24);
        buffer[1] = (byte) (words[0] >> 16);
        buffer[2] = (byte) (words[0] >> 8);
        buffer[3] = (byte) (words[0]);
        buffer[4] = (byte) (words[1] >> 24);
        buffer[5] = (byte) (words[1] >> 16);
        buffer[6] = (byte) (words[1] >> 8);
        buffer[7] = (byte) (words[1]);

        if (mode == 2) { // CBC: xor with the previous ciphertext
            applyChain();
            // Only decrypted blocks update previousBlock; blocks passed through by the cycle never
            // enter the chain.
            System.arraycopy(feedback, 0, previousBlock, 0, feedback.length);
        }
    }


    private void applyChain() {
        for (int i = 0; i < 8; i++)
            buffer[i] ^= previousBlock[i];
    }


    @Override
    public int available() throws IOException {
        // May read and decrypt the next block; the result counts only bytes left in the current
        // block, not in the whole stream.
        blockSize();
        return bufEnd - bufPos;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skips by reading one byte at a time, so skipped blocks are still decrypted and chained.
        long i = 0;
        while (i < n && read() != -1) i++;
        return i;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
