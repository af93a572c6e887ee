package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.filter.CFilter;
import com.draledex.jezpdf.builder.filter.CFlateDecoder;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFFontFile2 extends CPDFFontFile
{
	public CPDFFontFile2(CArrayListInt oObjectOffset, CPDFEncrypt oEnc, CPDFFont oFont)
	{
		super(oObjectOffset, oEnc, oFont);
	}

	/**
	 * Writes the compressed font program as a stream, followed by a separate
	 * object holding the compressed stream length.

     @throws Exception */
	@Override
	public void write(BufferedByteArrayOutputStream oOutputStream, CTextOutputStream oTextOutputStream) throws Exception
	{
		int nObjectID = getObjectID();
		mObjectOffset.set(nObjectID - 1, (int)oOutputStream.size());

		// Reserves a new offset slot for the length object; since IDs are 1-based, its ID equals
		// the list size after the add, so a size of 9 gives ID 9.
		mObjectOffset.add(0);
		int nCompressLengthObjectID = mObjectOffset.size();		
		
		CByteArray oFontFile = mFont.getFontData();				
		// The font's getFontData leaves the font bytes in its first reusable buffer, so taking
		// these buffers lets the encrypted path read that data and reuse the allocations.
		mReusableBuffer1 = mFont.getReusableBuffer1();
		mReusableBuffer2 = mFont.getReusableBuffer2();
		long size = oFontFile.mSize;
		CFilter oFilter = new CFlateDecoder();		
				
		oTextOutputStream.write(nObjectID);
		oOutputStream.write(CBuiltInBytes._0_obj);
		oOutputStream.write(CBuiltInBytes.BEGIN_DICTIONARY);
		
		if (oFilter.getName().length() > 0)
		{
			oOutputStream.write(CBuiltInBytes.Filter);
			oOutputStream.write(CBuiltInBytes.FlateDecode);					
		}
		oOutputStream.write(CBuiltInBytes.Length);		
		oOutputStream.write(' ');
		oTextOutputStream.write(nCompressLengthObjectID);
		oOutputStream.write(CBuiltInBytes._0_R);
		oOutputStream.write(CBuiltInBytes.Length1);
		oOutputStream.write(' ');
		// Length1 gives the uncompressed program size, read before compression.
		oTextOutputStream.write(size);
		oOutputStream.write(CBuiltInBytes.END_DICTIONARY);
		oOutputStream.write('\n');
		oOutputStream.write(CBuiltInBytes.stream);
		
		if (mEnc == null)
		{		
			size = oFilter.encode(oFontFile.mData, 0, (int)size, oOutputStream);			
		}
		else
		{
			// The encrypted path compresses into the second buffer, then encrypts that into the
			// first, passing the object ID; size is updated after each step.
			mReusableBuffer2 = oFilter.encode(mReusableBuffer1, 0, (int)size, mReusableBuffer2);
			size = oFilter.size();
			mReusableBuffer1 = mEnc.encrypt(mReusableBuffer2, 0, (int)size, nObjectID, 0, mReusableBuffer1);							
			size = mEnc.getLastEncryptedDataSize();
			oOutputStream.write(mReusableBuffer1, 0, (int)size);					
		}
				
		oOutputStream.write('\r');
		oOutputStream.write('\n');
		oOutputStream.write(CBuiltInBytes.endstream);
		oOutputStream.write(CBuiltInBytes.endobj);
		
		// The length object follows the stream, so its offset is recorded only now, in the slot
		// reserved above.
		mObjectOffset.set(nCompressLengthObjectID - 1, (int)oOutputStream.size());
		
		oTextOutputStream.write(nCompressLengthObjectID);
		oOutputStream.write(CBuiltInBytes._0_obj);
		oTextOutputStream.write(size);
		oOutputStream.write('\n');		
		oOutputStream.write(CBuiltInBytes.endobj);
	}	
}
