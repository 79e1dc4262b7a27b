/*
 * Holds two static tables for one 32-symbol alphabet: base32Digits turns a 5-bit value into its
 * character, and base32Lookup turns a byte back into that value or -1. The tables agree: for each
 * i from 0 to 31, base32Lookup[base32Digits[i]] equals i. For example, 'K' is base32Digits[19] and
 * base32Lookup[75] is 19. Both arrays are public and mutable, so a write into either one changes
 * results for every reader in the process.
 */
package io.adrop.ads;

import org.jetbrains.annotations.NotNull;

/**
 * Base32 digit lookup tables using the 32-symbol alphabet
 * [0-9, A-H, J, K, M, N, P-T, V-Z] (omitting I, L, O, U).
 * Also provides a reverse lookup table for decoding digits back to values.
 */
public abstract class Base32Codec {

    /**
     * Indexed by value, 0 to 31. Every entry is an upper-case letter or a digit, so encoding never
     * yields lower case.
     */
    @NotNull
    public static final char[] base32Digits;
    /**
     * Sized 256, so any unsigned byte value from 0 to 255 can index it. A char above 255, or a
     * negative signed byte used directly, would be out of range, so a signed byte needs masking
     * with 0xFF first.
     */
    @NotNull
    public static final byte[] base32Lookup;

    static {
        // Digits first (0-9), then letters (A-H, J-K, M-N, P-T, V-Z); I, L, O and U are left out.
        base32Digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'V', 'W', 'X', 'Y', 'Z'};
        // Reverse lookup: byte → decoded value (0-31), -1 for invalid/excluded characters.
        // Lower-case letters decode like their upper-case forms.
        byte[] lookup = new byte[256];
        // Every invalid entry is written out explicitly because a new byte array starts at 0.
        // Without these writes the byte would decode as value 0, the same as '0'.
        lookup[0] = -1;
        lookup[1] = -1;
        lookup[2] = -1;
        lookup[3] = -1;
        lookup[4] = -1;
        lookup[5] = -1;
        lookup[6] = -1;
        lookup[7] = -1;
        lookup[8] = -1;
        lookup[9] = -1;
        lookup[10] = -1;
        lookup[11] = -1;
        lookup[12] = -1;
        lookup[13] = -1;
        lookup[14] = -1;
        lookup[15] = -1;
        lookup[16] = -1;
        lookup[17] = -1;
        lookup[18] = -1;
        lookup[19] = -1;
        lookup[20] = -1;
        lookup[21] = -1;
        lookup[22] = -1;
        lookup[23] = -1;
        lookup[24] = -1;
        lookup[25] = -1;
        lookup[26] = -1;
        lookup[27] = -1;
        lookup[28] = -1;
        lookup[29] = -1;
        lookup[30] = -1;
        lookup[31] = -1;
        lookup[32] = -1;
        lookup[33] = -1;
        lookup[34] = -1;
        lookup[35] = -1;
        lookup[36] = -1;
        lookup[37] = -1;
        lookup[38] = -1;
        lookup[39] = -1;
        lookup[40] = -1;
        lookup[41] = -1;
        lookup[42] = -1;
        lookup[43] = -1;
        lookup[44] = -1;
        lookup[45] = -1;
        lookup[46] = -1;
        lookup[47] = -1;
        // '0' to '9' give 0 to 9, matching the first ten entries of base32Digits.
        lookup[48] = 0;
        lookup[49] = 1;
        lookup[50] = 2;
        lookup[51] = 3;
        lookup[52] = 4;
        lookup[53] = 5;
        lookup[54] = 6;
        lookup[55] = 7;
        lookup[56] = 8;
        lookup[57] = 9;
        lookup[58] = -1;
        lookup[59] = -1;
        lookup[60] = -1;
        lookup[61] = -1;
        lookup[62] = -1;
        lookup[63] = -1;
        lookup[64] = -1;
        // Upper-case letters continue from 10. The excluded letters are skipped so that the 32
        // values stay contiguous.
        lookup[65] = 10;
        lookup[66] = 11;
        lookup[67] = 12;
        lookup[68] = 13;
        lookup[69] = 14;
        lookup[70] = 15;
        lookup[71] = 16;
        lookup[72] = 17;
        // 'I' is rejected, and the count resumes at 18 with 'J'. Likewise 'L', 'O' and 'U' below
        // are rejected, and the next letters take 20, 22 and 27.
        lookup[73] = -1;
        lookup[74] = 18;
        lookup[75] = 19;
        lookup[76] = -1;
        lookup[77] = 20;
        lookup[78] = 21;
        lookup[79] = -1;
        lookup[80] = 22;
        lookup[81] = 23;
        lookup[82] = 24;
        lookup[83] = 25;
        lookup[84] = 26;
        lookup[85] = -1;
        lookup[86] = 27;
        lookup[87] = 28;
        lookup[88] = 29;
        lookup[89] = 30;
        lookup[90] = 31;
        // Punctuation between 'Z' and 'a' is invalid.
        lookup[91] = -1;
        lookup[92] = -1;
        lookup[93] = -1;
        lookup[94] = -1;
        lookup[95] = -1;
        lookup[96] = -1;
        // Lower-case rows repeat the upper-case values, so 'a' at 97 and 'A' at 65 both give 10.
        // Decoding accepts either case, while encoding emits upper case only.
        lookup[97] = 10;
        lookup[98] = 11;
        lookup[99] = 12;
        lookup[100] = 13;
        lookup[101] = 14;
        lookup[102] = 15;
        lookup[103] = 16;
        lookup[104] = 17;
        // 'i', 'l', 'o' and 'u' are rejected, just like their upper-case forms.
        lookup[105] = -1;
        lookup[106] = 18;
        lookup[107] = 19;
        lookup[108] = -1;
        lookup[109] = 20;
        lookup[110] = 21;
        lookup[111] = -1;
        lookup[112] = 22;
        lookup[113] = 23;
        lookup[114] = 24;
        lookup[115] = 25;
        lookup[116] = 26;
        lookup[117] = -1;
        lookup[118] = 27;
        lookup[119] = 28;
        lookup[120] = 29;
        lookup[121] = 30;
        lookup[122] = 31;
        // Bytes 123 to 127 are invalid.
        lookup[123] = -1;
        lookup[124] = -1;
        lookup[125] = -1;
        lookup[126] = -1;
        lookup[127] = -1;
        // Every byte from 128 to 255 is invalid, so a non-ASCII byte never decodes to a value.
        lookup[128] = -1;
        lookup[129] = -1;
        lookup[130] = -1;
        lookup[131] = -1;
        lookup[132] = -1;
        lookup[133] = -1;
        lookup[134] = -1;
        lookup[135] = -1;
        lookup[136] = -1;
        lookup[137] = -1;
        lookup[138] = -1;
        lookup[139] = -1;
        lookup[140] = -1;
        lookup[141] = -1;
        lookup[142] = -1;
        lookup[143] = -1;
        lookup[144] = -1;
        lookup[145] = -1;
        lookup[146] = -1;
        lookup[147] = -1;
        lookup[148] = -1;
        lookup[149] = -1;
        lookup[150] = -1;
        lookup[151] = -1;
        lookup[152] = -1;
        lookup[153] = -1;
        lookup[154] = -1;
        lookup[155] = -1;
        lookup[156] = -1;
        lookup[157] = -1;
        lookup[158] = -1;
        lookup[159] = -1;
        lookup[160] = -1;
        lookup[161] = -1;
        lookup[162] = -1;
        lookup[163] = -1;
        lookup[164] = -1;
        lookup[165] = -1;
        lookup[166] = -1;
        lookup[167] = -1;
        lookup[168] = -1;
        lookup[169] = -1;
        lookup[170] = -1;
        lookup[171] = -1;
        lookup[172] = -1;
        lookup[173] = -1;
        lookup[174] = -1;
        lookup[175] = -1;
        lookup[176] = -1;
        lookup[177] = -1;
        lookup[178] = -1;
        lookup[179] = -1;
        lookup[180] = -1;
        lookup[181] = -1;
        lookup[182] = -1;
        lookup[183] = -1;
        lookup[184] = -1;
        lookup[185] = -1;
        lookup[186] = -1;
        lookup[187] = -1;
        lookup[188] = -1;
        lookup[189] = -1;
        lookup[190] = -1;
        lookup[191] = -1;
        lookup[192] = -1;
        lookup[193] = -1;
        lookup[194] = -1;
        lookup[195] = -1;
        lookup[196] = -1;
        lookup[197] = -1;
        lookup[198] = -1;
        lookup[199] = -1;
        lookup[200] = -1;
        lookup[201] = -1;
        lookup[202] = -1;
        lookup[203] = -1;
        lookup[204] = -1;
        lookup[205] = -1;
        lookup[206] = -1;
        lookup[207] = -1;
        lookup[208] = -1;
        lookup[209] = -1;
        lookup[210] = -1;
        lookup[211] = -1;
        lookup[212] = -1;
        lookup[213] = -1;
        lookup[214] = -1;
        lookup[215] = -1;
        lookup[216] = -1;
        lookup[217] = -1;
        lookup[218] = -1;
        lookup[219] = -1;
        lookup[220] = -1;
        lookup[221] = -1;
        lookup[222] = -1;
        lookup[223] = -1;
        lookup[224] = -1;
        lookup[225] = -1;
        lookup[226] = -1;
        lookup[227] = -1;
        lookup[228] = -1;
        lookup[229] = -1;
        lookup[230] = -1;
        lookup[231] = -1;
        lookup[232] = -1;
        lookup[233] = -1;
        lookup[234] = -1;
        lookup[235] = -1;
        lookup[236] = -1;
        lookup[237] = -1;
        lookup[238] = -1;
        lookup[239] = -1;
        lookup[240] = -1;
        lookup[241] = -1;
        lookup[242] = -1;
        lookup[243] = -1;
        lookup[244] = -1;
        lookup[245] = -1;
        lookup[246] = -1;
        lookup[247] = -1;
        lookup[248] = -1;
        lookup[249] = -1;
        lookup[250] = -1;
        lookup[251] = -1;
        lookup[252] = -1;
        lookup[253] = -1;
        lookup[254] = -1;
        lookup[255] = -1;
        // The field is assigned only after every entry is set, and class initialization makes the
        // finished table visible to any thread that reads it.
        base32Lookup = lookup;
    }

}
