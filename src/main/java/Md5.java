/**
 * MD5 hash implementation.
 */
public final class Md5 {

    /** Hex digit lookup string */
    public String hexDigits;

    /**
     * Default constructor that initializes hex digits.
     */
    public Md5() {
        // Lowercase digits, so every digest is lowercase hex.
        this.hexDigits = "0123456789abcdef";
    }

    /**
     * Converts a 32-bit integer to a little-endian hex string representation.
     * 
     * @param num The number to convert to hex
     * @return Hex string representation of the input number
     */
    private String toHex(int num) {
        String result = "";

        for (int i = 0; i <= 3; i++) {
            // Each word is written low byte first, high nibble before low nibble. 0x01234567
            // becomes "67452301". Shift binds tighter than &, and i * 8 + 4 is computed before the
            // shift.
            result = result + hexDigits.charAt(num >> i * 8 + 4 & 15) + hexDigits.charAt(num >> i * 8 & 15);
        }

        return result;
    }

    /**
     * Converts input string to an array of 32-bit words.
     * 
     * @param message The input string to process
     * @return Array of integers representing the message as 32-bit words
     */
    private int[] toWordArray(String message) {
        // Adds one byte for the 0x80 marker and eight for the length, then rounds up to 64-byte
        // blocks. Length 55 fits in one block; length 56 needs two.
        int totalWords = (message.length() + 8 >> 6) + 1;
        int[] wordArray = new int[totalWords * 16];

        for (int i = 0; i < totalWords * 16; i++) {
            wordArray[i] = 0;
        }

        int i;
        for (i = 0; i < message.length(); i++) {
            // Word i >> 2 takes the char in byte slot i % 4, low byte first. The result matches
            // MD5 of the string's bytes only when every char is below 256.
            wordArray[i >> 2] |= message.charAt(i) << i % 4 * 8;
        }

        // After the loop i equals the message length, so the 0x80 marker lands right after the
        // last char.
        wordArray[i >> 2] |= 128 << i % 4 * 8;
        // Only the low 32 bits of the bit length are stored; the final word stays zero.
        wordArray[totalWords * 16 - 2] = message.length() * 8;
        return wordArray;
    }

    /**
     * Performs safe addition of two 32-bit integers.
     * 
     * @param x First number
     * @param y Second number
     * @return Sum of x and y
     */
    private int safeAdd(int x, int y) {
        // Adds the low 31 bits, then XORs both sign bits back into bit 31. The result equals
        // Java's wrapping int addition.
        return ((x & Integer.MAX_VALUE) + (y & Integer.MAX_VALUE)) ^ x & Integer.MIN_VALUE ^ y & Integer.MIN_VALUE;
    }

    /**
     * Rotates a 32-bit integer left by n bits.
     * 
     * @param num The number to rotate
     * @param cnt Number of bits to rotate
     * @return The rotated result
     */
    private int rotateLeft(int num, int cnt) {
        // Unsigned >>> keeps the sign bit from filling in the wrapped-around bits.
        return num << cnt | num >>> 32 - cnt;
    }

    /**
     * Core MD5 operation function.
     * 
     * @param q First input
     * @param a Second input
     * @param b Third input
     * @param x Fourth input
     * @param s Fifth input (shift amount)
     * @param t Sixth input (constant)
     * @return Result of the operation
     */
    private int md5Op(int q, int a, int b, int x, int s, int t) {
        // Computes b + rotateLeft(a + q + x + t, s), all modulo 2^32.
        return safeAdd(rotateLeft(safeAdd(safeAdd(a, q), safeAdd(x, t)), s), b);
    }

    /**
     * MD5 round function F.
     */
    private int ffRound(int a, int b, int c, int d, int x, int s, int t) {
        // Picks bits of c where b is set and bits of d where it is not.
        return md5Op(b & c | ~b & d, a, b, x, s, t);
    }

    /**
     * MD5 round function G.
     */
    private int ggRound(int a, int b, int c, int d, int x, int s, int t) {
        return md5Op(b & d | c & ~d, a, b, x, s, t);
    }

    /**
     * MD5 round function H.
     */
    private int hhRound(int a, int b, int c, int d, int x, int s, int t) {
        return md5Op(b ^ c ^ d, a, b, x, s, t);
    }

    /**
     * MD5 round function I.
     */
    private int iiRound(int a, int b, int c, int d, int x, int s, int t) {
        return md5Op(c ^ (b | ~d), a, b, x, s, t);
    }

    /**
     * Main method to compute MD5 digest of input string.
     * 
     * @param input The string to hash
     * @return The MD5 hash as a hex string
     */
    public final String digest(String input) {
        int[] wordArray = toWordArray(input);
        // These are the standard MD5 initial chaining values written as signed ints.
        int a = 1732584193;
        int b = -271733879;
        int c = -1732584194;
        int d = 271733878;
        int aa, bb, cc, dd;

        // One pass per 16-word block. aa to dd keep the state from before the block, so it can be
        // added back after the 64 steps.
        for (int i = 0; i < wordArray.length; i += 16) {
            aa = a;
            bb = b;
            cc = c;
            dd = d;

            // The word order, shift amounts and constants of each step follow the MD5 standard.
            // Reordering any step changes the digest.
            a = ffRound(a, b, c, d, wordArray[i + 0], 7, -680876936);
            d = ffRound(d, a, b, c, wordArray[i + 1], 12, -389564586);
            c = ffRound(c, d, a, b, wordArray[i + 2], 17, 606105819);
            b = ffRound(b, c, d, a, wordArray[i + 3], 22, -1044525330);
            a = ffRound(a, b, c, d, wordArray[i + 4], 7, -176418897);
            d = ffRound(d, a, b, c, wordArray[i + 5], 12, 1200080426);
            c = ffRound(c, d, a, b, wordArray[i + 6], 17, -1473231341);
            b = ffRound(b, c, d, a, wordArray[i + 7], 22, -45705983);
            a = ffRound(a, b, c, d, wordArray[i + 8], 7, 1770035416);
            d = ffRound(d, a, b, c, wordArray[i + 9], 12, -1958414417);
            c = ffRound(c, d, a, b, wordArray[i + 10], 17, -42063);
            b = ffRound(b, c, d, a, wordArray[i + 11], 22, -1990404162);
            a = ffRound(a, b, c, d, wordArray[i + 12], 7, 1804603682);
            d = ffRound(d, a, b, c, wordArray[i + 13], 12, -40341101);
            c = ffRound(c, d, a, b, wordArray[i + 14], 17, -1502002290);
            b = ffRound(b, c, d, a, wordArray[i + 15], 22, 1236535329);

            a = ggRound(a, b, c, d, wordArray[i + 1], 5, -165796510);
            d = ggRound(d, a, b, c, wordArray[i + 6], 9, -1069501632);
            c = ggRound(c, d, a, b, wordArray[i + 11], 14, 643717713);
            b = ggRound(b, c, d, a, wordArray[i + 0], 20, -373897302);
            a = ggRound(a, b, c, d, wordArray[i + 5], 5, -701558691);
            d = ggRound(d, a, b, c, wordArray[i + 10], 9, 38016083);
            c = ggRound(c, d, a, b, wordArray[i + 15], 14, -660478335);
            b = ggRound(b, c, d, a, wordArray[i + 4], 20, -405537848);
            a = ggRound(a, b, c, d, wordArray[i + 9], 5, 568446438);
            d = ggRound(d, a, b, c, wordArray[i + 14], 9, -1019803690);
            c = ggRound(c, d, a, b, wordArray[i + 3], 14, -187363961);
            b = ggRound(b, c, d, a, wordArray[i + 8], 20, 1163531501);
            a = ggRound(a, b, c, d, wordArray[i + 13], 5, -1444681467);
            d = ggRound(d, a, b, c, wordArray[i + 2], 9, -51403784);
            c = ggRound(c, d, a, b, wordArray[i + 7], 14, 1735328473);
            b = ggRound(b, c, d, a, wordArray[i + 12], 20, -1926607734);

            a = hhRound(a, b, c, d, wordArray[i + 5], 4, -378558);
            d = hhRound(d, a, b, c, wordArray[i + 8], 11, -2022574463);
            c = hhRound(c, d, a, b, wordArray[i + 11], 16, 1839030562);
            b = hhRound(b, c, d, a, wordArray[i + 14], 23, -35309556);
            a = hhRound(a, b, c, d, wordArray[i + 1], 4, -1530992060);
            d = hhRound(d, a, b, c, wordArray[i + 4], 11, 1272893353);
            c = hhRound(c, d, a, b, wordArray[i + 7], 16, -155497632);
            b = hhRound(b, c, d, a, wordArray[i + 10], 23, -1094730640);
            a = hhRound(a, b, c, d, wordArray[i + 13], 4, 681279174);
            d = hhRound(d, a, b, c, wordArray[i + 0], 11, -358537222);
            c = hhRound(c, d, a, b, wordArray[i + 3], 16, -722521979);
            b = hhRound(b, c, d, a, wordArray[i + 6], 23, 76029189);
            a = hhRound(a, b, c, d, wordArray[i + 9], 4, -640364487);
            d = hhRound(d, a, b, c, wordArray[i + 12], 11, -421815835);
            c = hhRound(c, d, a, b, wordArray[i + 15], 16, 530742520);
            b = hhRound(b, c, d, a, wordArray[i + 2], 23, -995338651);

            a = iiRound(a, b, c, d, wordArray[i + 0], 6, -198630844);
            d = iiRound(d, a, b, c, wordArray[i + 7], 10, 1126891415);
            c = iiRound(c, d, a, b, wordArray[i + 14], 15, -1416354905);
            b = iiRound(b, c, d, a, wordArray[i + 5], 21, -57434055);
            a = iiRound(a, b, c, d, wordArray[i + 12], 6, 1700485571);
            d = iiRound(d, a, b, c, wordArray[i + 3], 10, -1894986606);
            c = iiRound(c, d, a, b, wordArray[i + 10], 15, -1051523);
            b = iiRound(b, c, d, a, wordArray[i + 1], 21, -2054922799);
            a = iiRound(a, b, c, d, wordArray[i + 8], 6, 1873313359);
            d = iiRound(d, a, b, c, wordArray[i + 15], 10, -30611744);
            c = iiRound(c, d, a, b, wordArray[i + 6], 15, -1560198380);
            b = iiRound(b, c, d, a, wordArray[i + 13], 21, 1309151649);
            a = iiRound(a, b, c, d, wordArray[i + 4], 6, -145523070);
            d = iiRound(d, a, b, c, wordArray[i + 11], 10, -1120210379);
            c = iiRound(c, d, a, b, wordArray[i + 2], 15, 718787259);
            b = iiRound(b, c, d, a, wordArray[i + 9], 21, -343485551);

            a = safeAdd(a, aa);
            b = safeAdd(b, bb);
            c = safeAdd(c, cc);
            d = safeAdd(d, dd);
        }

        // Four words of eight hex chars each give the 32-char digest, in the order a, b, c, d.
        return toHex(a) + toHex(b) + toHex(c) + toHex(d);
    }
}
