/*
 * Compresses byte ranges with java.util.zip deflate at its best-speed level and reports the filter
 * name FlateDecode. Each encode variant builds a new Deflater and writes the range through a
 * DeflaterOutputStream. It then stores the number of bytes produced in mSize, which size() returns
 * until the next call.
 */
package com.draledex.jezpdf.builder.filter;

import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;

import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class CFlateDecoder extends CFilter {
    /**
     * Holds the byte count of the most recent encode output, and is 0 before any call.
     */
    private int mSize;

    public CFlateDecoder() {
    }

    public String getName() {
        return "FlateDecode";
    }

    public byte[] encode(byte[] byData, int nOff, int nLen) throws IOException {
        Deflater oDeflater = new Deflater(Deflater.BEST_SPEED);
        // The array given to the stream is the input length plus 1024 bytes, so 4096 input bytes
        // give 5120.
        byte[] byCompressData = new byte[nLen + 1024];
        BufferedByteArrayOutputStream os = new BufferedByteArrayOutputStream(byCompressData);
        DeflaterOutputStream defOutputStream = new DeflaterOutputStream(os, oDeflater);
        defOutputStream.write(byData, nOff, nLen);
        // Closing finishes the deflate stream, so its trailing bytes are in os before the size is
        // read.
        defOutputStream.close();
        this.mSize = (int) os.size();
        return os.toByteArray();
    }

    public byte[] encode(byte[] byData, int nOff, int nLen, byte[] byDest) throws IOException {
        Deflater oDeflater = new Deflater(Deflater.BEST_SPEED);
        // The caller's buffer is reused only if it holds at least nLen + 1024 bytes; otherwise a
        // new array is made.
        if (byDest == null || byDest.length < nLen + 1024) {
            byDest = new byte[nLen + 1024];
        }

        BufferedByteArrayOutputStream os = new BufferedByteArrayOutputStream(byDest);
        DeflaterOutputStream defOutputStream = new DeflaterOutputStream(os, oDeflater);
        defOutputStream.write(byData, nOff, nLen);
        defOutputStream.close();
        this.mSize = (int) os.size();
        return os.toByteArray();
    }

    public int encode(byte[] byData, int nOff, int nLen, BufferedByteArrayOutputStream oOut) throws IOException {
        Deflater oDeflater = new Deflater(Deflater.BEST_SPEED);
        // Size is read before and after, so only the bytes this call appended are counted: a start
        // of 500 and an end of 620 give 120.
        int nStart = (int) oOut.size();
        DeflaterOutputStream defOutputStream = new DeflaterOutputStream(oOut, oDeflater);
        defOutputStream.write(byData, nOff, nLen);
        defOutputStream.close();
        int nEnd = (int) oOut.size();
        this.mSize = nEnd - nStart;
        return this.mSize;
    }

    public long size() {
        return this.mSize;
    }
}
