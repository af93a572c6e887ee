package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFNames extends CPDFObject
{
	protected CPDFEmbeddedFiles mEmbeddedFiles;
	
	public CPDFNames(CArrayListInt oObjectOffset, CPDFEncrypt oEnc)
	{
		super(oObjectOffset, oEnc);		
		mEmbeddedFiles = new CPDFEmbeddedFiles(oObjectOffset, oEnc);
	}

	@Override
	public void write(BufferedByteArrayOutputStream oOutputStream, CTextOutputStream oTextOutputStream) throws Exception
	{					
		int nObjectID = getObjectID();		
		// The offset is stored at ID - 1 because object IDs start at 1.
		mObjectOffset.set(nObjectID - 1, (int)oOutputStream.size());
		
		oTextOutputStream.write(nObjectID);
		oOutputStream.write(CBuiltInBytes._0_obj);
		oOutputStream.write(CBuiltInBytes.BEGIN_DICTIONARY);
				
		oOutputStream.write('\n');
						
		if (mEmbeddedFiles.getCount() > 0)
		{
			oOutputStream.write(CBuiltInBytes.EmbeddedFiles);
			oOutputStream.write(' ');
			oTextOutputStream.write(mEmbeddedFiles.getObjectID());
			oOutputStream.write(CBuiltInBytes._0_R);
			oOutputStream.write('\n');		
		}
		
		oOutputStream.write(CBuiltInBytes.END_DICTIONARY);
		oOutputStream.write('\n');		
		oOutputStream.write(CBuiltInBytes.endobj);
		
		// The embedded files object is written only when it was referenced above, so the reference
		// and the object stay in step.
		if (mEmbeddedFiles.getCount() > 0)
		{
			mEmbeddedFiles.write(oOutputStream, oTextOutputStream);
		}
	}

	public boolean isEmpty()
	{
		if (mEmbeddedFiles.getCount() > 0)
		{
			return false;
		}
		
		return true;
	}	
	
	public void add(CPDFEmbeddedFile oEmbeddedFile)
	{
		mEmbeddedFiles.add(oEmbeddedFile);
	}
}
