/*
 * Keeps one static, process-wide map from full font names to loaded font objects. loadFonts scans
 * the direct entries of a folder and addFont reads a single file: .ttf becomes CTrueTypeFont, .otf
 * becomes COpenTypeFont, and .ttc is split into one font per face. Every full name a font reports
 * becomes a key, so one object can sit under several names. getFont builds a style suffix from the
 * flags and falls back toward the Regular face. removeAll replaces the map with an empty one.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.util.CBinaryTreeStringToObject;

import java.io.File;

public final class CTrueTypeFontFactory
{
	/**
	 * Keys look like "Family Bold" or "Family Regular", as getFont expects them; values are shared
	 * by all names of the same font.
	 */
	private static CBinaryTreeStringToObject mFontMap=new CBinaryTreeStringToObject();
	
	public static void removeAll()
	{
		mFontMap=new CBinaryTreeStringToObject();
	}
	/**
	 * path must name a directory, since File.listFiles returns null otherwise. Subfolders are not
	 * entered, and files with no dot or another extension are skipped silently.
	 */
	public static void loadFonts(String path) throws Exception
	{
		File f=new File(path);
		
		File[] fileList=f.listFiles();
		for(File fontFile : fileList)
		{
	    String fileName=fontFile.getName();
	    // The extension includes the dot and is compared without case, so "a.TTF" loads as
	    // TrueType.
	    int index=fileName.lastIndexOf('.');
	    if(index>=0)
	    {
	      String ext=fileName.substring(index);
	      
				if(ext.compareToIgnoreCase(".ttf")==0)
				{
	        System.out.println("loading "+fontFile.getAbsolutePath()+" fonts");
	        CTrueTypeFont ttf=new CTrueTypeFont();
	        ttf.init(fontFile.getAbsolutePath());
        
	        for(String s : ttf.getFullFontNames())
	        {
		        mFontMap.insert(s,ttf);
	        }
				}
				else if(ext.compareToIgnoreCase(".otf")==0)
				{
	        System.out.println("loading "+fontFile.getAbsolutePath()+" fonts");
	        CTrueTypeFont ttf=new COpenTypeFont();
	        ttf.init(fontFile.getAbsolutePath());
        
	        for(String s : ttf.getFullFontNames())
	        {
		        mFontMap.insert(s,ttf);
	        }
				}
				else if(ext.compareToIgnoreCase(".ttc")==0)
				{
	        System.out.println("loading "+fontFile.getAbsolutePath()+" fonts");
	        // A collection yields one font object per face, and each is registered under its own
	        // names.
	        CTrueTypeFont[] ttfs=CTrueTypeFont.splitTrueTypeCollectionFile(fontFile.getAbsolutePath());
	        for(int fontIndex=0;fontIndex<ttfs.length;fontIndex++)
	        {
		        for(String s : ttfs[fontIndex].getFullFontNames())
		        {
			        mFontMap.insert(s,ttfs[fontIndex]);
		        }	        	
	        }
        }
		  }
		}
	}
	/**
	 * Unlike loadFonts, this throws when the file is missing, has no extension, or has an
	 * extension other than .ttf, .otf or .ttc.
	 */
	public static void addFont(String filePath) throws Exception
	{
	  File f=new File(filePath);
	  if(f.exists()==false)
	  {
	  	throw new Exception("Can not find "+filePath);
	  }
	  
    String fileName=f.getName();
    
    int index=fileName.lastIndexOf('.');
    if(index<0)
    	throw new Exception("Maybe "+filePath+" is not font file");
    
    String ext=fileName.substring(index);
    
    if(ext.compareToIgnoreCase(".ttf")==0)
    {
      System.out.println("loading "+f.getAbsolutePath()+" fonts");
      CTrueTypeFont ttf=new CTrueTypeFont();
      ttf.init(filePath);
      
      for(String s : ttf.getFullFontNames())
      {
	      mFontMap.insert(s,ttf);
      }
    }
    else if(ext.compareToIgnoreCase(".otf")==0)
    {
      System.out.println("loading "+f.getAbsolutePath()+" fonts");
      CTrueTypeFont ttf=new COpenTypeFont();
      ttf.init(filePath);
			
      for(String s : ttf.getFullFontNames())
      {
	      mFontMap.insert(s,ttf);
      }
    }
    else if(ext.compareToIgnoreCase(".ttc")==0)
    {
      System.out.println("loading "+f.getAbsolutePath()+" fonts");
      CTrueTypeFont[] ttfs=CTrueTypeFont.splitTrueTypeCollectionFile(f.getAbsolutePath());
      for(int fontIndex=0;fontIndex<ttfs.length;fontIndex++)
      {
	      for(String s : ttfs[fontIndex].getFullFontNames())
	      {
		      mFontMap.insert(s,ttfs[fontIndex]);
	      }	        	
      }      
    }
    else
    {
    	throw new Exception("Maybe "+filePath+" is not font file");
    }
	}

	/**
	 * Every registered name is returned, including each style variant of a family.
	 */
	public static String[] getSupportedFontNames()
	{
		return mFontMap.keys();
	}
	/**
	 * BOLD adds " Bold" and ITALIC adds " Italic", and with neither flag set the suffix is "
	 * Regular". BOLD|ITALIC on "Family" tries "Family Bold Italic", then "Family Bold", then
	 * "Family Regular". ITALIC alone never falls back to Bold. If no name matches, an exception is
	 * thrown.
	 */
	public static CTrueTypeFont getFont(String fontName,int style) throws Exception
	{
		String s="";
		boolean isBold=false;
		boolean isItalic=false;
		
		if( (style&CPDFFont.BOLD)!=0 )
		{
			s=" Bold";
			
			isBold=true;
		}
		
		if( (style&CPDFFont.ITALIC)!=0 )
		{
			s+=" Italic";

			isItalic=true;
		}
		
		if(s.length()<1)
			s=" Regular";
		
		CTrueTypeFont ttf=(CTrueTypeFont)mFontMap.get(fontName+s);
		if(ttf!=null)
			return ttf;

		if(isBold && isItalic)
		{
			ttf=(CTrueTypeFont)mFontMap.get(fontName+" Bold");
			if(ttf!=null)
				return ttf;
		}
		
		ttf=(CTrueTypeFont)mFontMap.get(fontName+" Regular");
		if(ttf!=null)
			return ttf;
		
		throw new Exception("Can not find "+fontName);
	}
}
