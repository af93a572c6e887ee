/*
 * Renders numbers as ASCII digit byte arrays without going through String: ints in decimal
 * (optionally left-padded to a fixed width), floats rounded to a chosen count of decimals, and
 * bytes and shorts as fixed-width hex. The short, long and padded forms delegate to format(int),
 * and format(float, int) repeats the same digit loop on its integer and fraction parts. Each
 * decimal digit comes out most significant first, found by dividing by a power of ten from
 * scaleTable and subtracting that multiple from the same table.
 */
package com.draledex.jezpdf.builder.util;

import java.util.Arrays;

public class CByteFormat {
    /**
     * scaleTable[k][j] equals k * 10^j, so digits are subtracted without multiplying. Row 0 is all
     * zeros, so a 0 digit subtracts nothing. Only rows 0 to 2 reach 10^9, since an int's leading
     * tenth digit is at most 2.
     */
    private static int scaleTable[][] = {
            new int[10],
            {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000},
            {2, 20, 200, 2000, 20000, 200000, 2000000, 20000000, 200000000, 2000000000},
            {3, 30, 300, 3000, 30000, 300000, 3000000, 30000000, 300000000},
            {4, 40, 400, 4000, 40000, 400000, 4000000, 40000000, 400000000},
            {5, 50, 500, 5000, 50000, 500000, 5000000, 50000000, 500000000},
            {6, 60, 600, 6000, 60000, 600000, 6000000, 60000000, 600000000},
            {7, 70, 700, 7000, 70000, 700000, 7000000, 70000000, 700000000},
            {8, 80, 800, 8000, 80000, 800000, 8000000, 80000000, 800000000},
            {9, 90, 900, 9000, 90000, 900000, 9000000, 90000000, 900000000}
    };
    /**
     * Half a unit in the last kept decimal place, indexed by fdigits, so format(float, int)
     * accepts fdigits only from 0 to 6.
     */
    private static float roundingTable[] = {0.5f, 0.05f, 0.005f, 0.0005f, 0.00005f, 0.000005f, 0.0000005f};
    /**
     * Output byte for each 4-bit value 0 to 15; formatHex indexes it with the current low nibble.
     */
    private static byte hexTable[] = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46};

    public static byte[] formatHex(byte v) {
        byte buf[] = new byte[2];
        // Widening sign-extends a negative byte, but only the low 8 bits are ever read, so every
        // byte yields exactly two digits.
        int temp = v;

        for (int i = 0; i < buf.length; i++) {
            // Fills from the right with the lowest nibble each pass, e.g. 0x3C gives index 12
            // first, then 3.
            buf[buf.length - 1 - i] = hexTable[(temp & 15)];
            temp = temp >> 4;
        }
        return buf;
    }

    public static byte[] formatHex(short v) {
        byte buf[] = new byte[4];
        int temp = v;

        for (int i = 0; i < buf.length; i++) {
            buf[buf.length - 1 - i] = hexTable[(temp & 15)];
            temp = temp >> 4;
        }
        return buf;
    }

    public static byte[] format(long v) {
        return format((int) v);
    }

    public static byte[] format(float v) {
        return format(v, 2);
    }

    public static byte[] format(float v, int fdigits) {
        long x;
        int y;

        y = scaleTable[1][fdigits];

        // Moving half a unit away from zero before truncating rounds half away from zero; e.g.
        // -3.14159f with 2 digits gives |-3.14659| * 100 = 314.659, truncated to 314.
        if (v > 0f) {
            x = (long) (Math.abs(v + roundingTable[fdigits]) * y);
        } else {
            x = (long) (Math.abs(v - roundingTable[fdigits]) * y);
        }


        // Anything that rounds to zero prints as a lone 0, with no minus sign.
        if (x == 0) {
            byte buf[] = new byte[1];
            buf[0] = (byte) '0';
            return buf;
        }

        // With x = 314 and y = 100, fv = 3 and ff = 14, so -3.14159f prints as -3.14.
        int fv = (int) (x / y);
        int ff = (int) (x % y);
        int dst = scaleTable[1].length - 1;

        // dst ends as the exponent of the highest power of ten not above fv, i.e. digit count
        // minus one; it stays 9 when no entry in the row exceeds fv.
        for (int j = 1; j < scaleTable[1].length; j++) {
            if (fv < scaleTable[1][j]) {
                dst = j - 1;
                break;
            }
        }

        int vsize = dst + 1;
        if (v < 0) {
            vsize++;
        }

        // A nonzero fraction adds the point plus exactly fdigits digits, keeping trailing zeros:
        // 1.5f prints as 1.50, while 1.0f prints as 1.
        if (ff > 0) {
            vsize++;
            vsize += fdigits;
        }

        byte[] buf = new byte[vsize];

        int i = 0;

        if (v < 0) {
            buf[i++] = (byte) '-';
        }

        // 정수
        int n = fv;

        for (int j = dst; j > 0; j--) {
            int k = n / scaleTable[1][j];
            buf[i++] = (byte) ('0' + k);
            // Subtracting k * 10^j taken from the table leaves only the lower digits in n.
            n -= scaleTable[k][j];
        }

        // The final digit is written at i without advancing i, which is why the fraction branch
        // increments i before writing the point.
        buf[i] = (byte) ('0' + n);

        // 소수
        if (ff > 0) {

            i++;
            buf[i++] = (byte) '.';

            n = ff;

            // Starting at 10^(fdigits-1) keeps leading zeros, so ff = 5 with two digits prints as
            // 05.
            for (int j = fdigits - 1; j > 0; j--) {
                int k = n / scaleTable[1][j];
                buf[i++] = (byte) ('0' + k);
                n -= scaleTable[k][j];
            }

            buf[i] = (byte) ('0' + n);
        }

        return buf;
    }

    public static byte[] format(short v) {
        return format((int) v);
    }

    public static byte[] format(int v) {
        int temp = Math.abs(v);

        // For 2024 the search stops at j = 4 because 2024 < 10000, so dst = 3 and four digits are
        // written.
        int dst = scaleTable[1].length - 1;

        for (int j = 1; j < scaleTable[1].length; j++) {
            if (temp < scaleTable[1][j]) {
                dst = j - 1;
                break;
            }
        }

        byte[] buf;
        int vsize = dst + 1;

        if (v < 0) {
            vsize++;
        }

        buf = new byte[vsize];

        int i = 0;

        if (v < 0) {
            buf[i++] = (byte) '-';
        }

        int n = temp;

        for (int j = dst; j > 0; j--) {
            int k = n / scaleTable[1][j];
            buf[i++] = (byte) ('0' + k);
            n -= scaleTable[k][j];
        }

        buf[i] = (byte) ('0' + n);

        return buf;
    }

    /**
     * @param v      금액
     * @param fsize  총 자리수
     * @param filler 채우는 문자. space 또는 zero(0)
     */
    public static byte[] format(int v, int fsize, byte filler) {
        byte[] buf;
        byte[] fbuf = format(v);
        // fi is the number of filler bytes placed before the digits; when the number already fills
        // or exceeds fsize it is returned unpadded and not truncated.
        int fi = fsize - fbuf.length;

        if (fi > 0) {
            buf = new byte[fsize];
            Arrays.fill(buf, 0, fi, filler);
            System.arraycopy(fbuf, 0, buf, fi, fbuf.length);
        } else if (fi == 0) {
            buf = fbuf;
        } else { // <0
            buf = fbuf;
        }
        return buf;
    }
}
