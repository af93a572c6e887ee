/*
 * Draws shapes and text through CPageContext and reads the result back in three ways:
 * CPathCollector gives the page-space box of each painted path, CPDFTestUtil.content gives the raw
 * operators, and runs() gives the positions of the text PDFBox extracts. Context coordinates are
 * logical, with y growing downward from the top of the page, so page-space y equals the page
 * height minus logical y. For example, on A4 (height 842) rectangle(40, 80, 200, 40) spans page y
 * 722 to 762, and on A5 (height 595) the logical point (10, 10) is written as "10 585".
 */
package com.draledex.jezpdf.builder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType2;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.Test;

class CPageContextTest {
	private static final CTrueTypeFont FONT;
	static {
		try {
			FONT = CPDFTestUtil.font(CPDFTestUtil.DEJAVU);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Pairs a flat list of x, y values into points; an odd trailing value is dropped.
	 */
	private static Point2D.Float[] points(float... pf) {
		Point2D.Float[] pt = new Point2D.Float[pf.length / 2];
		for (int i = 0; i < pt.length; i++)
			pt[i] = new Point2D.Float(pf[2 * i], pf[2 * i + 1]);
		return pt;
	}

	@Test
	void shapesLandWhereTheirLogicalCoordinatesMap() throws Exception {
		byte[] pb = CPDFTestUtil.write(oDoc -> {
			CPageContext c = oDoc.addPage(CPDFPage.A4).getContext();
			c.rectangle(40, 80, 200, 40);
			c.strokePath();
			c.fillRect(300, 80, 50, 40);
			c.ellipse(100, 200, 100, 50);
			c.fillPath();
			c.roundRect(300, 200, 100, 50, 20, 20);
			c.strokeAndFillPath();
			// arc takes its bounding box as two corners, unlike rectangle's width and height. The
			// ellipse here has its centre at (150, 350); from the start direction (200, 350), on
			// the right, to the end direction (150, 300), at the top, it draws a quarter, giving
			// page box 150..201 by 492..542.
			c.arc(100, 300, 200, 400, 200, 350, 150, 300);
			c.strokePath();
			// Centre (450, 400) with radius 50, from 0 to 90 degrees, runs from the right point to
			// the top point, giving page box 450..500 by 442..492.
			c.angleArc(450, 400, 50, 0, 90);
			c.strokePath();
			c.polyBezier(points(100, 500, 120, 450, 180, 450, 200, 500));
			c.strokePath();
			// The three SEG_CUBICTO entries together consume three points as one Bézier segment
			// after the move and the line.
			c.polyDraw(points(300, 450, 350, 500, 360, 450, 380, 450, 400, 500), new int[] { PathIterator.SEG_MOVETO,
					PathIterator.SEG_LINETO, PathIterator.SEG_CUBICTO, PathIterator.SEG_CUBICTO, PathIterator.SEG_CUBICTO });
			c.closeFigure();
			c.strokePath();
			c.polyLine(points(100, 600, 150, 650, 200, 600));
			c.strokePath();
			// The counts split the five points into a 3-point and a 2-point polyline, which are
			// stroked as one path, so they yield a single box, 300..400 by 142..242.
			c.polyPolyLine(points(300, 600, 350, 650, 400, 600, 300, 700, 400, 700), new int[] { 3, 2 });
			c.strokePath();
			// From up left of the centre counter-clockwise to the bottom, and on an ellipse from
			// the line to its upper right corner to the top.
			c.arc(400, 650, 500, 750, 400, 680, 450, 750);
			c.strokePath();
			c.arc(50, 700, 250, 800, 250, 700, 150, 700);
			c.strokePath();
		});
		float[][] pfExpected = { { 40, 722, 240, 762 }, { 300, 722, 350, 762 }, { 100, 592, 200, 642 },
				{ 300, 592, 400, 642 }, { 150, 492, 201, 542 }, { 450, 442, 500, 492 }, { 100, 342, 200, 392 },
				{ 300, 342, 400, 392 }, { 100, 192, 200, 242 }, { 300, 142, 400, 242 }, { 397.4f, 91, 450.5f, 160.3f }, { 150.5f, 127.2f, 221.6f, 142 } };
		// Boxes come back in painting order, so index i matches the i-th stroke or fill above; the
		// 1-point tolerance covers the extra reach of curve control points and rounding.
		List<float[]> oBoxes = CPathCollector.paths(pb);
		assertEquals(pfExpected.length, oBoxes.size());
		for (int i = 0; i < pfExpected.length; i++)
			assertArrayEquals(pfExpected[i], oBoxes.get(i), 1f, "shape " + i);
	}

	@Test
	void polyDrawClosesTheFigureAtACloseEntry() throws Exception {
		CTestDocument oTest = new CTestDocument();
		// The timeout makes a polyDraw that never returns fail the test instead of stalling the
		// run.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> oTest.mContext.polyDraw(points(10, 10, 50, 10, 0, 0),
				new int[] { PathIterator.SEG_MOVETO, PathIterator.SEG_LINETO, PathIterator.SEG_CLOSE }));
		oTest.mContext.strokePath();
		// The close entry's point (0, 0) is not drawn: the figure becomes move, line and close
		// (h), then the stroke.
		assertEquals("10 585 m\n50 585 l\nh\nS\n", CPDFTestUtil.content(oTest.close()));
	}

	@Test
	void curvesRefuseMismatchedPoints() throws Exception {
		CTestDocument oTest = new CTestDocument();
		// Three points cannot be a start point followed by whole groups of three, while four can,
		// as the first test shows.
		Exception e = assertThrows(Exception.class, () -> oTest.mContext.polyBezier(points(0, 0, 1, 1, 2, 2)));
		assertEquals("Invalid parameter", e.getMessage());
		// Two points with only one type entry are rejected as a mismatch.
		e = assertThrows(Exception.class, () -> oTest.mContext.polyDraw(points(0, 0, 1, 1), new int[] { PathIterator.SEG_MOVETO }));
		assertEquals("Invalid argument", e.getMessage());
	}

	@Test
	void lineStyleIgnoresValuesOutOfRange() throws Exception {
		byte[] pb = CPDFTestUtil.write(oDoc -> {
			CPageContext c = oDoc.addPage(CPDFPage.A4).getContext();
			c.saveState();
			c.setLineWidth(c.mm2pt(1));
			c.setLineCap(CPageContext.LINE_CAP_ROUND);
			// Values out of range are dropped without writing anything: cap 3 and join -1 leave
			// only "1 J" and "2 j", and setMiterLimit(1) leaves no operator.
			c.setLineCap(3);
			c.setLineJoin(CPageContext.LINE_JOIN_BEVEL);
			c.setLineJoin(-1);
			c.setMiterLimit(1);
			c.setMiterLimit(c.cm2pt(2.54f) / 18);
			c.setLineDash(3, 2, 0);
			c.setStrokeColor(255, 0, 0);
			c.restoreState();
		});
		// mm2pt(1) is 72 / 25.4 = 2.8346, written as 2.83; cm2pt(2.54) / 18 is 72 / 18 = 4, giving
		// "4 M"; and the colour 255, 0, 0 is scaled to 0..1 as "1 0 0 RG".
		assertEquals("q\n2.83 w\n1 J\n2 j\n4 M\n[3 2] 0 d\n1 0 0 RG\nQ\n", CPDFTestUtil.content(pb));
	}

	/** A document with one A5 page, kept open so a test can draw and then read it back. */
	private static final class CTestDocument {
		final ByteArrayOutputStream mOS = new ByteArrayOutputStream();
		final CEZPDFDocument mDoc = new CEZPDFDocument();
		final CPageContext mContext;

		CTestDocument() throws Exception {
			mDoc.create(mOS);
			mContext = mDoc.addPage(CPDFPage.A5).getContext();
			// A font is set up front so that text tests can draw straight away.
			mContext.setFont(FONT, 12, 0);
		}

		byte[] close() throws Exception {
			mDoc.close();
			return mOS.toByteArray();
		}
	}

	/** Each run of text that PDFBox extracts, with its left and right edge and top-down baseline. */
	private static List<Object[]> runs(byte[] pb) throws Exception {
		List<Object[]> oRuns = new ArrayList<>();
		try (PDDocument oDoc = Loader.loadPDF(pb)) {
			PDFTextStripper oStripper = new PDFTextStripper() {
				@Override
				protected void writeString(String sText, List<TextPosition> oPositions) {
					TextPosition oLast = oPositions.get(oPositions.size() - 1);
					// The y value comes from PDFBox's adjusted coordinates, measured down from the
					// top, so it matches the logical y given to the context.
					oRuns.add(new Object[] { sText, oPositions.get(0).getXDirAdj(), oLast.getXDirAdj() + oLast.getWidthDirAdj(), oLast.getYDirAdj() });
				}
			};
			oStripper.writeText(oDoc, new StringWriter());
		}
		return oRuns;
	}

	@Test
	void textIsEmbeddedAsASubsetAndExtractedInOrder() throws Exception {
		CTestDocument oTest = new CTestDocument();
		oTest.mContext.textOut(50, 50, "First line");
		oTest.mContext.textOut(50, 300, 80, "Second, right", CPageContext.DT_RIGHT);
		oTest.mContext.drawText(50, 100, 300, 200, "Third and\nfourth", 0);
		byte[] pb = oTest.close();
		// Extraction order follows drawing order, and the newline in the drawText string becomes a
		// separate line.
		assertEquals("First line\nSecond, right\nThird and\nfourth\n", CPDFTestUtil.text(pb));
		try (PDDocument oDoc = Loader.loadPDF(pb)) {
			PDResources oResources = oDoc.getPage(0).getResources();
			PDType0Font oFont = (PDType0Font) oResources.getFont(oResources.getFontNames().iterator().next());
			assertTrue(oFont.getDescendantFont() instanceof PDCIDFontType2);
			assertNotNull(oFont.getCOSObject().getDictionaryObject(COSName.TO_UNICODE));
			int nEmbedded = oFont.getFontDescriptor().getFontFile2().getCOSObject().getInt(COSName.LENGTH1);
			// A subset smaller than a fifth of the source file shows that only the used glyphs
			// were embedded.
			assertTrue(nEmbedded < new java.io.File(CPDFTestUtil.DEJAVU).length() / 5, "subset of " + nEmbedded + " bytes");
			// PDF widths are in thousandths of an em, so the expected width is the advance times
			// 1000 divided by units per em.
			assertEquals(FONT.getGlyphWidth(FONT.getGlyphIndex('F')) * 1000f / FONT.getUnitsPerEM(), oFont.getWidth(FONT.getGlyphIndex('F')), 1f);
		}
	}

	@Test
	void zeroWidthGlyphsTakeTheDefaultWidthAfterOthers() throws Exception {
		// U+02F7 and the zero-width U+0300 are neighbouring glyphs of DejaVu Sans.
		CTestDocument oTest = new CTestDocument();
		oTest.mContext.textOut(50, 50, "\u02F7\u0300");
		try (PDDocument oDoc = Loader.loadPDF(oTest.close())) {
			PDResources oResources = oDoc.getPage(0).getResources();
			PDType0Font oFont = (PDType0Font) oResources.getFont(oResources.getFontNames().iterator().next());
			assertEquals(FONT.getGlyphIndex('\u02F7') + 1, FONT.getGlyphIndex('\u0300'));
			assertEquals(500, oFont.getWidth(FONT.getGlyphIndex('\u02F7')), 1f);
			// PDFBox falls back to the default width, 1000 unless /DW says otherwise, for a glyph
			// without its own /W entry, so the zero-width glyph reads as 1000 rather than 0.
			assertEquals(1000, oFont.getWidth(FONT.getGlyphIndex('\u0300')));
		}
	}

	@Test
	void alignmentPlacesTextInItsBox() throws Exception {
		CTestDocument oTest = new CTestDocument();
		float fWidth = oTest.mContext.getTextExtent("centre")[0];
		// textOut(left, right, y, ...) centres within 100..300, so the run should start at 200
		// minus half the width.
		oTest.mContext.textOut(100, 300, 50, "centre", CPageContext.DT_HCENTER);
		oTest.mContext.textOut(100, 300, 80, "right", CPageContext.DT_RIGHT);
		// The middle of the 100..200 box is 150; the 6-point tolerance allows for the baseline
		// sitting below the vertical centre of the line.
		oTest.mContext.drawText(100, 100, 300, 200, "middle", CPageContext.DT_SINGLELINE | CPageContext.DT_VCENTER);
		oTest.mContext.drawText(100, 300, 300, 400, "bottom one\nbottom two", CPageContext.DT_BOTTOM);
		List<Object[]> oRuns = runs(oTest.close());
		assertEquals(200 - fWidth / 2, (float) oRuns.get(0)[1], 0.5f);
		assertEquals(300, (float) oRuns.get(1)[2], 0.5f);
		assertEquals(150, (float) oRuns.get(2)[3], 6f);
		assertEquals("bottom two", oRuns.get(4)[0]);
		float fBaseline = (float) oRuns.get(4)[3];
		assertTrue(fBaseline > 395 && fBaseline <= 400, "last baseline at " + fBaseline);
	}

	@Test
	void horizontalScalingAndLineSpacingApply() throws Exception {
		CTestDocument oTest = new CTestDocument();
		float fWidth = oTest.mContext.getTextExtent("scaled text")[0];
		oTest.mContext.textOut(50, 50, "scaled text");
		oTest.mContext.setHorizontalScaling(50);
		// Horizontal scaling of 50 halves the extent reported for the same string, and the drawn
		// run below must be half as wide too.
		assertEquals(fWidth / 2, oTest.mContext.getTextExtent("scaled text")[0], 0.01f);
		oTest.mContext.textOut(50, 80, "scaled text");
		oTest.mContext.setHorizontalScaling(100);
		oTest.mContext.setLineSpacingRatio(200);
		oTest.mContext.drawText(50, 100, 300, 300, "first\nsecond", 0);
		List<Object[]> oRuns = runs(oTest.close());
		float fDrawn = (float) oRuns.get(0)[2] - (float) oRuns.get(0)[1];
		assertEquals(fDrawn / 2, (float) oRuns.get(1)[2] - (float) oRuns.get(1)[1], 0.5f);
		// A line spacing ratio of 200 with a 12-point font puts baselines 12 × 200 / 100 = 24
		// points apart.
		assertEquals(24, (float) oRuns.get(3)[3] - (float) oRuns.get(2)[3], 0.1f);
	}

	@Test
	void drawTextBreaksBetweenWordsInsideTheBox() throws Exception {
		String sText = "This is a long paragraph that should wrap across several lines inside the box, "
				+ "and each line must break only at a space.";
		// A box that fits "wrap here" exactly, so the space after it is what runs over.
		float fWrap = 50 + new CTestDocument().mContext.getTextExtent("wrap here")[0] + 1;
		String[] psText = { sText, "wrap here wrap here wrap here" };
		float[] pfRight = { 250, fWrap };
		for (int i = 0; i < 2; i++) {
			CTestDocument oTest = new CTestDocument();
			oTest.mContext.drawText(50, 100, pfRight[i], 300, psText[i], 0);
			List<Object[]> oRuns = runs(oTest.close());
			StringBuilder sb = new StringBuilder();
			for (Object[] oRun : oRuns) {
				sb.append(sb.length() > 0 ? " " : "").append(oRun[0]);
				// Every run must start at or after the box's left edge of 50 and end before its
				// right edge, each within half a point.
				assertTrue((float) oRun[1] >= 49.5f && (float) oRun[2] <= pfRight[i] + 0.5f, oRun[0] + " ends at " + oRun[2]);
			}
			assertTrue(oRuns.size() > 2);
			// Joining the runs with single spaces gives back the input, so lines break only at
			// spaces and no word is split or lost.
			assertEquals(psText[i], sb.toString());
		}
	}

	@Test
	void underlineAndStrikeoutLieNextToTheBaseline() throws Exception {
		CTestDocument oTest = new CTestDocument();
		oTest.mContext.setFont(FONT, 12, CPDFFont.UNDERLINE | CPDFFont.STRIKEOUT);
		oTest.mContext.drawChars(50, 400, "chars".toCharArray(), new float[] { 7, 7, 7, 7, 7 }, 0, 5, false);
		oTest.mContext.textOut(50, 500, "textOut");
		List<float[]> oBoxes = CPathCollector.paths(oTest.close());
		assertEquals(4, oBoxes.size());
		for (int i = 0; i < 4; i++) {
			// Baselines on A5 are 595 − 400 = 195 and 595 − 500 = 95; each text draws its
			// underline first and then its strike-out.
			float fBaseline = i < 2 ? 195 : 95;
			float y = oBoxes.get(i)[1];
			// A horizontal line has the same minimum and maximum y.
			assertEquals(y, oBoxes.get(i)[3]);
			if (i % 2 == 0)
				assertTrue(y < fBaseline && y > fBaseline - 3, "underline at " + y);
			else
				assertTrue(y > fBaseline && y < fBaseline + 8, "strike-out at " + y);
		}
		// The underline of "chars" ends at 50 + 5 × 7 = 85, so it follows the caller's widths
		// rather than the font's.
		assertEquals(85, oBoxes.get(0)[2]);
	}

	@Test
	void drawCharsWorksAfterTextOutOnTheSamePage() throws Exception {
		CTestDocument oTest = new CTestDocument();
		oTest.mContext.textOut(50, 50, "Hello world");
		oTest.mContext.drawChars(50, 100, "abc".toCharArray(), new float[] { 8, 8, 8 }, 0, 3, true);
		oTest.mContext.textOut(50, 150, "A longer line of text");
		// Start 1 with count 7 draws "defghij", leaving out both dashes.
		oTest.mContext.drawChars(50, 200, "-defghij-".toCharArray(), new float[] { 8, 8, 8, 8, 8, 8, 8, 8, 8 }, 1, 7, false);
		// The caller's widths space the characters, so PDFBox may read gaps between them.
		assertEquals("Helloworld\nabc\nAlongerlineoftext\ndefghij\n", CPDFTestUtil.text(oTest.close()).replace(" ", ""));
	}
}
