package com.draledex.jezpdf.builder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class CTrueTypeFont3Test {
	/** Short loca offsets, and a loca table that is not a whole number of 4-byte words long. */
	static final String SHORT_LOCA = "/usr/share/fonts/truetype/dejavu/DejaVuSans-ExtraLight.ttf";
	/** One font with long and one with short loca offsets. */
	private static final String[] FONTS = { CPDFTestUtil.DEJAVU, SHORT_LOCA };

	/** The offset and length of a table of a font program. */
	private static int[] table(byte[] pbFont, String sTag) {
		ByteBuffer oFont = ByteBuffer.wrap(pbFont);
		for (int i = 0; i < oFont.getShort(4); i++) {
			int nEntry = 12 + 16 * i;
			if (new String(pbFont, nEntry, 4, StandardCharsets.ISO_8859_1).equals(sTag))
				return new int[] { oFont.getInt(nEntry + 8), oFont.getInt(nEntry + 12) };
		}
		throw new AssertionError("no " + sTag + " table");
	}

	/** The outline bytes of a glyph, found through the head, loca and glyf tables. */
	private static byte[] glyph(byte[] pbFont, int nGlyph) {
		ByteBuffer oFont = ByteBuffer.wrap(pbFont);
		boolean isLong = oFont.getShort(table(pbFont, "head")[0] + 50) == 1;
		int nLoca = table(pbFont, "loca")[0];
		int nGlyf = table(pbFont, "glyf")[0];
		int nStart = isLong ? oFont.getInt(nLoca + 4 * nGlyph) : (oFont.getShort(nLoca + 2 * nGlyph) & 0xFFFF) * 2;
		int nEnd = isLong ? oFont.getInt(nLoca + 4 * nGlyph + 4) : (oFont.getShort(nLoca + 2 * nGlyph + 2) & 0xFFFF) * 2;
		return Arrays.copyOfRange(pbFont, nGlyf + nStart, nGlyf + nEnd);
	}

	/** The component glyphs of a composite glyph. */
	private static List<Integer> components(byte[] pbGlyph) {
		List<Integer> oComponents = new ArrayList<>();
		ByteBuffer oGlyph = ByteBuffer.wrap(pbGlyph);
		int nFlags, nPos = 10;
		do {
			nFlags = oGlyph.getShort(nPos);
			oComponents.add(oGlyph.getShort(nPos + 2) & 0xFFFF);
			nPos += 4 + ((nFlags & 1) != 0 ? 4 : 2) + ((nFlags & 8) != 0 ? 2 : (nFlags & 0x40) != 0 ? 4 : (nFlags & 0x80) != 0 ? 8 : 0);
		} while ((nFlags & 0x20) != 0);
		return oComponents;
	}

	@Test
	void subsetHoldsTheUsedGlyphsAndTheirComponents() throws Exception {
		for (String sPath : FONTS) {
			byte[] pbSource = Files.readAllBytes(Paths.get(sPath));
			CTrueTypeFont3 oFont = new CTrueTypeFont3();
			oFont.init(sPath);
			int[] pnUsed = { oFont.getGlyphIndex('A'), oFont.getGlyphIndex('\u00E9'), oFont.getGlyphIndex('z') };
			byte[] pbSubset = oFont.getFontData(pnUsed);

			TreeSet<Integer> oExpected = new TreeSet<>();
			for (int nGlyph : pnUsed)
				oExpected.add(nGlyph);
			byte[] pbAccented = glyph(pbSource, pnUsed[1]);
			assertTrue(ByteBuffer.wrap(pbAccented).getShort(0) < 0, "é is a composite glyph");
			List<Integer> oComponents = components(pbAccented);
			assertEquals(oFont.getGlyphIndex('e'), oComponents.get(0));
			oExpected.addAll(oComponents);

			int nTotal = 0;
			for (int nGlyph : oExpected) {
				byte[] pbGlyph = glyph(pbSource, nGlyph);
				assertTrue(pbGlyph.length > 0);
				assertArrayEquals(pbGlyph, glyph(pbSubset, nGlyph), sPath + " glyph " + nGlyph);
				nTotal += pbGlyph.length;
			}
			assertEquals(nTotal, table(pbSubset, "glyf")[1]);
			assertArrayEquals(Arrays.copyOfRange(pbSource, table(pbSource, "hmtx")[0], table(pbSource, "hmtx")[0] + table(pbSource, "hmtx")[1]),
					Arrays.copyOfRange(pbSubset, table(pbSubset, "hmtx")[0], table(pbSubset, "hmtx")[0] + table(pbSubset, "hmtx")[1]));
		}
	}

	@Test
	void lookupsAgreeWithTheFileReader() throws Exception {
		for (String sPath : FONTS) {
			CTrueTypeFont3 oMemory = new CTrueTypeFont3();
			oMemory.init(sPath);
			CTrueTypeFont oFile = CPDFTestUtil.font(sPath);
			for (char ch : "Az é€\u4E2D".toCharArray()) {
				assertEquals(oFile.getGlyphIndex(ch), oMemory.getGlyphIndex(ch));
				assertEquals(oFile.getGlyphWidth(oFile.getGlyphIndex(ch)), oMemory.getGlyphWidth(oMemory.getGlyphIndex(ch)));
			}
			assertEquals(oFile.getKerning('A', 'V'), oMemory.getKerning('A', 'V'));
			assertEquals(oFile.getUnitsPerEM(), oMemory.getUnitsPerEM());
			assertEquals(oFile.getWinAscent(), oMemory.getWinAscent());
			assertEquals(oFile.getWinDescent(), oMemory.getWinDescent());
			assertEquals(oFile.getUnderlinePosition(), oMemory.getUnderlinePosition());
			assertEquals(oFile.getPostscriptFontName(), oMemory.getPostscriptFontName());
			assertArrayEquals(oFile.getFullFontNames(), oMemory.getFullFontNames());
		}
	}
}
