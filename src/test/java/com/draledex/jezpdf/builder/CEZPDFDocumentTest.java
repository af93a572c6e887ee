/*
 * Writes documents through CPDFTestUtil.write, which opens a CEZPDFDocument on a byte stream, runs
 * the test's drawing lambda and closes it, then reloads the bytes with PDFBox. The tests check
 * page order and media boxes, ExtGState sharing across pages, attachments, the AES-wrapped custom
 * data, and passwords at 40 and 128 bits. Two tests skip the read-back: one drives
 * CStandardEncrytion directly on a slice of an array, and one gives close an output stream whose
 * writes all throw. Each test builds its own document, so no state passes between them.
 */
package com.draledex.jezpdf.builder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draledex.jezpdf.builder.encryption.CStandardEncrytion;
import com.draledex.jezpdf.builder.util.CArrayListInt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

class CEZPDFDocumentTest {

	@Test
	void pagesComeOutInOrderWithTheirMediaBoxes() throws Exception {
		byte[] pb = CPDFTestUtil.write(oDoc -> {
			CPDFPage oFirst = oDoc.addPage(CPDFPage.A4);
			// A 300.5 by 400.2 page is read back as 301 by 401, so fractional sizes come out
			// rounded up to whole points; the second row of the expected table depends on that.
			CPDFPage oSecond = oDoc.addPage(300.5f, 400.2f);
			oDoc.addPage(CPDFPage.LEDGER);
			assertEquals(3, oDoc.getPageCount());
			assertSame(oFirst, oDoc.getPage(0));
			assertSame(oSecond, oDoc.getPage(1));
			// The current page is the one added last, here the LEDGER page.
			assertSame(oDoc.getPage(2), oDoc.getCurrentPage());
			// size() is only required to be positive before close, not equal to the final length.
			assertTrue(oDoc.size() > 0);
		});
		try (PDDocument oDoc = Loader.loadPDF(pb)) {
			assertEquals(3, oDoc.getNumberOfPages());
			// A4 is 595 by 842 points, and LEDGER is read back wider than tall, 1224 by 792.
			float[][] pfExpected = { { 595, 842 }, { 301, 401 }, { 1224, 792 } };
			for (int i = 0; i < 3; i++) {
				assertEquals(0, oDoc.getPage(i).getMediaBox().getLowerLeftX());
				assertEquals(pfExpected[i][0], oDoc.getPage(i).getMediaBox().getWidth());
				assertEquals(pfExpected[i][1], oDoc.getPage(i).getMediaBox().getHeight());
			}
		}
	}

	@Test
	void equalOpacitiesShareOneExtGStateAcrossPages() throws Exception {
		byte[] pb = CPDFTestUtil.write(oDoc -> {
			CPageContext oFirst = oDoc.addPage(CPDFPage.A5).getContext();
			oFirst.setOpacity((byte) CPDFExtGState.BM_MULTIPLY, 0.5f, 0.25f);
			// Repeating the same call on the same page must not add a second entry, which is why
			// the first page lists exactly one ExtGState.
			oFirst.setOpacity((byte) CPDFExtGState.BM_MULTIPLY, 0.5f, 0.25f);
			CPageContext oSecond = oDoc.addPage(CPDFPage.A5).getContext();
			oSecond.setOpacity((byte) CPDFExtGState.BM_MULTIPLY, 0.5f, 0.25f);
			// This call differs from the one above only in blend mode, so the second page holds
			// the shared state plus one new one, two in all.
			oSecond.setOpacity((byte) CPDFExtGState.BM_NORMAL, 0.5f, 0.25f);
		});
		try (PDDocument oDoc = Loader.loadPDF(pb)) {
			PDResources oFirst = oDoc.getPage(0).getResources();
			PDResources oSecond = oDoc.getPage(1).getResources();
			COSName oShared = oFirst.getExtGStateNames().iterator().next();
			assertEquals(1, CPDFTestUtil.count(oFirst.getExtGStateNames()));
			assertEquals(2, CPDFTestUtil.count(oSecond.getExtGStateNames()));
			// Both pages resolve the name to the same COS object, so one indirect object and one
			// resource name serve equal opacities on every page.
			assertSame(oFirst.getExtGState(oShared).getCOSObject(), oSecond.getExtGState(oShared).getCOSObject());

			PDExtendedGraphicsState oState = oFirst.getExtGState(oShared);
			assertEquals(0.5f, oState.getStrokingAlphaConstant());
			assertEquals(0.25f, oState.getNonStrokingAlphaConstant());
			// BM_MULTIPLY is written as the name /Multiply under /BM.
			assertEquals(COSName.getPDFName("Multiply"), oState.getCOSObject().getDictionaryObject(COSName.BM));
			// The second page's other state, the BM_NORMAL one, must be a separate object.
			for (COSName oName : oSecond.getExtGStateNames())
				if (!oName.equals(oShared))
					assertNotSame(oState.getCOSObject(), oSecond.getExtGState(oName).getCOSObject());
		}
	}

	@Test
	void attachmentsLandInTheNameTreeAndInCustomFiles() throws Exception {
		byte[] pb = CPDFTestUtil.write(oDoc -> {
			oDoc.addPage(CPDFPage.A4);
			// The second argument is the key in the EmbeddedFiles name tree, and the first is the
			// file name stored in the file specification.
			oDoc.embedFile("report.txt", "the report", "report bytes".getBytes());
			// The name holds a space, parentheses, a slash and '#', which are delimiters or the
			// escape character in PDF name syntax, so reading back the same name shows they
			// survive the round trip.
			oDoc.embedCustomFile("extra (1)/#x", "custom bytes".getBytes());
		});
		try (PDDocument oDoc = Loader.loadPDF(pb)) {
			Map<String, PDComplexFileSpecification> oFiles = oDoc.getDocumentCatalog().getNames().getEmbeddedFiles().getNames();
			PDComplexFileSpecification oSpec = oFiles.get("the report");
			assertEquals("report.txt", oSpec.getFile());
			assertArrayEquals("report bytes".getBytes(), oSpec.getEmbeddedFile().toByteArray());

			// Custom files sit in a /CustomFiles array on the catalog, one stream per file, with
			// the given name under /Name.
			COSArray oCustom = (COSArray) oDoc.getDocumentCatalog().getCOSObject().getDictionaryObject("CustomFiles");
			COSStream oStream = (COSStream) oCustom.getObject(0);
			assertEquals(COSName.getPDFName("extra (1)/#x"), oStream.getDictionaryObject(COSName.NAME));
			assertArrayEquals("custom bytes".getBytes(), oStream.createInputStream().readAllBytes());
		}
	}

	@Test
	void customDataIsAesEncryptedWithTheKeyOfItsDocumentId() throws Exception {
		byte[] pb = CPDFTestUtil.write(oDoc -> {
			oDoc.addPage(CPDFPage.A4);
			oDoc.addCustomData("Secret data", "custom data bytes".getBytes());
		});
		try (PDDocument oDoc = Loader.loadPDF(pb)) {
			COSStream oStream = (COSStream) oDoc.getDocumentCatalog().getCOSObject().getDictionaryObject("Secret data");
			// The key is derived from the /DID string stored on the stream itself, so a reader
			// needs nothing outside the file.
			String sDocID = oStream.getString(COSName.getPDFName("DID"));
			byte[] pbDeflated = oStream.createRawInputStream().readAllBytes();
			// The raw stream is Flate-compressed ciphertext, so it is inflated here by hand before
			// it is decrypted.
			byte[] pbEncrypted = new InflaterInputStream(new ByteArrayInputStream(pbDeflated)).readAllBytes();

			MessageDigest oMD5 = MessageDigest.getInstance("MD5");
			// Key derivation: MD5 of the DID, then 50 more MD5 rounds over the previous digest;
			// the 16-byte result is an AES-128 key.
			byte[] pbKey = oMD5.digest(sDocID.getBytes());
			for (int i = 0; i < 50; i++)
				pbKey = oMD5.digest(pbKey);
			// The BouncyCastle provider is passed because it accepts the PKCS7Padding
			// transformation name.
			Cipher oCipher = Cipher.getInstance("AES/ECB/PKCS7Padding", new BouncyCastleProvider());
			oCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(pbKey, "AES"));
			assertArrayEquals("custom data bytes".getBytes(), oCipher.doFinal(pbEncrypted));
		}
	}

	@Test
	void passwordsOpenTheFileAt40And128Bits() throws Exception {
		CTrueTypeFont oFont = CPDFTestUtil.font(CPDFTestUtil.DEJAVU);
		for (int nBits : new int[] { 40, 128 }) {
			byte[] pb = CPDFTestUtil.write("user", nBits, oDoc -> {
				CPageContext oContext = oDoc.addPage(CPDFPage.A4).getContext();
				oContext.setFont(oFont, 12, 0);
				// Parentheses and a backslash are delimiters and the escape character in PDF
				// literal strings, so extraction must return them exactly.
				oContext.textOut(50, 100, "Protected (text) \\ here");
			});
			try (PDDocument oDoc = Loader.loadPDF(pb, "user")) {
				// The user password gives the permissions set by AUTH_R2_NO_COPY_EXTRACT, which
				// deny content extraction.
				assertFalse(oDoc.getCurrentAccessPermission().canExtractContent());
				// getLength reports the key length in bits, so it must match the requested 40 or
				// 128.
				assertEquals(nBits, oDoc.getEncryption().getLength());
				assertEquals("Protected (text) \\ here", new PDFTextStripper().getText(oDoc).trim());
			}
			try (PDDocument oDoc = Loader.loadPDF(pb, "owner")) {
				assertTrue(oDoc.getCurrentAccessPermission().isOwnerPermission());
				assertEquals("Protected (text) \\ here", new PDFTextStripper().getText(oDoc).trim());
			}
			// A password that is neither the user nor the owner password must be refused outright.
			assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(pb, "wrong"));
		}
	}

	@Test
	void aSliceEncryptsToItsOwnLength() throws Exception {
		CStandardEncrytion oEnc = new CStandardEncrytion(new CArrayListInt(16, 16), null);
		oEnc.init("owner", "user", 128, CStandardEncrytion.AUTH_R3_NONE);
		// Only bytes 3 to 6 of the ten-byte array, "3456", are meant to be encrypted; the
		// remaining arguments are the same as in the comparison call below.
		byte[] pbSlice = oEnc.encrypt("0123456789".getBytes(), 3, 4, 7, 0, null);
		// The reported size is the slice length, 4, not the array length, 10.
		assertEquals(4, oEnc.getLastEncryptedDataSize());
		// Encrypting "3456" on its own gives the same first four bytes, which shows the offset and
		// length choose the input; the returned array may be longer, so only its first four bytes
		// are compared.
		assertArrayEquals(oEnc.encrypt("3456".getBytes(), 0, 4, 7, 0, null), Arrays.copyOf(pbSlice, 4));
	}

	@Test
	void closeThrowsWhenTheOutputFails() throws Exception {
		CEZPDFDocument oDoc = new CEZPDFDocument();
		// OutputStream's array writes fall back to write(int) by default, so every byte written
		// through this stream throws.
		oDoc.create(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("disk full");
			}
		});
		// With no page, nothing reaches the stream before the final flush.
		assertEquals("disk full", assertThrows(IOException.class, oDoc::close).getMessage());
	}

	@Test
	void encryptedAttachmentsKeepAReadableModDate() throws Exception {
		// The write and check run 40 times, so a ModDate that reads back only in some runs' output
		// would still be caught.
		for (int i = 0; i < 40; i++) {
			byte[] pb = CPDFTestUtil.write("user", 128, oDoc -> {
				oDoc.addPage(CPDFPage.A4);
				oDoc.embedFile("a.txt", "attachment", "attached bytes".getBytes());
			});
			try (PDDocument oDoc = Loader.loadPDF(pb, "user")) {
				PDComplexFileSpecification oSpec = oDoc.getDocumentCatalog().getNames().getEmbeddedFiles().getNames().get("attachment");
				// After decryption the ModDate must still parse as a date; a null here means it
				// could not be read back.
				assertNotNull(oSpec.getEmbeddedFile().getModDate());
				assertArrayEquals("attached bytes".getBytes(), oSpec.getEmbeddedFile().toByteArray());
			}
		}
	}
}
