/*
 * Writes a radio-button group as a /Btn field: every child widget first, then the parent field
 * object. The parent holds the flags, optional parent, name, the export values as /Opt, the
 * checked position as /V and /DV, and /Kids references. addChild ties each child to this group's
 * object ID and gives it its list position. That position is the state name shared by the child's
 * /AS and the group's /V.
 */
package com.draledex.jezpdf.builder.form;

import com.draledex.jezpdf.builder.CBuiltInBytes;
import com.draledex.jezpdf.builder.CPDFPage;
import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

import java.util.ArrayList;

public class CPDFRadioButtonGroup extends CPDFFormField {
	
	protected ArrayList<CPDFRadioButtonField> mChilds = new ArrayList<CPDFRadioButtonField>();

	public CPDFRadioButtonGroup(CArrayListInt oObjectOffset, CPDFEncrypt oEnc, CPDFPage page)
	{
		super(oObjectOffset, oEnc, page);
	}
	
	/**
	 * The parent ID is whatever getObjectID returns at this moment. The index equals the current
	 * list size, so children get 0, 1, 2 and so on in the order they are added.
	 */
	public void addChild(CPDFRadioButtonField child)
	{
		child.setParentFormFieldObjectID(getObjectID());
		child.setIndex(mChilds.size());
		mChilds.add(child);
	}
	
	public ArrayList<CPDFRadioButtonField> getChilds()
	{
		return this.mChilds;
	}
	@Override
	public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception 
	{	
		int nCheckedIndex = -1;
		
		for(int i = 0; i < mChilds.size(); i++)
		{
			CPDFRadioButtonField p = mChilds.get(i);
			// Children are written before the group, so their objects and offsets are already in
			// the stream when /Kids refers to them.
			p.write(os, tos);
		}
		
		int nObjectID = getObjectID();
		mObjectOffset.set(nObjectID-1, (int)os.size());
		
		tos.write(nObjectID);
		os.write(CBuiltInBytes._0_obj);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
			
		os.write(CBuiltInBytes.FT);
		os.write("/Btn".getBytes());
		
		os.write(CBuiltInBytes.Ff); os.write(' '); tos.write(mFieldFlags);
		
		// A value of zero or less is treated as top level, and the /Parent entry is omitted.
		if(mParentFormFieldObjectID > 0)
		{
			os.write(CBuiltInBytes.Parent); os.write(' ');
			tos.write(mParentFormFieldObjectID); os.write(CBuiltInBytes._0_R);
		}
		
		os.write(CBuiltInBytes.T); os.write('('); os.write(escapeString(mPartialFieldName).getBytes()); os.write(')');
		
		os.write(CBuiltInBytes.Opt);
		os.write('['); 
		
		for(int i = 0; i < mChilds.size(); i++)
		{
			CPDFRadioButtonField p = mChilds.get(i);
			String s = p.getExportValue();
			// This throws after the children have already been written to the stream.
			if(s == null) throw new Exception(p.getFullName() + " value is null. Radio button must have a export value");
			os.write('(');
			// Export values go through the UTF-16BE escaping, while the /T name above uses the
			// plain string escaping.
			os.write(escapeUTF16BE(s));
			os.write(')');
			
			// When several children are checked the last one wins; with children 0 and 2 checked,
			// /V is /2.
			if(p.getAppearanceState()) nCheckedIndex = i; 
		}
		os.write(']');
		
		// When no child is checked, both /DV and /V are left out.
		if(nCheckedIndex > -1)
		{
			os.write(CBuiltInBytes.DV);
			os.write('/'); tos.write(nCheckedIndex);
			
			os.write(CBuiltInBytes.V);
			os.write('/'); tos.write(nCheckedIndex);
		}

		
		os.write(CBuiltInBytes.Kids); os.write('[');
		for(int i = 0; i < mChilds.size(); i++)
		{
			if(i != 0) os.write(' ');
			CPDFRadioButtonField p = mChilds.get(i);
			tos.write(p.getObjectID()); os.write(CBuiltInBytes._0_R);
		}
		os.write(']');
		
		os.write(CBuiltInBytes.END_DICTIONARY);
		os.write('\n');
		os.write(CBuiltInBytes.endobj);
	}
}
