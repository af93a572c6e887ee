/*
 * Collects written bytes either in a growing in-memory array when no target stream is given, or in
 * a fixed buffer that is pushed into a wrapped OutputStream when it fills. Every write path checks
 * mOS first: null means memory mode, where _expand enlarges mBuffer; otherwise bytes gather in
 * mBuffer until they no longer fit, and then mCount bytes go out to mOS. mWrittenBytes counts
 * every byte accepted in either mode and is what size() reports. flush and close push any pending
 * buffered bytes before flushing the wrapped stream.
 */
package com.draledex.jezpdf.builder.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BufferedByteArrayOutputStream extends OutputStream
{
	protected OutputStream mOS;
	protected byte[] mBuffer;
	protected int mCount;
	protected int mGrowSize;	// 버퍼 확장 단위
	protected long mWrittenBytes;
	
	public BufferedByteArrayOutputStream()
	{
		this( null, 1024, 1024 );
	}
	public BufferedByteArrayOutputStream( int size )
	{
		this( null, size, 1024 );
	}
	public BufferedByteArrayOutputStream( int size, int grow )
	{
		this( null, size, grow );
	}
	public BufferedByteArrayOutputStream( byte[] p )
	{
		this( p, 1024 );
	}
	/**
	 * Takes the caller's array as the starting buffer with no target stream, so this is memory
	 * mode, and _expand later swaps in a larger copy once it fills.
	 */
	public BufferedByteArrayOutputStream( byte[] p, int grow )
	{
		mBuffer = p;
		mCount = 0;
		mGrowSize = grow;
	}
	public BufferedByteArrayOutputStream( OutputStream fos )
	{
		this( fos, 1024, 0 );
	}
	public BufferedByteArrayOutputStream( OutputStream fos, int size )
	{
		this( fos, size, 0 );
	}
	/**
	 * Stream constructors pass grow 0, and stream mode never calls _expand, so mGrowSize only
	 * matters in memory mode.
	 */
	private BufferedByteArrayOutputStream( OutputStream fos, int size, int grow )
	{
		mOS = fos;
		mBuffer = new byte[size];
		mGrowSize = grow;
	}
	
	/** 
	 * flush 
	 */
	public void flush() throws IOException
	{
		if( mOS != null ) {
			if( mCount > 0 ) {
				mOS.write( mBuffer, 0, mCount );
				mCount = 0;
			}
			mOS.flush();
		}
	}
	public void close() throws IOException
	{
		close( false );
	}
	/**
	 * bForce closes mOS only when it is a FileOutputStream; any other wrapped stream is flushed
	 * but stays open.
	 */
	public void close( boolean bForce ) throws IOException
	{
		if( mOS != null ) {
			if( mCount > 0 ) {
				mOS.write( mBuffer, 0, mCount );
				mCount = 0;
			}
			mOS.flush();
		}
		
		// 파일 출력 스트림인 경우에만 실제로 닫는다.
		if( bForce && (mOS instanceof FileOutputStream) )
			mOS.close();
	}
	private void _expand( int num )
	{
		// 사이즈가 충분하다..
		if( mCount + num <= mBuffer.length )
			return;
		// The new length adds the requested count plus one grow step, e.g. length 1024, mCount
		// 1000 and num 100 give 2148.
		byte[] p = new byte[mBuffer.length + num + mGrowSize];
		System.arraycopy( mBuffer, 0, p, 0, mCount );
		mBuffer = p;
	}
	public void reset()
	{
		mCount = 0;
	}
	public long size()
	{
		return mWrittenBytes;
	}
	
	/**
	 * Returns the internal array itself, and only its first mCount bytes hold written data.
	 */
	public byte[] toByteArray()
	{
		return mBuffer;
	}
	
	public String toString()
	{
		return new String( mBuffer, 0, mCount );
	}
	
	public void write( byte[] b, int off, int len ) throws IOException
	{
		if( mOS == null ) {	// Memory Mode
			_expand( len );
			System.arraycopy( b, off, mBuffer, mCount, len );
			mCount += len;
			mWrittenBytes += len;
		}
		else {
			// 버퍼에 여유가 있으면 버퍼에 복사한다.
			if( mCount + len <= mBuffer.length ) {
				System.arraycopy( b, off, mBuffer, mCount, len );
				mCount += len;
				mWrittenBytes += len;
			}
			else {
				// Buffered bytes go out first so output keeps its order before the new chunk is
				// written straight through or buffered.
				mOS.write( mBuffer, 0, mCount );
				mCount = 0;
				if( len >= mBuffer.length ) {	// buffer size 보다 크면, 바로 출력한다..
					mOS.write( b, off, len );
					mWrittenBytes += len;
				}
				else {											// 아니면, buffer에 복사한다.
					System.arraycopy( b, off, mBuffer, mCount, len );
					mCount += len;
					mWrittenBytes += len;
				}
			}
		}
	}
	public void write( int b ) throws IOException
	{
		if( mOS == null ) {	// Memory Mode
			_expand( 1 );
			mBuffer[mCount++] = (byte)b;
			mWrittenBytes += 1;
		}
		else {
			// 버퍼에 여유가 있으면 버퍼에 기록한다.
			if( mCount + 1 <= mBuffer.length ) {
				mBuffer[mCount++] = (byte)b;
				mWrittenBytes += 1;
			}
			else {
				mOS.write( mBuffer, 0, mCount );
				mCount = 0;
				mBuffer[mCount++] = (byte)b;
				mWrittenBytes += 1;
			}
		}
	}
}
