/*
 * Writes a glyph-to-Unicode CMap as a Flate-compressed stream object, optionally encrypted,
 * followed by a separate object that holds the stream's length. set must supply the glyph-to-code
 * tree before write runs. write first groups glyph/code pairs into runs whose glyph and code rise
 * together within one high byte. Single pairs become bfchar lines and runs become bfrange lines,
 * each in blocks of at most 100. The Length object's ID is reserved by appending to the shared
 * offset list, because the compressed size is known only after the stream is written.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.filter.CFilter;
import com.draledex.jezpdf.builder.filter.CFlateDecoder;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;
import com.draledex.jezpdf.builder.util.CBinaryTreeIntToInt;
import com.draledex.jezpdf.builder.util.CByteFormat;

public class CPDFUnicodeCMap extends CPDFObject
{  	
  public static final byte[] beginbfchar="beginbfchar".getBytes();
  public static final byte[] endbfchar="endbfchar".getBytes();
  public static final byte[] beginbfrange="beginbfrange".getBytes();
  public static final byte[] endbfrange="endbfrange".getBytes();
  public static final byte[] header1="/CIDInit /Procset findresource begin\n".getBytes();
  public static final byte[] header2="12 dict begin\n".getBytes();
  public static final byte[] header3="begincmap\n".getBytes();
  public static final byte[] header4="/CMapType 2 def\n".getBytes();
  public static final byte[] header5="1 begincodespacerange\n".getBytes();
  public static final byte[] header6="<0000><ffff>\n".getBytes();
  public static final byte[] header7="endcodespacerange\n".getBytes();
  public static final byte[] footer1="endcmap\n".getBytes();
  public static final byte[] footer2="CMapName currentdict /CMap defineresource pop\n".getBytes();
  public static final byte[] footer3="end\nend\n".getBytes();
  
  /**
   * The grouping in write compares neighbouring pairs in the order keys() and values() return
   * them, so only neighbours that follow one another there can share a range.
   */
  protected CBinaryTreeIntToInt mGlyph2Unicode;
  
  public CPDFUnicodeCMap(CArrayListInt objectOffset, CPDFEncrypt enc)
  {
    super(objectOffset, enc);
  }
  /**
   * write uses this tree without a null check, so it must be set first.
   */
  public void set(CBinaryTreeIntToInt bt)
  {
  	mGlyph2Unicode=bt;
  }
  
  public void write(BufferedByteArrayOutputStream os,CTextOutputStream tos) throws Exception
  {
    BufferedByteArrayOutputStream baos=new BufferedByteArrayOutputStream(mReusableBuffer1);
    
    int objectID=getObjectID();

    // The stream object's offset is stored, then a placeholder entry is appended. The list's new
    // size is the Length object's 1-based ID: with 7 entries before the append, the Length object
    // is 8, and its offset later goes at index 7.
    mObjectOffset.set(objectID-1,(int)os.size());
    mObjectOffset.add(0);
    int compressLengthObjectID=mObjectOffset.size();

    CFilter filter=new CFlateDecoder();
    
  	int numOfChar=0,numOfRange=0;  	
  	
    
    int []glyphs=mGlyph2Unicode.keys();
    int []unicodes=mGlyph2Unicode.values();
    int numOfGlyphs=glyphs.length;
    int []group=new int[numOfGlyphs];
    
    {
	    for(int i=0;i<numOfGlyphs;i++)
	    {
    		group[i]=0;
	    	for(int j=i;j<numOfGlyphs;j++)
	    	{
	    		if( (glyphs[j]-glyphs[i])==(unicodes[j]-unicodes[i]) )
	    		{
	    			int n1=(glyphs[j])&0x0000FF00; // 두 바이트 코드 경계 이면,
	    			int n2=(glyphs[i])&0x0000FF00;

	    			// A range may only vary in the last byte of a two-byte code, so 0x00FF and
	    			// 0x0100 end a run even when their offset matches.
	    			if(n1!=n2)
	    				break;
	    			
	    			++group[i];
	    		}
	    		else
	    			break;
	    	}
	    	if(group[i]==1)
	    		++numOfChar;
	    	else
	    		++numOfRange;
	    	
	    	i+=group[i]-1;
	    }
    }
    

    tos.write(objectID);
    os.write(CBuiltInBytes._0_obj);
      
    //
    // object dictionary
    //
    os.write(CBuiltInBytes.BEGIN_DICTIONARY);

    // filter
    if(filter.getName().length()>0)
    {
	    // The dictionary gets /Filter /FlateDecode only when the filter reports a name.
	    os.write(CBuiltInBytes.Filter);    
	    os.write(CBuiltInBytes.FlateDecode);
    }
    
    // length
    os.write(CBuiltInBytes.Length);
    // Length is an indirect reference to the reserved object, because the compressed size is not
    // yet known here.
    os.write(' ');
    tos.write(compressLengthObjectID);
    os.write(CBuiltInBytes._0_R);
    
    os.write(CBuiltInBytes.END_DICTIONARY);
    os.write('\n');
    os.write(CBuiltInBytes.stream);

    // The fixed header declares a single two-byte codespace from 0000 to ffff.
    baos.write(header1);
    baos.write(header2);
    baos.write(header3);
    baos.write(header4);
    baos.write(header5);
    baos.write(header6);
    baos.write(header7);
    
	  if(numOfChar>0) // 한 글자만,
	  {
      int idx=0;
      
	    for(int i=0;i<numOfGlyphs;i++)
	    {	    			
	    	if(group[i]==1)
	    	{
	    		if( (idx%100)==0 )
	    		{
			      baos.write(CByteFormat.format(Math.min(100,numOfChar-idx)));
			      baos.write(' ');
			      baos.write(beginbfchar);
			      baos.write('\n');
	    		}
		      
		      baos.write('<');
		      // The cast to short keeps the low 16 bits, matching the two-byte codespace.
		      baos.write(CByteFormat.formatHex((short)glyphs[i]));
		      baos.write('>');

		      baos.write('<');
		      baos.write(CByteFormat.formatHex((short)unicodes[i]));
		      baos.write('>');		      
		      baos.write('\n');
		      ++idx;
		      
		      if( (idx%100)==0 )
		      {
			      baos.write(endbfchar);
			      baos.write('\n');
		      }		      
	    	}
	    	else
	    	{
	    		i+=group[i]-1;
	    	}
	    }
	    if( (idx%100)!=0 )
	    {
	      baos.write(endbfchar);
	      baos.write('\n');	    	
	    }
	  }
	  // Each range line gives the first glyph, the run's last glyph at i+group[i]-1, and the code
	  // of the first glyph.
	  if(numOfRange>0) // 연속 범위만,
	  {
      int idx=0;
      
	    for(int i=0;i<numOfGlyphs;i++)
	    {	    			
	    	if(group[i]!=1)
	    	{
	    		if( (idx%100)==0 )
	    		{
			      baos.write(CByteFormat.format(Math.min(100,numOfRange-idx)));
			      baos.write(' ');
			      baos.write(beginbfrange);
			      baos.write('\n');
	    		}
	    		
		      baos.write('<');
		      baos.write(CByteFormat.formatHex((short)glyphs[i]));
		      baos.write('>');
		      
		      baos.write('<');
		      baos.write(CByteFormat.formatHex((short)glyphs[i+group[i]-1]));
		      baos.write('>');

		      baos.write('<');
		      baos.write(CByteFormat.formatHex((short)unicodes[i]));
		      baos.write('>');
		      baos.write('\n');
		      ++idx;
		      
		      if( (idx%100)==0 )
		      {
			      baos.write(endbfrange);
			      baos.write('\n');
		      }

		      i+=group[i]-1;
	    	}
	    }
	    if( (idx%100)!=0 )
	    {
	      baos.write(endbfrange);
	      baos.write('\n');
	    }	    
	  }
    
    baos.write(footer1);
    baos.write(footer2);
    baos.write(footer3);

    
  	/*
  	** stream
  	*/
    byte[] stream=baos.toByteArray();
    // size starts as the uncompressed CMap length and ends as the byte count actually written to
    // os.
    long size=baos.size();
    
    // Without encryption the filter compresses straight into os and returns the compressed size.
    // Otherwise the data is compressed into a buffer, encrypted with this object's ID and
    // generation 0, and the encryptor's output size is used.
    if(mEnc==null)
    {
      size=filter.encode(stream,0,(int)size,os);
    }
    else
    {
      mReusableBuffer2=filter.encode(stream,0,(int)size,mReusableBuffer2);
  	
      size=filter.size();
      mReusableBuffer1=mEnc.encrypt(mReusableBuffer2,0,(int)size,objectID,0,mReusableBuffer1);
    
      size=mEnc.getLastEncryptedDataSize();
      os.write(mReusableBuffer1,0,(int)size);
    }

    // stream end
    os.write('\r');
    // The stream data is followed by CR LF before endstream, so that line break is not counted in
    // the Length value.
    os.write('\n');

    os.write(CBuiltInBytes.endstream);
    os.write(CBuiltInBytes.endobj);

    // Length
    mObjectOffset.set(compressLengthObjectID-1,(int)os.size());
    
    // The Length object's offset goes at its reserved index, and its body is the compressed (and
    // possibly encrypted) byte count.
    tos.write(compressLengthObjectID);
    os.write(CBuiltInBytes._0_obj);
  
    tos.write(size);

    os.write('\n');
    os.write(CBuiltInBytes.endobj);
  }
}
