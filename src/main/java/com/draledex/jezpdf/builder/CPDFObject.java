/*
 * Base for the objects written into the PDF body. Each instance lazily takes a 1-based object
 * number from a shared list of byte offsets, and its write method later fills slot number minus 1
 * with the position where the object starts. The static helpers escape text for PDF literal
 * strings, names and UTF-16BE strings, and build the date string. Subclasses that compress or
 * encrypt can work in the two byte buffers given by setReusableBuffer and keep any larger ones
 * they get back.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;
import com.draledex.jezpdf.builder.util.CByteFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public abstract class CPDFObject {
	protected CArrayListInt mObjectOffset;
	protected CPDFEncrypt mEnc; 
	protected int mObjectID;
	protected byte[] mReusableBuffer1; 
	protected byte[] mReusableBuffer2; 

	public CPDFObject(final CArrayListInt oObjectOffset, final CPDFEncrypt oEnc) {
		mObjectOffset = oObjectOffset;
		mEnc = oEnc;
		
		mObjectID = -1;
	}

	public int getObjectID() {
		// A number is taken only once: a 0 placeholder is appended and the new size becomes the
		// ID. So with 4 entries already, the object becomes 5 and its offset goes at index 4.
		if (mObjectID < 0) {
			mObjectOffset.add(0);

			mObjectID = mObjectOffset.size();
		}
		return mObjectID;
	}
	
	public static String escapeChar(final char ch) {
		if (ch == '\r')
			return "\\r";
		if (ch == '\n')
			return "\\n";
		if (ch == '(' || ch == ')' || ch == '\\')
			return "\\" + ch;
		return ch + "";
	}
	
	/**
	 * Applies the same rules as escapeChar to each character: CR and LF become \r and \n, and
	 * parentheses and backslash get a leading backslash, so "a(b)" becomes "a\(b\)".
	 */
	public static String escapeString(final String s) {
		final StringBuffer sb = new StringBuffer(s.length() + 128);
		
		for (int i = 0; i < s.length(); i++){
			final char ch = s.charAt(i);
			
			if (ch == '\r') 
				sb.append("\\r");
			else if (ch == '\n')
				sb.append("\\n");
			else if (ch == '(' || ch == ')' || ch == '\\') {
				sb.append("\\"); 
				sb.append(ch);
			} else
				sb.append(ch);
		}
		return sb.toString();
	}
	
	public static byte[] escapeBytes(final byte[] b, final int offset, final int length) throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(b.length * 2);
		
		for (int i = offset; i < offset + length; i++){
			final byte ch = b[i];
			
			if (ch == '\r') {
				baos.write('\\');
				baos.write('r');
			} else if (ch == '\n') {
				baos.write('\\');
				baos.write('n');
			} else if (ch == '(' || ch == ')' || ch == '\\') {
				baos.write('\\'); 
				baos.write(ch);
			} else
				baos.write(ch);
		}
		return baos.toByteArray();
	}
	
	/**
	 * Writes #xx for each byte that a PDF name can't hold as it is: white space, delimiters, '#'
	 * and bytes outside '!'..'~'. For example, "a b" becomes "a#20b".
	 */
	public static byte[] escapeName(final String s) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(s.length() * 3);
		
		for (final byte ch : s.getBytes()) {
			// Bytes above 127 are negative in Java, so the ch < '!' test sends them to the #xx
			// form too.
			if (ch < '!' || ch > '~' || "#()<>[]{}/%".indexOf(ch) >= 0) {
				baos.write('#');
				baos.write(CByteFormat.formatHex(ch), 0, 2);
			} else
				baos.write(ch);
		}
		return baos.toByteArray();
	}
	
	/**
	 * Emits the byte order mark FE FF, then two big-endian bytes per char, putting a backslash
	 * before any single byte equal to a backslash or parenthesis; "(" gives 00 5C 28.
	 */
	public static byte[] escapeUTF16BE(final String s) throws UnsupportedEncodingException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream((int)(s.length() * 2.5f));

		baos.write((byte)0xFE);
		baos.write((byte)0xFF);
		char ch;
		byte b;
		
		for (int i = 0; i < s.length(); i++) {
			ch = s.charAt(i);

			if (ch < 256) {
				baos.write((byte)0);

				if (ch == '\\' || ch == '(' || ch == ')')
					baos.write((byte)'\\');

				baos.write((byte)ch);
			} else {
				// Both bytes are checked on their own since either can be a delimiter, as in
				// U+2829, whose bytes are 28 and 29.
				b = (byte)(ch >> 8);
				if (b == '\\' || b == '(' || b == ')')
					baos.write((byte)'\\');
				
				baos.write(b);
				
				b = (byte)(ch & 0xFF);
				if (b == '\\' || b == '(' || b == ')')
					baos.write((byte)'\\');
				
				baos.write(b);
			}
		}
		return baos.toByteArray();
	}
	
	public static String getCurrentDate() {
		final Calendar cal = Calendar.getInstance();
		final StringBuffer sb = new StringBuffer();

		// The result has the form D:YYYYMMDDHHmmSS in local time, followed by the zone offset.
		sb.append("D:");

		byte[] b = CByteFormat.format(cal.get(Calendar.YEAR), 4, (byte) '0');
		sb.append((char) b[0]);
		sb.append((char) b[1]);
		sb.append((char) b[2]);
		sb.append((char) b[3]);
		// Calendar.MONTH counts from 0, so 1 is added to write 01 to 12.
		b = CByteFormat.format(cal.get(Calendar.MONTH) + 1, 2, (byte) '0');
		sb.append((char) b[0]);
		sb.append((char) b[1]);
		b = CByteFormat.format(cal.get(Calendar.DATE), 2, (byte) '0');
		sb.append((char) b[0]);
		sb.append((char) b[1]);
		b = CByteFormat.format(cal.get(Calendar.HOUR_OF_DAY), 2, (byte) '0');
		sb.append((char) b[0]);
		sb.append((char) b[1]);
		b = CByteFormat.format(cal.get(Calendar.MINUTE), 2, (byte) '0');
		sb.append((char) b[0]);
		sb.append((char) b[1]);
		b = CByteFormat.format(cal.get(Calendar.SECOND), 2, (byte) '0');
		sb.append((char) b[0]);
		sb.append((char) b[1]);

		// The zone offset includes daylight saving, as the hour fields do. For example, 32400000 ms
		// gives 32400 s, which is written as "+09'00'". An offset of zero takes '-' and is written
		// as "-00'00'".
		int nSec = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 1000;
		if (nSec > 0)
			sb.append('+');
		else
			sb.append('-');
		nSec = Math.abs(nSec);

		// Hours and minutes come from the absolute offset: 19800 s gives 5 h and 1800 s, written
		// 05'30'.
		b = CByteFormat.format(nSec / 3600, 2, (byte) '0');
		sb.append((char) b[0]);
		sb.append((char) b[1]);
		sb.append('\'');
		b = CByteFormat.format((nSec % 3600) / 60, 2, (byte) '0');
		sb.append((char) b[0]);
		sb.append((char) b[1]);
		sb.append('\'');
		return sb.toString();
	}
	
	public abstract void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception;
	
	/**
	 * Only stores the references. CPDFPage._writeContent replaces them with the buffers the filter
	 * and encryptor return, so the getters hand back possibly larger buffers for reuse.
	 */
	public void setReusableBuffer(final byte[] b1, final byte[] b2) {
		mReusableBuffer1 = b1;
		mReusableBuffer2 = b2;
	}

	public byte[] getReusableBuffer1() {
		return mReusableBuffer1;
	}

	public byte[] getReusableBuffer2() {
		return mReusableBuffer2;
	}
}
