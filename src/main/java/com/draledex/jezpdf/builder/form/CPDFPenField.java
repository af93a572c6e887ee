/*
 * Writes one widget annotation dictionary of field type Pen, carrying the flags, page reference,
 * optional parent, partial name, annotation flags and rectangle. Unlike the checkbox, it writes no
 * appearance, color or border entries, and it does not write child fields.
 */
package com.draledex.jezpdf.builder.form;

import com.draledex.jezpdf.builder.CBuiltInBytes;
import com.draledex.jezpdf.builder.CPDFPage;
import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFPenField extends CPDFFormField {
    public CPDFPenField(CArrayListInt oObjectOffset, CPDFEncrypt oEnc, CPDFPage page) {
        super(oObjectOffset, oEnc, page);
    }

    public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception {
        int nObjectID = this.getObjectID();
        // The slot at nObjectID - 1, matching the one-based ID, records where this object begins
        // in os.
        this.mObjectOffset.set(nObjectID - 1, (int) os.size());
        tos.write(nObjectID);
        os.write(CBuiltInBytes._0_obj);
        os.write(CBuiltInBytes.BEGIN_DICTIONARY);
        os.write("/Type/Annot/Subtype/Widget".getBytes());
        os.write(CBuiltInBytes.FT);
        os.write("/Pen".getBytes());
        os.write(CBuiltInBytes.Ff);
        os.write(' ');
        tos.write(this.mFieldFlags);
        os.write(CBuiltInBytes.P);
        os.write(' ');
        tos.write(this.mPageObjectID);
        os.write(CBuiltInBytes._0_R);
        // Parent is written only for a positive ID, so the default of 0 leaves it out.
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
        // Top and bottom flip against the media box bottom: with 842 there, an mTop of 50 and an
        // mBottom of 80 give 792 and 762.
        tos.write(this.mPage.getMediaBoxBottom() - this.mTop);
        os.write(' ');
        tos.write(this.mRight);
        os.write(' ');
        tos.write(this.mPage.getMediaBoxBottom() - this.mBottom);
        os.write(']');
        os.write(CBuiltInBytes.END_DICTIONARY);
        os.write('\n');
        os.write(CBuiltInBytes.endobj);
    }
}
