/*
 * Collects form fields into a tree keyed by the dot-separated parts of each field's full name, and
 * writes the interactive form dictionary. addFormField creates any missing intermediate fields and
 * links each field to its parent's object ID. write then emits each top-level field, reserves and
 * writes one ZapfDingbats font object, and finally writes the form dictionary pointing to that
 * font and to the top-level fields. Byte offsets go into the shared mObjectOffset list at index
 * object ID minus one.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.form.CPDFFormField;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

import java.io.IOException;
import java.util.ArrayList;

public class CPDFAcroForm extends CPDFObject {

    /**
     * Stays 0 until write reserves the font object.
     */
    protected int mFormFieldFontObjectID;
    /**
     * Holds top-level fields only; descendants hang in their parents' child lists.
     */
    protected ArrayList<CPDFFormField> mFormFields;

    public CPDFAcroForm(CArrayListInt oObjectOffset, CPDFEncrypt oEnc) {
        super(oObjectOffset, oEnc);
        
        mFormFieldFontObjectID = 0;
        mFormFields = new ArrayList<CPDFFormField>();
    }

    public void addFormField(CPDFFormField oFormField) throws Exception {
        String sFullName = oFormField.getFullName();
        int nParentFormFieldObjectID = 0;

        if (sFullName == null) {
            throw new Exception("A form field name must be set");
        }

        // For "a.b.c" the loop walks "a" then "b", finding or creating each, and the field is
        // added under "b".
        String[] sFormFieldNames = sFullName.split("\\.");
        ArrayList<CPDFFormField> arLastFormFields = mFormFields;

        // At each level the first field whose partial name matches is reused, even one added
        // earlier as a terminal field, which then gains children.
        for (int i = 0; i < sFormFieldNames.length - 1; i++) {
            CPDFFormField oLastFormField = null;

            for (int k = 0; k < arLastFormFields.size(); k++) {
                CPDFFormField oOldFormField = arLastFormFields.get(k);

                if (sFormFieldNames[i].equals(oOldFormField
                        .getPartialFieldName()) == true) {
                    oLastFormField = oOldFormField;

                    break;
                }
            }

            // A missing level gets a new field whose parent ID is 0 at the top level, meaning no
            // parent.
            if (oLastFormField == null) {
                oLastFormField = new CPDFFormField(mObjectOffset, mEnc, null);
                oLastFormField.setName(sFormFieldNames[i]);
                oLastFormField
                        .setParentFormFieldObjectID(nParentFormFieldObjectID);

                arLastFormFields.add(oLastFormField);                
            }

            arLastFormFields = oLastFormField.getChildFormFields();
            nParentFormFieldObjectID = oLastFormField.getObjectID();
        }
        
        oFormField.setParentFormFieldObjectID(nParentFormFieldObjectID);
        // Nothing checks for an existing field with the same full name, so a repeat is added
        // beside the first.
        arLastFormFields.add(oFormField);
    }

    public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception {
        CPDFFormField[] oFormFields = new CPDFFormField[mFormFields.size()];
        mFormFields.toArray(oFormFields);

        for (int i = 0; i < oFormFields.length; i++) {
            oFormFields[i].write(os, tos);
        }

        int nObjectID = this.getObjectID();
        // The new slot's 1-based object ID equals the list size after the add; _writeFormFieldFont
        // fills index ID-1.
        mObjectOffset.add(0); // Reserve the slot for the form field font object
        mFormFieldFontObjectID = mObjectOffset.size();
        _writeFormFieldFont(os, tos);

        // The form object's offset is recorded only now, because it is written after its fields
        // and its font.
        mObjectOffset.set(nObjectID-1, (int)os.size());

        tos.write(nObjectID);
        os.write(CBuiltInBytes._0_obj);

        os.write(CBuiltInBytes.BEGIN_DICTIONARY);

        os.write(CBuiltInBytes.DA); // Default appearance
        // A font size of 0 in the default appearance asks viewers to auto-size the text.
        os.write("(/Helv 0 Tf 0 g)".getBytes());

        // Add form field font.
        os.write(CBuiltInBytes.DR); // Default Resources
        os.write(CBuiltInBytes.BEGIN_DICTIONARY);
        os.write(CBuiltInBytes.Font);
        os.write(CBuiltInBytes.BEGIN_DICTIONARY);
        os.write("/ZaDb ".getBytes());
        tos.write(mFormFieldFontObjectID);
        os.write(CBuiltInBytes._0_R);
        os.write(CBuiltInBytes.END_DICTIONARY);
        os.write(CBuiltInBytes.END_DICTIONARY);

        os.write(CBuiltInBytes.Fields); // Fields
        os.write('[');

        // Only top-level fields are listed; children are reached through their parents.
        for (int i = 0; i < oFormFields.length; i++) {
            if (i != 0)
                os.write(' ');

            tos.write(oFormFields[i].getObjectID());
            os.write(CBuiltInBytes._0_R);
        }
        os.write(']');

        os.write(CBuiltInBytes.END_DICTIONARY);
        os.write('\n');
        os.write(CBuiltInBytes.endobj);
    }
    
    private void _writeFormFieldFont(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws IOException {
        // ZapfDingbats is one of the standard 14 Type1 fonts, so no font file is embedded.
        mObjectOffset.set(mFormFieldFontObjectID-1, (int)os.size());
        
        tos.write(mFormFieldFontObjectID);
        os.write(CBuiltInBytes._0_obj);
        os.write(CBuiltInBytes.BEGIN_DICTIONARY); 
        os.write(CBuiltInBytes.Type); 
        os.write(CBuiltInBytes.Font);
        os.write(CBuiltInBytes.Subtype);
        os.write("/Type1".getBytes());
        os.write(CBuiltInBytes.BaseFont);
        os.write("/ZapfDingbats".getBytes());
        os.write(CBuiltInBytes.END_DICTIONARY);
        
        os.write('\n');
        os.write(CBuiltInBytes.endobj);
    }
}
