/*
 * Runs the Blowfish Feistel network on one 64-bit block, given as two words, with a subkey array
 * and four S-boxes supplied by the caller. For decryption the subkey array is reversed in place
 * before the rounds and reversed back afterwards, so the caller's array is unchanged once
 * cryptBlock returns.
 */
package com.s.o;

/**
 * Low level Blowfish block operations.
 */
public class BlowfishCore {

    /**
     * Swaps elements pairwise from both ends, leaving an odd middle element in place, so two calls
     * restore the original order.
     */
    private static void reverseWords(int[] iv) {
        for (int i = 0; i < iv.length / 2; i++) {
            int temp = iv[i];
            iv[i] = iv[iv.length - i - 1];
            iv[iv.length - i - 1] = temp;
        }
    }


    /**
     * Blowfish F function: the four bytes of the word, from the highest,
     * index the four S-boxes, giving ((S0 + S1) ^ S2) + S3.
     */
    private static int feistelRound(int build, int[][] sBox) {
        return ((sBox[0][build >>> 24 & 0xFF] + sBox[1][build >>> 16 & 0xFF]) ^ sBox[2][build >>> 8 & 0xFF]) + sBox[3][build & 0xFF];
    }

    /**
     * Runs the Blowfish rounds on the two 32-bit halves of a block.
     * With build false the subkeys are used in reverse order (decryption).
     * The two resulting halves are stored in output.
     */
    public static void cryptBlock(int blockA0, int blockA1, boolean build, int rounds, int[] By, int[][] CODING, int[] output) {
        //Decrypting uses the same algorithm with the round keys in inverse order
        if(!build)
            reverseWords(By);

        for (int i = 0; i < rounds; i++) {
            int left = By[i] ^ blockA0;
            blockA0 = blockA1 ^ feistelRound(left, CODING);
            blockA1 = left;
        }

        // The last two entries of By whiten the halves after the rounds; after the reversal for
        // decryption these are the first two original subkeys.
        blockA0 = blockA0 ^ By[By.length - 2];
        blockA1 = blockA1 ^ By[By.length - 1];

        //restore the original order of the round keys
        if(!build)
            reverseWords(By);

        // The halves are written swapped, which undoes the swap left by the final round.
        output[0] = blockA1;
        output[1] = blockA0;
    }

}
