/*
 * Collects content-stream bytes in a fixed 1024-byte array and writes them to the wrapped
 * OutputStream only when flush is called. Each add formats its value to bytes, CByteFormat for
 * numbers, copies them in at mOffset and advances mOffset.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.util.CByteFormat;

import java.io.IOException;
import java.io.OutputStream;

public class CCommandBuffer {
	
	private OutputStream mOS;
	/**
	 * Never grows: adding more than 1024 bytes between flushes raises an IndexOutOfBoundsException
	 * from the copy or the array store.
	 */
	private byte[] mBuffer = new byte[1024];
	private int mOffset;

	// ------------------------------------------------------------
	// Public Interface : Constructor
	public CCommandBuffer(OutputStream os) {
		this.mOS = os;
		this.mOffset = 0;
	}	
	
	// ------------------------------------------------------------
	// Public Interface : Methods
	public void add(String sText) throws Exception {
		byte[] b = sText.getBytes();
		System.arraycopy(b, 0, this.mBuffer, this.mOffset, b.length);
		this.mOffset += b.length;
	}
	public void add(float d) throws Exception {
		byte[] b = CByteFormat.format(d);
		System.arraycopy(b, 0, this.mBuffer, this.mOffset, b.length);
		this.mOffset += b.length;
	}
	public void add(byte b) throws Exception {
		this.mBuffer[this.mOffset++] = b;
	}
	public void add(byte[] b) throws Exception {
		System.arraycopy(b, 0, this.mBuffer, this.mOffset, b.length);
		this.mOffset += b.length;
	}
	public void add(char ch) throws Exception {
		// Keeps only the low 8 bits of the char.
		this.mBuffer[this.mOffset++] = (byte)ch;
	}
	public void add(int n) throws Exception {
		byte[] b = CByteFormat.format(n);
		System.arraycopy(b, 0, this.mBuffer, this.mOffset, b.length);
		this.mOffset += b.length;
	}
	public void add(short n) throws Exception {
		byte[] b = CByteFormat.format(n);
		System.arraycopy(b, 0, this.mBuffer, this.mOffset, b.length);
		this.mOffset += b.length;
	}
	/**
	 * Writes the pending bytes and resets the offset; the wrapped stream itself is not flushed
	 * here.
	 */
	public void flush() throws IOException {
		this.mOS.write(this.mBuffer, 0, this.mOffset);
		this.mOffset = 0;
	}
	
}
