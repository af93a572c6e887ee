/*
 * Writes a CIDFont dictionary of subtype 0 or 2: the base font name, a reference to a font
 * descriptor, an Identity CIDSystemInfo, and a width array followed by the default width 1000.
 * init must run before write to supply the name, subtype, glyph-to-width map and descriptor. Under
 * encryption, the Registry and Ordering strings are encrypted with this object's ID before being
 * written, as PDF string encryption requires.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;
import com.draledex.jezpdf.builder.util.CBinaryTreeIntToInt;

import java.io.IOException;

public class CPDFCIDFontType extends CPDFObject {

    protected String mFontName;
    protected CPDFFontDescriptor mFontDescriptor;
    protected int mType; // 0 or 2
    protected CBinaryTreeIntToInt mUsedGlyphs;

    public CPDFCIDFontType(CArrayListInt objectOffset, CPDFEncrypt enc) {
        super(objectOffset, enc);
    }
    
    public void init(String fontName, int type, CBinaryTreeIntToInt usedGlyphs, CPDFFontDescriptor fontDescriptor) {
        mFontName = fontName;
        mType = type;
        mUsedGlyphs = usedGlyphs;
        mFontDescriptor = fontDescriptor;        
    }

    public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception {
        int objectID = getObjectID();
        // The offset is recorded before any byte of the object is written, at index objectID-1.
        mObjectOffset.set(objectID-1, (int)os.size());

        tos.write(objectID);
        os.write(CBuiltInBytes._0_obj);

        os.write(CBuiltInBytes.BEGIN_DICTIONARY);
        os.write(CBuiltInBytes.Type);
        os.write(CBuiltInBytes.Font);
        os.write(CBuiltInBytes.Subtype);
        os.write(CBuiltInBytes.CIDFontType);
        tos.write(mType);

        os.write(CBuiltInBytes.BaseFont);
        os.write('/');
        os.write(mFontName.getBytes());
        os.write(CBuiltInBytes.FontDescriptor);
        os.write(' ');
        tos.write(mFontDescriptor.getObjectID());
        os.write(CBuiltInBytes._0_R);

        os.write(CBuiltInBytes.CIDSystemInfo);
        os.write(CBuiltInBytes.BEGIN_DICTIONARY);
        os.write(CBuiltInBytes.Registry);

        if (mEnc == null) { // No encryption
            os.write('(');
            os.write(CBuiltInBytes.Adobe);
            os.write(')');

            os.write(CBuiltInBytes.Ordering);
            os.write('(');
            os.write(CBuiltInBytes.Identity);
        }
        else {
            os.write('(');
            // Encrypted with this object's ID and generation 0. Only getLastEncryptedDataSize
            // bytes are written, because the reused buffer may be longer, and they pass through
            // escapeBytes before going inside the parentheses.
            mReusableBuffer1 = mEnc.encrypt(CBuiltInBytes.Adobe, 0, CBuiltInBytes.Adobe.length, objectID, 0, mReusableBuffer1);
            os.write(escapeBytes(mReusableBuffer1, 0, mEnc.getLastEncryptedDataSize()));
            os.write(')');

            os.write(CBuiltInBytes.Ordering);
            os.write('(');
            mReusableBuffer1 = mEnc.encrypt(CBuiltInBytes.Identity, 0, CBuiltInBytes.Identity.length, objectID, 0, mReusableBuffer1);
            os.write(escapeBytes(mReusableBuffer1, 0, mEnc.getLastEncryptedDataSize()));
        }

        // This closing parenthesis ends the Ordering string in both branches.
        os.write(')');

        os.write(CBuiltInBytes.Supplement);
        os.write(' ');
        os.write('0');
        os.write(CBuiltInBytes.END_DICTIONARY);

        _writeWidths(os, tos);

        os.write(CBuiltInBytes.END_DICTIONARY);
        os.write('\n');
        os.write(CBuiltInBytes.endobj);
    }
    
    public void _writeWidths(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws IOException {
        // keys and values are read as parallel arrays, index i pairing a glyph with its width.
        int[] glyphs = mUsedGlyphs.keys();
        int[] widths = mUsedGlyphs.values();
        
        os.write(CBuiltInBytes.BEGIN_WIDTHS);
        short defaultWidth = 1000;
        int numWidths = mUsedGlyphs.size(); 
        for (int i = 0; i < numWidths; i++) {
            // Casting to short turns an int of 65535 into -1, the same value as (short)0xFFFF.
            short width = (short)widths[i];
            
            // A missing (0xFFFF) or zero width is written as the default width.
            if (width == (short)0xFFFF) { 
                width = defaultWidth;
            }
            else if (width == 0) {
                width = defaultWidth;
            }
            
            // Glyphs at the default width are left out of the array entirely.
            if (width == defaultWidth) {
                continue;
            }
            
            int currentGlyph = glyphs[i];
            tos.write(currentGlyph);
            os.write('[');
            tos.write(width);
            
            // Counts how many following consecutive glyphs join this run. For glyphs 3, 4, 5, 9
            // with widths 500, 600, 1000, 700, the output is entries for 3 (500 600) and 9 (700);
            // glyph 5 is omitted.
            int numOfContinuousGlyph = 0;
            for (int j = i+1; j<numWidths; j++) {
                int nextGlyph = glyphs[j];
                if (nextGlyph != currentGlyph +1) {
                    break;
                }
                short nextGlyphWidth = (short)widths[j];
                // A missing or zero width ends the run too, so that glyph takes the default width.
                if (nextGlyphWidth == defaultWidth || nextGlyphWidth == (short)0xFFFF || nextGlyphWidth == 0) {
                    break;
                }
                
                os.write(' ');
                tos.write(nextGlyphWidth);
                
                currentGlyph = nextGlyph;
                numOfContinuousGlyph++;
            }
            
            // Skip the glyphs already written in this run.
            i += numOfContinuousGlyph;
            os.write(']');
        }

        os.write(CBuiltInBytes.END_WIDTHS);
        tos.write(defaultWidth);
    }

}
