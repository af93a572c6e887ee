/*
 * Writes the document catalog dictionary, but first writes the objects it points to: the name
 * tree, the form, each custom file and each custom data stream, in that order. The two reusable
 * scratch buffers are handed to each child and taken back afterwards, so a later child reuses
 * whatever buffers an earlier one grew. The catalog then records its own byte offset and emits
 * references to the pages object and to each child. Call setDocID before addCustomData, because
 * each custom data object copies the document ID when it is added.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.encryption.CUdocDataEncryption;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

import java.util.ArrayList;

public class CPDFCatalog extends CPDFObject{
	public CPDFCatalog(CArrayListInt oObjectOffset, CPDFEncrypt oEnc){
		super(oObjectOffset, oEnc);
	}
	
	protected CPDFPages mPages = null;
	protected CPDFNames mNames = null;
	protected ArrayList<CPDFEmbeddedCustomFile> mCustomFiles = null;
	protected ArrayList<CPDFEmbeddedCustomData> mCustomDatas = null;
	
	protected CPDFAcroForm mAcroForm = null;
	
	public void setPages(CPDFPages oPages){
		this.mPages = oPages;
	}
	
	public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception{
		CUdocDataEncryption oUdocEnc = null;
		if(mNames != null && mNames.isEmpty() == false){
			// The buffers are passed in and read back because the child may replace them with
			// larger arrays; reading them back keeps the catalog holding the latest ones.
			mNames.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
			mNames.write(os, tos);
			mReusableBuffer1 = mNames.getReusableBuffer1();
			mReusableBuffer2 = mNames.getReusableBuffer2();
		}
		if(mAcroForm != null){
			mAcroForm.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
			mAcroForm.write(os, tos);
			mReusableBuffer1 = mAcroForm.getReusableBuffer1();
			mReusableBuffer2 = mAcroForm.getReusableBuffer2();
		}
		if(mCustomFiles != null && mCustomFiles.size() > 0){
			for(int i = 0; i < mCustomFiles.size(); i++){
				CPDFEmbeddedCustomFile customFile = mCustomFiles.get(i);
				customFile.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
				customFile.write(os, tos);
				mReusableBuffer1 = customFile.getReusableBuffer1();
				mReusableBuffer2 = customFile.getReusableBuffer2();
			}
		}
		if(mCustomDatas != null){
			// One encryptor built from the document ID is shared by every custom data object, and
			// each uses it on its own bytes before compression.
			oUdocEnc = new CUdocDataEncryption(mDocID);
			for(int i = 0; i < mCustomDatas.size(); i++){
				CPDFEmbeddedCustomData customData = mCustomDatas.get(i);
				customData.setCustomEncryption(oUdocEnc);
				customData.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
				customData.write(os, tos);
				mReusableBuffer1 = customData.getReusableBuffer1();
				mReusableBuffer2 = customData.getReusableBuffer2();
			}
		}
		
		int nObjectID = getObjectID();
		// Offsets are indexed by object ID minus one, so object 5 stores its start position at
		// index 4. The offset is taken here, after the children are written, because only now does
		// os.size() mark where this object begins.
		mObjectOffset.set(nObjectID - 1, (int)os.size());
		
		tos.write(nObjectID);
		os.write(CBuiltInBytes._0_obj);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
		os.write(CBuiltInBytes.Type);
		os.write(CBuiltInBytes.Catalog);
		
		os.write(CBuiltInBytes.Pages);
		os.write(' ');
		// The Pages entry is written unconditionally, so setPages must be called before write.
		tos.write(mPages.getObjectID());
		os.write(CBuiltInBytes._0_R);
		
		if(mNames != null){
			os.write(CBuiltInBytes.Names);
			os.write(' ');
			tos.write(mNames.getObjectID());
			os.write(CBuiltInBytes._0_R);
		}
		if(mAcroForm != null){
			os.write(CBuiltInBytes.AcroForm);
			os.write(' ');
			tos.write(mAcroForm.getObjectID());
			os.write(CBuiltInBytes._0_R);
		}
		if(mCustomFiles != null){
			os.write(CBuiltInBytes.CustomFiles);
			os.write('[');
			for(int i = 0; i < mCustomFiles.size(); i++){
				CPDFEmbeddedCustomFile customFile = mCustomFiles.get(i);
				tos.write(customFile.getObjectID());
				os.write(CBuiltInBytes._0_R);
				os.write(' ');
			}
			os.write(']');
		}
		if(mCustomDatas != null){
			// Each custom data entry becomes its own key in the catalog: the escaped name, then a
			// reference. For example, name "x" with ID 9 gives "/x 9 0 R", and a space separates
			// entries after the first.
			for(int i = 0; i < mCustomDatas.size(); i++){
				if(i != 0){
					os.write(' ');
				}
				CPDFEmbeddedCustomData customData = mCustomDatas.get(i);
				os.write('/');
				os.write(escapeName(customData.getName()));
				os.write(' ');
				
				tos.write(customData.getObjectID());
				os.write(CBuiltInBytes._0_R);
			}
		}
		
		os.write(CBuiltInBytes.END_DICTIONARY);
		os.write('\n');
		os.write(CBuiltInBytes.endobj);
	}
	
	public void addToNames(CPDFEmbeddedFile oEmbeddedFile){
		// The name tree is created on the first embedded file and shares this catalog's offset
		// table and encryptor.
		if(mNames == null){
			mNames = new CPDFNames(mObjectOffset, mEnc);
		}
		mNames.add(oEmbeddedFile);
	}
	public void addCustomFile(CPDFEmbeddedCustomFile oEmbeddedFile){
		if(mCustomFiles == null){
			mCustomFiles = new ArrayList<CPDFEmbeddedCustomFile>();
		}
		mCustomFiles.add(oEmbeddedFile);
	}
	public CPDFAcroForm getAcroForm(){
		return this.mAcroForm;
	}
	public void setAcroForm(CPDFAcroForm oAcroForm){
		this.mAcroForm = oAcroForm;
	}
	
	public void addCustomData(String sName, byte[] pb){
		if(mCustomDatas == null){
			mCustomDatas = new ArrayList<CPDFEmbeddedCustomData>();
		}
		CPDFEmbeddedCustomData customData = new CPDFEmbeddedCustomData(mObjectOffset, mEnc);
		customData.setContent(sName, pb);
		// The document ID is copied at add time, so a later setDocID does not reach data already
		// added.
		customData.setDocID(mDocID);
		mCustomDatas.add(customData);
	}
	private String mDocID = null;
	public void setDocID(String sDocID){
		this.mDocID = sDocID;
	}
}
