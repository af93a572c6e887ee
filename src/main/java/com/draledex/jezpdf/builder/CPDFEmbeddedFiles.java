/*
 * Writes a name tree dictionary whose Names array pairs each embedded file's description with a
 * reference to that file's specification object, then writes every listed file after it. Entries
 * appear in insertion order. When encryption is set, the description strings are encrypted under
 * this container's object ID.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

import java.util.Vector;

public class CPDFEmbeddedFiles extends CPDFObject{
	public CPDFEmbeddedFiles(CArrayListInt oObjectOffset, CPDFEncrypt oEnc){
		super(oObjectOffset, oEnc);
	}
	protected Vector<CPDFEmbeddedFile> mEmbeddedFiles = new Vector<CPDFEmbeddedFile>();
	public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception{
		int objectID = this.getObjectID();
		mObjectOffset.set(objectID - 1, (int)os.size());
		tos.write(objectID);
		os.write(CBuiltInBytes._0_obj);
		os.write('\n');
		
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
		os.write('\n');
		
		os.write(CBuiltInBytes.Names);
		os.write(' ');
		
		os.write('[');
		
		for(int i = 0; i < mEmbeddedFiles.size(); i++){
			CPDFEmbeddedFile embeddedFile = mEmbeddedFiles.get(i);
			// The description serves as the name key. With encryption on it must be non-null,
			// because its bytes are taken directly.
			String desc = embeddedFile.getDescription();
			os.write('(');
			
			if(mEnc != null){
				byte[] b = desc.getBytes();
				mReusableBuffer1 = mEnc.encrypt(b, 0, b.length, objectID, 0, mReusableBuffer1);
				tos.write(escapeBytes(mReusableBuffer1, 0, mEnc.getLastEncryptedDataSize()));
			}
			else{
				tos.write(escapeString(desc));
			}
			
			os.write(')');
			
			os.write(' ');
			
			tos.write(embeddedFile.getObjectID());
			os.write(CBuiltInBytes._0_R);
			os.write(' ');
		}
		
		os.write(']');
		os.write('\n');
		
		os.write(CBuiltInBytes.END_DICTIONARY);
		os.write('\n');
		os.write(CBuiltInBytes.endobj);
		
		// The files are written after this object's endobj, so each one records its own offset
		// past the container.
		for(int i = 0; i < mEmbeddedFiles.size(); i++){
			CPDFEmbeddedFile embeddedFile = mEmbeddedFiles.get(i);
			embeddedFile.write(os, tos);
		}
	}
	
	public int getCount(){
		return mEmbeddedFiles.size();
	}
	
	public void add(CPDFEmbeddedFile oEmbeddedFile){
		mEmbeddedFiles.add(oEmbeddedFile);
	}
}
