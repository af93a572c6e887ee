/*
 * Writes a signature field and its widget annotation as a single PDF object. The object combines
 * the /Annot /Widget type with /FT /Sig, field and annotation flags, page and optional parent
 * references, and the partial name. It also carries a default-appearance string built from the
 * display font name, the flipped rectangle, the /Q alignment and the border style. Unlike the
 * radio button, no appearance stream is written here, and the alignment and font name are the only
 * extra state.
 */
package com.draledex.jezpdf.builder.form;

import com.draledex.jezpdf.builder.CBuiltInBytes;
import com.draledex.jezpdf.builder.CPDFPage;
import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFSignatureField extends CPDFFormField {

	/**
	 * These values are written as plain integers into /Q: 0 for left, 1 for centre, 2 for right.
	 */
	public static int ALIGNMENT_LEFT 	= 0;
	public static int ALIGNMENT_CENTER 	= 1;
	public static int ALIGNMENT_RIGHT 	= 2;
	
	private int mAlignment 				= ALIGNMENT_LEFT;
	/**
	 * Used as the font resource name inside /DA; the default gives "(/Gulim 0 Tf 0 g)".
	 */
	private String mDisplayFontName 	= "Gulim";
	
	public CPDFSignatureField(CArrayListInt oObjectOffset, CPDFEncrypt oEnc, CPDFPage page)
	{
		super(oObjectOffset, oEnc, page); 
		
	}
	
	@Override
	public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception 
	{
		int nObjectID = getObjectID();
		// Stores this object's start position at slot ID minus one of the shared offset table, the
		// same way the other field writers do.
		this.mObjectOffset.set(nObjectID-1, (int)os.size());
		
		tos.write(nObjectID);
		os.write(CBuiltInBytes._0_obj);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
			
		os.write(CBuiltInBytes.Type);
		os.write("/Annot".getBytes());
		
		os.write(CBuiltInBytes.Subtype);
		os.write("/Widget".getBytes());
		
		os.write(CBuiltInBytes.FT);
		os.write("/Sig".getBytes());
		
		os.write(CBuiltInBytes.Ff); os.write(' '); tos.write(mFieldFlags);
		
		os.write(CBuiltInBytes.P); os.write(' '); 
		tos.write(mPageObjectID); os.write(CBuiltInBytes._0_R);
		
		// The /Parent entry is only written for a positive ID; otherwise the field stands at top
		// level.
		if(mParentFormFieldObjectID > 0)
		{
			os.write(CBuiltInBytes.Parent); os.write(' ');
			tos.write(mParentFormFieldObjectID); os.write(CBuiltInBytes._0_R);
		}
		
		os.write(CBuiltInBytes.T); os.write('('); os.write(escapeString(mPartialFieldName).getBytes()); os.write(')');
		
		os.write(CBuiltInBytes.F); os.write(' '); tos.write(mAnnotationFlag);
		os.write(CBuiltInBytes.DA);
		// Font size 0 asks the viewer to size the text automatically, and "0 g" selects black
		// fill.
		os.write("(/".getBytes()); os.write(mDisplayFontName.getBytes()); os.write(" 0 Tf 0 g)".getBytes());
		
		
		
		os.write(CBuiltInBytes.Rect);
		os.write('['); 
		tos.write(mLeft); os.write(' ');
		// Top and bottom are subtracted from the page's media-box value, so the top edge becomes
		// the larger y.
		tos.write(mPage.getMediaBoxBottom() - mTop); os.write(' ');
		tos.write(mRight); os.write(' ');
		tos.write(mPage.getMediaBoxBottom() - mBottom); 
		os.write(']');
		
		
		os.write(CBuiltInBytes.Q); 
		os.write(' ');
		// Whatever integer setTextAlignment stored is written as is, with no range check.
		tos.write(mAlignment); 
		
		
		os.write(CBuiltInBytes.BS);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
			os.write(CBuiltInBytes.W); os.write(' '); tos.write(mLineWidth);
			os.write(CBuiltInBytes.S); os.write('/'); os.write(mBorderStyle);
		os.write(CBuiltInBytes.END_DICTIONARY);

		os.write(CBuiltInBytes.END_DICTIONARY);
		os.write('\n');
		os.write(CBuiltInBytes.endobj);
	}
	
	public void setTextAlignment(int nAlignment)
	{
		mAlignment = nAlignment;
	}
	
	public void setDisplayFontName(String sFontName)
	{
		mDisplayFontName = sFontName;
	}
}
