/*
 * Holds the fixed ASCII pieces of PDF file syntax as ready-made byte arrays, so writers can emit
 * header, cross-reference, trailer, object, dictionary and stream tokens with a plain write. Each
 * array is built once with String.getBytes(), which uses the platform default charset; every
 * literal here is plain ASCII. Pieces carry their own separators: some end in a newline, some
 * begin with a space, and name keys begin with a slash, so the caller writes numbers and values
 * between them in the order PDF syntax expects.
 */
package com.draledex.jezpdf.builder;

/**
 * Only static arrays live here; they are shared and mutable, so writers pass them to output and
 * must not change their bytes.
 */
public class CBuiltInBytes {
	
	// File Header
	public static final byte[] PDF_HEADER						= "%PDF-1.5\n".getBytes();
	
	// Cross Reference Table Header
	public static final byte[] xref								= "xref\n".getBytes();
	/**
	 * First cross-reference entry, the head of the free list for object 0 with generation 65535.
	 * Counting the space before the newline it is exactly 20 bytes: 10 digits, space, 5 digits,
	 * space, 'f', space, newline.
	 */
	public static final byte[] _0000000000_65535_f_				= "0000000000 65535 f \n".getBytes();
	/**
	 * Tail of each in-use entry, written after a 10-digit zero-padded offset; its 10 bytes (space,
	 * generation 00000, space, 'n', space, newline) bring the entry to the same 20 bytes as the
	 * free entry.
	 */
	public static final byte[] _00000_n_						= " 00000 n \n".getBytes();
	
	// Trailer
	public static final byte[] trailer							= "trailer\n".getBytes();
	/**
	 * Trailer keys hold no trailing separator, so the writer adds a space before the number or
	 * reference that follows.
	 */
	public static final byte[] Size								= "/Size".getBytes();
	public static final byte[] Root								= "/Root".getBytes();
	/**
	 * Unlike the other keys, this one already ends in a space.
	 */
	public static final byte[] Encrypt							= "/Encrypt ".getBytes();
	/**
	 * Followed directly by the bracketed identifier array, so it needs no space.
	 */
	public static final byte[] ID								= "/ID".getBytes();
	
	// File Footer
	public static final byte[] startxref						= "startxref\n".getBytes();
	/**
	 * No trailing newline, so the file ends right after this marker.
	 */
	public static final byte[] EOF								= "%%EOF".getBytes();

	// Object Header Footer
	public static final byte[] _0_obj							= " 0 obj\n".getBytes();
	/**
	 * The object number is written before _0_obj's leading space, giving "N 0 obj" with generation
	 * 0; this closing marker ends in its own newline.
	 */
	public static final byte[] endobj							= "endobj\n".getBytes();
	
	// Dictionary
	public static final byte[] BEGIN_DICTIONARY					= "<<".getBytes();
	/**
	 * Dictionary delimiters carry no whitespace; callers add newlines around them where they want
	 * them.
	 */
	public static final byte[] END_DICTIONARY					= ">>".getBytes();
	
	// Stream
	public static final byte[] stream							= "stream\n".getBytes();
	/**
	 * Both stream markers end in a newline, so the stream data starts on the line after "stream".
	 */
	public static final byte[] endstream						= "endstream\n".getBytes();
			
	// Dictionary : Generic
	public static final byte[] Type								= "/Type".getBytes();
	/**
	 * Name keys begin with a slash and have no trailing space, so a key can be followed by '[',
	 * '<<' or another name directly, while a number needs a space written in between.
	 */
	public static final byte[] Parent							= "/Parent".getBytes();
	public static final byte[] MediaBox							= "/MediaBox".getBytes();
	public static final byte[] Contents							= "/Contents".getBytes();
	public static final byte[] Resources						= "/Resources".getBytes();
	public static final byte[] Filter							= "/Filter".getBytes();
	public static final byte[] Length							= "/Length".getBytes();
	public static final byte[] Length1							= "/Length1".getBytes();
	public static final byte[] Pages							= "/Pages".getBytes();
	public static final byte[] Names							= "/Names".getBytes();
	public static final byte[] AcroForm							= "/AcroForm".getBytes();
	public static final byte[] FlateDecode						= "/FlateDecode".getBytes();
	public static final byte[] Font								= "/Font".getBytes();
	/**
	 * Suffix of an indirect reference: after an object number it gives "N 0 R", always generation
	 * 0.
	 */
	public static final byte[] _0_R								= " 0 R".getBytes();
	public static final byte[] Catalog							= "/Catalog".getBytes();
	public static final byte[] CustomFiles						= "/CustomFiles".getBytes();
	public static final byte[] Subtype							= "/Subtype".getBytes();
	public static final byte[] CIDFontType						= "/CIDFontType".getBytes();
	public static final byte[] BaseFont							= "/BaseFont".getBytes();
	public static final byte[] FontDescriptor					= "/FontDescriptor".getBytes();
	public static final byte[] CIDSystemInfo					= "/CIDSystemInfo".getBytes();
	public static final byte[] Registry							= "/Registry".getBytes();
	/**
	 * Adobe and Identity lack the leading slash, so they are written as raw bytes and the caller
	 * supplies whatever delimiters surround them.
	 */
	public static final byte[] Adobe							= "Adobe".getBytes();
	public static final byte[] Ordering							= "/Ordering".getBytes();
	public static final byte[] Identity							= "Identity".getBytes();
	public static final byte[] Supplement						= "/Supplement".getBytes();
	/**
	 * Opens the width array with its bracket attached; the width entries go between this and
	 * END_WIDTHS.
	 */
	public static final byte[] BEGIN_WIDTHS						= "/W[".getBytes();
	/**
	 * Closes the width array and starts the default-width key in one piece; the trailing space
	 * lets the number follow directly.
	 */
	public static final byte[] END_WIDTHS						= "]/DW ".getBytes();
	public static final byte[] EmbeddedFile						= "/EmbeddedFile".getBytes();
	public static final byte[] Name								= "/Name".getBytes();
	public static final byte[] XObject							= "/XObject".getBytes();
	public static final byte[] Pattern							= "/Pattern".getBytes();
	public static final byte[] ExtGState						= "/ExtGState".getBytes();
	public static final byte[] ProcSet							= "/ProcSet".getBytes();
	public static final byte[] PDF								= "/PDF".getBytes();
	public static final byte[] Text								= "/Text".getBytes();
	public static final byte[] ImageB							= "/ImageB".getBytes();
	public static final byte[] ImageC							= "/ImageC".getBytes();
	public static final byte[] ImageI							= "/ImageI".getBytes();
	public static final byte[] Page								= "/Page".getBytes();
	public static final byte[] Type0							= "/Type0".getBytes();
	public static final byte[] Encoding							= "/Encoding".getBytes();
	public static final byte[] Identity_H						= "/Identity-H".getBytes();
	public static final byte[] DescendantFonts					= "/DescendantFonts".getBytes();
	public static final byte[] FontName							= "/FontName".getBytes();
	public static final byte[] Flags							= "/Flags".getBytes();
	public static final byte[] FontBBox							= "/FontBBox".getBytes();
	public static final byte[] ItalicAngle						= "/ItalicAngle".getBytes();
	public static final byte[] Ascent							= "/Ascent".getBytes();
	public static final byte[] Descent							= "/Descent".getBytes();
	public static final byte[] CapHeight						= "/CapHeight".getBytes();
	public static final byte[] StemV							= "/StemV".getBytes();
	public static final byte[] FontFile2						= "/FontFile2".getBytes();
	public static final byte[] EF								= "/EF".getBytes();
	public static final byte[] F								= "/F".getBytes();
	public static final byte[] Params							= "/Params".getBytes();
	public static final byte[] ModDate							= "/ModDate".getBytes();
	public static final byte[] Standard							= "/Standard".getBytes();
	/**
	 * Short keys such as /R, /V, /P, /O and /U must be followed by a space or delimiter, or a
	 * reader would join them with the next token; "/R2" would be one name.
	 */
	public static final byte[] R								= "/R".getBytes();
	public static final byte[] V								= "/V".getBytes();
	public static final byte[] P								= "/P".getBytes();
	public static final byte[] O								= "/O".getBytes();
	public static final byte[] U								= "/U".getBytes();
	public static final byte[] Count							= "/Count".getBytes();
	public static final byte[] Kids								= "/Kids".getBytes();
	public static final byte[] EmbeddedFiles					= "/EmbeddedFiles".getBytes();
	public static final byte[] Image							= "/Image".getBytes();
	public static final byte[] Width							= "/Width".getBytes();
	public static final byte[] Height							= "/Height".getBytes();
	public static final byte[] BitsPerComponent					= "/BitsPerComponent".getBytes();
	public static final byte[] ColorSpace						= "/ColorSpace".getBytes();
	public static final byte[] DeviceRGB						= "/DeviceRGB".getBytes();
	public static final byte[] DCTDecode						= "/DCTDecode".getBytes();
	public static final byte[] BM								= "/BM".getBytes();
	public static final byte[] ca								= "/ca".getBytes();
	public static final byte[] CA								= "/CA".getBytes();
	public static final byte[] DR								= "/DR".getBytes();
	public static final byte[] ToUnicode						= "/ToUnicode".getBytes();
	public static final byte[] Mask								= "/Mask".getBytes();
	public static final byte[] ImageMask						= "/ImageMask".getBytes();
	public static final byte[] T								= "/T".getBytes();
	public static final byte[] Annots							= "/Annots".getBytes();
	public static final byte[] FT								= "/FT".getBytes();
	public static final byte[] Ff								= "/Ff".getBytes();
	public static final byte[] DA								= "/DA".getBytes();
	public static final byte[] Fields							= "/Fields".getBytes();
	public static final byte[] Rect								= "/Rect".getBytes();
	public static final byte[] Opt								= "/Opt".getBytes();
	public static final byte[] AS								= "/AS".getBytes();
	public static final byte[] AP								= "/AP".getBytes();
	public static final byte[] N								= "/N".getBytes();
	public static final byte[] Off								= "/Off".getBytes();
	public static final byte[] MK								= "/MK".getBytes();
	public static final byte[] BC								= "/BC".getBytes();
	public static final byte[] BG								= "/BG".getBytes();
	public static final byte[] BS								= "/BS".getBytes();
	public static final byte[] BE								= "/BE".getBytes();
	public static final byte[] W								= "/W".getBytes();
	public static final byte[] S								= "/S".getBytes();
	public static final byte[] Matrix							= "/Matrix".getBytes();
	public static final byte[] Form								= "/Form".getBytes();
	public static final byte[] BBox								= "/BBox".getBytes();
	public static final byte[] FormType							= "/FormType".getBytes();
	public static final byte[] DV								= "/DV".getBytes();
	public static final byte[] Sig								= "/Sig".getBytes();
	public static final byte[] Q								= "/Q".getBytes();
	public static final byte[] DID								= "/DID".getBytes();
	public static final byte[] FILTER							= "/FILTER".getBytes();
	public static final byte[] UDOC_DATA						= "/UDOC_DATA".getBytes();
	public static final byte[] DeviceGray						= "/DeviceGray".getBytes();
	public static final byte[] SMask							= "/SMask".getBytes();

	
	// Generic Command
	public static final byte[] _0_Td							= " 0 Td\n".getBytes();
	
}
