/*
 * Writes a page tree node: a Pages dictionary whose Kids array lists the object numbers of the
 * pages given to addPage, in insertion order, with Count set to how many there are. A Parent entry
 * is added only when a positive parent number has been set, so a node left at the default -1 is
 * written as the root.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFPages extends CPDFObject {
	protected int mParentObjectID;
	protected CArrayListInt mPages;
	
	public CPDFPages(CArrayListInt oObjectOffset, CPDFEncrypt oEnc) {
		super(oObjectOffset, oEnc);
		
		mParentObjectID = -1;
		mPages = new CArrayListInt();
	}

	public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception {
		int nObjectID = getObjectID();

		// getObjectID above has already reserved a slot if needed, so index nObjectID - 1 exists.
		mObjectOffset.set(nObjectID - 1, (int)os.size());
		
		tos.write(nObjectID); 
		os.write(CBuiltInBytes._0_obj);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
		{
			os.write(CBuiltInBytes.Type);
			os.write(CBuiltInBytes.Pages);

			if (mParentObjectID > 0) { 
				os.write(CBuiltInBytes.Parent);
				os.write(' ');
				tos.write(mParentObjectID);
				os.write(CBuiltInBytes._0_R);
			}

			os.write(CBuiltInBytes.Count);
			os.write(' ');
			tos.write(mPages.size());
			os.write(CBuiltInBytes.Kids);
			os.write('[');
			int i;
			
			for (i = 0; i < mPages.size(); i++) {
				if ( i > 0 )
					os.write(' ');
					  
				tos.write(mPages.get(i));
				os.write(CBuiltInBytes._0_R);
			}
			os.write(']');
		}
		os.write(CBuiltInBytes.END_DICTIONARY);
		os.write('\n');
		os.write(CBuiltInBytes.endobj);
	}

	public void addPage(CPDFPage oPage) {
		// Takes the page's number, reserving one if the page has none yet.
		mPages.add(oPage.getObjectID());
	}
	
	public void setParentObjectID(int nParentObjectID) {
		mParentObjectID = nParentObjectID;
	}

	public int getParentObjectID() {
		return mParentObjectID;
	}
	
	public int getPageCount() {
		return mPages.size();
	}
}
