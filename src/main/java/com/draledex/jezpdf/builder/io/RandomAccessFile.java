/*
 * Extends java.io.RandomAccessFile with a stack of nested sub-ranges: setRange saves the current
 * base, relative pointer and limit and then narrows the view, and restore pops them back in
 * reverse order. The overridden getFilePointer and seek work relative to mBasePos, and seek
 * refuses positions past mLimit. Reads inherited from the superclass are not bounded by the range.
 */
package com.draledex.jezpdf.builder.io;

import java.io.File;
import java.io.IOException;

public class RandomAccessFile extends java.io.RandomAccessFile
{
	private long mLimit;
	private long mBasePos;
	
	private long[] mSavedLimit;
	private long[] mSavedPos;
	private long[] mSavedBasePos;
	
	private int mNumSubRange = 0;
	
	/** ...
	 *	Constructor
	 */
	public 	RandomAccessFile( File file, String mode ) throws IOException
	{
		super( file, mode );
		mLimit = length();
		mBasePos = 0;
		
		super.seek( 0 );
	}
	public RandomAccessFile ( String file, String mode ) throws IOException
	{
		super( file, mode );
		mLimit = length();
		mBasePos = 0;
		
		super.seek( 0 );
	}
	
	/** ...
	 * 	부호 없는 4바이트 정수 읽기
	 * @throws IOException
	 */
	public long readUnsignedInt() throws IOException
	{
		int n1 = super.readUnsignedShort();
		int n2 = super.readUnsignedShort();
		// The two unsigned halves combine big-endian, e.g. 0xFFFF and 0xFFFF give 4294967295,
		// which is why the result is a long.
		return ((long)n1 << 16) + n2;
	}
	
	/** ...
	 * 	하위 범위 설정 (현재 범위는 저장해 둔다)
	 */
	public void setRange( long base, long length ) throws Exception
	{
		// base is an absolute file offset, and its end is checked against the current range's
		// absolute end, e.g. inside range (100, 200) base plus length may reach 300.
		if( base < 0 )
			throw new Exception( "Can not set range under 0 offset" );
			
		long limit = mBasePos + mLimit;
		long last = base + length;
		
		if( last > limit )
			throw new Exception( "Can not set exceed range" );
		
		if( mSavedBasePos == null ) {
			mSavedBasePos = new long[5];
			mSavedPos = new long[5];
			mSavedLimit = new long[5];
		}
		
		// Saved state lives in arrays of five, so at most five ranges can be nested before a
		// restore.
		if( mNumSubRange >= mSavedBasePos.length )
			throw new Exception( "Can not create sub range anymore" );
			
		mSavedBasePos[mNumSubRange] = mBasePos;
		// The overridden getFilePointer stores this relative to the outer base, which is why
		// restore adds the restored base back.
		mSavedPos[mNumSubRange] = getFilePointer();
		mSavedLimit[mNumSubRange] = mLimit;
		mNumSubRange++;
		
		mBasePos = base;
		mLimit = length;
		
		super.seek( mBasePos );
	}
	
	/** ...
	 * 	Restore
	 */
	public void restore() throws Exception
	{
		if( mNumSubRange < 1 )
			throw new Exception( "Can not restore sub range. therer is no saved information" );
			
		mNumSubRange--;
		
		mBasePos = mSavedBasePos[mNumSubRange];
		long pos = mSavedPos[mNumSubRange];
		mLimit = mSavedLimit[mNumSubRange];
		
		// The saved position counts from the restored range's base.
		super.seek( mBasePos + pos );
	}
	
	/** ... 
	 * 	주어진 범위의 기반 위치 기준 파일 포인터
	 */
	public long getFilePointer() throws IOException
	{
		return super.getFilePointer() - mBasePos;
	}
	
	public void seek( long pos ) throws IOException
	{
		// With base 100 and limit 200, seek(50) moves to absolute 150, seek(200) is allowed as the
		// end, and seek(201) throws.
		if( pos < 0 || pos > mLimit )
			throw new IOException( "Can not set file pointer to " + pos + ". out of range. base = " + mBasePos + ", length = " + mLimit );
		pos = mBasePos + pos;
		super.seek( pos );
	}
	
	/** ..
	 * 	남은 바이트 리턴
	 */
	public long remainBytes() throws IOException
	{
		// Measured from the absolute pointer so the result agrees with the overridden
		// getFilePointer.
		long l = super.getFilePointer() - mBasePos;
        return mLimit - l;
	}
}
