/*
 * Writes one radio button as a PDF widget annotation object. The object holds its page and parent,
 * rectangle, border and background colours, border style, current state and a normal-appearance
 * dictionary with two states. The group sets the parent object ID and the index before writing.
 * The index also serves as the "on" state name, so the checked flag only chooses between that name
 * and /Off. When no appearance was supplied, a blank one is written first so that its on and off
 * object IDs exist for the /AP references.
 */
package com.draledex.jezpdf.builder.form;

import com.draledex.jezpdf.builder.CBuiltInBytes;
import com.draledex.jezpdf.builder.CPDFPage;
import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFRadioButtonField extends CPDFFormField {

	/**
	 * The group copies this into its /Opt array and aborts its whole write with an exception if it
	 * is still null.
	 */
	private String mExportValue 	= null;
	private boolean mIsChecked 		= false;
	/**
	 * Stays -1 until the group's addChild sets it to the button's position, so a button written
	 * outside a group names its on state /-1.
	 */
	private int mIndex 				= -1;
	
	public CPDFRadioButtonField(CArrayListInt oObjectOffset, CPDFEncrypt oEnc, CPDFPage page)
	{
		super(oObjectOffset, oEnc, page); 
	}
	
	@Override
	public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception 
	{
		// The appearance objects are emitted ahead of this one, because their IDs are referenced
		// in /AP further down.
		if(mAppearance == null)
		{
			mAppearance = new CPDFAppearanceBlank(mObjectOffset, mEnc);
			mAppearance.write(os, tos);
		}
		
		int nObjectID = getObjectID();
		// Records where this object starts in the shared offset table, using slot ID minus one;
		// for example, object 5 is stored at slot 4.
		mObjectOffset.set(nObjectID-1, (int)os.size());
		
		tos.write(nObjectID);
		os.write(CBuiltInBytes._0_obj);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
			
		os.write(CBuiltInBytes.Type);
		os.write("/Annot".getBytes());
		os.write(CBuiltInBytes.Subtype);
		os.write("/Widget".getBytes());
		
		os.write(CBuiltInBytes.P); os.write(' '); tos.write(mPageObjectID); os.write(CBuiltInBytes._0_R);
		
		os.write(CBuiltInBytes.Parent); os.write(' '); tos.write(mParentFormFieldObjectID); os.write(CBuiltInBytes._0_R);
		
		os.write(CBuiltInBytes.F); os.write(' '); tos.write(mAnnotationFlag);
		os.write(CBuiltInBytes.Rect); os.write('['); 
		tos.write(mLeft); os.write(' ');
		// Vertical positions are flipped against the page's media-box value; with 792 and mTop 100
		// the rectangle's first y is 692.
		tos.write(mPage.getMediaBoxBottom() - mTop); os.write(' ');
		tos.write(mRight); os.write(' ');
		tos.write(mPage.getMediaBoxBottom() - mBottom); 
		os.write(']');
		
		os.write(CBuiltInBytes.MK);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
			os.write(CBuiltInBytes.BC);
			os.write('[');
			// Each 0–255 channel is scaled into the 0–1 range PDF expects, so 255 becomes 1.0 and
			// 128 becomes about 0.502.
			tos.write(this.mBorderColor.getRed()/255f); os.write(' ');
			tos.write(this.mBorderColor.getGreen()/255f); os.write(' ');
			tos.write(this.mBorderColor.getBlue()/255f);
			os.write(']');
			
			os.write(CBuiltInBytes.BG);
			os.write('[');
			tos.write(this.mBackground.getRed()/255f); os.write(' ');
			tos.write(this.mBackground.getGreen()/255f); os.write(' ');
			tos.write(this.mBackground.getBlue()/255f);
			os.write(']');
			
			os.write(CBuiltInBytes.CA);
			os.write('(');
			// The caption bytes are written between the parentheses exactly as stored, with no
			// escaping applied.
			os.write(mAppearanceType);
			os.write(')');
		os.write(CBuiltInBytes.END_DICTIONARY);
		
		os.write(CBuiltInBytes.BS);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
			os.write(CBuiltInBytes.W); os.write(' '); tos.write(mLineWidth);
			os.write(CBuiltInBytes.S); os.write('/'); os.write(mBorderStyle);
		os.write(CBuiltInBytes.END_DICTIONARY);

		os.write(CBuiltInBytes.AS);
		// A checked button with index 2 writes /AS /2, and an unchecked one writes /AS /Off.
		if(mIsChecked){os.write('/'); tos.write(mIndex);}
		else os.write("/Off".getBytes());
		
		os.write(CBuiltInBytes.AP); 
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
			os.write(CBuiltInBytes.N); 
			os.write(CBuiltInBytes.BEGIN_DICTIONARY);
				os.write(CBuiltInBytes.Off); os.write(' ');
				tos.write(mAppearance.getOffObjectID());
				os.write(CBuiltInBytes._0_R);
				
				// The on-state key is the same index name used by /AS and by the group's /V, so
				// all three stay consistent.
				os.write('/');	tos.write(mIndex); os.write(' ');
				tos.write(mAppearance.getOnObjectID());
				os.write(CBuiltInBytes._0_R);
			os.write(CBuiltInBytes.END_DICTIONARY);
		os.write(CBuiltInBytes.END_DICTIONARY);

		os.write(CBuiltInBytes.END_DICTIONARY);
		os.write('\n');
		os.write(CBuiltInBytes.endobj);
	}

	public void setExportValue(String sExportValue)
	{
		this.mExportValue = sExportValue;
	}
	
	public String getExportValue()
	{
		return this.mExportValue;
	}
	
	public void setAppearanceState(boolean isChecked)
	{
		this.mIsChecked = isChecked;
	}
	
	public boolean getAppearanceState()
	{
		return this.mIsChecked;
	}
	
	public void setIndex(int nIndex)
	{
		this.mIndex = nIndex;
	}
}
