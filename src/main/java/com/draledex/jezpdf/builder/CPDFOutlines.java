/*
 * A PDF object whose write emits no bytes; it can still take an object number through getObjectID,
 * but no offset is recorded for it.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFOutlines extends CPDFObject {
	
	public CPDFOutlines(CArrayListInt oObjectOffset, CPDFEncrypt oEnc) {
		super(oObjectOffset, oEnc);
	}

	public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception {
	}
}
