package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public abstract class CPDFFontFile extends CPDFObject
{
	/**
	 * This is the font whose program data the stream embeds. It is read at write time.
	 */
	protected CPDFFont mFont;
	
	public CPDFFontFile(CArrayListInt oObjectOffset, CPDFEncrypt oEnc, CPDFFont oFont)
	{
		super(oObjectOffset, oEnc);
		mFont = oFont;
	}
}
