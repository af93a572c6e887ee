package com.draledex.jezpdf.builder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
	static byte[] glyph(byte[] pbFont, int nGlyph) {
		ByteBuffer oFont = ByteBuffer.wrap(pbFont);
		boolean isLong = oFont.getShort(table(pbFont, "head")[0] + 50) == 1;
		int nLoca = table(pbFont, "loca")[0];
		int nGlyf = table(pbFont, "glyf")[0];
		int nStart = isLong ? oFont.getInt(nLoca + 4 * nGlyph) : (oFont.getShort(nLoca + 2 * nGlyph) & 0xFFFF) * 2;
		int nEnd = isLong ? oFont.getInt(nLoca + 4 * nGlyph + 4) : (oFont.getShort(nLoca + 2 * nGlyph + 2) & 0xFFFF) * 2;
		return Arrays.copyOfRange(pbFont, nGlyf + nStart, nGlyf + nEnd);
	}

	/** A glyph with its components, and theirs, of a font program. */
	static void addWithComponents(byte[] pbFont, int nGlyph, Set<Integer> oGlyphs) {
		byte[] pbGlyph = glyph(pbFont, nGlyph);
		if (oGlyphs.add(nGlyph) && pbGlyph.length > 0 && ByteBuffer.wrap(pbGlyph).getShort(0) < 0)
			for (int nComponent : components(pbGlyph))
				addWithComponents(pbFont, nComponent, oGlyphs);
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
			// Ǆ is D and Ž, and Ž is itself Z and a caron.
			int[] pnUsed = { oFont.getGlyphIndex('A'), oFont.getGlyphIndex('\u00E9'), oFont.getGlyphIndex('z'), oFont.getGlyphIndex('\u01C4') };
			byte[] pbSubset = oFont.getFontData(pnUsed);

			TreeSet<Integer> oExpected = new TreeSet<>();
			for (int nGlyph : pnUsed)
				addWithComponents(pbSource, nGlyph, oExpected);
			byte[] pbAccented = glyph(pbSource, pnUsed[1]);
			assertTrue(ByteBuffer.wrap(pbAccented).getShort(0) < 0, "é is a composite glyph");
			assertEquals(oFont.getGlyphIndex('e'), components(pbAccented).get(0));
			assertTrue(oExpected.containsAll(components(glyph(pbSource, oFont.getGlyphIndex('\u017D')))));

			int nTotal = 0;
			for (int nGlyph : oExpected) {
				byte[] pbGlyph = glyph(pbSource, nGlyph);
				assertTrue(pbGlyph.length > 0);
				assertArrayEquals(pbGlyph, glyph(pbSubset, nGlyph), sPath + " glyph " + nGlyph);
				nTotal += pbGlyph.length;
			}
			// Unused glyphs stay, with empty outlines.
			for (int nGlyph = 0; nGlyph < ByteBuffer.wrap(pbSubset).getShort(table(pbSubset, "maxp")[0] + 4); nGlyph++)
				if (!oExpected.contains(nGlyph))
					assertEquals(0, glyph(pbSubset, nGlyph).length, sPath + " glyph " + nGlyph);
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

	@Test
	void namesInLanguagesWithoutAStyleReadAsRegular(@TempDir Path oDir) throws Exception {
		// The first font of the collection, as a font file of its own: its table offsets count
		// from the start of the file either way. Its Chinese names have a family and no style.
		byte[] pbCollection = Files.readAllBytes(Paths.get("/usr/share/fonts/truetype/wqy/wqy-microhei.ttc"));
		int nFirst = ByteBuffer.wrap(pbCollection).getInt(12);
		byte[] pbFont = pbCollection.clone();
		System.arraycopy(pbCollection, nFirst, pbFont, 0, 12 + 16 * ByteBuffer.wrap(pbCollection).getShort(nFirst + 4));
		Path oFile = Files.write(oDir.resolve("wqy.ttf"), pbFont);
		CTrueTypeFont3 oFont = new CTrueTypeFont3();
		oFont.init(oFile.toString());
		assertTrue(Arrays.asList(oFont.getFullFontNames()).containsAll(List.of("WenQuanYi Micro Hei Regular", "文泉驿微米黑 Regular")));
	}
}
