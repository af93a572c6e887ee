/*
 * Holds PDF content-stream operators as byte arrays to be written after their operands. An
 * operator that takes operands begins with a space, so a number written just before it stays a
 * separate token, and every operator ends in a newline; operators without operands, such as q, Q,
 * h, n, BT and ET, start with no space.
 */
package com.draledex.jezpdf.builder;

public class CCommand {

	// Common
	public static final byte[] q	= "q\n".getBytes();
	/**
	 * Q restores the state saved by q, so the two must balance within a content stream.
	 */
	public static final byte[] Q	= "Q\n".getBytes();
	
	// Path Construction operators
	public static final byte[] m	= " m\n".getBytes();
	public static final byte[] n	= "n\n".getBytes();
	public static final byte[] l	= " l\n".getBytes();
	public static final byte[] c	= " c\n".getBytes();
	public static final byte[] re	= " re\n".getBytes();

	// Path Painting and Clipping Operators
	public static final byte[] h	= "h\n".getBytes();
	public static final byte[] f	= "f\n".getBytes();
	/**
	 * Field W holds the even-odd clip operator W*, not plain W.
	 */
	public static final byte[] W	= "W*\n".getBytes();
	public static final byte[] B	= "B\n".getBytes();
	public static final byte[] b	= "b\n".getBytes();
	public static final byte[] S	= "S\n".getBytes();
	
	// Color Operators
	public static final byte[] RG	= " RG\n".getBytes();
	public static final byte[] rg	= " rg\n".getBytes();

	// Graphics State and XObject Operators
	public static final byte[] gs	= " gs\n".getBytes();
	public static final byte[] cm	= " cm\n".getBytes();
	public static final byte[] Do	= " Do\n".getBytes();
	
	// Graphic States
	public static final byte[] j	= " j\n".getBytes();
	public static final byte[] J	= " J\n".getBytes();
	public static final byte[] w	= " w\n".getBytes();
	public static final byte[] M	= " M\n".getBytes();
	public static final byte[] d	= " d\n".getBytes();

	// Text Object Operators
	public static final byte[] Tm	= " Tm\n".getBytes();
	public static final byte[] Td	= " Td\n".getBytes();
	/**
	 * Tj has no leading space because its string operand ends in its own closing delimiter.
	 */
	public static final byte[] Tj	= "Tj\n".getBytes();
	public static final byte[] Tf	= " Tf\n".getBytes();
	public static final byte[] Tr	= " Tr\n".getBytes();
	public static final byte[] Tz	= " Tz\n".getBytes();
	public static final byte[] Tc	= " Tc\n".getBytes();
	public static final byte[] BT	= "BT\n".getBytes();
	public static final byte[] ET	= "ET\n".getBytes();
	
	// Color Operators
	public static final byte[] CS	= " CS\n".getBytes();
	public static final byte[] SCN	= " SCN\n".getBytes();
	public static final byte[] cs	= " cs\n".getBytes();
	public static final byte[] scn	= " scn\n".getBytes();

}
