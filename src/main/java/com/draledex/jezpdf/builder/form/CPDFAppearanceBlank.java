/*
 * Writes one form XObject with a fixed bounding box and the compressed content held in mBlank, and
 * serves as both the on and the off appearance of a field. getObjectID appends a 0 slot to the
 * shared offset list and takes the list size as the ID. write then overwrites that slot with the
 * current stream position before emitting the dictionary and stream.
 */
package com.draledex.jezpdf.builder.form;

import com.draledex.jezpdf.builder.CBuiltInBytes;
import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFAppearanceBlank extends CPDFFormFieldAppearance {
    /**
     * Each instance is its own blank appearance object, written in the document of the field that
     * created it. The first getObjectID reserves its offset slot.
     */
    private int mObjectID = 0;
    /**
     * A single array shared by every instance and written unchanged into each object's stream.
     */
    private static byte[] mBlank;

    public CPDFAppearanceBlank(CArrayListInt oObjectOffset, CPDFEncrypt oEnc) {
        super(oObjectOffset, oEnc);
    }

    public int getObjectID() {
        // Appending a slot and then taking the list size makes IDs one-based: with 7 slots already
        // present, the new ID is 8 and its slot is index 7.
        if (mObjectID < 1) {
            this.mObjectOffset.add(0);
            this.mObjectID = this.mObjectOffset.size();
        }
        return this.mObjectID;
    }

    public int getOnObjectID() {
        return this.mObjectID;
    }

    public int getOffObjectID() {
        return this.mObjectID;
    }

    public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception {
        // Writing happens only while no ID is reserved; the call below reserves one, so any later
        // call returns here.
        if (mObjectID > 0) {
            return;
        }

        int nObjectID = this.getObjectID();
        this.mObjectOffset.set(nObjectID - 1, (int) os.size());
        tos.write(nObjectID);
        os.write(CBuiltInBytes._0_obj);
        os.write(CBuiltInBytes.BEGIN_DICTIONARY);
        os.write(CBuiltInBytes.Type);
        os.write(CBuiltInBytes.XObject);
        os.write(CBuiltInBytes.Subtype);
        os.write(CBuiltInBytes.Form);
        os.write(CBuiltInBytes.FormType);
        os.write(" 1".getBytes());
        os.write(CBuiltInBytes.Matrix);
        os.write("[1 0 0 1 0 0]".getBytes());
        os.write(CBuiltInBytes.Length);
        os.write(' ');
        // Length is the raw byte count of mBlank, because those bytes are written into the stream
        // as they are.
        tos.write(mBlank.length);
        os.write(CBuiltInBytes.Filter);
        os.write(CBuiltInBytes.FlateDecode);
        os.write(CBuiltInBytes.BBox);
        os.write("[0 0 14.69 14.69]".getBytes());
        os.write(CBuiltInBytes.END_DICTIONARY);
        os.write('\n');
        os.write(CBuiltInBytes.stream);
        os.write(mBlank);
        os.write('\n');
        os.write(CBuiltInBytes.endstream);
        os.write(CBuiltInBytes.endobj);
    }

    static {
        // zlib-compressed empty content stream
        mBlank = new byte[]{120, -100, 3, 0, 0, 0, 0, 1};
    }
}
