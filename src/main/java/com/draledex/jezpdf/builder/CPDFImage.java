package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;
import com.draledex.jezpdf.builder.util.CByteFormat;

public class CPDFImage extends CPDFObject
{
	protected String mName;
	protected CImage mImage;
	protected CPDFImage mMaskImage;
	
	public CPDFImage(CArrayListInt oObjectOffset, CPDFEncrypt oEnc, CImage oImage)
	{
		super(oObjectOffset, oEnc);
		
		// The resource name comes from the object ID, so ID 12 gives "IM12".
		mName = "IM" + getObjectID();
		mImage = oImage;
		mMaskImage = null;
	}
	
	@Override
	public void write(BufferedByteArrayOutputStream oOutputStream, CTextOutputStream oTextOutputStream)throws Exception 
	{
		byte[] oImageByteArray = mImage.getBytes();
		int nObjectID = getObjectID();		
		mObjectOffset.set(nObjectID - 1, (int)oOutputStream.size());
		
		oTextOutputStream.write(nObjectID);		
		oOutputStream.write(CBuiltInBytes._0_obj);
		oOutputStream.write(CBuiltInBytes.BEGIN_DICTIONARY);
					
		oOutputStream.write(CBuiltInBytes.Type);
		oOutputStream.write(CBuiltInBytes.XObject);
		oOutputStream.write(CBuiltInBytes.Subtype);
		oOutputStream.write(CBuiltInBytes.Image);
		oOutputStream.write(CBuiltInBytes.Width);
		oOutputStream.write(' ');
		oTextOutputStream.write(mImage.getWidth());
		oOutputStream.write(CBuiltInBytes.Height);
		oOutputStream.write(' ');
		oTextOutputStream.write(mImage.getHeight());
		oOutputStream.write(CBuiltInBytes.Filter);
		oOutputStream.write('/');
		oOutputStream.write(mImage.getFilterName().getBytes());
		
		// A mask image with 1 bit per component is a stencil mask, which carries no color space or
		// bit depth; deeper masks need DeviceGray and their own depth.
		if (mImage.isMaskImage())
		{
			int nBitPerComponent = mImage.getBitPerComponent();
			
			if (nBitPerComponent == 1)
			{
				oOutputStream.write(CBuiltInBytes.ImageMask);
				oOutputStream.write(' ');
				oOutputStream.write("true".getBytes());				
				// Decode [0 1] keeps the default mapping, so a sample of 0 marks the painted
				// areas.
				oOutputStream.write("/Decode[0 1]".getBytes());
			}
			else
			{
				oOutputStream.write(CBuiltInBytes.ColorSpace);
				oOutputStream.write(CBuiltInBytes.DeviceGray);
				oOutputStream.write(CBuiltInBytes.BitsPerComponent);
				oOutputStream.write(' ');
				oOutputStream.write(CByteFormat.format(nBitPerComponent));				
			}
		}
		else
		{
			oOutputStream.write(CBuiltInBytes.BitsPerComponent);
			oOutputStream.write(' ');
			oOutputStream.write(CByteFormat.format(mImage.getBitPerComponent()));
			oOutputStream.write(CBuiltInBytes.ColorSpace);
			oOutputStream.write(CBuiltInBytes.DeviceRGB);						
		}
		
		// A 1-bit mask is linked through /Mask and a deeper one through /SMask; only the reference
		// is written here, not the mask object itself.
		if (mMaskImage != null)
		{				
			int nBitPerComponent = mMaskImage.getBitPerComponent();
			
			if (nBitPerComponent == 1)
			{
				oOutputStream.write(CBuiltInBytes.Mask);
			}
			else
			{
				oOutputStream.write(CBuiltInBytes.SMask);					
			}
			
			oOutputStream.write(' ');
			oOutputStream.write(CByteFormat.format(mMaskImage.getObjectID()));
			oOutputStream.write(CBuiltInBytes._0_R);
		}			
		
		oOutputStream.write(CBuiltInBytes.Length);
		oOutputStream.write(' ');
		oTextOutputStream.write(oImageByteArray.length);
		oOutputStream.write(CBuiltInBytes.END_DICTIONARY);
		oOutputStream.write('\n');
		oOutputStream.write(CBuiltInBytes.stream);
		
		if (mEnc == null)
		{		
			oOutputStream.write(oImageByteArray);			
		}
		else
		{			
			// Encrypts with the object ID passed in and reuses the first buffer; only the returned
			// encrypted size is written out.
			mReusableBuffer1 = mEnc.encrypt(oImageByteArray, 0, oImageByteArray.length, nObjectID, 0, mReusableBuffer1);							
			
			int nEncryptedBufferSize = mEnc.getLastEncryptedDataSize();
			oOutputStream.write(mReusableBuffer1, 0, nEncryptedBufferSize);					
		}
				
		oOutputStream.write('\n');
		oOutputStream.write(CBuiltInBytes.endstream);
		oOutputStream.write(CBuiltInBytes.endobj);
	}	
	
	public int getBitPerComponent()
	{
		return mImage.getBitPerComponent();
	}
	
	public String getName()
	{
		return mName;
	}

	public void setMaskImage(CPDFImage oMaskImage)
	{
		mMaskImage = oMaskImage;
	}
}
