/*
 * Writes one custom data payload as a compressed stream object, followed by a separate object that
 * holds the stream's length. The payload is first passed through the shared custom encryptor if
 * one is set, then deflated, then encrypted with this object's ID when document encryption is
 * active. The length is written as an indirect reference because it is only known after the stream
 * bytes are produced.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.encryption.CUdocDataEncryption;
import com.draledex.jezpdf.builder.filter.CFilter;
import com.draledex.jezpdf.builder.filter.CFlateDecoder;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFEmbeddedCustomData extends CPDFObject{
	public CPDFEmbeddedCustomData(CArrayListInt oObjectOffset, CPDFEncrypt oEnc){
		super(oObjectOffset, oEnc);
	}
	
	protected byte[] mData;
	protected String mName;
	public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception{
		int nObjectID = getObjectID();
		mObjectOffset.set(nObjectID - 1, (int)os.size());
		// Appending a slot allocates the next object number for the length object: if the list had
		// 12 entries, it grows to 13 and the length object gets ID 13.
		mObjectOffset.add(0);
		int compressLengthObjectID = mObjectOffset.size();
		tos.write(nObjectID);
		os.write(CBuiltInBytes._0_obj);
		
		CFilter filter = new CFlateDecoder();
		
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
		
		os.write(CBuiltInBytes.Filter);
		os.write(CBuiltInBytes.FlateDecode);
		
		os.write(CBuiltInBytes.DID);
		os.write('(');
		// setDocID must have been called first; a null document ID fails here.
		os.write(mDocID.getBytes());
		os.write(')');
		
		os.write(CBuiltInBytes.FILTER);
		os.write(CBuiltInBytes.UDOC_DATA);
		
		os.write(CBuiltInBytes.Length);
		os.write(' ');
		tos.write(compressLengthObjectID);
		os.write(CBuiltInBytes._0_R);
		
		os.write(CBuiltInBytes.END_DICTIONARY);
		os.write('\n');
		
		os.write(CBuiltInBytes.stream);
		long size;
		if(mCustomEncryptor != null){
			// mData is replaced by the encrypted bytes, so after this call the stored content no
			// longer matches what setContent received.
			mData = mCustomEncryptor.encrypt(mData);
		}
		if(mEnc == null){
			size = filter.encode(mData, 0, mData.length, os);
		}
		else{
			mReusableBuffer1 = filter.encode(mData, 0, mData.length, mReusableBuffer1);
			size = filter.size();
			mReusableBuffer2 = mEnc.encrypt(mReusableBuffer1, 0, (int)size, nObjectID, 0, mReusableBuffer2);
			size = mEnc.getLastEncryptedDataSize();
			os.write(mReusableBuffer2, 0, (int)size);
		}
		os.write('\n');
		os.write(CBuiltInBytes.endstream);
		os.write(CBuiltInBytes.endobj);
		
		// The length object's offset is recorded now, after the stream. Its body is the byte count
		// actually emitted: the compressed size, or the encrypted size when mEnc is set.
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
	private String mDocID = null;
	public void setDocID(String sDocID){
		this.mDocID = sDocID;
	}
	private CUdocDataEncryption mCustomEncryptor = null;
	public void setCustomEncryption(CUdocDataEncryption enc){
		mCustomEncryptor = enc;
	}
	public String getName(){
		return mName;
	}
}
