/*
 * Static helpers: reverseWords reverses an int array in place, and feistel computes the Blowfish F
 * value of a word from the S-boxes of the shared BlowfishKey.instance, which must be set before
 * feistel is called.
 */
package com.s.o;

/**
 * Utility methods for Blowfish.
 */
public class BlowfishUtil {
    public int round;
    public int steps;
    public int subkeySize;

    /**
     * Reverses the array in place.
     * @param By
     */
    public static void reverseWords(int[] By)
    {
        for (int i = 0; i < By.length / 2; i++)
        {
            int temp = By[i];
            By[i] = By[By.length - i - 1];
            By[By.length - i - 1] = temp;
        }
    }

    /**
     * Blowfish F function with the S-boxes of the shared key:
     * ((S[0][a >>> 24] + S[1][a >>> 16 & 0xFF]) ^ S[2][a >>> 8 & 0xFF]) + S[3][a & 0xFF]
     *
     * @param a
     * @return
     */
    public static int feistel(int a)
    {
        // The S-boxes are fetched on every call, so the result follows whatever key instance
        // currently holds.
        int[][] sBoxes = BlowfishKey.instance.sBoxes;
        return ((sBoxes[0][a >>> 24 & 0xFF] + sBoxes[1][a >>> 16 & 0xFF]) ^ sBoxes[2][a >>> 8 & 0xFF]) + sBoxes[3][a & 0xFF];
    }
}
