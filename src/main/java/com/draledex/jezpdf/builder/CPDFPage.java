/*
 * Writes one page as consecutive objects: the page dictionary, its compressed content stream (also
 * encrypted when an encryptor is set), a separate object holding that stream's length, and then
 * the page's resource object. init must run before write, since it sets the media box and creates
 * the page context whose bytes become the content stream. Fonts, images and graphics states are
 * obtained from the document and listed in the page's own resource object. Form widgets are linked
 * both ways through the annotation list.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.filter.CFilter;
import com.draledex.jezpdf.builder.filter.CFlateDecoder;
import com.draledex.jezpdf.builder.form.CPDFFormField;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;

import java.awt.Dimension;
import java.io.IOException;

public class CPDFPage extends CPDFObject {
	protected int mPageNum;
	/**
	 * Object number of the parent page tree node, written after the Parent key.
	 */
	protected int mParentID;
	protected float mMediaBoxLeft;
	protected float mMediaBoxTop;
	protected float mMediaBoxRight;
	protected float mMediaBoxBottom;
	protected CPDFResource mResource;
	protected CEZPDFDocument mDoc;
	protected CPageContext mPageContext;
	/**
	 * Object numbers of the widgets on this page, written as the Annots array only when the list
	 * is not empty.
	 */
	protected CArrayListInt mAnnotList;	
	
	/**
	 * Paper sizes in PDF units of 1/72 inch, width then height; LETTER is 8.5 by 11 inches, 612 by
	 * 792. ID_1 and LEDGER are wider than tall, so they give landscape pages.
	 */
	public static final Dimension LETTER = new Dimension(612, 792);
	public static final Dimension NOTE = new Dimension(540, 720);
	public static final Dimension LEGAL = new Dimension(612, 1008);
	public static final Dimension TABLOID = new Dimension(792, 1224);
	public static final Dimension EXECUTIVE = new Dimension(522, 756);
	public static final Dimension POSTCARD = new Dimension(283, 416);
	public static final Dimension A0 = new Dimension(2384, 3370);
	public static final Dimension A1 = new Dimension(1684, 2384);
	public static final Dimension A2 = new Dimension(1191, 1684);
	public static final Dimension A3 = new Dimension(842, 1191);
	public static final Dimension A4 = new Dimension(595, 842);
	public static final Dimension A5 = new Dimension(420, 595);
	public static final Dimension A6 = new Dimension(297, 420);
	public static final Dimension A7 = new Dimension(210, 297);
	public static final Dimension A8 = new Dimension(148, 210);
	public static final Dimension A9 = new Dimension(105, 148);
	public static final Dimension A10 = new Dimension(73, 105);
	public static final Dimension B0 = new Dimension(2834, 4008);
	public static final Dimension B1 = new Dimension(2004, 2834);
	public static final Dimension B2 = new Dimension(1417, 2004);
	public static final Dimension B3 = new Dimension(1000, 1417);
	public static final Dimension B4 = new Dimension(708, 1000);
	public static final Dimension B5 = new Dimension(498, 708);
	public static final Dimension B6 = new Dimension(354, 498);
	public static final Dimension B7 = new Dimension(249, 354);
	public static final Dimension B8 = new Dimension(175, 249);
	public static final Dimension B9 = new Dimension(124, 175);
	public static final Dimension B10 = new Dimension(87, 124);
	public static final Dimension ARCH_E = new Dimension(2592, 3456);
	public static final Dimension ARCH_D = new Dimension(1728, 2592);
	public static final Dimension ARCH_C = new Dimension(1296, 1728);
	public static final Dimension ARCH_B = new Dimension(864, 1296);
	public static final Dimension ARCH_A = new Dimension(648, 864);
	public static final Dimension FLSA = new Dimension(612, 936);
	public static final Dimension FLSE = new Dimension(648, 936);
	public static final Dimension HALFLETTER = new Dimension(396, 612);
	public static final Dimension _11X17 = new Dimension(792, 1224);
	public static final Dimension ID_1 = new Dimension(243, 153);
	public static final Dimension ID_2 = new Dimension(297, 210);
	public static final Dimension ID_3 = new Dimension(354, 249);
	public static final Dimension LEDGER = new Dimension(1224, 792);
	public static final Dimension CROWN_QUARTO = new Dimension(535, 697);
	public static final Dimension LARGE_CROWN_QUARTO = new Dimension(569, 731);
	public static final Dimension DEMY_QUARTO = new Dimension(620, 782);
	public static final Dimension ROYAL_QUARTO = new Dimension(671, 884);
	public static final Dimension CROWN_OCTAVO = new Dimension(348, 527);
	public static final Dimension LARGE_CROWN_OCTAVO = new Dimension(365, 561);
	public static final Dimension DEMY_OCTAVO = new Dimension(391, 612);
	public static final Dimension ROYAL_OCTAVO = new Dimension(442, 663);
	public static final Dimension SMALL_PAPERBACK = new Dimension(314, 504);
	public static final Dimension PENGUIN_SMALL_PAPERBACK = new Dimension(314,	513);
	public static final Dimension PENGUIN_LARGE_PAPERBACK = new Dimension(365, 561);

	public CPDFPage(CArrayListInt oObjectOffset, CPDFEncrypt oEnc, CEZPDFDocument mDoc) {
		super(oObjectOffset, oEnc);
		
		// The resource object shares the offset table and encryptor, so it takes its number from
		// the same sequence when first asked.
		mResource = new CPDFResource(oObjectOffset, oEnc);
		mAnnotList = new CArrayListInt();
		this.mDoc = mDoc;
	}
	
	/**
	 * Sets the media box to 0, 0, width, height from paper and builds a fresh page context of that
	 * size; write needs mPageContext, so it cannot run before this.
	 */
	public void init(int parentID, Dimension paper, int pageNum) throws IOException {
		mParentID = parentID;
		mMediaBoxLeft = 0f;
		mMediaBoxTop = 0f;
		mMediaBoxRight = paper.width;
		mMediaBoxBottom = paper.height;
		mPageNum = pageNum;
		mPageContext = new CPageContext(mMediaBoxRight, mMediaBoxBottom, this);
	}
	
	public void write(BufferedByteArrayOutputStream os, CTextOutputStream tos) throws Exception {
		int objectID = getObjectID();

		// The content stream's number is reserved before anything is written because the page
		// dictionary refers to it first. For example, with 4 entries and no IDs yet, the page
		// becomes 5, the contents 6, the resource 7 when asked below, and the length object 8 in
		// _writeContent.
		mObjectOffset.add(0);
		int contentID = mObjectOffset.size();
		
		// Recorded before the object's first byte, so the offset points at the object number that
		// opens it.
		mObjectOffset.set(objectID - 1, (int)os.size());
		
		tos.write(objectID); 
		os.write(CBuiltInBytes._0_obj);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);
		os.write(CBuiltInBytes.Type); 
		os.write(CBuiltInBytes.Page);

		os.write(CBuiltInBytes.Parent); 
		os.write(' '); 
		tos.write(mParentID); 
		os.write(CBuiltInBytes._0_R);

		os.write(CBuiltInBytes.MediaBox); 
		os.write('[');
		// Written in the order left, top, right, bottom, which init sets to 0 0 width height.
		tos.write(mMediaBoxLeft); 
		os.write(' ');
		tos.write(mMediaBoxTop); 
		os.write(' ');
		tos.write(mMediaBoxRight); 
		os.write(' ');
		tos.write(mMediaBoxBottom); 
		os.write(']');

		os.write(CBuiltInBytes.Contents);
		os.write(' ');
		tos.write(contentID);
		os.write(CBuiltInBytes._0_R);

		os.write(CBuiltInBytes.Resources);
		os.write(' ');
		tos.write(mResource.getObjectID());
		os.write(CBuiltInBytes._0_R);
		
		// Annots is left out for a page with no widgets; references inside it are separated by
		// single spaces.
		if (mAnnotList.size() > 0) {
			os.write(CBuiltInBytes.Annots);
			os.write('[');
			
			for (int i = 0; i < mAnnotList.size(); i++) {
				if (i != 0)
					os.write(' ');

				tos.write(mAnnotList.get(i));
				os.write(CBuiltInBytes._0_R);
			}
			os.write(']');
		}
		os.write(CBuiltInBytes.END_DICTIONARY);
		os.write('\n');
		os.write(CBuiltInBytes.endobj);
		
		// The content stream and its length object follow the page dictionary, and the resource
		// object comes last.
		_writeContent(os, tos, contentID);
		mResource.write(os, tos);
	}

	protected void _writeContent(BufferedByteArrayOutputStream os, CTextOutputStream tos, int contentID) throws Exception {
		// Only the first size bytes of the returned array are encoded, so the array may be longer
		// than the content.
		byte[] contents = mPageContext.toByteArray();
		long size = mPageContext.size();
		
		// The compressed size is unknown until encoding finishes, so Length is written as a
		// reference to an extra object, reserved here and written after the stream.
		mObjectOffset.add(0);
		int compressLengthObjectID = mObjectOffset.size();
		
		mObjectOffset.set(contentID - 1, (int)os.size());
	
		CFilter filter = new CFlateDecoder();

		tos.write(contentID); 
		os.write(CBuiltInBytes._0_obj);
		os.write(CBuiltInBytes.BEGIN_DICTIONARY);

		// The Filter entry is written only when the filter reports a non-empty name, so readers
		// are told to inflate only in that case.
		if (filter.getName().length() > 0) {
			os.write(CBuiltInBytes.Filter);
			os.write(CBuiltInBytes.FlateDecode);
		}
		
		os.write(CBuiltInBytes.Length);
		os.write(' ');
		tos.write(compressLengthObjectID);
		os.write(CBuiltInBytes._0_R);
		
		os.write(CBuiltInBytes.END_DICTIONARY);
		os.write('\n');
		os.write(CBuiltInBytes.stream);
		
		// Without encryption the filter writes straight into os and returns the byte count. With
		// encryption, the data is compressed into the first reusable buffer, encrypted into the
		// second, and size becomes the encrypted length.
		if (mEnc == null)
			size = filter.encode(contents, 0, (int)size, os);
		else {
			mReusableBuffer1 = filter.encode(contents, 0, (int)size, mReusableBuffer1);
			size = filter.size();
			
			// Encryption is keyed to this content object's number and generation 0, the same pair
			// written in its header.
			mReusableBuffer2 = mEnc.encrypt(mReusableBuffer1, 0, (int)size, contentID, 0, mReusableBuffer2);
			size = mEnc.getLastEncryptedDataSize();

			os.write(mReusableBuffer2, 0, (int)size);
		}
		
		os.write('\n');
		os.write(CBuiltInBytes.endstream);
		os.write(CBuiltInBytes.endobj);
		
		// The length object's offset is taken after the stream's endobj. The object holds the
		// final byte count of the stream data, after any encryption.
		mObjectOffset.set(compressLengthObjectID - 1, (int)os.size());
		
		tos.write(compressLengthObjectID);
		os.write(CBuiltInBytes._0_obj);
		tos.write(size);
		os.write('\n');
		os.write(CBuiltInBytes.endobj);
	}

	public int getParentID() {
		return mParentID;
	}
	
	/**
	 * Adds an already built font to this page's resources only; the overload taking a
	 * CTrueTypeFont gets the font from the document first.
	 */
	public void addFont(CPDFFont oFont) {
		mResource.addFont(oFont);
	}

	/**
	 * The widget points back at this page with /P and is listed in this page's /Annots.
	 */
	public void addAnnotation(CPDFFormField oWidget) {
		// Reserves the page's object number now if it has none, so the widget can refer to it
		// before the page is written.
		oWidget.setPageObjectID(getObjectID());
		mAnnotList.add(oWidget.getObjectID());
	}

	public float getMediaBoxLeft() {
		return mMediaBoxLeft;
	}
	
	public float getMediaBoxTop() {
		return mMediaBoxTop;
	}
	
	public float getMediaBoxRight() {
		return mMediaBoxRight;
	}
	
	public float getMediaBoxBottom() {
		return mMediaBoxBottom;
	}

	public void setMediaBoxLeft(float f) {
		mMediaBoxLeft = f;
	}

	public void setMediaBoxTop(float f) {
		mMediaBoxTop = f;
	}

	public void setMediaBoxRight(float f) {
		mMediaBoxRight = f;
	}

	public void setMediaBoxBottom(float f) {
		mMediaBoxBottom = f;
	}

	public CPageContext getContext() {
		return mPageContext;
	}

	public CPDFFont addFont(CTrueTypeFont ttf) {
		// The document supplies the font object; this page then lists it in its resources and
		// hands it back to the caller.
		CPDFFont oFont = mDoc.addFont(ttf);
		
		mResource.addFont(oFont);
		return oFont;
	}

	public CPDFImage addImage(final CImage oImage) {
		// The document supplies the image object, and this page lists it in its resources.
		final CPDFImage oPDFImage = mDoc.addImage(oImage);
		
		mResource.addImage(oPDFImage);
		return oPDFImage;
	}

	public CPDFExtGState addExtGState(byte bRop4, float dStrokeOpacity,
			float dNonStrokeOpacity) {
		// The graphics state comes from the document with these values and is then listed in this
		// page's resources.
		final CPDFExtGState oExtGState = mDoc.addExtGState(bRop4,
				dStrokeOpacity, dNonStrokeOpacity);
		
		mResource.addExtGState(oExtGState);
		return oExtGState;
	}

	public int getPageNum() {
		return mPageNum;
	}
}
