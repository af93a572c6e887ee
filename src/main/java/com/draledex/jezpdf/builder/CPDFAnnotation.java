/*
 * Declares annotation flag bits as distinct powers of two, from 1 to 256, so several can be
 * combined with bitwise OR; for example PRINT | READONLY gives 68. Its write method throws an
 * exception on every call instead of producing output.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

public class CPDFAnnotation extends CPDFObject {
    
    public static int INVISIBLE = 1;
    public static int HIDDEN = 2;
    public static int PRINT = 4;
    public static int NOZOOM = 8;
    public static int NOROTATE = 16;
    public static int NOVIEW = 32;
    public static int READONLY = 64;
    public static int LOCKED = 128;
    public static int TOGGLENOVIEW = 256;

    public CPDFAnnotation(CArrayListInt oObjectOffset, CPDFEncrypt oEnc) {
        super(oObjectOffset, oEnc);
    }

    public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos)
            throws Exception {
        throw new Exception("Not supported yet");
    }
}
