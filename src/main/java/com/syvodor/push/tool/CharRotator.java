/*
 * Swaps characters by position between a fixed alphabet and rotated copies of it, which gives a
 * Caesar-style shift. randomOffset picks a row index, and rotateText replaces each alphabet
 * character with the one at the same index in that row. Characters outside the alphabet, such as
 * space, double quote or backslash, are copied unchanged. The transform uses only static data, so
 * any thread can call it.
 */
package com.syvodor.push.tool;

import java.util.Random;

public final class CharRotator
{
    /**
     * Source alphabet: a character's index here selects its replacement in a rotation row.
     */
    private static String alphabet="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|";
    /**
     * Row k is the alphabet shifted left by k+1 and wrapped, so offset 0 maps A to B and maps the
     * last character, '|', back to A. Offset 2 maps A to D. Rows must stay the same length as the
     * alphabet, or the charAt lookup in rotateText can go out of range.
     */
    private static String[] rotations = {
        "BCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|A",
        "CDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|AB",
        "DEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABC",
        "EFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCD",
        "FGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDE",

        "GHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEF",
        "HIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFG",
        "IJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGH",
        "JKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHI",
        "KLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJ",

        "LMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJK",
        "MNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKL",
        "NOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLM",
        "OPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMN",
        "PQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNO",

        "QRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOP",
        "RSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQ",
        "STUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQR",
        "TUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRS",
        "UVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRST",

        "VWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTU",
        "WXYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUV",
        "XYZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVW",
        "YZabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWX",
        "Zabcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXY",

        "abcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZ",
        "bcdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZa",
        "cdefghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZab",
        "defghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabc",
        "efghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcd",

        "fghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcde",
        "ghijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdef",
        "hijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefg",
        "ijklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefgh",
        "jklmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghi",

        "klmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghij",
        "lmnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijk",
        "mnopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijkl",
        "nopqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklm",
        "opqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmn",

        "pqrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmno",
        "qrstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnop",
        "rstuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopq",
        "stuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqr",
        "tuvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrs",

        "uvwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrst",
        "vwxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstu",
        "wxyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuv",
        "xyz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvw",
        "yz1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwx",

        "z1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxy",
        "1234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz",
        "234567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1",
        "34567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz12",
        "4567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz123",

        "567890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234",
        "67890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz12345",
        "7890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz123456",
        "890_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567",
        "90_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz12345678",

        "0_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz123456789",
        "_$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890",
        "$@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_",
        "@.%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$",
        ".%,-=+/!#&()<>~:;'?[]{}|ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890_$@"
    };
    
    
    /**
     * Returns a valid row index from 0 to rotations.length - 1. Each call makes a fresh Random.
     */
    public static int randomOffset() {
        Random r = new Random();
        return r.nextInt(rotations.length);
    }
    
    /**
     * Returns a string of the same length as text. Offset 0 turns "Ab" into "Bc": 'A' at index 0
     * becomes rotations[0] index 0, which is 'B', and 'b' at index 27 becomes 'c'. A null text
     * throws. An out-of-range offset throws only if text contains at least one alphabet character.
     */
    public static String rotateText(String text, int offset) {
        int position;
        char chr;
        String tmpStr="";
        for (int i=0;i<text.length();i++) {
            chr = text.charAt(i);
            // indexOf returns the first match, and each alphabet character occurs once, so every
            // character has a single replacement.
            position = alphabet.indexOf(chr);
            if (position>=0) {
                tmpStr = tmpStr + rotations[offset].charAt(position);
            }
            else {
                // Non-alphabet characters pass through, so the output length always equals the
                // input length.
                tmpStr = tmpStr + chr;
            }
        }
        return tmpStr;
    }
}
