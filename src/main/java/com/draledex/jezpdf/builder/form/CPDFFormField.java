/*
 * Models a form field node with a name, flags, rectangle, page, parent link, child fields and
 * appearance settings, which subclasses write out as widget dictionaries. This base write emits a
 * field that only groups others. It writes every child first, then a dictionary holding the
 * partial name, an optional parent reference and a Kids array of the children's object IDs.
 * Setters only store values, so they must run before write for the output to reflect them.
 */
package com.draledex.jezpdf.builder.form;

import com.draledex.jezpdf.builder.CBuiltInBytes;
import com.draledex.jezpdf.builder.CPDFObject;
import com.draledex.jezpdf.builder.CPDFPage;
import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

import java.awt.Color;
import java.util.ArrayList;

public class CPDFFormField extends CPDFObject {
    /**
     * These are single-bit values that can be combined with | and passed to setFieldFlags; some
     * bits repeat across groups, for example TXT_DONOTSPELLCHECK and CMB_DONOTSPELLCHECK are both
     * 4194304.
     */
    public static int READONLY = 1;
    public static int REQUIRED = 2;
    public static int NOEXPORT = 4;
    public static int TXT_MULTILINE = 4096;
    public static int TXT_PASSWORD = 8192;
    public static int TXT_FILESELECT = 1048576;
    public static int TXT_DONOTSPELLCHECK = 4194304;
    public static int TXT_DONOTSCROLL = 8388608;
    public static int TXT_COMB = 16777216;
    public static int TXT_RICHTEXT = 33554432;
    public static int CMB_COMBO = 131072;
    public static int CMB_EDIT = 262144;
    public static int CMB_SORT = 524288;
    public static int CMB_MULTISELECT = 2097152;
    public static int CMB_DONOTSPELLCHECK = 4194304;
    public static int CMB_COMMITONSELCHANGE = 67108864;
    public static int BTN_NOTOGGLETOOFF = 16384;
    public static int BTN_RADIO = 32768;
    public static int BTN_PUSHBUTTON = 65536;
    public static int BTN_RADIOINUNISON = 33554432;
    protected CPDFPage mPage;
    protected String mFieldType;
    protected int mFieldFlags = 0;
    protected String mToolTip = null;
    protected int mSigFlags;
    protected String mPartialFieldName = null;
    protected String mFullName;
    /**
     * The rectangle is in top-down page coordinates, and subclasses flip the y values against the
     * media box bottom when writing.
     */
    protected float mLeft;
    protected float mTop;
    protected float mRight;
    protected float mBottom;
    /**
     * A value of 0 means no parent; only positive IDs produce a Parent entry.
     */
    protected int mParentFormFieldObjectID = 0;
    protected ArrayList<CPDFFormField> mChildFormFields = new ArrayList<>();
    protected int mPageObjectID;
    protected int mAnnotationFlag = 0;
    /**
     * The defaults are the check type, a solid border and width 1, with a black border and white
     * background set in the constructor.
     */
    protected byte mAppearanceType = CPDFFormFieldAppearance.TYPE_CHECK;
    protected byte mBorderStyle = CPDFFormFieldAppearance.BS_SOLID;
    protected float mLineWidth = 1.0F;
    protected Color mBorderColor;
    protected Color mBackground;
    protected CPDFFormFieldAppearance mAppearance;

    public CPDFFormField(CArrayListInt oObjectOffset, CPDFEncrypt oEnc, CPDFPage page) {
        super(oObjectOffset, oEnc);
        this.mBorderColor = Color.black;
        this.mBackground = Color.white;
        this.mAppearance = null;
        this.mPage = page;
    }

    /**
     * The partial name is the text after the last dot, so a.b.c gives c, and a name with no dot is
     * used whole; a null name throws NullPointerException.
     */
    public void setName(String sFullName) {
        this.mFullName = sFullName;
        int nIndex = this.mFullName.lastIndexOf(".");
        if (nIndex < 0) {
            this.mPartialFieldName = this.mFullName;
        } else {
            this.mPartialFieldName = this.mFullName.substring(nIndex + 1);
        }

    }

    public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception {
        // The children are copied to an array once, so both loops below see the same members in
        // the same order.
        CPDFFormField[] oFormFields = new CPDFFormField[this.mChildFormFields.size()];
        this.mChildFormFields.toArray(oFormFields);

        int i;
        for (i = 0; i < oFormFields.length; ++i) {
            // Each child is written completely before this object starts, so no child's bytes fall
            // inside this dictionary.
            oFormFields[i].write(os, tos);
        }

        int nObjectID = this.getObjectID();
        this.mObjectOffset.set(nObjectID - 1, (int) os.size());
        tos.write(nObjectID);
        os.write(CBuiltInBytes._0_obj);
        os.write(CBuiltInBytes.BEGIN_DICTIONARY);
        os.write(CBuiltInBytes.T);
        os.write('(');
        os.write(escapeUTF16BE(this.mPartialFieldName));
        os.write(')');
        if (this.mParentFormFieldObjectID > 0) {
            os.write(CBuiltInBytes.Parent);
            os.write(' ');
            tos.write(this.mParentFormFieldObjectID);
            os.write(CBuiltInBytes._0_R);
        }

        os.write(CBuiltInBytes.Kids);
        os.write('[');

        // A space goes before every reference except the first, and an empty child list yields an
        // empty Kids array.
        for (i = 0; i < oFormFields.length; ++i) {
            if (i != 0) {
                os.write(' ');
            }

            tos.write(oFormFields[i].getObjectID());
            os.write(CBuiltInBytes._0_R);
        }

        os.write(']');
        os.write(CBuiltInBytes.END_DICTIONARY);
        os.write('\n');
        os.write(CBuiltInBytes.endobj);
    }

    public void setParentFormFieldObjectID(int nParentFormFieldObjectID) {
        this.mParentFormFieldObjectID = nParentFormFieldObjectID;
    }

    /**
     * Returns the live list, so fields added to it are written as children on the next write.
     */
    public ArrayList<CPDFFormField> getChildFormFields() {
        return this.mChildFormFields;
    }

    public void setRect(float fLeft, float fTop, float fRight, float fBottom) {
        this.mLeft = fLeft;
        this.mTop = fTop;
        this.mRight = fRight;
        this.mBottom = fBottom;
    }

    public String getFullName() {
        return this.mFullName;
    }

    public String getPartialFieldName() {
        return this.mPartialFieldName;
    }

    public void setFieldFlags(int flags) {
        this.mFieldFlags = flags;
    }

    public int getFieldFlags() {
        return this.mFieldFlags;
    }

    public void setPageObjectID(int objectID) {
        this.mPageObjectID = objectID;
    }

    public void setAnnotationFlag(int nAnnotationFlag) {
        this.mAnnotationFlag = nAnnotationFlag;
    }

    public void setAppearanceType(byte bAppearanceType) {
        this.mAppearanceType = bAppearanceType;
    }

    public void setBorderStyle(byte bBorderStyle) {
        this.mBorderStyle = bBorderStyle;
    }

    public void setBorderWidth(float fLineWidth) {
        this.mLineWidth = fLineWidth;
    }

    public void setBorderColor(Color clr) {
        this.mBorderColor = clr;
    }

    public void setBackgroundColor(Color clr) {
        this.mBackground = clr;
    }

    /**
     * Setting an appearance before write stops checkbox writing from creating a blank one.
     */
    public void setAppearacne(CPDFFormFieldAppearance pAppearance) {
        this.mAppearance = pAppearance;
    }
}
