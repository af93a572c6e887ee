/*
 * Builds a whole PDF file: create writes the header and sets up the catalog and page tree, the add
 * methods register pages, fonts, images, graphics states, form fields and attachments, and close
 * writes every object body, then the cross-reference table, trailer and startxref footer. Every
 * object is built with the same offset list, mObjectOffset, whose entries become the
 * cross-reference table, entry i standing for object i+1. With passwords, the encryption object is
 * made before the catalog, so the catalog, pages and resources receive it. Page, form, attachment,
 * size and catalog calls need create to have run, since the catalog, page tree and stream only
 * exist from then on.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CPDFEncrypt;
import com.draledex.jezpdf.builder.encryption.CStandardEncrytion;
import com.draledex.jezpdf.builder.form.CPDFFormField;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;
import com.draledex.jezpdf.builder.util.CBinaryTreeStringToObject;
import com.draledex.jezpdf.builder.util.CByteFormat;

import java.awt.Dimension;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class CEZPDFDocument {

	/**
	 * Set up in create around the caller's stream; its size() is read as the current file position
	 * for the cross-reference offset.
	 */
	private BufferedByteArrayOutputStream	mOS;
	private CTextOutputStream				mTOS;
	/**
	 * Shared with every object built here; its size is the object count, and index i is written as
	 * the cross-reference entry of object i+1.
	 */
	private CArrayListInt					mObjectOffset;
	private CPDFCatalog						mCatalog;
	private CPDFOutlines					mOutlines;
	private CPDFPages						mPages;
	private ArrayList<CPDFPage>				mPageList;
	/**
	 * Fonts, images and graphics states are each keyed by a name, so adding an equal resource
	 * twice returns the first object instead of making a second one.
	 */
	private CBinaryTreeStringToObject		mFontMap = new CBinaryTreeStringToObject();
	private CBinaryTreeStringToObject		mImageMap = new CBinaryTreeStringToObject();
	private CBinaryTreeStringToObject		mExtGStateMap = new CBinaryTreeStringToObject();
	private int								mRootObjectID;
	private long							mXRefOffset;
	private CPDFPage						mCurrentPage;
	private CPDFEncrypt						mEncryption;
	/**
	 * Hex identifier written twice in the trailer /ID array; with encryption it comes from the
	 * encryption object, so the encryption and the trailer use the same value.
	 */
	private String							mDocID;
	/**
	 * Scratch buffers lent to each object as it is written; whatever arrays the object holds
	 * afterwards are lent to the next object.
	 */
	private byte[]							mReusableBuffer1;
	private byte[]							mReusableBuffer2;

	// ------------------------------------------------------------
	// Public Interface : Constructor
	public CEZPDFDocument() {
		this.mObjectOffset = new CArrayListInt(1024, 1024);
	}
	
	// ------------------------------------------------------------
	// Private Interface : Members
	private void _init() throws Exception {
		this.mCatalog = new CPDFCatalog(this.mObjectOffset, mEncryption); // handed on to its names, custom files and custom data
		this.mOutlines = new CPDFOutlines(this.mObjectOffset, null); // not encrypted
		this.mPages = new CPDFPages(this.mObjectOffset, null); // not encrypted
		this.mPageList = new ArrayList<CPDFPage>(10);
		this.mRootObjectID = this.mCatalog.getObjectID();
		this.mCatalog.setPages(this.mPages);
		
		// mEncryption is already set here only when the password form of create ran, because that
		// form stores it before calling create(os).
		if (mEncryption != null)
			this.mDocID = mEncryption.getDocID();
		else 
			_createDocID();
		
		this.mCatalog.setDocID(this.mDocID);
	}

	/**
	 * _init builds the catalog and page tree, then the header goes out first, so it starts the
	 * buffer and every later object offset counts from it.
	 */
	public void create(OutputStream os) throws Exception {
		this._init();
		
		this.mOS = new BufferedByteArrayOutputStream(os, 1024 * 1024);
		this.mTOS = new CTextOutputStream(mOS);
		
		this._writeFileHeader();
	}	
	
	/**
	 * The encryption object is stored before create(os) runs _init, since _init and every later
	 * object read mEncryption; the encryption object itself gets none.
	 */
	public void create(OutputStream os, String sOwnerPassword, String sUserPassword, int nBits, int nPermission) throws Exception {
		CStandardEncrytion oEnc = new CStandardEncrytion(mObjectOffset, null);
		oEnc.init(sOwnerPassword, sUserPassword, nBits, nPermission);
		this.mEncryption = oEnc;
		
		this.create(os);
	}	
	
	/**
	 * A random UUID's 36-character text minus its four dashes leaves 32 hex digits, which the
	 * trailer writes between angle brackets.
	 */
	protected void _createDocID() throws NoSuchAlgorithmException {
		UUID uuid = UUID.randomUUID();
		mDocID = uuid.toString();
		mDocID = mDocID.replaceAll("-", "");
	}
	
	protected void _writeFileHeader() throws Exception {
		byte[] baHeader = { 0x25, (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, 0x0D, 0x0A };
		
		mOS.write(CBuiltInBytes.PDF_HEADER);
		mOS.write(baHeader);
	}
	
	protected void _writeCrossReferenceTable() throws Exception {
		int nOffset;
		byte[] pbZero = new byte[10];
		Arrays.fill(pbZero, (byte)'0');
		byte[] b;
		
		// Recorded before "xref" is written, so startxref in the footer points at the first byte
		// of the table.
		this.mXRefOffset = this.mOS.size();
		
		mOS.write(CBuiltInBytes.xref);
		mOS.write('0');
		mOS.write(' ');
		// One subsection starting at object 0 with size()+1 entries, the free entry plus one per
		// object; with 12 objects the header reads "xref", then "0 13".
		mTOS.write(this.mObjectOffset.size() + 1);
		mOS.write('\n');

		mOS.write(CBuiltInBytes._0000000000_65535_f_);

		for(int i = 0; i < this.mObjectOffset.size(); ++i) {
			nOffset = this.mObjectOffset.get(i);

			// offset zero-padded to 10 digits
			b = CByteFormat.format(nOffset);
			// An offset of 1234 gives 4 digits, so 6 '0' bytes come first and the entry reads
			// "0000001234 00000 n", 20 bytes with its tail.
			mOS.write(pbZero, 0, 10 - b.length);
			mOS.write(b);
			mOS.write(CBuiltInBytes._00000_n_);
		}
		
	}
	
	protected void _writeTrailer() throws Exception {
		byte[] b = mDocID.getBytes();
		
		mOS.write(CBuiltInBytes.trailer);
		
		mOS.write(CBuiltInBytes.BEGIN_DICTIONARY);
		mOS.write('\n');
		
		mOS.write(CBuiltInBytes.Size);
		mOS.write(' ');
		// The same size()+1 as the table header, counting the free object 0.
		mTOS.write(this.mObjectOffset.size() + 1);
		mOS.write('\n');

		mOS.write(CBuiltInBytes.Root);
		mOS.write(' ');
		mTOS.write(this.mRootObjectID);
		mOS.write(CBuiltInBytes._0_R);
		mOS.write('\n');
		
		if (mEncryption != null) {
			mOS.write(CBuiltInBytes.Encrypt);
			mOS.write(' ');
			mTOS.write(this.mEncryption.getObjectID());
			mOS.write(CBuiltInBytes._0_R);
		}
		
		mOS.write(CBuiltInBytes.ID);
		mOS.write('[');
		mOS.write('<');
		mOS.write(b);
		mOS.write('>');
		mOS.write('<');
		mOS.write(b);
		mOS.write('>');
		mOS.write(']');
		mOS.write('\n');
		
		mOS.write(CBuiltInBytes.END_DICTIONARY);
		mOS.write('\n');
	}
	
	protected void _writeFileFooter() throws Exception {
		mOS.write(CBuiltInBytes.startxref);
		mTOS.write(this.mXRefOffset);
		mOS.write('\n');
		mOS.write(CBuiltInBytes.EOF);
	}
	
	// ------------------------------------------------------------
	// Public Interface : Close
	public void close() throws Exception {
		// The scratch buffers start at the largest getMaxFontSize over all fonts, or at length 0
		// when there are no fonts.
		Object[] p = mFontMap.values();
		long maxSize = 0;
		CPDFFont font;
		for (int i=0; i < p.length; ++i) {
			font = (CPDFFont)p[i];
			maxSize = Math.max(maxSize, font.getMaxFontSize());
		}
		
		mReusableBuffer1 = new byte[(int)maxSize];
		mReusableBuffer2 = new byte[(int)maxSize];
		
		// Bodies go out in this order: pages, fonts, images, graphics states, catalog, page tree,
		// encryption; the cross-reference table reads the offset list only after all of them are
		// out.
		this._writePages();
		this._writeFonts();
		this._writeImages();
		this._writeExtGState();
		
		if (mCatalog != null) {
			this.mCatalog.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
			this.mCatalog.write(mOS, mTOS);
			mReusableBuffer1 = mCatalog.getReusableBuffer1();
			mReusableBuffer2 = mCatalog.getReusableBuffer2();
		}

		if (mPages != null) {
			this.mPages.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
			this.mPages.write(this.mOS, this.mTOS);
			mReusableBuffer1 = mPages.getReusableBuffer1();
			mReusableBuffer2 = mPages.getReusableBuffer2();
		}

		if (mEncryption != null) {
			this.mEncryption.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
			this.mEncryption.write(this.mOS, this.mTOS);
			mReusableBuffer1 = mEncryption.getReusableBuffer1();
			mReusableBuffer2 = mEncryption.getReusableBuffer2();
		}
		
		// The footer's startxref needs the offset the table records, so these three stay last and
		// in this order.
		this._writeCrossReferenceTable();
		this._writeTrailer();
		this._writeFileFooter();
		
		// A failure while flushing or closing is thrown to the caller.
		if (this.mOS != null) {
			this.mOS.flush();
			this.mOS.close(true);
		}
	}
	
	// ------------------------------------------------------------
	// Private Interface : Methods
	protected void _writeFonts() throws Exception {
		Object[] p = this.mFontMap.values();
		CPDFFont font;
		for(int i = 0; i < p.length; ++i) {
			font = (CPDFFont)p[i];
			// Each of the four write loops lends the current buffers and takes back the object's,
			// so an array one object replaces is reused by the next.
			font.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
			font.write(this.mOS, this.mTOS);
			mReusableBuffer1 = font.getReusableBuffer1();
			mReusableBuffer2 = font.getReusableBuffer2();
		}
	}
	
	protected void _writeImages() throws Exception {
		Object[] p = this.mImageMap.values();
		CPDFImage image;
		for(int i = 0; i < p.length; ++i) {
			image = (CPDFImage)p[i];
			image.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
			image.write(this.mOS, this.mTOS);
			mReusableBuffer1 = image.getReusableBuffer1();
			mReusableBuffer2 = image.getReusableBuffer2();
		}
	}	
	
	protected void _writeExtGState() throws Exception {
		Object[] p = this.mExtGStateMap.values();
		CPDFExtGState obj;
		for(int i = 0; i < p.length; ++i) {
			obj = (CPDFExtGState)p[i];
			obj.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
			obj.write(this.mOS, this.mTOS);
			mReusableBuffer1 = obj.getReusableBuffer1();
			mReusableBuffer2 = obj.getReusableBuffer2();
		}
	}		

	protected void _writePages() throws Exception {
		CPDFPage page;
		for(int i = 0; i < this.mPageList.size(); ++i) {
			page = this.mPageList.get(i);
			page.setReusableBuffer(mReusableBuffer1, mReusableBuffer2);
			page.write(this.mOS, this.mTOS);
			mReusableBuffer1 = page.getReusableBuffer1();
			mReusableBuffer2 = page.getReusableBuffer2();
		}
	}
	
	// ------------------------------------------------------------
	// Public Interface : Methods + Page
	public CPDFPage getCurrentPage() {
		return this.mCurrentPage;
	}
	
	public CPDFPage getPage(int index) {
		return this.mPageList.get(index);
	}
	
	public CPDFPage addPage(Dimension paperSize) throws Exception {
		// Each page gets the page tree's ID as parent and the number count+1, so the first page
		// added is page 1; it stays the current page until the next addPage.
		this.mCurrentPage = new CPDFPage(this.mObjectOffset, mEncryption, this);
		this.mCurrentPage.init(this.mPages.getObjectID(), paperSize, this.mPages.getPageCount() + 1);
		this.mPages.addPage(this.mCurrentPage);
		this.mPageList.add(this.mCurrentPage);
		
		return this.mCurrentPage;
	}
	
	public CPDFPage addPage(float width, float height) throws Exception {
		Dimension d = new Dimension();
		// Dimension.setSize(double, double) rounds each side up to an int, so 595.3 by 841.9
		// becomes 596 by 842.
		d.setSize(width, height);
		return this.addPage(d);
	}
	
	// ------------------------------------------------------------
	// Public Interface : Methods + Font
	public CPDFFont addFont(CTrueTypeFont font) {
		// Keyed by PostScript name: a second font with the same name returns the first object,
		// even for a different CTrueTypeFont instance.
		String sFontName = font.getPostscriptFontName();
		
		CPDFFont oFontObject = (CPDFFont)this.mFontMap.get(sFontName);
		if (oFontObject == null) {
			oFontObject = new CPDFFontType0(this.mObjectOffset, mEncryption, font);
			this.mFontMap.insert(sFontName, oFontObject);
		}	
		
		return oFontObject;
	}
	
	// ------------------------------------------------------------
	// Public Interface : Methods + Image
	public CPDFImage addImage(CImage oImage) {
		String sImageName = oImage.getName();
		
		CPDFImage oImageObject = (CPDFImage)this.mImageMap.get(sImageName);
		if (oImageObject == null) {
			oImageObject = new CPDFImage(this.mObjectOffset, mEncryption, oImage);
			this.mImageMap.insert(sImageName, oImageObject);
		}		
		
		return oImageObject;
	}	
	
	// ------------------------------------------------------------
	// Public Interface : Methods + ExtGState
	public CPDFExtGState addExtGState(byte bRop4, float dStrokeOpacity, float dNonStrokeOpacity) {
		// A probe built without offset list or encryption only computes the key; only on a miss is
		// a second state built with the shared list and stored.
		CPDFExtGState oExtGState = new CPDFExtGState(null, null);
		oExtGState.init(bRop4, dStrokeOpacity, dNonStrokeOpacity);

		String sExtGStateName = oExtGState.getUniqueName();
		
		// Reassigning drops the probe, so a hit returns the stored object.
		oExtGState = (CPDFExtGState)this.mExtGStateMap.get(sExtGStateName);
		if (oExtGState == null) {
			oExtGState = new CPDFExtGState(this.mObjectOffset, mEncryption);
			oExtGState.init(bRop4, dStrokeOpacity, dNonStrokeOpacity);
			this.mExtGStateMap.insert(sExtGStateName, oExtGState);
		}		
		
		return oExtGState;		
	}
	
	// ------------------------------------------------------------
	// Public Interface : Methods + Form Fields
	public CArrayListInt getObjectOffset() {
		return this.mObjectOffset;
	}
	
	public CPDFEncrypt getEncryption() {
		return this.mEncryption;
	}
	
	/**
	 * Requires create first. The AcroForm is created on first use and handed to the catalog, which
	 * writes it with its fields.
	 */
	public void addFormField(CPDFFormField oFormField) throws Exception {
		if (this.mCatalog.getAcroForm() == null)
			this.mCatalog.setAcroForm(new CPDFAcroForm(this.mObjectOffset, mEncryption));
		
		this.mCatalog.getAcroForm().addFormField(oFormField);
	}
	
	// ------------------------------------------------------------
	// Public Interface : Methods + Embedded Files
	public void embedFile(String sName, String sDescription, byte[] pbData) {
		// Each call adds a new attachment through addToNames; repeated names are not merged here.
		CPDFEmbeddedFile oEmbeddedFile = new CPDFEmbeddedFile(this.mObjectOffset, mEncryption);
		
		oEmbeddedFile.setContent(sName, sDescription, pbData);
		
		this.mCatalog.addToNames(oEmbeddedFile);
	}
	
	public void embedCustomFile(String sName, byte[] pbData) {
		CPDFEmbeddedCustomFile oEmbeddedFile = new CPDFEmbeddedCustomFile(mObjectOffset, mEncryption);
		
		oEmbeddedFile.setContent(sName, pbData);
		
		this.mCatalog.addCustomFile(oEmbeddedFile);
	}	
	
	// ------------------------------------------------------------
	// Public Interface : Methods
	public long size() {
		return this.mOS.size();
	}
	
	public byte[] toByteArray() {
		return this.mOS.toByteArray();
	}
	
	public int getPageCount() {
		return mPages.getPageCount();
	}

	// ------------------------------------------------------------
	// Public Interface : Catalog
	public CPDFCatalog getCatalog() {
		return this.mCatalog;
	}
	
	public void addCustomData(String sName, byte[] pb) {
		this.mCatalog.addCustomData(sName, pb);		
	}
	
}
