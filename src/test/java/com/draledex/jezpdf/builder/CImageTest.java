/*
 * Builds small images in memory with ImageIO, loads them into CImage, draws them with
 * CPageContext.drawImage and reads the page back with PDFBox. The tests check that alpha becomes a
 * soft mask under both filters, that JPEG bytes are stored as they are, that a colour range makes
 * a one-bit stencil mask, and that bytes that are not an image are rejected. Pixel checks sample
 * one point on each half of the test image, because the two halves differ in colour and
 * transparency.
 */
package com.draledex.jezpdf.builder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.jupiter.api.Test;

class CImageTest {

	/** A 20x10 image: its left half transparent black, its right half opaque red. */
	private static byte[] image(String sFormat, int nType) throws Exception {
		// The image type decides whether alpha is kept: with TYPE_INT_RGB, setRGB(0) stores opaque
		// black, which the colour-range test relies on.
		BufferedImage oImage = new BufferedImage(20, 10, nType);
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 20; x++)
				oImage.setRGB(x, y, x < 10 ? 0 : 0xFFFF0000);
		ByteArrayOutputStream oOS = new ByteArrayOutputStream();
		ImageIO.write(oImage, sFormat, oOS);
		return oOS.toByteArray();
	}

	@Test
	void alphaBecomesASoftMaskWithEitherFilter() throws Exception {
		byte[] pbPNG = image("png", BufferedImage.TYPE_INT_ARGB);
		CImage oFlate = new CImage();
		// FlateEncode is asked for explicitly, while the one-argument load below ends up with
		// DCTDecode, as the filter-name checks at the end show.
		oFlate.load(pbPNG, CImage.FlateEncode);
		CImage oDCT = new CImage();
		oDCT.load(pbPNG);
		byte[] pb = CPDFTestUtil.write(oDoc -> {
			CPageContext oContext = oDoc.addPage(CPDFPage.A4).getContext();
			oContext.drawImage(10, 10, 200, 100, oFlate);
			oContext.drawImage(10, 200, 200, 100, oDCT);
		});
		try (PDDocument oDoc = Loader.loadPDF(pb)) {
			PDResources oResources = oDoc.getPage(0).getResources();
			for (COSName oName : oResources.getXObjectNames()) {
				PDImageXObject oImage = (PDImageXObject) oResources.getXObject(oName);
				// The page lists four XObjects, as checked below, and only the two drawn images
				// carry an /SMask, so this loop tests just those two.
				if (oImage.getCOSObject().getItem(COSName.SMASK) == null)
					continue;
				BufferedImage oMask = oImage.getSoftMask().getImage();
				// Column 0 lies in the transparent half, so its mask sample is 0; column 19 is
				// opaque, so its sample is 255.
				assertEquals(0, oMask.getRaster().getSample(0, 0, 0));
				assertEquals(255, oMask.getRaster().getSample(19, 0, 0));
				int nRGB = oImage.getImage().getRGB(15, 5);
				// (15, 5) lies in the red half; the bounds are loose because DCT compression is
				// lossy.
				assertTrue((nRGB >> 16 & 0xFF) > 200 && (nRGB & 0xFF) < 60, Integer.toHexString(nRGB));
			}
			assertEquals(4, CPDFTestUtil.count(oResources.getXObjectNames()));
			assertEquals("FlateDecode", oFlate.getFilterName());
			assertEquals("DCTDecode", oDCT.getFilterName());
		}
	}

	@Test
	void jpegIsEmbeddedUnchanged() throws Exception {
		byte[] pbJPEG = image("jpeg", BufferedImage.TYPE_INT_RGB);
		CImage oImage = new CImage();
		// Even with FlateEncode requested, JPEG input is stored under DCTDecode, byte for byte as
		// given, and without a soft mask.
		oImage.load(pbJPEG, CImage.FlateEncode);
		byte[] pb = CPDFTestUtil.write(oDoc -> oDoc.addPage(CPDFPage.A4).getContext().drawImage(0, 0, 20, 10, oImage));
		try (PDDocument oDoc = Loader.loadPDF(pb)) {
			PDResources oResources = oDoc.getPage(0).getResources();
			PDImageXObject oXObject = (PDImageXObject) oResources.getXObject(oResources.getXObjectNames().iterator().next());
			COSStream oStream = oXObject.getCOSObject();
			assertEquals(COSName.DCT_DECODE, oStream.getDictionaryObject(COSName.FILTER));
			assertArrayEquals(pbJPEG, oStream.createRawInputStream().readAllBytes());
			assertNull(oStream.getItem(COSName.SMASK));
		}
	}

	@Test
	void colourRangeMakesAOneBitMask() throws Exception {
		byte[] pbPNG = image("png", BufferedImage.TYPE_INT_RGB);
		CImage oImage = new CImage();
		oImage.load(pbPNG, CImage.FlateEncode);
		// The R, G and B ranges of 0 to 10 select the black left half, so those pixels become the
		// masked ones.
		oImage.setMaskImage(CImage.createMaskImage(pbPNG, new int[] { 0, 10 }, new int[] { 0, 10 }, new int[] { 0, 10 }));
		byte[] pb = CPDFTestUtil.write(oDoc -> oDoc.addPage(CPDFPage.A4).getContext().drawImage(0, 0, 20, 10, oImage));
		try (PDDocument oDoc = Loader.loadPDF(pb)) {
			PDResources oResources = oDoc.getPage(0).getResources();
			for (COSName oName : oResources.getXObjectNames()) {
				PDImageXObject oXObject = (PDImageXObject) oResources.getXObject(oName);
				// The mask itself is also an image XObject on the page, so stencils are skipped to
				// reach the drawn image.
				if (oXObject.isStencil())
					continue;
				// createThumbnail only wraps the /Mask stream as a PDImageXObject here, without
				// page resources, so that its stencil flag and bit depth can be read.
				PDImageXObject oMask = PDImageXObject.createThumbnail((COSStream) oXObject.getCOSObject().getDictionaryObject(COSName.MASK));
				assertTrue(oMask.isStencil());
				assertEquals(1, oMask.getBitsPerComponent());
				byte[] pbBits = oMask.getCOSObject().createInputStream().readAllBytes();
				// Each 20-pixel row takes 3 bytes; the first 10 pixels are set.
				assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xC0, 0 }, java.util.Arrays.copyOf(pbBits, 3));
				return;
			}
		}
		// Reached only if no non-stencil image was found on the page.
		throw new AssertionError("no masked image");
	}

	@Test
	void unsupportedBytesAreRefused() {
		Exception e = assertThrows(Exception.class, () -> new CImage().load("not an image".getBytes()));
		// The exact message is part of what callers see, so it is compared as well.
		assertEquals("Not supported image type", e.getMessage());
	}
}
