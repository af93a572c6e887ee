/*
 * Thin writer over an OutputStream that picks an encoding by overload: byte arrays and single
 * bytes pass through raw, strings go through String.getBytes with the platform default charset,
 * and numbers are written as the bytes CByteFormat.format returns for them.
 */
package com.draledex.jezpdf.builder.io;

import com.draledex.jezpdf.builder.util.CByteFormat;

import java.io.IOException;
import java.io.OutputStream;

public class CTextOutputStream
{
	protected OutputStream mOS;
	public CTextOutputStream( OutputStream os )
	{
		mOS = os;
	}

	// Byte Array
	public void write( byte[] buffer ) throws IOException
	{
		mOS.write( buffer, 0, buffer.length );
	}
	public void write( byte[] buffer, int offset, int length ) throws IOException
	{
		mOS.write( buffer, offset, length );
	}

	// String
	public void write( String s ) throws IOException
	{
		byte[] b = s.getBytes();
		mOS.write( b, 0, b.length );
	}

	// Single Byte
	public void write( byte b ) throws IOException
	{
		mOS.write( b );
	}

	// Integer
	public void write( int n ) throws IOException
	{
		// An int argument resolves to this overload rather than write(byte), so a caller wanting
		// one raw byte must cast to byte first.
		byte[] b = CByteFormat.format(n);
		mOS.write( b, 0, b.length );
	}

	// Long
	public void write( long l ) throws IOException
	{
		byte[] b = CByteFormat.format(l);
		mOS.write( b, 0, b.length );
	}

	// Float
	public void write( float f ) throws IOException
	{
		byte[] b = CByteFormat.format( f );
		mOS.write( b, 0, b.length );
	}
	
	// char
	public void write( char ch ) throws Exception
	{
		// Only the low 8 bits of the char are kept, so characters above 255 lose their high bits.
		mOS.write( (byte)ch );
	}

	// fraction digit number
	public void write( float f, int n ) throws IOException
	{
		byte[] b = CByteFormat.format( f, n );
		mOS.write( b, 0, b.length );
	}
}
