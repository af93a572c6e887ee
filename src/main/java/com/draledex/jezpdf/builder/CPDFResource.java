/*
 * Gathers a page's fonts, images, patterns and extended graphics states, each in its own
 * name-keyed tree, and writes them as one PDF resource dictionary object. The add methods fill the
 * trees, and write then emits a sub-dictionary of indirect references for each non-empty tree,
 * followed by a ProcSet array. That array depends on what was added: fonts add /Text, and images
 * add /ImageB or /ImageC. write also records the object's starting byte offset in the offset list
 * shared with the other objects, so the object's ID must be assigned before it runs.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;
import com.draledex.jezpdf.builder.util.CBinaryTreeStringToObject;

public class CPDFResource extends CPDFObject
{	
	/**
	 * Each tree maps a resource's name to its object, and write reads only the values; fonts are
	 * keyed by getFontName rather than the ID they are written under.
	 */
	protected CBinaryTreeStringToObject mPatternMap=new CBinaryTreeStringToObject();
	protected CBinaryTreeStringToObject mFontMap=new CBinaryTreeStringToObject();
	protected CBinaryTreeStringToObject mImageMap=new CBinaryTreeStringToObject();
	protected CBinaryTreeStringToObject mExtGStateMap=new CBinaryTreeStringToObject();

	/**
	 * The offset list and encryptor are passed to the base class and shared with every other
	 * object of the document.
	 */
	public CPDFResource(CArrayListInt oObjectOffset,CPDFEncrypt oEnc)
	{
		super(oObjectOffset,oEnc);
	}
	public void write(BufferedByteArrayOutputStream os,CTextOutputStream tos) throws Exception
	{
	  int nImageB=0,nImageC=0,nImageI=0;

	  int nObjectID=getObjectID();
	  // IDs start at 1, so object n's offset goes at index n-1; the value is the output length
	  // just before "n 0 obj" is written.
	  mObjectOffset.set(nObjectID-1,(int)os.size());
	  
	  tos.write(nObjectID);
	  os.write(CBuiltInBytes._0_obj);
	  os.write(CBuiltInBytes.BEGIN_DICTIONARY);

	  if(mFontMap.size()>0)
	  {
      os.write(CBuiltInBytes.Font);
      os.write(CBuiltInBytes.BEGIN_DICTIONARY);
  
      Object []Values=mFontMap.values();
      // Values are walked from last to first, so entries appear in the reverse of the order
      // values() returns them.
      for(int i=Values.length-1;i>-1;i--)
      {
      	CPDFFont oFont=(CPDFFont)Values[i];
      	
        os.write('/');
        // A font is written under its font ID, e.g. "/F1 5 0 R", not under the name it is keyed by
        // in the tree.
        tos.write(oFont.getFontID());
        os.write(' ');
        tos.write(oFont.getObjectID());
        os.write(CBuiltInBytes._0_R);
      }
      os.write(CBuiltInBytes.END_DICTIONARY);
	  }

    if(mImageMap.size()>0)
    {
        os.write(CBuiltInBytes.XObject);
        
        os.write(CBuiltInBytes.BEGIN_DICTIONARY);
        
        Object []Values=mImageMap.values();
        for(int i=Values.length-1;i>-1;i--)
        {
        	// The mask and colour counts below decide whether /ImageB and /ImageC are listed in
        	// the ProcSet array.
        	CPDFImage oImage=(CPDFImage)Values[i];
        	// Masks are grey or stencil images, the others DeviceRGB, as CPDFImage writes them.
        	if(oImage.mImage.isMaskImage()) nImageB++; else nImageC++;

          os.write('/');
          tos.write(oImage.getName());

          os.write(' ');
          tos.write(oImage.getObjectID());
          os.write(CBuiltInBytes._0_R);
        }

        os.write(CBuiltInBytes.END_DICTIONARY);
    }

	  if(mPatternMap.size()>0)
	  {
      os.write(CBuiltInBytes.Pattern);
      
      os.write(CBuiltInBytes.BEGIN_DICTIONARY);
  
      Object []Values=mPatternMap.values();
      for(int i=Values.length-1;i>-1;i--)
      {
      	CPDFPattern oPattern=(CPDFPattern)Values[i];

        os.write('/');
        tos.write(oPattern.getName());
        
        os.write(' ');
        tos.write(oPattern.getObjectID());
        os.write(CBuiltInBytes._0_R);
      }
      os.write(CBuiltInBytes.END_DICTIONARY);
	  }
	  
	  if(mExtGStateMap.size()>0)
	  {
      os.write(CBuiltInBytes.ExtGState);
      os.write(CBuiltInBytes.BEGIN_DICTIONARY);
  
      Object []Values=mExtGStateMap.values();
      for(int i=Values.length-1;i>-1;i--)
      {
      	CPDFExtGState oExtGState=(CPDFExtGState)Values[i];
        os.write('/');
        tos.write(oExtGState.getName());
        os.write(' ');
        tos.write(oExtGState.getObjectID());
        os.write(CBuiltInBytes._0_R);
      }

      tos.write(CBuiltInBytes.END_DICTIONARY);
	  }


	    // /PDF is always listed; a resource with fonts and one mask image, for example, yields
	    // "[/PDF /Text /ImageB]".
	    os.write(CBuiltInBytes.ProcSet);
      os.write('[');
      os.write(CBuiltInBytes.PDF);
      
      if(mFontMap.size()>0)
      {
          os.write(CBuiltInBytes.Text);
      }
      if(nImageB>0)
      {
          os.write(CBuiltInBytes.ImageB);
      }
      if(nImageC>0)
      {
          os.write(CBuiltInBytes.ImageC);
      }
      if(nImageI>0)
      {
          os.write(CBuiltInBytes.ImageI);
      }
      os.write(']');
	
	  os.write(CBuiltInBytes.END_DICTIONARY);
	  os.write('\n');
	  os.write(CBuiltInBytes.endobj);
	}
	
	public void addPattern(CPDFPattern oPattern)
	{
		mPatternMap.insert(oPattern.getName(),oPattern);
	}	
	public void addImage(CPDFImage oImage)
	{
		mImageMap.insert(oImage.getName(),oImage);
	}
	public void addFont(CPDFFont oFont)
	{
		// Two fonts with the same font name share one key, so only the tree's handling of
		// duplicate inserts decides which one is written.
		mFontMap.insert(oFont.getFontName(),oFont);
	}
	public void addExtGState(CPDFExtGState oExtGState)
	{
		mExtGStateMap.insert(oExtGState.getName(),oExtGState);
	}
}
