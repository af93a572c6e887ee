/*
 * Base for the appearance objects that a field's AP dictionary refers to for its on and off
 * states, and the holder of the byte codes for appearance types and border styles. Checkbox
 * writing puts a TYPE_ value raw into the CA string and writes a BS_ value after a slash as the
 * border style name.
 */
package com.draledex.jezpdf.builder.form;

import com.draledex.jezpdf.builder.CPDFObject;
import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public abstract class CPDFFormFieldAppearance extends CPDFObject {
    protected int mOnObjectID;
    protected int mOffObjectID;
    public static final byte TYPE_CHECK = '4';
    public static final byte TYPE_CIRCLE = 'l';
    public static final byte TYPE_CROSS = '8';
    public static final byte TYPE_DIAMOND = 'u';
    public static final byte TYPE_SQUARE = 'n';
    public static final byte TYPE_STAR = 'H';
    public static final byte BS_SOLID = 'S';
    public static final byte BS_DASHED = 'D';
    public static final byte BS_BEVELED = 'B';
    public static final byte BS_INSERT = 'I';

    public CPDFFormFieldAppearance(CArrayListInt oObjectOffset, CPDFEncrypt oEnc) {
        super(oObjectOffset, oEnc);
    }

    public int getOnObjectID() {
        return this.mOnObjectID;
    }

    public int getOffObjectID() {
        return this.mOffObjectID;
    }
}
