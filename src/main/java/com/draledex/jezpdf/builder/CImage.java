/*
 * Turns raw image bytes or a file into data ready for a PDF image object: width, height, bits per
 * component, the encoded bytes and the decode filter name to write with them. JPEG input is kept
 * byte for byte under DCTDecode. Other formats are decoded through ImageIO and re-encoded either
 * as Flate-compressed packed RGB or as JPEG. When the source has alpha and useAlpha is true, load
 * attaches a separate 8-bit Flate mask holding the alpha bytes. createMaskImage builds a
 * standalone 1-bit mask from colour ranges, and each instance gets a random UUID name when it is
 * constructed.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.filter.CFlateDecoder;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class CImage {

    /**
     * These are the values accepted as the filter argument of load; any value other than DCTEncode
     * takes the Flate path.
     */
    public static int DCTEncode = 0;
    public static int FlateEncode = 1;
    
    protected String mUniqueName;
    
    protected int mWidth;
    protected int mHeight;
    
    protected byte[] mBytes;
    protected String mFilterName;
    protected int mFilter; // DCTEncode or FlateEncode
    private int mBitPerComponent;
    
    private boolean mIsMaskImage = false;
    
    /**
     * Set by load only when the decoded image has alpha and useAlpha is true; a later load without
     * alpha does not clear it.
     */
    private CImage mMaskImage = null;
    
    public CImage() {
        mUniqueName = UUID.randomUUID().toString();
    }
    
    /**
     * Sets one pixel's bit in a 1-bit-per-pixel buffer, most significant bit first: x=10 selects
     * byte y*nBytePerLine+1 and mask 0x80>>2 = 0x20.
     */
    protected static void _setBit(int x, int y, byte[] mask, int nBytePerLine) {        
        int pos = y * nBytePerLine + x / 8;
        byte bBit = (byte)(0x80 >> (x % 8));
        mask[pos] |= bBit;
    }    

    public String getName() {
        return mUniqueName;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    /**
     * Defaults to the DCT filter with alpha masking on.
     */
    public void load(byte[] pbImage) throws Exception {
        load(pbImage, DCTEncode, true);
    }

    public void load(byte[] pbImage, int nFilter) throws Exception {
        load(pbImage, nFilter, true);
    }
    
    public void load(byte[] image, int filter, boolean useAlpha) throws Exception {
        int[] rgbs = null;
        byte[] alpha = null;

        ImageInputStream imgis = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(image);
            imgis = new MemoryCacheImageInputStream(bais);
            
            // An unrecognised format is rejected here, before any field of this image is changed.
            Iterator<ImageReader> iterReader = ImageIO.getImageReaders(imgis);
            if (iterReader.hasNext() == false) {
                throw new Exception("Not supported image type");
            }
            
            ImageReader imgReader = iterReader.next();            
            imgReader.setInput(imgis);            
            String imgType = imgReader.getFormatName();
            // JPEG bytes are stored unchanged, and filter is forced to DCTEncode so that mFilter
            // matches the stored data whatever the caller asked for.
            if (imgType.compareToIgnoreCase("JPEG") == 0) { // JPEG format.
                filter = DCTEncode;
                mFilterName = "DCTDecode";

                mWidth = imgReader.getWidth(0);
                mHeight = imgReader.getHeight(0);

                mBytes = new byte[image.length];
                System.arraycopy(image, 0, mBytes, 0, image.length);
            }
            else { // Not JPEG: decode the image and re-encode it with the requested filter.
                BufferedImage bi = ImageIO.read(new ByteArrayInputStream(image));
                int numComponents = bi.getColorModel().getNumComponents();
                mWidth = bi.getWidth();
                mHeight = bi.getHeight();
                /*
                 * Create a soft mask for the Alpha channel by adding a SMask to the image.
                 */
                if (useAlpha && bi.getColorModel().hasAlpha()) {
                    alpha = new byte[mWidth * mHeight];
                    // getRGB returns one packed ARGB int per pixel, row by row, so the alpha is
                    // the top byte: 0x80FF0000 gives alpha 0x80.
                    rgbs = bi.getRGB(0, 0, mWidth, mHeight, null, 0, mWidth);
                    
                    for (int i = 0; i < rgbs.length; i++) {
                        alpha[i] = (byte)(0xFF & (rgbs[i] >> 24));
                    }
                    
                    CImage mask = new CImage();
                    CFlateDecoder encoder = new CFlateDecoder();
                    byte[] pb = encoder.encode(alpha, 0, alpha.length);
                    
                    // Only the first size bytes of the encoder's returned buffer are kept as the
                    // compressed data.
                    long size = encoder.size();
                    mask.mBytes = new byte[(int)size];
                    System.arraycopy(pb, 0, mask.mBytes, 0, (int)size);
                    mask.mWidth = mWidth;
                    mask.mHeight = mHeight;
                    mask.mBitPerComponent = 8;
                    mask.mFilter = FlateEncode;
                    mask.mFilterName = "FlateDecode";
                    mask.mIsMaskImage = true;
                    
                    setMaskImage(mask);
                }

                if (filter != DCTEncode) { // Encoder type is FlateDecoder.
                    // The pixels are reused if the alpha step already fetched them.
                    if (rgbs == null) {
                        rgbs = bi.getRGB(0, 0, mWidth, mHeight, null, 0, mWidth);
                    }
                    // Three bytes per pixel with alpha dropped: 0x00336699 becomes 0x33, 0x66,
                    // 0x99.
                    byte[] pb = new byte[mWidth * mHeight * 3];
                    int n = 0;
                    
                    for (int i = 0; i < rgbs.length; i++) {
                        pb[n++] = (byte)(0xFF & (rgbs[i] >> 16));
                        pb[n++] = (byte)(0xFF & (rgbs[i] >> 8));
                        pb[n++] = (byte)(0xFF & rgbs[i]);
                    }
                    
                    CFlateDecoder encoder = new CFlateDecoder();
                    pb = encoder.encode(pb, 0, pb.length);

                    long size = encoder.size();
                    mBytes = new byte[(int)size];
                    System.arraycopy(pb, 0, mBytes, 0, (int)size);
                    mFilterName = "FlateDecode";
                }
                else { // Encoder type is DCTDecoder.
                    // An image that does not have exactly three colour components, such as
                    // grayscale or one carrying alpha, is redrawn into a plain RGB image before it
                    // is written as JPEG.
                    if (numComponents != 3) {
                        if (rgbs == null) {
                            rgbs = bi.getRGB(0, 0, mWidth, mHeight, null, 0, mWidth);
                        }
                        
                        bi = new BufferedImage(mWidth, mHeight, BufferedImage.TYPE_INT_RGB);
                        bi.setRGB(0, 0, mWidth, mHeight, rgbs, 0, mWidth);
                    }
                    
                    BufferedByteArrayOutputStream baos = new BufferedByteArrayOutputStream(mWidth * mHeight);
                    ImageIO.write(bi, "jpeg", baos);
                    baos.close();
                    
                    int size = (int)baos.size();
                    mBytes = new byte[size];
                    System.arraycopy(baos.toByteArray(), 0, mBytes, 0, size);
                    mFilterName = "DCTDecode";
                }
            }

            // The main image always uses 8 bits per component, whichever path ran.
            mBitPerComponent = 8;
            mFilter = filter;
            mIsMaskImage = false;
        }
        finally {
            if (imgis != null) {
                imgis.close();
            }
        }
    }

    public void load(String sFilePath) throws Exception {
        load(sFilePath, DCTEncode, true);
    }

    public void load(String sFilePath, int nFilter) throws Exception {
        load(sFilePath, nFilter, true);
    }
    
    public void load(String sFilePath, int nFilter, boolean useAlpha) throws Exception {
        load(_readFile(sFilePath), nFilter, useAlpha);
    }

    /**
     * Reads the whole file: off advances and len counts the bytes still wanted. The loop stops
     * when read returns -1 at end of file, or 0 once len reaches 0.
     */
    protected static byte[] _readFile(String sFilePath) throws Exception {
        File file = new File(sFilePath);
        FileInputStream fis = new FileInputStream(file);
        int len = (int)file.length();
        byte[] pb = new byte[len];
        int off = 0;
        
        try {
            while(true) {
                int readBytes = fis.read(pb, off, len);
                if (readBytes < 1)
                    break;

                off += readBytes;
                len -= readBytes;
            }
        } finally {
            fis.close();
        }
        return pb;
    }
    
    // Returns a 1-bit mask image marking the pixels whose r, g, b values fall within the given ranges.
    public static CImage createMaskImage(byte[] pbImage, int[] r, int[] g, int[] b)
            throws Exception {
        BufferedImage bi = ImageIO.read(new ByteArrayInputStream(pbImage));

        int nWidth = bi.getWidth();
        int nHeight = bi.getHeight();
        int[] rgbs = bi.getRGB(0, 0, nWidth, nHeight, null, 0, nWidth);
        // Rows are padded to whole bytes, so a width of 10 needs 2 bytes per line.
        int nBytePerLine = (nWidth + 7) / 8;
        byte[] pb = new byte[nBytePerLine * nHeight];

        int pos = 0, nR, nG, nB;

        for (int y = 0; y < nHeight; y++) {
            for (int x = 0; x < nWidth; x++) {
                nR = (rgbs[pos] & 0x00ff0000) >> 16;
                nG = (rgbs[pos] & 0x0000ff00) >> 8;
                nB = rgbs[pos] & 0x000000ff;

                // Each range is inclusive, with index 0 as the lower bound and index 1 as the
                // upper. With r={200,255}, a red value of 210 passes, and only pixels passing all
                // three channels get their bit set.
                if (r[1] >= nR && nR >= r[0] && g[1] >= nG && nG >= g[0]
                        && b[1] >= nB && nB >= b[0]) {
                    _setBit(x, y, pb, nBytePerLine);
                }

                pos++;
            }
        }

        CFlateDecoder encoder = new CFlateDecoder();
        pb = encoder.encode(pb, 0, pb.length);

        long size = encoder.size();
        CImage mask = new CImage();
        mask.mBytes = new byte[(int) size];
        System.arraycopy(pb, 0, mask.mBytes, 0, (int) size);
        mask.mWidth = nWidth;
        mask.mHeight = nHeight;
        // One bit per pixel, unlike the 8-bit alpha masks made by load.
        mask.mBitPerComponent = 1;
        mask.mFilter = FlateEncode;
        mask.mFilterName = "FlateDecode";
        mask.mIsMaskImage = true;

        return mask;
    }

    public static CImage createMaskImage(String sFilePath, int[] r, int[] g,
            int[] b) throws Exception {
        return createMaskImage(_readFile(sFilePath), r, g, b);
    }

    public String getFilterName() {
        return mFilterName;
    }

    public int getBitPerComponent() {
        return mBitPerComponent;
    }
    
    public boolean isMaskImage() {
        return mIsMaskImage;
    }

    public void setMaskImage(CImage oMaskImage) {
        mMaskImage = oMaskImage;
    }

    public CImage getMaskImage() {
        return mMaskImage;
    }
    
    /**
     * Keeps the aspect ratio: a 200x100 image with h=50 gives 100. This uses float division, so a
     * zero height gives Infinity or NaN rather than an exception.
     */
    public float getWidthSameRatioByHeight(float h) {
        return mWidth * h / mHeight;
    }
    
    public float getHeightSameRatioByWidth(float w) {
        return mHeight * w / mWidth;
    }
}
