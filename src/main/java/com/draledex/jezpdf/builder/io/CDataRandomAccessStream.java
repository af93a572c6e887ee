/*
 * Reads and writes big-endian integers and raw bytes in a shared byte array, keeping an absolute
 * cursor mPos inside a window that starts at mBaseOffset and spans mLength bytes. init sets the
 * window, and getPosition, setPosition and the three-argument setSubstream translate between
 * positions relative to the window and absolute ones. No read or write checks the window, so only
 * the array's own bounds stop an overrun. setSubstream points another instance at part of the same
 * array, so bytes written through either one are seen by both.
 */
package com.draledex.jezpdf.builder.io;

// 바이트 배열 기반 바이너리 스트림 입출력 클래스
public class CDataRandomAccessStream
{
	protected byte[] mData;
	protected int mBaseOffset;
	protected int mPos;
	protected int mLimit;
	protected int mLength;
	
	/** ...
	 *	초기화 
	 */
	public void init( byte[] p )
	{
		init( p, 0, p.length );
	}
	public void init( byte[] p, int offset )
	{
		init( p, offset, p.length - offset );
	}
	public void init( byte[] p, int offset, int length )
	{
		mData = p;
		mBaseOffset = offset;
		mLimit = offset + length;
		mPos = offset;
		mLength = length;
	}
	
	public byte readByte()
	{
		return (byte)readUnsignedByte();
	}
	public short readUnsignedByte()
	{
		// Masking keeps the byte unsigned, e.g. a stored -1 reads as 255.
		return (short)(mData[mPos++] & 0x000000FF);
	}
	public short readShort()
	{
		return (short)readUnsignedShort();
	}
	public int readUnsignedShort()
	{
		int b1 = mData[mPos] & 0xff;
		int b2 = mData[mPos + 1] & 0xff;
		mPos += 2;
		// High byte first: bytes 0x12 0x34 give 0x1234 = 4660.
		return (b1<<8) | b2;
	}
	public int readInt()
	{
		return (int)readUnsignedInt();
	}
	public long readUnsignedInt()
	{
		long b1 = mData[mPos] & 0xff;
		long b2 = mData[mPos + 1] & 0xff;
		long b3 = mData[mPos + 2] & 0xff;
		long b4 = mData[mPos + 3] & 0xff;
		mPos += 4;
		// Each byte is held in a long before shifting, so a first byte of 0x80 or more still gives
		// a positive result up to 4294967295.
		return (b1<<24) | (b2<<16) | (b3<<8) | b4;
	}
	
	/** ...
	 *	@param nDis 이동 개수
	 */
	public void skip( int nDis )
	{
		mPos += nDis;
	}
	
	/** ...
	 *	파일 포인터 get 기반 위치 기준
	 */
	public int getPosition()
	{
		return mPos - mBaseOffset;
	}
	
	/** ...
	 * 	파일 포인터 set 기반 위치 기준
	 */
	public void setPosition( int nPos )
	{
		mPos = mBaseOffset + nPos;
	}
	
	/** ...
	 *	@param pbOut 읽은데이터가 저장될 버퍼
	 */
	public void readBytes( byte[] pbOut )
	{
		System.arraycopy( mData, mPos, pbOut, 0, pbOut.length );
		mPos += pbOut.length;
	}
	
	/** ...
	 *	@param dis 				CDataRandomAccessStream
	 *	@param nLength			읽을 길이
	 */
	public void setSubstream( CDataRandomAccessStream dis, int nLength )
	{
		// The child window starts at the current absolute cursor, not at the base offset.
		dis.init( mData, mPos, nLength ); 
	}
	public void setSubstream( CDataRandomAccessStream dis, int nOffset, int nLength )
	{
		dis.init( mData, mBaseOffset + nOffset, nLength );
	}
	
	/** ...
	 * 	@return Remainder Bytes
	 */
	public int remaining()
	{
		// Measured against mLength from the base, so the result goes negative once the cursor is
		// moved past the window.
		return mBaseOffset + mLength - mPos;
	}
	
	/** ...
	 * 	Has Remaining?
	 */
	public boolean hasRemaining()
	{
		if( mPos < mBaseOffset + mLength )
			return true;
		return false;
	}
	
	/** ...
	 * 	Byte Stream
	 */
	public byte[] getStream()
	{
		// Returns the whole backing array, not only the window; getBaseOffset and getLength locate
		// the window in it.
		return mData;
	}
	
/*******************************************************************************/
// Write
public void writeByte( byte b )
{
	mData[mPos++] = b; 
}
public void writeShort( short s )
{
	// High byte first, the same order readShort expects.
	mData[mPos++] = (byte)(s >> 8 );
	mData[mPos++] = (byte)(s & 0xff);
}
public void writeInt( int n )
{
	mData[mPos++] = (byte)(n >> 24 );
	mData[mPos++] = (byte)(n >> 16 );
	mData[mPos++] = (byte)(n >> 8);
	mData[mPos++] = (byte)(n & 0xFF);
}
public void writeBytes( byte[] p )
{
	System.arraycopy( p, 0, mData, mPos, p.length );
	mPos += p.length;
}
public void writeBytes( byte[] p, int offset )
{
	int len = p.length - offset;
	System.arraycopy( p, offset, mData, mPos, len );
	mPos += len;
}
public void writeBytes( byte[] p, int offset, int length )
{
	System.arraycopy( p, offset, mData, mPos, length );
	mPos += length;
}

public int getBaseOffset()
{
	return mBaseOffset;
}
public int getLength()
{
	return mLength;
}
}
