/*
 * Writes a checkbox as a widget annotation dictionary of field type Btn. The dictionary holds its
 * flags, page, optional parent, name, rectangle, optional export value, checked state, colors,
 * border and appearance references. When no appearance was set, write creates a
 * CPDFAppearanceBlank and writes it first, so that object exists before the annotation refers to
 * it for both states. setAppearanceState and setExportValue only store values, which take effect
 * on the next write.
 */
package com.draledex.jezpdf.builder.form;

import com.draledex.jezpdf.builder.CBuiltInBytes;
import com.draledex.jezpdf.builder.CPDFPage;
import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFCheckBoxField extends CPDFFormField {
    /**
     * Null means no Opt entry is written.
     */
    private String mExportValue = null;
    private boolean mIsChecked = false;

    public CPDFCheckBoxField(CArrayListInt oObjectOffset, CPDFEncrypt oEnc, CPDFPage page) {
        super(oObjectOffset, oEnc, page);
    }

    public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception {
        if (this.mAppearance == null) {
            // The blank appearance shares this field's offset list and encryption, so its ID comes
            // from the same numbering.
            this.mAppearance = new CPDFAppearanceBlank(this.mObjectOffset, this.mEnc);
            this.mAppearance.write(os, tos);
        }

        int nObjectID = this.getObjectID();
        // IDs are one-based, so slot nObjectID - 1 receives the byte offset where this object
        // begins.
        this.mObjectOffset.set(nObjectID - 1, (int) os.size());
        tos.write(nObjectID);
        os.write(CBuiltInBytes._0_obj);
        os.write(CBuiltInBytes.BEGIN_DICTIONARY);
        os.write(CBuiltInBytes.Type);
        os.write("/Annot".getBytes());
        os.write(CBuiltInBytes.Subtype);
        os.write("/Widget".getBytes());
        os.write(CBuiltInBytes.FT);
        os.write("/Btn".getBytes());
        os.write(CBuiltInBytes.Ff);
        os.write(' ');
        tos.write(this.mFieldFlags);
        os.write(CBuiltInBytes.P);
        os.write(' ');
        tos.write(this.mPageObjectID);
        os.write(CBuiltInBytes._0_R);
        if (this.mParentFormFieldObjectID > 0) {
            os.write(CBuiltInBytes.Parent);
            os.write(' ');
            tos.write(this.mParentFormFieldObjectID);
            os.write(CBuiltInBytes._0_R);
        }
        os.write(CBuiltInBytes.T);
        os.write('(');
        os.write(escapeString(this.mPartialFieldName).getBytes());
        os.write(')');
        os.write(CBuiltInBytes.F);
        os.write(' ');
        tos.write(this.mAnnotationFlag);
        os.write(CBuiltInBytes.Rect);
        os.write('[');
        tos.write(this.mLeft);
        os.write(' ');
        // The y values are subtracted from the page's media box bottom: with 792 there and an mTop
        // of 100, the rectangle's second number is 692.
        tos.write(this.mPage.getMediaBoxBottom() - this.mTop);
        os.write(' ');
        tos.write(this.mRight);
        os.write(' ');
        tos.write(this.mPage.getMediaBoxBottom() - this.mBottom);
        os.write(']');
        if (this.mExportValue != null) {
            os.write(CBuiltInBytes.Opt);
            os.write("[(".getBytes());
            os.write(escapeUTF16BE(this.mExportValue));
            os.write(")]".getBytes());
        }

        os.write(CBuiltInBytes.AS);
        // When checked, both the appearance state and the value are set to the name 0, which
        // matches the on entry in the AP dictionary below; when unchecked, only AS is set to Off.
        if (this.mIsChecked) {
            os.write("/0".getBytes());
            os.write(CBuiltInBytes.V);
            os.write(' ');
            os.write("/0".getBytes());
        } else {
            os.write("/Off".getBytes());
        }

        os.write(CBuiltInBytes.MK);
        os.write(CBuiltInBytes.BEGIN_DICTIONARY);
        os.write(CBuiltInBytes.BC);
        os.write('[');
        // Color channels from 0 to 255 are scaled to 0 to 1: black gives 0 0 0, and a channel
        // value of 128 gives about 0.502.
        tos.write(this.mBorderColor.getRed() / 255.0F);
        os.write(' ');
        tos.write(this.mBorderColor.getGreen() / 255.0F);
        os.write(' ');
        tos.write(this.mBorderColor.getBlue() / 255.0F);
        os.write(']');
        os.write(CBuiltInBytes.BG);
        os.write('[');
        tos.write(this.mBackground.getRed() / 255.0F);
        os.write(' ');
        tos.write(this.mBackground.getGreen() / 255.0F);
        os.write(' ');
        tos.write(this.mBackground.getBlue() / 255.0F);
        os.write(']');
        os.write(CBuiltInBytes.CA);
        os.write('(');
        // The appearance type byte is written raw, as the single character of the CA string.
        os.write(this.mAppearanceType);
        os.write(')');
        os.write(CBuiltInBytes.END_DICTIONARY);
        os.write(CBuiltInBytes.BS);
        os.write(CBuiltInBytes.BEGIN_DICTIONARY);
        os.write(CBuiltInBytes.W);
        os.write(' ');
        tos.write(this.mLineWidth);
        os.write(CBuiltInBytes.S);
        // The border style byte becomes a one-letter name after the slash.
        os.write('/');
        os.write(this.mBorderStyle);
        os.write(CBuiltInBytes.END_DICTIONARY);
        os.write(CBuiltInBytes.AP);
        os.write(CBuiltInBytes.BEGIN_DICTIONARY);
        os.write(CBuiltInBytes.N);
        os.write(CBuiltInBytes.BEGIN_DICTIONARY);
        os.write(CBuiltInBytes.Off);
        os.write(' ');
        // Off and 0 each take their object from the appearance; for the blank appearance both
        // resolve to the same ID.
        tos.write(this.mAppearance.getOffObjectID());
        os.write(CBuiltInBytes._0_R);
        os.write("/0 ".getBytes());
        tos.write(this.mAppearance.getOnObjectID());
        os.write(CBuiltInBytes._0_R);
        os.write(CBuiltInBytes.END_DICTIONARY);
        os.write(CBuiltInBytes.END_DICTIONARY);
        os.write(CBuiltInBytes.END_DICTIONARY);
        os.write('\n');
        os.write(CBuiltInBytes.endobj);
    }

    public void setExportValue(String sExportValue) {
        this.mExportValue = sExportValue;
    }

    public void setAppearanceState(boolean isChecked) {
        this.mIsChecked = isChecked;
    }

    public String getExportValue() {
        return this.mExportValue;
    }

    public boolean getAppearanceState() {
        return this.mIsChecked;
    }
}
