package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;
import com.draledex.jezpdf.builder.util.CBinaryTreeIntToInt;

public class CPDFFontType0 extends CPDFFont
{	
	private CTrueTypeFont mFont;
	private String mFontName;
	private String mFontID;
	private CPDFCIDFontType mCIDFontType;
	private CPDFFontDescriptor mFontDescriptor;
	private CPDFFontFile2 mFontFile2;
	private CPDFUnicodeCMap mUnicodeCMap;
	/**
	 * Maps each used glyph index to its width; this map is handed to the CID font at construction.
	 */
	private CBinaryTreeIntToInt mUsedGlyphs;
	/**
	 * Maps each glyph index to its Unicode value; this map is handed to the ToUnicode map at
	 * construction.
	 */
	private CBinaryTreeIntToInt mGlyph2Unicode;
	/**
	 * Holds height divided by units per em; it is zero until setHeight is called, so every scaled
	 * metric returns 0 before then.
	 */
	private double mRatio;
	
	public CPDFFontType0(CArrayListInt oObjectOffset, CPDFEncrypt oEnc, CTrueTypeFont oFont)
	{
		super(oObjectOffset, oEnc);
		mFont = oFont;	
		int nObjectID = getObjectID();
		// The resource name is built from the object ID, so ID 7 gives "F7".
		mFontID = "F" + nObjectID;	  
		mFontName = oFont.getPostscriptFontName();
		
		mUsedGlyphs = new CBinaryTreeIntToInt();
		mGlyph2Unicode = new CBinaryTreeIntToInt();
				
		mFontFile2 = new CPDFFontFile2(oObjectOffset, oEnc, this);
		mFontDescriptor = new CPDFFontDescriptor(oObjectOffset, oEnc);
		mCIDFontType = new CPDFCIDFontType(oObjectOffset, oEnc);
		mUnicodeCMap = new CPDFUnicodeCMap(oObjectOffset, oEnc);		
		
		// Cap height 500 and StemV 70 are fixed values rather than read from the font.
		mFontDescriptor.init(oFont, 500, 70, mFontFile2);
		mCIDFontType.init(oFont.getPostscriptFontName(), 2, mUsedGlyphs, mFontDescriptor);
		mUnicodeCMap.set(mGlyph2Unicode);		
	}
	
	@Override
	public String getFontName()
	{
		return mFontName;
	}
	
	@Override
	public String getFontID()
	{
		return mFontID;
	}
	
	/**
	 * /Type/Font 
	 * /Subtype/Type0 
	 * /BaseFont/Arial
	 * /Encoding/Identity-H
	 * /DescendantFonts[15 0 R]
	 * /ToUnicode 8 0 R
	  
     @throws Exception */
	@Override
	public void write(BufferedByteArrayOutputStream oOutputStream, CTextOutputStream oTextOutputStream) throws Exception
	{		
		int nObjectID = getObjectID();
		mObjectOffset.set(nObjectID - 1, (int)oOutputStream.size());
				
		oTextOutputStream.write(nObjectID);
		oOutputStream.write(CBuiltInBytes._0_obj);		
		oOutputStream.write(CBuiltInBytes.BEGIN_DICTIONARY);
				
		oOutputStream.write(CBuiltInBytes.Type);
		oOutputStream.write(CBuiltInBytes.Font);
		oOutputStream.write(CBuiltInBytes.Subtype);
		oOutputStream.write(CBuiltInBytes.Type0);		
		oOutputStream.write(CBuiltInBytes.BaseFont);
		oOutputStream.write('/');
		oOutputStream.write(mFontName.getBytes());
		oOutputStream.write(CBuiltInBytes.Encoding);
		oOutputStream.write(CBuiltInBytes.Identity_H);				
		oOutputStream.write(CBuiltInBytes.DescendantFonts);
		oOutputStream.write('[');	
		oTextOutputStream.write(mCIDFontType.getObjectID());	
		oOutputStream.write(CBuiltInBytes._0_R);
		oOutputStream.write(']');
		oOutputStream.write(CBuiltInBytes.ToUnicode);	
		oOutputStream.write(' ');
		oTextOutputStream.write(mUnicodeCMap.getObjectID());
		oOutputStream.write(CBuiltInBytes._0_R);
		oOutputStream.write(CBuiltInBytes.END_DICTIONARY);
		oOutputStream.write('\n');
		oOutputStream.write(CBuiltInBytes.endobj);
		
		// Each dependent object borrows the current buffers and hands back possibly replaced ones,
		// so later writers reuse whatever was allocated.
		mCIDFontType.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
		mCIDFontType.write(oOutputStream, oTextOutputStream);
		mReusableBuffer1 = mCIDFontType.getReusableBuffer1();
		mReusableBuffer2 = mCIDFontType.getReusableBuffer2();
		
		mFontDescriptor.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
		mFontDescriptor.write(oOutputStream, oTextOutputStream);
		mReusableBuffer1 = mFontDescriptor.getReusableBuffer1();
		mReusableBuffer2 = mFontDescriptor.getReusableBuffer2();
		
		mFontFile2.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
		mFontFile2.write(oOutputStream, oTextOutputStream);
		mReusableBuffer1 = mFontFile2.getReusableBuffer1();
		mReusableBuffer2 = mFontFile2.getReusableBuffer2();
		
		mUnicodeCMap.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
		mUnicodeCMap.write(oOutputStream, oTextOutputStream);
		mReusableBuffer1 = mUnicodeCMap.getReusableBuffer1();
		mReusableBuffer2 = mUnicodeCMap.getReusableBuffer2();		
	}	

	@Override
	public CByteArray getFontData() throws Exception
	{
		// glyph 0 (.notdef) is always embedded
		short nGlyphWidth = mFont.getGlyphWidth(0);
		mUsedGlyphs.insert(0, nGlyphWidth);
		int[] oGlyphs = mUsedGlyphs.keys();		
		// Subsets the font to the used glyph indexes, reusing the first buffer; the returned data
		// becomes that buffer so the font file writer can pick it up.
		CByteArray oFontFile = mFont.getFontData(oGlyphs, mReusableBuffer1);		
		mReusableBuffer1 = oFontFile.mData;
		return oFontFile;
	}

	@Override
	public int getGlyphIndex(int nUnicode)
	{			
		return mFont.getGlyphIndex(nUnicode);
	}

	@Override
	public float getGlyphWidth(int nGlyphIndex)
	{
		float fWidth = mFont.getGlyphWidth(nGlyphIndex);		
		fWidth *= mRatio;

		return fWidth;
	}
	
	@Override
	public float getGlyphWidth(int nGlyphIndex, float fHeight)
	{
		float fWidth = mFont.getGlyphWidth(nGlyphIndex);		
		// Converts a width in font units to the given height, so 1139 units at height 12 with 2048
		// units per em gives about 6.67.
		fWidth *= fHeight;
		fWidth /= mFont.getUnitsPerEM();
	
		return fWidth;
	}

	@Override
	public void addGlyphs(int[] oGlyphIndexes, int[] oUnicodes, short[] oGlyphWidth, int nCount)
	{
		// Reads only the first nCount entries of each array, recording a width and a code point
		// for each glyph index.
		for (int i = 0; i < nCount; i++)
		{
			mUsedGlyphs.insert(oGlyphIndexes[i], oGlyphWidth[i]);
			mGlyph2Unicode.insert(oGlyphIndexes[i], oUnicodes[i]);
		}		
	}

	@Override
	public float getUnderlinePosition()
	{	
		return (float)(mFont.getUnderlinePosition() * mRatio);
	}

	@Override
	public float getUnderlineThickness()
	{	
		return (float)(mFont.getUnderlineThickness() * mRatio);
	}

	@Override
	public float getWinAscent()
	{
		return (float)(mFont.getWinAscent() * mRatio);
	}

	@Override
	public float getWinDescent()
	{
		return (float)(mFont.getWinDescent() * mRatio);
	}

	@Override
	public float getStrikeoutPosition()
	{	
		return (float)(mFont.getStrikeoutPosition() * mRatio);
	}

	@Override
	public float getStrikeoutThickness()
	{	
		return (float)(mFont.getStrikeoutThickness() * mRatio);
	}

	@Override
	public void setHeight(float fHeight)
	{
		mHeight = fHeight;
		// For example, height 12 with 2048 units per em gives a ratio of about 0.00586.
		mRatio = fHeight / mFont.getUnitsPerEM();		
	}

	@Override
	public float getKerning(int nUnicode1, int nUnicode2)
	{		
		return (float)(mFont.getKerning(nUnicode1, nUnicode2) * mRatio);
	}

	@Override
	public float getLineSpace()
	{
		// Line spacing is ascent minus descent plus line gap, all scaled by the ratio.
		return (float)((mFont.getWinAscent() - mFont.getWinDescent() + mFont.getWinLineGap()) * mRatio);
	}

	@Override
	public long getMaxFontSize()
	{
		return mFont.getMaxFontSize();		
	}

	@Override
	public int getItalicAngle()
	{
		return mFont.getItalicAngle();
	}	
}
