/*
 * Extends the TrueType loader so that, after the normal tables are read, the table tagged 'CFF '
 * is located and its bytes kept; those bytes then become the embedded font data. The directory
 * scan relies on the superclass having already set mNumTables.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.io.RandomAccessFile;

public class COpenTypeFont extends CTrueTypeFont {
    protected static final long n32CFF_Tag = 0x43464620L; // 'CFF '
    protected byte[] mCffData;

    @Override
    protected void _loadTable(RandomAccessFile raf) throws Exception {
        long tag, offset = 0, length = 0;

        super._loadTable(raf);

        // Find CFF part in headers:
        raf.seek(12);

        boolean isFound = false;

        for (int i = 0; i < mNumTables; ++i) {
            tag = raf.readUnsignedInt();
            raf.readUnsignedInt();
            offset = raf.readUnsignedInt();
            length = raf.readUnsignedInt();

            if (tag == n32CFF_Tag) {
                isFound = true;
                break;
            }
        }
        
        // Fonts with no CFF table are rejected, so mCffData is never null after a successful load.
        if (isFound == false)
            throw new Exception("Can not find CFF tag");

        mCffData = new byte[(int)length];

        raf.seek((int) offset);
        raf.read(mCffData);
    }

    @Override
    public CByteArray getFontData(int[] usedGlyphID, byte[] pbReusableBuffer) throws Exception { 
        CByteArray result = new CByteArray();
        // mSize carries the real length, because a reused buffer may be longer than the CFF data.
        result.mSize = mCffData.length;
        if (pbReusableBuffer != null && pbReusableBuffer.length >= mCffData.length) {
            result.mData = pbReusableBuffer;
        }
        else {
            // The CFF data is embedded whole; usedGlyphID is not applied.
            result.mData = new byte[result.mSize];
        }        
        
        System.arraycopy(mCffData, 0, result.mData, 0, mCffData.length);
        return result;
    }    

    @Override
    public long getMaxFontSize() {
        return mPreBuiltFont.length + mCffData.length + 30;
    }

}
