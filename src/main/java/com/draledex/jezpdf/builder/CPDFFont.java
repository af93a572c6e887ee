/*
 * Abstract base for fonts written into the PDF. It holds a current height and a style bit set,
 * while subclasses supply glyph lookup, widths, metrics scaled to that height, kerning and the
 * font program bytes. Callers set the height first, record used glyphs through addGlyphs, and
 * fetch the font data when writing.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.util.CArrayListInt;

import java.io.IOException;

public abstract class CPDFFont extends CPDFObject
{
	/**
	 * Style flags are single bits meant to be OR-ed into mStyle, so BOLD|UNDERLINE gives 1|4 = 5.
	 */
	public static int BOLD = (1<<0);
	public static int ITALIC = (1<<1);
	public static int UNDERLINE = (1<<2);	
	public static int STRIKEOUT = (1<<3);
	
	protected float mHeight;	
	protected int mStyle;
	
	public CPDFFont(CArrayListInt oObjectOffset, CPDFEncrypt oEnc)
	{
		super(oObjectOffset, oEnc);
	}
	
	public float getHeight()
	{
		return mHeight;
	}
	
	public int getStyle()
	{
		return mStyle;
	}
	
	public void setStyle(int nStyle)
	{
		mStyle = nStyle;
	}
	
	public abstract void setHeight(float fHeight);
	public abstract int getGlyphIndex(int nUnicode);
	public abstract float getGlyphWidth(int nGlyphIndex);
	public abstract float getGlyphWidth(int nGlyphIndex, float fHeight);
	public abstract CByteArray getFontData() throws IOException, Exception;
	public abstract void addGlyphs(int[] oGlyphIndexes, int[] oUnicodes, short[] oGlyphWidth, int nCount);
	public abstract float getUnderlinePosition();
	public abstract float getUnderlineThickness();
	public abstract float getWinAscent();
	public abstract float getWinDescent();
	public abstract float getStrikeoutPosition();
	public abstract float getStrikeoutThickness();
	public abstract float getKerning(int nUnicode1, int nUnicode2);
	public abstract String getFontName();
	public abstract String getFontID();
	public abstract float getLineSpace();
	public abstract long getMaxFontSize();
	public abstract int getItalicAngle();
}
