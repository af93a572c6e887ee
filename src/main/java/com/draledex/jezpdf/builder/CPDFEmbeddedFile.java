/*
 * Writes an attached file as a file specification dictionary, an embedded file stream and a length
 * object. The specification names the file and points to the stream, and the stream carries the
 * uncompressed size and modification date. write allocates the stream's object ID and passes it to
 * _writeEmbeddedFileObject, which allocates the length object's ID the same way. When document
 * encryption is set, each string is encrypted with the ID of the object it sits in.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.filter.CFilter;
import com.draledex.jezpdf.builder.filter.CFlateDecoder;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

import java.io.UnsupportedEncodingException;

public class CPDFEmbeddedFile extends CPDFObject{
	public CPDFEmbeddedFile(CArrayListInt oObjectOffset, CPDFEncrypt oEnc){
		super(oObjectOffset, oEnc);
	}
	
	protected byte[] mData;
	protected String mName;
	protected String mDescription;
	public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception{
		
		int nObjectID = getObjectID();
		mObjectOffset.set(nObjectID - 1, (int)os.size());
		// The new ID is the list size after the append: with 20 entries, the stream becomes object
		// 21, and the length object later becomes 22.
		mObjectOffset.add(0);
		int embeddedFileObjectID = mObjectOffset.size();
		
		tos.write(nObjectID);
		os.write(CBuiltInBytes._0_obj);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
		
		os.write(CBuiltInBytes.EF);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
		os.write(CBuiltInBytes.F);
		os.write(' ');
		
		tos.write(embeddedFileObjectID);
		os.write(CBuiltInBytes._0_R);
		
		os.write(CBuiltInBytes.END_DICTIONARY);
		
		os.write(CBuiltInBytes.F);
		os.write(' ');
		os.write('(');
		
		// The file name is encrypted under the specification object's ID, then escaped so the
		// ciphertext stays valid inside the parentheses.
		if(mEnc != null){
			byte[] b = mName.getBytes();
			mReusableBuffer1 = mEnc.encrypt(b, 0, b.length, nObjectID, 0, mReusableBuffer1);
			tos.write(escapeBytes(mReusableBuffer1, 0, mEnc.getLastEncryptedDataSize()));
		}
		else{
			tos.write(escapeString(mName));
		}
		
		os.write(')');
		os.write(CBuiltInBytes.Type);
		os.write(CBuiltInBytes.F);
		
		os.write(CBuiltInBytes.END_DICTIONARY);
		os.write('\n');
		
		os.write(CBuiltInBytes.endobj);
		
		_writeEmbeddedFileObject(os, tos, embeddedFileObjectID);
	}
	
	public String getDescription() throws UnsupportedEncodingException{
		return mDescription;
	}
	
	public String getName(){
		return this.mName;
	}
	
	/**
	 * Expects nObjectID to already have an offset slot from write. It fills that slot with the
	 * current position and reserves one more slot for the length object.
	 */
	public void _writeEmbeddedFileObject(BufferedByteArrayOutputStream os, CTextOutputStream tos, int nObjectID) throws Exception{
		String date = getCurrentDate();
		mObjectOffset.set(nObjectID - 1, (int)os.size());
		mObjectOffset.add(0);
		int compressLengthObjectID = mObjectOffset.size();
		tos.write(nObjectID);
		os.write(CBuiltInBytes._0_obj);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
		os.write(CBuiltInBytes.Type);
		os.write(CBuiltInBytes.EmbeddedFile);
		os.write(CBuiltInBytes.Length);
		os.write(' ');
		
		tos.write(compressLengthObjectID);
		os.write(CBuiltInBytes._0_R);
		
		os.write(CBuiltInBytes.Params);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
		os.write(CBuiltInBytes.Size);
		os.write(' ');
		// Size records the original byte count before compression, while Length points to the
		// stored byte count.
		tos.write(mData.length);
		
		os.write(CBuiltInBytes.ModDate);
		os.write('(');
		// The date string is encrypted under the stream object's ID, not the specification's ID.
		if(mEnc != null){
			byte[] b = date.getBytes();
			mReusableBuffer1 = mEnc.encrypt(b, 0, b.length, nObjectID, 0, mReusableBuffer1);
			int len = mEnc.getLastEncryptedDataSize();
			tos.write(escapeBytes(mReusableBuffer1, 0, len));
		}
		else{
			tos.write(date.getBytes());
		}
		os.write(')');
		
		os.write(CBuiltInBytes.END_DICTIONARY);
		CFilter filter = new CFlateDecoder();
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
			// The data is compressed into scratch buffer 1 and encrypted into buffer 2, and only
			// the encrypted byte count is written.
			mReusableBuffer1 = filter.encode(mData, 0, mData.length, mReusableBuffer1);
			size = filter.size();
			mReusableBuffer2 = mEnc.encrypt(mReusableBuffer1, 0, (int)size, nObjectID, 0, mReusableBuffer2);
			os.write(mReusableBuffer2, 0, mEnc.getLastEncryptedDataSize());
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
	public void setContent(String sName, String sDescription, byte[] pb){
		this.mName = sName;
		this.mDescription = sDescription;
		this.mData = pb;
	}
}
