/*
 * Defines what every stream encoder must supply: a filter name, encoding into a byte array or into
 * an output stream, and the byte count of its last result.
 */
package com.draledex.jezpdf.builder.filter;

import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;

import java.io.IOException;

public abstract class CFilter {
    public abstract String getName();

    public abstract byte[] encode(byte[] bySrc, int nOff, int nLen, byte[] byDest) throws IOException;

    public abstract int encode(byte[] byData, int nOff, int nLen, BufferedByteArrayOutputStream os) throws IOException;

    public abstract long size();
}
