package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFFontDescriptor extends CPDFObject
{
	protected String mFontName;
	protected int mXMin;	
	protected int mXMax;	
	protected int mYMin;	
	protected int mYMax;
	protected int mItalicAngle;
	protected int mAscent;
	protected int mDescent;
	protected int mCapHeight;
	protected int mStemV;
	protected CPDFFontFile mFontFile;	
	
	public CPDFFontDescriptor(CArrayListInt oObjectOffset, CPDFEncrypt oEnc)
	{
		super(oObjectOffset, oEnc);
	}
	
	public void init(CTrueTypeFont oFont, int nCapHeight, int nStemV, CPDFFontFile oFontFile)
	{
		// This factor maps font units to 1000 per em; with 2048 units per em, an xMin of -1361
		// becomes -664.55, and the int cast truncates it to -664.
		double fScale = 1000.0 / oFont.getUnitsPerEM();
		mFontName = oFont.getPostscriptFontName();
		mXMin = (int)(oFont.getxMin() * fScale);
		mXMax = (int)(oFont.getxMax() * fScale);
		mYMin = (int)(oFont.getyMin() * fScale);
		mYMax = (int)(oFont.getyMax() * fScale);
		mItalicAngle = oFont.getItalicAngle();
		mAscent = (int)(oFont.getWinAscent() * fScale);
		mDescent = (int)(oFont.getWinDescent() * fScale);
		// Cap height and StemV are taken as given by the caller, not read from the font.
		mCapHeight = nCapHeight;
		mStemV = nStemV;
		mFontFile = oFontFile;
	}

	/**
	 * /Type/FontDescriptor
	 * /FontName
	 * /Flags
	 * /FontBBox   
	 * /ItalicAngle 
	 * /Ascent
	 * /Descent
	 * /CapHeight
	 * /StemV
	 * /FontFile2 
	  
     @throws Exception */
	@Override
	public void write(BufferedByteArrayOutputStream oOutputStream, CTextOutputStream oTextOutputStream) throws Exception
	{			
		int nObjectID = getObjectID();
		// Object IDs start at 1, so the byte offset of this object goes into slot ID - 1 of the
		// shared offset table before anything is written.
		mObjectOffset.set(nObjectID - 1, (int)oOutputStream.size());
				
		oTextOutputStream.write(nObjectID);
		oOutputStream.write(CBuiltInBytes._0_obj);
		oOutputStream.write(CBuiltInBytes.BEGIN_DICTIONARY);
		
		oOutputStream.write(CBuiltInBytes.Type);
		oOutputStream.write(CBuiltInBytes.FontDescriptor);
		oOutputStream.write(CBuiltInBytes.FontName);
		oOutputStream.write('/');
		oOutputStream.write(mFontName.getBytes());
		oOutputStream.write(CBuiltInBytes.Flags);
		// A flags value of 32 sets only the Nonsymbolic bit of the PDF font flags.
		oOutputStream.write(" 32".getBytes());
		oOutputStream.write(CBuiltInBytes.FontBBox);
		oOutputStream.write('[');
		oTextOutputStream.write(mXMin);
		oOutputStream.write(' ');
		oTextOutputStream.write(mYMin);
		oOutputStream.write(' ');
		oTextOutputStream.write(mXMax);
		oOutputStream.write(' ');
		oTextOutputStream.write(mYMax);
		oOutputStream.write(']');
		oOutputStream.write(CBuiltInBytes.ItalicAngle);
		oOutputStream.write(' ');
		oTextOutputStream.write(mItalicAngle);
		oOutputStream.write(CBuiltInBytes.Ascent);
		oOutputStream.write(' ');
		oTextOutputStream.write(mAscent);
		oOutputStream.write(CBuiltInBytes.Descent);		
		oOutputStream.write(' ');
		oTextOutputStream.write(mDescent);		
		oOutputStream.write(CBuiltInBytes.CapHeight);		
		oOutputStream.write(' ');
		oTextOutputStream.write(mCapHeight);		
		oOutputStream.write(CBuiltInBytes.StemV);		
		oOutputStream.write(' ');
		oTextOutputStream.write(mStemV);
		// FontFile2 refers to the font file object by its ID only, so that object has to be
		// written as a separate object.
		oOutputStream.write(CBuiltInBytes.FontFile2);
		oOutputStream.write(' ');
		oTextOutputStream.write(mFontFile.getObjectID());
		oOutputStream.write(CBuiltInBytes._0_R);
	
		oOutputStream.write(CBuiltInBytes.END_DICTIONARY);		
		oOutputStream.write('\n');
		oOutputStream.write(CBuiltInBytes.endobj);
	}
}
