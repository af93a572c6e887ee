/*
 * Carries a path as an array of point type codes and an array of float points; the PD_ flags are
 * distinct bits that can be combined.
 */
package com.draledex.jezpdf.builder;

import java.awt.geom.Point2D;

public class CPathInfo
{
	public static final int PD_BEGINSUBPATH=0x00000001;
	public static final int PD_ENDSUBPATH=0x00000002;
	public static final int PD_RESETSTYLE=0x00000004;
	public static final int PD_CLOSEFIGURE=0x00000008;
	public static final int PD_BEZIERS=0x00000010;
	
	public int[] mTypes;
	public Point2D.Float[] mPoints;
}
