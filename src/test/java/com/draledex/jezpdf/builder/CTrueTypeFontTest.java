/*
 * Tests the static font registry: loading a directory or single files, finding a face by family
 * and style with fallback, the errors for missing or non-font input, and text in TrueType,
 * OpenType and collection fonts written into a PDF. It also checks that a glyph subset keeps
 * nested composite components and that the ranged file reader restores its outer position. The
 * registry is shared static state, so it is emptied before each test. Most tests read fonts from
 * the system paths below and need those files installed.
 */
package com.draledex.jezpdf.builder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.draledex.jezpdf.builder.io.RandomAccessFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CTrueTypeFontTest {
	/**
	 * System font locations; tests using them fail if these fonts are not installed.
	 */
	private static final String LIBERATION = "/usr/share/fonts/truetype/liberation2/";
	private static final String WQY = "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc";
	private static final String NIMBUS = "/usr/share/fonts/opentype/urw-base35/NimbusSans-Regular.otf";

	/**
	 * A fresh directory per test, so a directory load sees only the files a test copies in under
	 * its own names.
	 */
	@TempDir
	Path mDir;

	@BeforeEach
	void emptyRegistry() {
		// Without this, faces registered by an earlier test would show up in registered() and in
		// lookups.
		CTrueTypeFontFactory.removeAll();
	}

	private static Set<String> registered() {
		// A set, so the comparison ignores the order in which names are returned.
		return new HashSet<>(Arrays.asList(CTrueTypeFontFactory.getSupportedFontNames()));
	}

	private void copy(String sFrom, String sTo) throws Exception {
		Files.copy(Paths.get(sFrom), mDir.resolve(sTo));
	}

	@Test
	void loadFontsRegistersEachFontUnderItsFullNames() throws Exception {
		// The upper-case extension is still loaded, as the expected names show.
		copy(LIBERATION + "LiberationSans-Regular.ttf", "a.TTF");
		copy(LIBERATION + "LiberationSans-Bold.ttf", "b.ttf");
		copy(NIMBUS, "c.otf");
		copy(WQY, "d.ttc");
		// Neither text file is registered, and loadFonts does not throw on them.
		Files.write(mDir.resolve("notes.txt"), "not a font".getBytes());
		Files.write(mDir.resolve("README"), "not a font".getBytes());
		CTrueTypeFontFactory.loadFonts(mDir.toString());
		// The single collection file adds six names, two faces each under English and Chinese full
		// names; every name is the family plus its style.
		assertEquals(new HashSet<>(Arrays.asList("Liberation Sans Regular", "Liberation Sans Bold", "Nimbus Sans Regular",
				"WenQuanYi Micro Hei Regular", "WenQuanYi Micro Hei Mono Regular", "文泉驿微米黑 Regular", "文泉驛微米黑 Regular",
				"文泉驿等宽微米黑 Regular", "文泉驛等寬微米黑 Regular")), registered());
		CTrueTypeFontFactory.removeAll();
		assertEquals(0, CTrueTypeFontFactory.getSupportedFontNames().length);
	}

	@Test
	void getFontFindsEachStyleAndFallsBack() throws Exception {
		CTrueTypeFontFactory.loadFonts(LIBERATION);
		String[] psStyles = { "Regular", "Bold", "Italic", "Bold Italic" };
		// Style values 0 to 3 must give Regular, Bold, Italic and Bold Italic in that order.
		for (int nStyle = 0; nStyle < 4; nStyle++)
			assertEquals("Liberation Sans " + psStyles[nStyle], CTrueTypeFontFactory.getFont("Liberation Sans", nStyle).getFullFontNames()[0]);

		// From here only Regular and Bold exist, so the lookups below exercise fallback.
		CTrueTypeFontFactory.removeAll();
		copy(LIBERATION + "LiberationSans-Regular.ttf", "regular.ttf");
		copy(LIBERATION + "LiberationSans-Bold.ttf", "bold.ttf");
		CTrueTypeFontFactory.loadFonts(mDir.toString());
		CTrueTypeFont oRegular = CTrueTypeFontFactory.getFont("Liberation Sans", 0);
		// With no Bold Italic face, bold plus italic returns the very same Bold instance.
		assertSame(CTrueTypeFontFactory.getFont("Liberation Sans", CPDFFont.BOLD), CTrueTypeFontFactory.getFont("Liberation Sans", CPDFFont.BOLD | CPDFFont.ITALIC));
		assertSame(oRegular, CTrueTypeFontFactory.getFont("Liberation Sans", CPDFFont.ITALIC));
		// Underline does not select a different face.
		assertSame(oRegular, CTrueTypeFontFactory.getFont("Liberation Sans", CPDFFont.UNDERLINE));
		Exception e = assertThrows(Exception.class, () -> CTrueTypeFontFactory.getFont("No Such Family", 0));
		assertEquals("Can not find No Such Family", e.getMessage());
	}

	@Test
	void addFontRefusesWhatIsNotAFont() throws Exception {
		// A missing path fails before any parsing, with its own message.
		Exception e = assertThrows(Exception.class, () -> CTrueTypeFontFactory.addFont("/no/such/font.ttf"));
		assertEquals("Can not find /no/such/font.ttf", e.getMessage());
		Path oText = Files.write(mDir.resolve("notes.txt"), "not a font".getBytes());
		e = assertThrows(Exception.class, () -> CTrueTypeFontFactory.addFont(oText.toString()));
		assertEquals("Maybe " + oText + " is not font file", e.getMessage());
		// DejaVu is TrueType outlines, so the OpenType loader finds no CFF table and fails.
		e = assertThrows(Exception.class, () -> new COpenTypeFont().init(CPDFTestUtil.DEJAVU));
		assertEquals("Can not find CFF tag", e.getMessage());
		// None of the failed adds left a name behind.
		assertEquals(0, CTrueTypeFontFactory.getSupportedFontNames().length);
	}

	@Test
	void textInTrueTypeOpenTypeAndCollectionFontsIsEmbedded() throws Exception {
		CTrueTypeFontFactory.addFont(LIBERATION + "LiberationSerif-Regular.ttf");
		CTrueTypeFontFactory.addFont(NIMBUS);
		CTrueTypeFontFactory.addFont(WQY);
		String[] psFamilies = { "Liberation Serif", "Nimbus Sans", "WenQuanYi Micro Hei" };
		byte[] pb = CPDFTestUtil.write(oDoc -> {
			CPageContext oContext = oDoc.addPage(CPDFPage.A4).getContext();
			for (int i = 0; i < 3; i++) {
				oContext.setFont(CTrueTypeFontFactory.getFont(psFamilies[i], 0), 14, 0);
				// Lines sit 50 units apart; only the collection font gets the Chinese text.
				oContext.textOut(50, 100 + 50 * i, psFamilies[i] + (i == 2 ? " 中文" : ""));
			}
			// Its loca table is not a whole number of 4-byte words long.
			oContext.setFont(CPDFTestUtil.font(CTrueTypeFont3Test.SHORT_LOCA), 14, 0);
			oContext.textOut(50, 300, "Extra light");
		});
		// Extraction gives back every string, so each font maps its glyphs back to Unicode.
		assertEquals("Liberation Serif\nNimbus Sans\nWenQuanYi Micro Hei 中文\nExtra light\n", CPDFTestUtil.text(pb));
		try (PDDocument oDoc = Loader.loadPDF(pb)) {
			PDResources oResources = oDoc.getPage(0).getResources();
			Set<String> oFonts = new HashSet<>();
			for (COSName oName : oResources.getFontNames())
				oFonts.add(oResources.getFont(oName).getName());
			// Four fonts, named by their PostScript names with no subset tag prefix.
			assertEquals(new HashSet<>(Arrays.asList("LiberationSerif", "NimbusSans-Regular", "WenQuanYiMicroHei", "DejaVuSans-ExtraLight")), oFonts);
		}
	}

	@Test
	void subsetHoldsTheComponentsOfComponents() throws Exception {
		byte[] pbSource = Files.readAllBytes(Paths.get(CPDFTestUtil.DEJAVU));
		CTrueTypeFont oFont = CPDFTestUtil.font(CPDFTestUtil.DEJAVU);
		// Ǆ is D and Ž, and Ž is itself Z and a caron.
		int nGlyph = oFont.getGlyphIndex('\u01C4');
		// Glyph 0 is asked for with the target; the buffer may be longer than the data, so only
		// mSize bytes are kept.
		CByteArray oSubset = oFont.getFontData(new int[] { 0, nGlyph }, null);
		byte[] pbSubset = Arrays.copyOf(oSubset.mData, oSubset.mSize);
		Set<Integer> oGlyphs = new TreeSet<>();
		CTrueTypeFont3Test.addWithComponents(pbSource, nGlyph, oGlyphs);
		// 5 glyphs: Ǆ, D, Ž, Z and the caron.
		assertEquals(5, oGlyphs.size());
		for (int nComponent : oGlyphs)
			assertArrayEquals(CTrueTypeFont3Test.glyph(pbSource, nComponent), CTrueTypeFont3Test.glyph(pbSubset, nComponent));
	}

	@Test
	void restoreReturnsToThePositionInTheOuterRange() throws Exception {
		try (RandomAccessFile oFile = new RandomAccessFile(CPDFTestUtil.DEJAVU, "r")) {
			// Start 100, length 1000; seek is relative to the range, so position 10 is file offset
			// 110.
			oFile.setRange(100, 1000);
			oFile.seek(10);
			oFile.setRange(500, 100);
			// Drops the inner range and puts back both the outer range and its position.
			oFile.restore();
			assertEquals(10, oFile.getFilePointer());
			// 100 plus 10 gives offset 110 of the whole file.
			assertEquals(Files.readAllBytes(Paths.get(CPDFTestUtil.DEJAVU))[110], oFile.readByte());
		}
	}

	@Test
	void selfChecksRunOnTheFontsTheyName() throws Exception {
		// On Linux the paths the two main methods name are relative to the working directory.
		File oFirst = new File("c:/temp/malgun.ttf");
		File oThird = new File("D:\\temp\\sample\\malgun.ttf");
		// Creates a relative c:/temp; the backslash name below is one plain file in the working
		// directory and needs no folder.
		oFirst.getParentFile().mkdirs();
		Files.copy(Paths.get(CPDFTestUtil.DEJAVU), oFirst.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(Paths.get(CPDFTestUtil.DEJAVU), oThird.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Passes if neither self-check throws.
		CTrueTypeFont.main(new String[0]);
		CTrueTypeFont3.main(new String[0]);
	}
}
