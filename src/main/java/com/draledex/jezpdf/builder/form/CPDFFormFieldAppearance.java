package com.draledex.jezpdf.builder.form;

import com.draledex.jezpdf.builder.CPDFObject;
import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.util.CArrayListInt;

/**
 * Base for field appearances. Subclasses set mOnObjectID and mOffObjectID; if they don't, both
 * stay 0.
 */
public abstract class CPDFFormFieldAppearance extends CPDFObject {
    protected int mOnObjectID;
    protected int mOffObjectID;
    /**
     * TYPE_* bytes go raw inside the /CA parentheses, and BS_* bytes go after a slash as /S, one
     * byte each.
     */
    public static final byte TYPE_CHECK = 52;
    public static final byte TYPE_CIRCLE = 108;
    public static final byte TYPE_CROSS = 56;
    public static final byte TYPE_DIAMOND = 117;
    public static final byte TYPE_SQUARE = 110;
    public static final byte TYPE_STAR = 72;
    public static final byte BS_SOLID = 83;
    public static final byte BS_DASHED = 68;
    public static final byte BS_BEVELED = 66;
    public static final byte BS_INSERT = 73;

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
