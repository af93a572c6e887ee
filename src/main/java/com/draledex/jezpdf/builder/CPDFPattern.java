/*
 * A PDF object whose write emits no bytes; getName returns the mName field, which the constructor
 * leaves at null.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFPattern extends CPDFObject {
	protected String mName;

	public CPDFPattern(CArrayListInt oObjectOffset, CPDFEncrypt oEnc) {
		super(oObjectOffset, oEnc);
	}

	public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception {
	}

	public String getName() {
		return mName;
	}
}
