package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.encryption.CStandardEncrytion;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Writes documents the way a caller does and reads them back with PDFBox.
 */
final class CPDFTestUtil {
	static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

	interface CDrawing {
		void draw(CEZPDFDocument oDoc) throws Exception;
	}

	static byte[] write(CDrawing oDrawing) throws Exception {
		return write(null, 0, oDrawing);
	}

	/** With a user password, the owner password is "owner" and copying is not permitted. */
	static byte[] write(String sUserPassword, int nBits, CDrawing oDrawing) throws Exception {
		ByteArrayOutputStream oOS = new ByteArrayOutputStream();
		CEZPDFDocument oDoc = new CEZPDFDocument();
		if (sUserPassword == null)
			oDoc.create(oOS);
		else
			oDoc.create(oOS, "owner", sUserPassword, nBits, CStandardEncrytion.AUTH_R2_NO_COPY_EXTRACT);
		oDrawing.draw(oDoc);
		oDoc.close();
		return oOS.toByteArray();
	}

	static CTrueTypeFont font(String sPath) throws Exception {
		CTrueTypeFont oFont = new CTrueTypeFont();
		oFont.init(sPath);
		return oFont;
	}

	static int count(Iterable<?> oItems) {
		int n = 0;
		for (Object oItem : oItems)
			n++;
		return n;
	}

	static String text(byte[] pb) throws Exception {
		try (PDDocument oDoc = Loader.loadPDF(pb)) {
			return new PDFTextStripper().getText(oDoc);
		}
	}

	/** The decompressed content stream of the first page. */
	static String content(byte[] pb) throws Exception {
		try (PDDocument oDoc = Loader.loadPDF(pb)) {
			return new String(oDoc.getPage(0).getContents().readAllBytes(), "ISO-8859-1");
		}
	}
}
