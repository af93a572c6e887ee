/*
 * Passes bytes through unchanged under an empty filter name, either copying them into a reusable
 * array or writing them straight to a stream, and records the length.
 */
package com.draledex.jezpdf.builder.filter;

import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;

import java.io.IOException;

public class CNullEncoder extends CFilter {
    private long mSize;

    public CNullEncoder() {
    }

    public String getName() {
        return "";
    }

    public byte[] encode(byte[] byData, int nOff, int nLen, byte[] byDest) {
        // A destination of length 100 with nLen 40 is reused and returned whole, so callers read
        // size() to know that 40 bytes are valid.
        if (byDest == null || byDest.length < nLen) {
            byDest = new byte[nLen];
        }

        System.arraycopy(byData, nOff, byDest, 0, nLen);
        this.mSize = nLen;
        return byDest;
    }

    public int encode(byte[] byData, int nOff, int nLen, BufferedByteArrayOutputStream os) throws IOException {
        os.write(byData, nOff, nLen);
        this.mSize = nLen;
        return nLen;
    }

    public long size() {
        return this.mSize;
    }
}
