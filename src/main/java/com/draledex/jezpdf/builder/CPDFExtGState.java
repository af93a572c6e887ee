/*
 * Describes one extended graphics state that carries a blend mode and stroke and fill opacities;
 * it is built through either init overload and written as an ExtGState dictionary. The byte
 * overload maps a raster operation code to a blend mode name and passes it to the string overload.
 * The string overload also builds a key from the three values, so equal states can be recognised
 * through getUniqueName.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFExtGState extends CPDFObject{
	public CPDFExtGState(CArrayListInt oObjectOffset, CPDFEncrypt oEnc){
		super(oObjectOffset, oEnc);
	}
	protected String mName="";
	protected String mBlendMode;
	protected String mUniq="";
	protected float mStrokeOpacity;
	protected float mNonStrokeOpacity;
	
	public static final int BM_NORMAL= 0xff;
	public static final int BM_DARKEN= 0xfe;
	public static final int BM_SCREEN= 0xee;
	public static final int BM_MULTIPLY= 0x88;
	public static final int BM_DIFFFERENCE= 0x55;
	
	
	/**
	 * Maps a ROP4 code to a PDF blend mode name.
	 * @param bRop4 ROP4 code.
	 * @return the blend mode name
	 */
	protected String _getBlendMode(byte bRop4){
		// Each constant is cast to byte before comparing, so 0xff matches the byte -1 that bRop4
		// holds. Codes not listed fall through to Normal: 0x88 gives Multiply, and 0x10 gives
		// Normal.
		String sBlendMode="";
		if( bRop4 == (byte)BM_DIFFFERENCE)
				sBlendMode= "Difference";	/* Destination Inverted */
		else if( (bRop4 == (byte)0x5a) || (bRop4 == (byte)0x65)|| (bRop4 == (byte)0x66))
				sBlendMode= "Difference";
		else if( (bRop4 == (byte)BM_MULTIPLY) || (bRop4 == (byte)0xa0)|| (bRop4 == (byte)0xe2))	
				sBlendMode= "Multiply";	/*	src_AND */
		else if( bRop4 == (byte)BM_SCREEN)	
				sBlendMode= "Screen";	/*src DSo*/
		else if( bRop4 == (byte)BM_DARKEN)
				sBlendMode= "Darken";	
		else
				sBlendMode= "Normal";
			
		return sBlendMode;
	}
	
	
	public void init(byte bRop4, float fStrokeOpacity, float fNonStrokeOpacity){
		String sBlendMode= _getBlendMode( bRop4);
		
		init( sBlendMode, fStrokeOpacity, fNonStrokeOpacity);
	}
	public void init(String sBlendMode, float fStrokeOpacity, float fNonStrokeOpacity){
		// The key depends on how the floats print: Multiply with 0.5 and 1.0 gives
		// Multiply_0.5_1.0.
		this.mUniq = sBlendMode + "_" + fStrokeOpacity + "_" + fNonStrokeOpacity;
		this.mBlendMode = sBlendMode;
		this.mStrokeOpacity = fStrokeOpacity;
		this.mNonStrokeOpacity = fNonStrokeOpacity;
	}
	public String getUniqueName(){
		return this.mUniq;
	}
	public String getName(){
		// The name is built from the object ID on the first call and kept afterwards, so ID 7
		// gives GS7. The ID must therefore be assigned before the first call.
		if(mName.length() < 1){
			mName = "GS" + getObjectID();
		}
		return mName;
	}
	public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos)throws Exception{
		int nObjectID = getObjectID();
		mObjectOffset.set(nObjectID - 1, (int)os.size());
		
		tos.write(nObjectID);
		os.write(CBuiltInBytes._0_obj);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
		os.write(CBuiltInBytes.Type);
		os.write(CBuiltInBytes.ExtGState);
		
		os.write(CBuiltInBytes.BM);
		os.write('/');
		tos.write(mBlendMode);
		// ca takes the non-stroke opacity and CA takes the stroke opacity.
		os.write(CBuiltInBytes.ca);
		os.write(' ');
		tos.write(mNonStrokeOpacity);
		os.write(CBuiltInBytes.CA);
		os.write(' ');
		tos.write(mStrokeOpacity);
		
		os.write(CBuiltInBytes.END_DICTIONARY);
		os.write('\n');
		
		os.write(CBuiltInBytes.endobj);
	}
}
