/*
 * Holds a 2D affine transform in row-vector form, with rows [m11 m12], [m21 m22] and [dx dy],
 * starting as the identity. multiply sets the current transform to current × given, so the given
 * transform is applied after the existing one. rotate and skew take degrees. rotate(90), for
 * example, passes (0,1,-1,0,0,0), which maps the point (1,0) to (0,1).
 */
package com.draledex.jezpdf.builder;

public class CTransform
{
	protected float mM11=1.0f;
	protected float mM12=0.0f;
	protected float mM21=0.0f;
	protected float mM22=1.0f;
	protected float mDx=0.0f;
	protected float mDy=0.0f;
	
	public void multiply(float eM11,float eM12,float eM21,float eM22,float eDx,float eDy)
	{
		float dPrev_eM11=mM11;
		float dPrev_eM12=mM12;
		float dPrev_eM21=mM21;
		float dPrev_eM22=mM22;
		float dPrev_eDx=mDx;
		float dPrev_eDy=mDy;

		mM11=dPrev_eM11*eM11+dPrev_eM12*eM21;
		mM12=dPrev_eM11*eM12+dPrev_eM12*eM22;
		mM21=dPrev_eM21*eM11+dPrev_eM22*eM21;
		mM22=dPrev_eM21*eM12+dPrev_eM22*eM22;
		mDx=dPrev_eDx*eM11+dPrev_eDy*eM21+eDx;
		mDy=dPrev_eDx*eM12+dPrev_eDy*eM22+eDy;		
	}
	public void rotate(float fDegree)
	{
		float fSinValue=0.0f;
		float fCosValue=1.0f;
		
		float rad=(float) (fDegree/180.0*Math.PI);
		fSinValue=(float)Math.sin(rad);
		fCosValue=(float)Math.cos(rad);

		multiply(fCosValue,fSinValue,-fSinValue,fCosValue,0,0);
	}
	/**
	 * Each angle becomes its tangent: skew(45,0) puts 1 in m12, so y' gains x.
	 */
	public void skew(float fAlpha,float fBeta)
	{
		fAlpha=(float)( (fAlpha/180.0)*Math.PI);
		fBeta=(float)( (fBeta/180.0)*Math.PI);
		
		fAlpha=(float)Math.tan(fAlpha);
		fBeta=(float)Math.tan(fBeta);
	
		multiply(1,fAlpha,fBeta,1,0,0);
	}
}
