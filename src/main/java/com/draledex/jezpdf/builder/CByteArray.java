/*
 * Pairs a byte array with an int size in public fields.
 */
package com.draledex.jezpdf.builder;

public class CByteArray {

	public byte[] mData;
	public int mSize;
	
}
