/*
 * Writes one custom file as an EmbeddedFile stream that carries its escaped name, followed by a
 * small object whose body is the stream length. The data is deflated and, when document encryption
 * is on, encrypted under this object's ID.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.filter.CFilter;
import com.draledex.jezpdf.builder.filter.CFlateDecoder;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFEmbeddedCustomFile extends CPDFObject{
	public CPDFEmbeddedCustomFile(CArrayListInt oObjectOffset, CPDFEncrypt oEnc){
		super(oObjectOffset, oEnc);
	}
	
	protected byte[] mData;
	protected String mName;
	public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception{
		int nObjectID = getObjectID();
		mObjectOffset.set(nObjectID - 1, (int)os.size());
		// The length object's ID is the new list size, and its offset slot stays reserved until
		// the object is written at the end.
		mObjectOffset.add(0);
		int compressLengthObjectID = mObjectOffset.size();
		tos.write(nObjectID);
		os.write(CBuiltInBytes._0_obj);
		
		CFilter filter = new CFlateDecoder();
		
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
		
		os.write(CBuiltInBytes.Type);
		os.write(CBuiltInBytes.EmbeddedFile);
		
		os.write(CBuiltInBytes.Name);
		os.write('/');
		os.write(escapeName(mName));
		
		
		os.write(CBuiltInBytes.Length);
		os.write(' ');
		tos.write(compressLengthObjectID);
		os.write(CBuiltInBytes._0_R);
		
		// The Filter entry is emitted only when the filter reports a non-empty name.
		if(filter.getName().length() > 0){
			os.write(CBuiltInBytes.Filter);
			os.write(CBuiltInBytes.FlateDecode);
		}
		os.write(CBuiltInBytes.END_DICTIONARY);
		os.write('\n');
		
		os.write(CBuiltInBytes.stream);
		long size;
		if(mEnc == null){
			size = filter.encode(mData, 0, mData.length, os);
		}
		else{
			// The data is compressed into scratch buffer 1, then encrypted into buffer 2. size
			// becomes the encrypted byte count, which the trailing length object reports.
			mReusableBuffer1 = filter.encode(mData, 0, mData.length, mReusableBuffer1);
			size = filter.size();
			mReusableBuffer2 = mEnc.encrypt(mReusableBuffer1, 0, (int)size, nObjectID, 0, mReusableBuffer2);
			size = mEnc.getLastEncryptedDataSize();
			os.write(mReusableBuffer2, 0, (int)size);
		}
		os.write('\n');
		os.write(CBuiltInBytes.endstream);
		os.write(CBuiltInBytes.endobj);
		
		mObjectOffset.set(compressLengthObjectID - 1, (int)os.size());
		tos.write(compressLengthObjectID);
		
		os.write(CBuiltInBytes._0_obj);
		tos.write(size);
		os.write('\n');
		os.write(CBuiltInBytes.endobj);
	}
	
	public void setContent(String sName, byte[] pb){
		this.mName = sName;
		this.mData = pb;
	}
}
