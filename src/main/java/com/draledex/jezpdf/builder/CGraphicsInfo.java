/*
 * Holds one graphics state snapshot: a clip path plus the name of an extended graphics state,
 * which defaults to "Normal_1_1". The copy constructor copies the source's clip into fresh arrays
 * through setClip, while the point objects themselves stay shared. isSameExtGState compares by
 * name and isSameClip compares both arrays element by element, so a caller can tell whether a
 * requested state differs from this one.
 */
package com.draledex.jezpdf.builder;

import java.awt.geom.Point2D;
import java.util.Arrays;

public class CGraphicsInfo {

    protected CPathInfo mClipPath;
    protected String mExtGState;
    
    
    public CGraphicsInfo() {
        mClipPath = new CPathInfo();
        mExtGState = "Normal_1_1";
    }

    /**
     * A null source gives the same defaults as the no-argument constructor.
     */
    public CGraphicsInfo(CGraphicsInfo oGraphicsInfo) {
        if (oGraphicsInfo == null) {
            mClipPath = new CPathInfo();
            mExtGState = "Normal_1_1";
        }
        else {
            // The clip must exist first, because setClip writes into its fields rather than
            // replacing the object.
            mClipPath = new CPathInfo();
            this.setClip(oGraphicsInfo.getClip());
            mExtGState = oGraphicsInfo.getExtGState();            
        }
    }
    
    public boolean isSameExtGState(CPDFExtGState oExtGState) {
        if (oExtGState == null) {
            return false;
        }
        
        if (mExtGState.equals(oExtGState.getName())) {
            return true;
        }
        
        return false;
    }
    
    public boolean isSameClip(CPathInfo oClip) {
        if (oClip == null) {
            return false;
        }
        
        // The types and points must match in count, order and value; Point2D equality compares
        // coordinates.
        if (Arrays.equals(mClipPath.mTypes, oClip.mTypes) == false) {
            return false;
        }
        
        if (Arrays.equals(mClipPath.mPoints, oClip.mPoints) == false) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Both oClip and its two arrays must be non-null, or this throws before anything is copied.
     */
    public void setClip(CPathInfo oClip) {
        mClipPath.mTypes = new int[oClip.mTypes.length];
        mClipPath.mPoints = new Point2D.Float[oClip.mPoints.length];
        System.arraycopy(oClip.mTypes, 0, mClipPath.mTypes, 0, oClip.mTypes.length);
        System.arraycopy(oClip.mPoints, 0, mClipPath.mPoints, 0, oClip.mPoints.length);
    }
        
    public String getExtGState() {
        return mExtGState;
    }

    public CPathInfo getClip() {
        return mClipPath;
    }

}
