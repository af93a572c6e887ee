/*
 * Base class for objects that encrypt PDF data; it holds a document ID string, a method number and
 * the size of the last encrypted output, and leaves the per-object encrypt step to subclasses.
 */
package com.draledex.jezpdf.builder.encryption;

import com.draledex.jezpdf.builder.CPDFObject;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public abstract class CPDFEncrypt extends CPDFObject {
	protected String mDocID = "";
	protected int mMethod = 0;		
	/**
	 * Set by encrypt in subclasses; callers use it because the returned array may be longer than
	 * the data written into it.
	 */
	protected int mLastEncryptedDataSize;		
	
	public CPDFEncrypt( CArrayListInt objectOffset, CPDFEncrypt enc) {
		super( objectOffset, enc);
	}

	public int getMethod() { return mMethod; }
	public void setMethod( int method) { mMethod = method; }

	public void setDocID( String docID) { mDocID = docID; }
	public String getDocID() { return mDocID; }
	
	public int getLastEncryptedDataSize() { return mLastEncryptedDataSize; }
	
	/**
	 * In CStandardEncrytion the cipher is keyed from objectID and genID, and dest is returned when
	 * it can hold length bytes, otherwise a new array.
	 */
	public abstract byte[] encrypt( byte[] src, int offset, int length, int objectID, int genID, byte[] dest) throws Exception;	
}
