/*
 * Loads a TrueType font file into memory, reads its metrics, names, format-4 character map and
 * horizontal kerning pairs, and builds a subset font that holds only chosen glyphs. init reads the
 * file and hands the bytes to _loadTable. _loadTable walks the table directory twice: first to
 * size a buffer for the tables kept verbatim (head, maxp, hmtx, hhea, kern) plus two reserved
 * directory slots, then to parse tables into fields and copy the kept ones into mPreBuiltFont.
 * getFontData later expands the requested glyph ids with their composite components, copies their
 * outlines, rebuilds loca, and appends both tables after mPreBuiltFont, filling the two reserved
 * slots.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CDataRandomAccessStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every public method other than init reads state that init sets, so init must succeed on an
 * instance before glyph lookup, width, kerning, naming or subsetting calls.
 */
public class CTrueTypeFont3
{
	/* TAG define */
	// 'loca' = 32bit Tag = 0x6c6f6361
	private static final long n32LocaTag = 0x6c6f6361;
	// 'head' = 32bit Tag = 0x68656164
	private static final long n32HeadTag = 0x68656164;	
	// 'cmap' = 32bit Tag = 0x636d6170
	private static final long n32CmapTag = 0x636d6170;
	// 'glyf' = 32bit Tag = 0x676c7966
	private static final long n32GlyfTag = 0x676c7966;	
	// 'name' = 32bit Tag = 0x6e616d65
	private static final long n32NameTag = 0x6e616d65;
	// 'maxp' = 32bit Tag = 0x6d617870
	private static final long n32MaxpTag = 0x6d617870;
	// 'hhea' = 32bit Tag = 0x68686561
	private static final long n32HheaTag = 0x68686561;
	// 'hmtx' = 32bit Tag = 0x686d7478
	private static final long n32HmtxTag = 0x686d7478;
	// 'EBDT' = 32bit Tag = 0x45424454
	private static final long n32EBDTTag = 0x45424454;
	// 'EBLC' = 32bit Tag = 0x45424c43
	private static final long n32EBLCTag = 0x45424c43;
	// 'EBSC' = 32bit Tag = 0x45425343
	private static final long n32EBSCTag = 0x45425343;
	// 'gasp' = 32bit Tag = 0x67617370
	private static final long n32GaspTag = 0x67617370;
	// 'DSIG' = 32bit Tag = 0x44534947
	private static final long n32DsigTag = 0x44534947;
	// 'LTSH' = 32bit Tag = 0x4c545348
	private static final long n32LtshTag = 0x4c545348;
	// 'PCLT' = 32bit Tag = 0x50434c54
	private static final long n32PcltTag = 0x50434c54;
	// 'VDMX' = 32bit Tag = 0x56444d58
	private static final long n32VdmxTag = 0x56444d58;		
	// 'cvt ' = 32bit Tag = 0x63767420
	private static final long n32Cvt_Tag = 0x63767420;
	// 'prep' = 32bit Tag = 0x70726570
	private static final long n32PrepTag = 0x70726570;
	// 'hdmx' = 32bit Tag = 0x68646d78
	private static final long n32HdmxTag = 0x68646d78;
	// 'OS/2' = 32bit Tag = 0x4f532f32
	private static final long n32OS2Tag = 0x4f532f32;	
	// 'fpgm' = 32bit Tag = 0x6670676d
	private static final long n32FpgmTag = 0x6670676d;
	// 'post' = 32bit Tag = 0x706f7374
	private static final long n32PostTag = 0x706f7374;
	// 'kern' = 32bit Tag = 0x6b65726e
	private static final long n32KernTag = 0x6b65726e;
	// 'GSUB' = 32bit Tag = 0x47535542
	private static final long n32GSUBTag = 0x47535542;	
	// 'HanY' = 32bit Tag = 0x48616e59
	private static final long n32HanYTag = 0x48616e59;
	// 'mort' = 32bit Tag = 0x6d6f7274
	private static final long n32MortTag = 0x6d6f7274;
	// 'vhea' = 32bit Tag = 0x76686561
	private static final long n32VheaTag = 0x76686561;
	// 'vmtx' = 32bit Tag = 0x766D7478
	private static final long n32VmtxTag = 0x766D7478;
	
	
	
	
	/**
	 * Bit flags of a composite glyph component record, tested in _getCompositeGlyph to decide how
	 * many argument and transform bytes follow each component.
	 */
	private static final short ARG_1_AND_2_ARE_WORDS = 0x0001;
    private static final short ARGS_ARE_XY_VALUES = 0x0002;
    private static final short ROUND_XY_TO_GRID = 0x0004;
    private static final short WE_HAVE_A_SCALE = 0x0008;
    private static final short RESERVED = 0x0010;
    private static final short MORE_COMPONENTS = 0x0020;
    private static final short WE_HAVE_AN_X_AND_Y_SCALE = 0x0040;
    private static final short WE_HAVE_A_TWO_BY_TWO = 0x0080;
    private static final short WE_HAVE_INSTRUCTIONS = 0x0100;
    private static final short USE_MY_METRICS = 0x0200;
    

	
	

	/**
	 * Holds the 12-byte header, a directory with one 16-byte entry per kept table, and the copied
	 * table data. The last two directory entries stay zero until getFontData writes loca and glyf
	 * into them.
	 */
	private byte[] mPreBuiltFont;
	
	
	/**
	 * A value of 0 means loca holds 16-bit offsets stored halved, and any other value means 32-bit
	 * offsets. _copyGlyph, _makeGlyfTable, _makeLocaTable and _getCompositeGlyph all branch on it.
	 */
	private short mIndexToLocFormat;
	private int mUnitsPerEm;
	private short mXMin;
	private short mYMin;
	private short mXMax;
	private short mYMax;
	private int mMacStyle;
	
	/**
	 * Number of full 4-byte advance/side-bearing entries in hmtx; glyphs at or past this index
	 * reuse the last advance in getGlyphWidth.
	 */
	private int mNumberOfHMetrics;
	
	private short mMacAscent;
	private short mMacDescent;
	private short mMacLineGap;
	/**
	 * Window over the source hmtx bytes; positions are relative to the table start.
	 */
	private CDataRandomAccessStream mHorMetric;
	
	/**
	 * Glyph count from maxp; bounds the empty loca entries written by _makeLocaTable and the
	 * component ids accepted in _getCompositeGlyph.
	 */
	private int mNumGlyphs;
	private String mPostscriptFontName;
	private String[] mFullFontNames;
	private String[] mFontFamilyNames;
	/**
	 * Overwritten by every cmap encoding record that _loadEncodingFormat4 visits, so after loading
	 * it holds the accepted record or, if none was accepted, the last record read. getGlyphIndex
	 * tests it.
	 */
	private int mPlatformID;
	private int mEncodingID;
	
	// coverage mapping
	private int[] mStartCount;
	private int[] mEndCount;
	private int[] mIdRangeOffset;
	/**
	 * Every 16-bit word after idRangeOffset up to the end of the cmap table;
	 * _getGlyphIndexByFormat4 indexes into it relative to the idRangeOffset array.
	 */
	private int[] mGlyphIdArray;
	private int[] mIdDelta;
	/**
	 * Stays 0 when no Windows format-4 subtable is found, which makes glyph lookup return 0
	 * without touching the null arrays.
	 */
	private int mSegCount;
	
	private short mStrikeoutThickness;
	private short mStrikeoutPosition;
	
	private short mTypoAscender;
	private short mTypoDescender;
	private short mTypoLineGap;
	private short mWinAscent;
	private short mWinDescent;
	private short mWinLineGap;
	/**
	 * Read from OS/2 and returned as is; mWinLineGap, in contrast, is derived rather than read.
	 */
	private short mFsSelection;
	
	private short mFirstCharIndex;
	private short mLastCharIndex;
	
	/**
	 * Each key holds the left glyph in the high 16 bits and the right glyph in the low 16 bits,
	 * with mKernValue as the parallel value array. The first mNumKernPairs slots are filled, and
	 * getKerning binary-searches them.
	 */
	private int[] mKernPair;
	private int[] mKernValue;
	private int mNumKernPairs;
	
	private int mItalicAngle;
	private short mUnderlinePosition;
	private short mUnderlineThickness;
	
	/**
	 * Both are windows into the whole font buffer; setPosition is relative to the table start,
	 * while getStream returns the full backing array, which is why _copyGlyph adds getBaseOffset.
	 */
	private CDataRandomAccessStream mLoca;
	private CDataRandomAccessStream mGlyf;
	
	/**
	 * Throws if the file is missing and closes the input stream even when parsing fails.
	 */
	public void init(String sFilePath) throws Exception 
	{
		File file = new File(sFilePath);
		FileInputStream fis = null;
		CDataRandomAccessStream dis = new CDataRandomAccessStream();

		if (!file.exists()) {
			throw new Exception("Can not load " + sFilePath + " file");
		}
		
		try {
			fis = new FileInputStream(file);
			// The buffer is sized to the whole file because substreams for loca, glyf and hmtx
			// keep pointing into it after loading.
			byte[] pbFontData = new byte[(int)file.length()];
			fis.read(pbFontData);
			dis.init(pbFontData, 0, (int) file.length());
			_loadTable(dis);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}
	
	/**
	 * The first pass sizes the output and the second pass parses and copies; the derived line gap
	 * is computed only after both, so directory order does not matter.
	 */
	protected void _loadTable(CDataRandomAccessStream dis) throws IOException
	{
		byte[] pbTrueTypeFileHeader = new byte[12];
		CDataRandomAccessStream subStream = new CDataRandomAccessStream();
		CDataRandomAccessStream preBuiltFontStream = new CDataRandomAccessStream();
		
		// numTables follows the 4-byte sfnt version.
		dis.skip(4);
		int nNumOfTable = dis.readUnsignedShort();
		
		// copy version,numTables,searchRange,entrySelector,rangeShift
		dis.setPosition(0);
		// The copied header keeps the source searchRange, entrySelector and rangeShift; only
		// numTables is rewritten at the end.
		dis.readBytes(pbTrueTypeFileHeader);
		
		int nTotalDataBytes = 0;
		int nEssentialTable = 0;
		
		// Each directory entry is tag, checksum, offset and length, four 32-bit words, so the two
		// middle reads skip checksum and offset.
		for (int i = 0; i < nNumOfTable; i++) {
			long u32Tag = dis.readUnsignedInt();
			dis.readUnsignedInt();
			dis.readUnsignedInt();
			long u32Length = dis.readUnsignedInt();
			
			// for write essential font data
			if ((u32Tag == n32LocaTag) || (u32Tag == n32GlyfTag)) {
				// their data is rebuilt later, only the directory entry is reserved
				nEssentialTable++;
			} else if ((u32Tag == n32HeadTag) || (u32Tag == n32MaxpTag) || (u32Tag == n32HmtxTag) || (u32Tag == n32KernTag) || (u32Tag == n32HheaTag)) {
				nEssentialTable++;
				nTotalDataBytes += u32Length;
			}
		}

		// Table data starts after the header and the directory. Example: seven kept entries (five
		// copied plus loca and glyf) give 7 * 16 + 12 = 124, so the first copied table lands at
		// byte 124.
		int nTableDataOffset = nEssentialTable * 16 + 12;
		byte[] pbPreBuiltFont = new byte[nTableDataOffset + nTotalDataBytes];
		preBuiltFontStream.init(pbPreBuiltFont);
		// 12 is the size of TrueType font header
		preBuiltFontStream.writeBytes(pbTrueTypeFileHeader);

		// Rewind to the first directory entry for the parsing pass.
		dis.setPosition(12);
		
		for (int i = 0; i < nNumOfTable; i++) {
			// get a Tag of this table
			long u32Tag = dis.readInt();
			// get a checksum of this table
			long u32CheckSum = dis.readInt();
			// get a address offset of this table
			long u32Offset = dis.readInt();
			// get a lengh of this table
			long u32Length = dis.readInt();
			
			// cmap is parsed for glyph lookup but not copied into the subset.
			if (u32Tag == n32CmapTag) {
				dis.setSubstream(subStream, (int)u32Offset, (int)u32Length);
				_loadEncodingFormat4(subStream);
			} else if (u32Tag == n32HeadTag) {
				// For every copied table, the directory entry is written at the current directory
				// position, the data is written at nTableDataOffset, and the directory position is
				// restored. The data therefore appears in the source directory order, each block
				// right after the previous one.
				dis.setSubstream(subStream, (int)u32Offset, (int)u32Length);
				_loadHeadTable(subStream);
				
				preBuiltFontStream.writeInt((int)u32Tag);
				preBuiltFontStream.writeInt((int)u32CheckSum);
				preBuiltFontStream.writeInt(nTableDataOffset);
				preBuiltFontStream.writeInt((int)u32Length);
				
				int nPos = preBuiltFontStream.getPosition();
				preBuiltFontStream.setPosition(nTableDataOffset);
				preBuiltFontStream.writeBytes(dis.getStream(), (int)u32Offset, (int)u32Length);
				preBuiltFontStream.setPosition(nPos);
				nTableDataOffset += u32Length;
			} else if (u32Tag == n32LocaTag) {
				// loca and glyf are only referenced here; their directory slots are left zero for
				// getFontData.
				mLoca = new CDataRandomAccessStream();
				dis.setSubstream(mLoca, (int)u32Offset, (int)u32Length);
			} else if (u32Tag == n32GlyfTag) {
				mGlyf = new CDataRandomAccessStream();
				dis.setSubstream(mGlyf, (int)u32Offset, (int)u32Length);
			} else if (u32Tag == n32NameTag) {
				dis.setSubstream(subStream, (int)u32Offset, (int)u32Length);
				_loadNameTable(subStream);
			} else if (u32Tag == n32MaxpTag) {
				dis.setSubstream(subStream, (int)u32Offset, (int)u32Length);
				_loadMaxpTable(subStream);
				
				preBuiltFontStream.writeInt((int)u32Tag);
				preBuiltFontStream.writeInt((int)u32CheckSum);
				preBuiltFontStream.writeInt(nTableDataOffset);
				preBuiltFontStream.writeInt((int)u32Length);

				int nPos = preBuiltFontStream.getPosition();
				preBuiltFontStream.setPosition(nTableDataOffset);
				preBuiltFontStream.writeBytes(dis.getStream(), (int)u32Offset, (int)u32Length);
				preBuiltFontStream.setPosition(nPos);
				nTableDataOffset += u32Length;
			} else if (u32Tag == n32HmtxTag) {
				// hmtx is both kept for getGlyphWidth and copied into the subset.
				mHorMetric = new CDataRandomAccessStream();
				dis.setSubstream(mHorMetric, (int)u32Offset, (int)u32Length);
				
				preBuiltFontStream.writeInt((int)u32Tag);
				preBuiltFontStream.writeInt((int)u32CheckSum);
				preBuiltFontStream.writeInt(nTableDataOffset);
				preBuiltFontStream.writeInt((int)u32Length);

				int nPos = preBuiltFontStream.getPosition();
				preBuiltFontStream.setPosition(nTableDataOffset);
				preBuiltFontStream.writeBytes(dis.getStream(), (int)u32Offset, (int)u32Length);
				preBuiltFontStream.setPosition(nPos);
				nTableDataOffset += u32Length;
			} else if (u32Tag == n32HheaTag) {
				dis.setSubstream(subStream, (int)u32Offset, (int)u32Length);
				_loadHheaTable(subStream);
				
				preBuiltFontStream.writeInt((int)u32Tag);
				preBuiltFontStream.writeInt((int)u32CheckSum);
				preBuiltFontStream.writeInt(nTableDataOffset);
				preBuiltFontStream.writeInt((int)u32Length);
				
				int nPos = preBuiltFontStream.getPosition();
				preBuiltFontStream.setPosition(nTableDataOffset);
				preBuiltFontStream.writeBytes(dis.getStream(), (int)u32Offset, (int)u32Length);
				preBuiltFontStream.setPosition(nPos);
				nTableDataOffset += u32Length;
			} else if (u32Tag == n32KernTag) {
				dis.setSubstream(subStream, (int)u32Offset, (int)u32Length);
				_loadKernTable(subStream);
				
				preBuiltFontStream.writeInt((int)u32Tag);
				preBuiltFontStream.writeInt((int)u32CheckSum);
				preBuiltFontStream.writeInt(nTableDataOffset);
				preBuiltFontStream.writeInt((int)u32Length);

				int nPos = preBuiltFontStream.getPosition();
				preBuiltFontStream.setPosition(nTableDataOffset);
				preBuiltFontStream.writeBytes(dis.getStream(), (int)u32Offset, (int)u32Length);
				preBuiltFontStream.setPosition(nPos);
				nTableDataOffset += u32Length;
			} else if (u32Tag == n32OS2Tag) {
				dis.setSubstream(subStream, (int)u32Offset, (int)u32Length);
				// Skips version through ySuperscriptYOffset, thirteen 16-bit fields, to reach
				// yStrikeoutSize.
				subStream.skip(26);
				
				mStrikeoutThickness = subStream.readShort();
				mStrikeoutPosition = subStream.readShort();
				
				// skip sFamilyClass ~ achVendID
				subStream.skip(32);

				// These fields follow in OS/2 order: fsSelection, first and last char index, typo
				// ascender, descender and line gap, then win ascent and descent.
				mFsSelection = subStream.readShort();
				mFirstCharIndex = subStream.readShort();
				mLastCharIndex = subStream.readShort();
				mTypoAscender = subStream.readShort();
				mTypoDescender = subStream.readShort();
				mTypoLineGap = subStream.readShort();
				mWinAscent = subStream.readShort();
				mWinDescent = subStream.readShort();
		     } else if (u32Tag == n32PostTag) {
				dis.setSubstream(subStream, (int)u32Offset, (int)u32Length);
				
				// Skips the 4-byte post version; italicAngle is kept as the raw 16.16 fixed-point
				// int.
				subStream.skip(4);
				mItalicAngle = subStream.readInt();
				mUnderlinePosition = subStream.readShort();
				mUnderlineThickness = subStream.readShort();	
		     }
		}
		
		// Extra leading is the typo line gap minus how far the win span exceeds the typo span.
		// Example: TypoLineGap 400, WinAscent 2000, WinDescent 500, TypoAscender 1800,
		// TypoDescender -400 gives 400 - (2500 - 2200) = 100; with TypoLineGap 0 it is -300, which
		// is clamped to 0.
		short externalLeading = (short)( mTypoLineGap - ((mWinAscent + mWinDescent) - (mTypoAscender - mTypoDescender)) );
		// Value must not drop under 0.
		externalLeading = (short)Math.max(0, externalLeading);
		mWinLineGap = (short)(mMacLineGap + externalLeading);
		// numTables becomes the kept count including the two reserved slots, which getFontData
		// reads back to locate those slots.
		preBuiltFontStream.setPosition(4);
		preBuiltFontStream.writeShort((short)nEssentialTable);
		mPreBuiltFont = preBuiltFontStream.getStream();
	}
	
	/**
	 * Both arguments are packed into one key exactly as the kern pairs were read, so callers must
	 * pass the same kind of ids that the kern table pairs hold, which are glyph indices in
	 * TrueType kern format 0. Returns 0 when there is no kern data or no matching pair.
	 */
	public int getKerning(int firstUnicode, int secondUnicode)
	{
		int nLeft;
		int nRight;
		int nCenter;
		int key;

		if (mKernPair == null) {
			return 0;
		}

		// Example: first 0x0024, second 0x0030 gives key 0x00240030.
		key = (firstUnicode << 16) | (secondUnicode & 0x0000FFFF);
		nLeft = 0;
		nRight = mNumKernPairs - 1;

		while (nLeft <= nRight) {
			nCenter = (nLeft + nRight) / 2;
			if (key == mKernPair[nCenter]) {
				return mKernValue[nCenter];
			}
			
			// The search relies on mKernPair being in ascending order.
			if (key >= mKernPair[nCenter]) {
				nLeft = nCenter + 1;
			} else {
				// Stops when the key is below the first entry, so nRight never goes negative.
				if (nCenter == 0) {
					break;
				}

				nRight = nCenter - 1;
			}
		}
		
		return 0;
	}
	
	
	/**
	 * Collects pairs from every subtable that passes the coverage test, appending each subtable's
	 * pairs after those already read.
	 */
	private void _loadKernTable(CDataRandomAccessStream dis)
	{
		mNumKernPairs = 0;
		
		// version
		dis.skip(2);
		// The kern header is a 16-bit version and a 16-bit table count.
		int nNumTables = dis.readUnsignedShort();
		
		int nSubTableLength = 0;
	    
		for ( int k = 0; k < nNumTables; k++ ) {
			int nSubTableOffset = dis.getPosition();
			dis.skip(2);
			
			nSubTableLength = dis.readUnsignedShort();
			int nCoverage = dis.readUnsignedShort();
			
			// The mask ignores only the override bit, so a subtable is accepted only when it is
			// format 0, horizontal, and neither minimum nor cross-stream.
			if ( (nCoverage & 0xfff7) == 0x0001 ) {
				int nPairs = dis.readUnsignedShort();
				
				// A later subtable grows both arrays and keeps the pairs already read.
				if (mKernPair != null) {
					int[] temp = mKernPair;
					mKernPair = new int[mNumKernPairs + nPairs];
					System.arraycopy(temp, 0, mKernPair, 0, mNumKernPairs);
					
					temp = mKernValue;
					mKernValue = new int[mNumKernPairs + nPairs];
					System.arraycopy(temp, 0, mKernValue, 0, mNumKernPairs);
				} else {
					mKernPair = new int[nPairs];
					mKernValue = new int[nPairs];
				}
				
				// searchRange,entrySelector,rangeShift stu16
				dis.skip(6);
				for (int j = 0; j < nPairs; j++) {
					// left and right glyph packed into one key
					mKernPair[mNumKernPairs] = dis.readInt();
					mKernValue[mNumKernPairs] = dis.readShort();
					mNumKernPairs++;
				}
			}
			
			// Moves to the next subtable by its declared length from its own start, whether it was
			// read or skipped.
			dis.setPosition(nSubTableOffset + nSubTableLength);
		}
	}
	
	
	
	
	
	/**
	 * Takes the first Windows record with encoding 0 or 1 whose subtable is format 4, fills the
	 * segment arrays and returns. Other formats restore the record position and continue.
	 */
	protected void _loadEncodingFormat4(CDataRandomAccessStream dis)
	{
		// skip version
		dis.skip(2);
		
		short n16NumOfEncodingTable = dis.readShort();
	
		for (int nEncoding = 0; nEncoding < n16NumOfEncodingTable; nEncoding++) {
			mPlatformID = dis.readUnsignedShort();
			mEncodingID = dis.readUnsignedShort();
			// The subtable offset is measured from the start of the cmap table, which is position
			// 0 of this substream.
			long u32Offset = dis.readUnsignedInt();
			
			// WindowsTM platform which uses Unicode encoding(0x0003,support code values between 0 and 0xFFFF), SYMBOL_CHARSET(support code values at 0xF000-0xF0FF)
			if (mPlatformID == 3 && (mEncodingID == 0 || mEncodingID == 1)) {
				int nPos = dis.getPosition();
				dis.setPosition((int)u32Offset);
				
				int n16Format = dis.readUnsignedShort();
				if (n16Format == 4) {
					// length stu16
					// language stu16
					dis.skip(4);
					int n16SegCountX2 = dis.readUnsignedShort();
	
					mSegCount = n16SegCountX2 / 2;
					
					// searchRange stu16
					// entrySelector stu16
					// rangeShift stu16
					dis.skip(6);
					
					// The arrays follow the format-4 order: endCode, a pad word, startCode,
					// idDelta and idRangeOffset, each with mSegCount entries.
					mEndCount = new int[mSegCount];
					for (int i = 0; i < mSegCount; i++) {
						mEndCount[i] = dis.readUnsignedShort();
					}
					
					// reservedPad stu16
					dis.skip(2);
					
					
					mStartCount = new int[mSegCount];
					for (int i = 0; i < mSegCount; i++) {
						mStartCount[i] = dis.readUnsignedShort();
					}
					
					mIdDelta = new int[mSegCount];
					for (int i = 0; i < mSegCount; i++) {
						mIdDelta[i] = dis.readUnsignedShort();
					}

					mIdRangeOffset = new int[mSegCount];
					for (int i = 0; i < mSegCount; i++) {
						mIdRangeOffset[i] = dis.readUnsignedShort();
					}
				
					int i = 0;
					// Sized by remaining bytes, which is at least the number of 16-bit words the
					// loop reads up to the end of the cmap table.
					mGlyphIdArray = new int[dis.remaining()];
					while (dis.hasRemaining()) {
						mGlyphIdArray[i] = dis.readUnsignedShort();
						i++;
					}

					return;
				} else {
					// Rewinds to the encoding record after this one.
					dis.setPosition(nPos);
				}
			}
		}
	}
	
	/**
	 * Offsets follow the head layout: 18 bytes before unitsPerEm, 16 bytes of timestamps, the
	 * bounding box, macStyle, then two skipped shorts before indexToLocFormat.
	 */
	protected void _loadHeadTable(CDataRandomAccessStream dis)
	{
		// skip version,fontRevision,checkSumAdjustment,magicNumber,
		// flags
		dis.skip(18);
		
		mUnitsPerEm = dis.readUnsignedShort();
		
		// created,modified
		dis.skip(16);
		
		mXMin = dis.readShort();
		mYMin = dis.readShort();
		mXMax = dis.readShort();
		mYMax = dis.readShort();
		mMacStyle = dis.readUnsignedShort();
		
		// skip lowestRecPPEM,fontDirectionHint
		dis.skip(4);
		mIndexToLocFormat = dis.readShort();
	}
	
	/**
	 * The 24 skipped bytes are the twelve 16-bit fields between lineGap and numberOfHMetrics.
	 */
	protected void _loadHheaTable(CDataRandomAccessStream dis)
	{
		// skip majorVersion,minorVersion
		dis.skip(4);
		
		mMacAscent = dis.readShort();
		mMacDescent = dis.readShort();
		mMacLineGap = dis.readShort();
		
		// skip advanceWidthMax,minLeftSideBearing,minRightSideBearing,xMaxExtent,caretSlopeRise,
		// caretSlopeRun,caretOffset,reserved-four shorts,metricDataFormat 
		dis.skip(24);
		
		mNumberOfHMetrics = dis.readUnsignedShort();
	}

	/**
	 * Skips the 32-bit maxp version to reach numGlyphs.
	 */
	protected void _loadMaxpTable(CDataRandomAccessStream dis)
	{
		// skip version
		dis.skip(4);
		
		mNumGlyphs = dis.readUnsignedShort();
	}
	

	
	/**
	 * Groups Windows encoding 0 and 1 name strings by language in 7-slot arrays indexed by name
	 * id, with slot 0 holding the language id as a decimal string. It then fills defaults for the
	 * chosen language and fills the per-language family and full name arrays.
	 */
	protected void _loadNameTable(CDataRandomAccessStream dis) throws UnsupportedEncodingException
	{
		List<String[]> langList = new ArrayList<>();
		String[] names = null;
		
		dis.skip(2);
		
		int nNumOfNameRec = dis.readUnsignedShort();
		// String data offsets in each record are relative to this storage offset within the name
		// table.
		int nStorageOffset = dis.readUnsignedShort();
		
		mPostscriptFontName = "";
		
	    // |---------------|---------------|--------------|--------------|---------------|--------------| 
		// |  platformID   |   encodingID  |   language   |   name ID    |    length     |    offset    |
	    // |---------------|---------------|--------------|--------------|---------------|--------------|
	    // |    3stu16       0stu16	       0x0409stu16     6stu16         xxxxstu16       xxxxstu16		
	    // |---------------|---------------|--------------|--------------|---------------|--------------|
		int i;
		for (i = 0; i < nNumOfNameRec; i++) {
			int platformID = dis.readUnsignedShort();
			
			if (platformID != 3) {
				// A record is 12 bytes; platformID is already read, so 10 bytes remain.
				dis.skip(10);
				continue;
			}
			
			int encodingID = dis.readUnsignedShort();
			if ((encodingID == 0) || (encodingID == 1)) {
				// only select WINDOW_PLATFORM_ENCODING 
			}else {
				// platformID and encodingID are read, so 8 bytes remain.
				dis.skip(8);
				continue;
			}
			
			int languageID = dis.readUnsignedShort();
			String langID = Integer.toString(languageID);
			
			
			// unicode BMP(Basic Multilingual Plane) Windows Platform
			boolean isFound = false;
			// Reuses the array of a language seen before; a new language gets an array even if all
			// its records are later skipped.
			for (int j = 0; j < langList.size(); j++) {
				names = langList.get(j);
				if (names[0].compareTo(langID) == 0) {
					isFound = true;
					break;
				}
			}
			
			if (isFound == false) {
				names = new String[7];
				names[0] = langID;
				
				langList.add(names);
			}
			
			int nameID = dis.readUnsignedShort();
			int strLen = dis.readUnsignedShort();
			int offset = dis.readUnsignedShort();
			
			// Ids 0, 5 and 7 are skipped after their record is fully read, so the position is
			// already at the next record. Ids above 7 are read below but stored nowhere.
			if ((nameID == 0) || (nameID == 5) || (nameID == 7)) {
				continue;
			}
			
			int nPos = dis.getPosition();
			dis.setPosition(nStorageOffset + offset);
			
			byte[] pb = new byte[strLen];
			dis.readBytes(pb);
			
			dis.setPosition(nPos);

			if (nameID == 1) {
				// Font Family name	
				names[1] = new String(pb, "UTF-16");
			} else if (nameID == 2) {
				// Font Subfamily name	
				names[2] = new String(pb, "UTF-16");
			} else if (nameID == 3) {
				// Unique font identifier
				names[3] = new String(pb, "UTF-16");
			} else if (nameID == 4) {
				// Full font name that reflects	
				names[4] = new String(pb, "UTF-16");
			} else if (nameID == 6) {
				// PostScript name for the font	
				names[6] = new String(pb, "UTF-16");
			}
		}

		boolean isFound = false;
		for (i = 0; i < langList.size(); i++) {
			names = langList.get(i);
			// 1033 is decimal for the 0x0409 language code shown in the record layout above;
			// without it the first language seen is used.
			if (names[0].compareTo("1033") == 0) {
				isFound = true;
				break;
			}
		}
		
		if (isFound == false) {
			// If no Windows name record was accepted, langList is empty and this get throws
			// IndexOutOfBoundsException.
			names = langList.get(0);
		}
		
		if (names[2] == null) {
			names[2] = "";
		}
		
		if (names[3] == null) {
			// Example: family "Sample" with subfamily "Bold" gives "Sample Bold"; an empty
			// subfamily leaves just "Sample" after trim.
			names[3] = names[1] + " " + names[2];
			names[3] = names[3].trim();
		}
		
		if (names[4] == null) {
			// A missing full name becomes the family alone for "Regular", or family plus subfamily
			// otherwise.
			if (names[2].compareTo("Regular") == 0) {
				names[4] = names[1];
			} else {
				names[4] = names[1] + " " + names[2];
				names[4] = names[4].trim();
			}
		}
		
		if (names[6] == null) {
			// PostScript name falls back to the unique identifier, which was itself filled above
			// if missing.
			names[6] = names[3];
		}

		mPostscriptFontName = names[6];

		mFullFontNames = new String[langList.size()];
		mFontFamilyNames = new String[langList.size()];
		// Defaults above apply only to the chosen language; here a missing or empty subfamily
		// becomes "Regular".
		for (i = 0; i < langList.size(); i++) {
			names = langList.get(i);
			
			mFontFamilyNames[i] = names[1];
			
			if (names[2] == null || names[2].length() < 1) {
				mFullFontNames[i] = mFontFamilyNames[i] + " " + "Regular";
			} else {
				mFullFontNames[i] = mFontFamilyNames[i] + " " + names[2];
			}
		}
	}
	
	
	/**
	 * Scans segments in order and uses the first whose start and end codes contain the code point;
	 * returns 0 when none does.
	 */
	protected int _getGlyphIndexByFormat4(int unicode)
	{
		int glyphIndex = 0;

		for (int i = 0; i < mSegCount; i++) {
			if ((mStartCount[i] <= unicode) && (unicode <= mEndCount[i])) {
				if (mIdRangeOffset[i] != 0) {
					// idRangeOffset is a byte offset from its own slot, and glyphIdArray begins
					// right after the idRangeOffset array. Halving it and subtracting the
					// mSegCount - i remaining slots gives an index into glyphIdArray. Example:
					// segCount 4, i 1, idRangeOffset 8 gives 4 + 1 - 4 = 1; code 2 past start
					// gives index 3.
					int nIndex = mIdRangeOffset[i] / 2 + i - mSegCount;
					nIndex += (unicode - mStartCount[i]);
					
					glyphIndex = mGlyphIdArray[nIndex];
					// A zero entry stays 0 (no glyph) without the delta added.
					if (glyphIndex != 0) {
						glyphIndex = (glyphIndex + mIdDelta[i]) & 0xFFFF;
					}
				} else {
					// NOTE!!:you have to cast 16bit UInteger
					glyphIndex = (unicode + mIdDelta[i]) & 0xFFFF;
				}
				
				break;
			}
		}

		return glyphIndex;
	}
	
	/**
	 * Maps a code point to a glyph index through the format-4 data, adjusting codes below 256 when
	 * the accepted cmap record is Windows symbol. Example: 0x41 becomes 0xF041.
	 */
	public int getGlyphIndex(int unicode)
	{
		// Phase 1:If the glyph index table is unelevated, get the glyph index from the specified glyph index table.
		// information of the WindowsTM platform which uses Unicode encoding(0x0003) and SYMBOL_CHARSET(0x0000)
		// then you have to translate unicode value -> unicode value|0xF000
		// So the unicode values of the SYMBOL_CHARSET are between 0 and 255(0xF000-0xF0FF) 
		if ((mPlatformID == 3) && (mEncodingID == 0)) {
			// information of the WindowsTM platform which is using unicode encoding(0x0003) and SYMBOL_CHARSET(0x0000)
			if (unicode < 256) {
				unicode |= 0xF000;
			}
		}

		// Phase 2:Get glyph index by each format information of encoding
		return _getGlyphIndexByFormat4(unicode);
	}
	
	/**
	 * Returns a standalone font holding the prebuilt tables followed by rebuilt loca and glyf.
	 * Glyph ids keep their original numbers, and unused ids get zero-length outlines.
	 */
	public byte[] getFontData(int[] pn32UsedGlyphID) throws IOException
	{
		CDataRandomAccessStream dras = new CDataRandomAccessStream();
		
		// The expansion returns a new distinct, sorted array, which _makeLocaTable needs, and it
		// leaves the caller's array unchanged.
		pn32UsedGlyphID = _getCompositeGlyph(pn32UsedGlyphID);
		
		// One extra slot holds the end offset of the last glyph.
		int[] pn32GlyphPos = new int[pn32UsedGlyphID.length+1];
		CByteArray glyf = _makeGlyfTable(pn32UsedGlyphID, pn32GlyphPos);		
		byte[] pbLoca = _makeLocaTable(pn32UsedGlyphID, pn32GlyphPos);
		
		dras.init(new byte[mPreBuiltFont.length + glyf.mSize + pbLoca.length]);
		
		// write TrueType header and essential data of font
		dras.writeBytes(mPreBuiltFont);
		dras.writeBytes(pbLoca);
		dras.writeBytes(glyf.mData, 0, glyf.mSize);
		
		int nCheckSum;
		
		// calc and write checksum on "glyf" and "loca" table of font
		dras.setPosition(4);
		int nNumOfTable = dras.readUnsignedShort();
		// The two reserved slots are the last two directory entries. Example: 7 tables gives 12 +
		// 5 * 16 = 92.
		int nOffset = 12 + (nNumOfTable - 2) * 16;
		dras.setPosition(nOffset);
		
		nCheckSum = (int) _calcTableChecksum(pbLoca);
		// write "loca" subtable
		dras.writeInt((int)n32LocaTag);
		dras.writeInt(nCheckSum);
		// loca starts right after the prebuilt part, and glyf starts right after loca.
		dras.writeInt(mPreBuiltFont.length);
		dras.writeInt(pbLoca.length);
		
		nCheckSum = (int) _calcTableChecksum(glyf.mData, 0, glyf.mSize);
		// write "glyf" subtable
		dras.writeInt((int)n32GlyfTag);
		dras.writeInt(nCheckSum);
		dras.writeInt(mPreBuiltFont.length + pbLoca.length);
		dras.writeInt(glyf.mSize);
		
		return dras.getStream();
	}
	
	protected long _calcTableChecksum(byte[] b)
	{
		return _calcTableChecksum(b, 0, b.length);
	}
	
	/**
	 * Adds the bytes as big-endian unsigned 32-bit words into a long; callers cast to int, which
	 * keeps the low 32 bits as a wrapping sum.
	 */
	protected long _calcTableChecksum(byte[] b, int offset, int length)
	{
		long lSum = 0;
		CDataRandomAccessStream dis = new CDataRandomAccessStream();
		
		dis.init(b,offset,length);

		while(dis.remaining() >= 4)	{
			lSum += dis.readUnsignedInt();
		}
		// a length that is not a multiple of 4 is summed as if padded with zeros
		for (int nShift = 24; dis.hasRemaining(); nShift -= 8) {
			// Example: trailing bytes 01 02 03 add 0x01020300.
			lSum += (long)dis.readUnsignedByte() << nShift;
		}
		
		return lSum;
	}
		
	/**
	 * Appends one glyph's outline bytes to baos and returns their length. It reads the glyph's
	 * loca entry and the next entry, so indices must be below the loca entry count minus 1.
	 */
	protected int _copyGlyph(int nGlyphIndex, BufferedByteArrayOutputStream baos) throws IOException
	{
		int nStartPos, nGlyphLength;

		if (mIndexToLocFormat == 0) {
			int nIndex = nGlyphIndex * 2;
			mLoca.setPosition(nIndex);

			// short offsets are stored divided by 2
			nStartPos = mLoca.readUnsignedShort() * 2;
			int nNextPos = mLoca.readUnsignedShort() * 2;

			nGlyphLength = nNextPos - nStartPos;
		} else {
			int nIndex = nGlyphIndex * 4;
			mLoca.setPosition(nIndex);

			nStartPos = mLoca.readInt();
			int nNextPos = mLoca.readInt();

			nGlyphLength = nNextPos - nStartPos;
		}

		// An empty glyph, such as a blank one, contributes nothing and returns 0.
		if (nGlyphLength != 0) {
			baos.write(mGlyf.getStream(), mGlyf.getBaseOffset() + nStartPos, nGlyphLength);
		}

		return nGlyphLength;
	}
	
	/**
	 * Copies the outlines in the given order and records where each starts in the new glyf table,
	 * storing the values halved for short loca.
	 */
	protected CByteArray _makeGlyfTable(int[] pn32UsedGlyphID, int[] pn32GlyphPos) throws IOException
	{
		CByteArray info = new CByteArray();
		// use byte array per a loaded font
		BufferedByteArrayOutputStream baos = new BufferedByteArrayOutputStream(81920);
		
		int nGlyphLength;
		int nTotalGlyphLength = 0;
		
		if (mIndexToLocFormat == 0) {
			for (int i = 0; i < pn32UsedGlyphID.length; i++) {
				// Halving is exact because short-format source offsets are even, so every length
				// is even. Example: lengths 32, 0 and 48 give positions 0, 16, 16 and 40. The
				// short cast keeps the 16 bits that writeShort emits.
				pn32GlyphPos[i] = (short)(nTotalGlyphLength >> 1);
				
				nGlyphLength = _copyGlyph(pn32UsedGlyphID[i], baos);
				nTotalGlyphLength += nGlyphLength;
			}
			
			pn32GlyphPos[pn32UsedGlyphID.length] = (short)(nTotalGlyphLength >> 1);
		} else {
			for(int i = 0; i < pn32UsedGlyphID.length; i++) {
				pn32GlyphPos[i] = nTotalGlyphLength;
				
				nGlyphLength = _copyGlyph(pn32UsedGlyphID[i], baos);
				nTotalGlyphLength += nGlyphLength;
			}
			
			pn32GlyphPos[pn32UsedGlyphID.length] = nTotalGlyphLength;
		}
		
		info.mData = baos.toByteArray();
		info.mSize = (int)baos.size();
		
		return info;
	}
	
	/**
	 * Builds a loca the same size as the source so every original glyph id keeps its slot; ids
	 * must be ascending. Entries before the first used id stay 0, giving zero length.
	 */
	protected byte[] _makeLocaTable(int[] pn32UsedGlyphID, int[] pn32GlyphPos) throws IOException
	{
		byte[] pb = new byte[mLoca.getLength()];
		CDataRandomAccessStream dras = new CDataRandomAccessStream();
		dras.init(pb);
		
		if (mIndexToLocFormat == 0) {
			for (int i = 0; i < pn32UsedGlyphID.length; i++) {
				int nGlyphIndex = pn32UsedGlyphID[i];
				
				// After writing two entries the position is past entry nGlyphIndex + 1, so the
				// loop below fills the entries from nGlyphIndex + 2 up to the next used id.
				// Example: used ids 0 and 3 with positions 0, 10, 25 give entries 1 to 3 = 10 and
				// entries 4 to numGlyphs = 25, the next iteration rewriting entry 3 with the same
				// value.
				dras.setPosition(nGlyphIndex * 2);
				dras.writeShort((short)pn32GlyphPos[i]);
				dras.writeShort((short)pn32GlyphPos[i+1]);
				// unused glyphs up to the next used one, or to the end, are empty
				int nNextGlyphIndex = (i + 1 < pn32UsedGlyphID.length) ? pn32UsedGlyphID[i+1] : mNumGlyphs;
				for (int k = nGlyphIndex + 1; k < nNextGlyphIndex; k++) {
					dras.writeShort((short)pn32GlyphPos[i+1]);
				}
			}
		} else {
			for (int i = 0; i < pn32UsedGlyphID.length; i++) {
				int nGlyphIndex = pn32UsedGlyphID[i];

				dras.setPosition(nGlyphIndex * 4);
				dras.writeInt(pn32GlyphPos[i]);
				dras.writeInt(pn32GlyphPos[i+1]);
				int nNextGlyphIndex = (i + 1 < pn32UsedGlyphID.length) ? pn32UsedGlyphID[i+1] : mNumGlyphs;
				for (int k = nGlyphIndex + 1; k < nNextGlyphIndex; k++) {
					dras.writeInt(pn32GlyphPos[i+1]);
				}
			}
		}
		
		return pb;
	}
	
	/**
	 * Takes a glyph index and returns its advance width in font units from the first short of its
	 * 4-byte hmtx entry.
	 */
	public short getGlyphWidth(int nGlyphIndex)
	{
		int nIndex;
		if (mNumGlyphs > mNumberOfHMetrics) {
			if (nGlyphIndex >= mNumberOfHMetrics) {
				// Glyphs past the last full entry share its advance. Example: numberOfHMetrics 100
				// and glyph 150 read entry 99 at byte 396.
				nIndex = (mNumberOfHMetrics - 1) << 2;
			} else {
				nIndex = (nGlyphIndex << 2);
			}
		} else {
			nIndex = (nGlyphIndex << 2);
		}
		
		mHorMetric.setPosition(nIndex);
		return mHorMetric.readShort();
	}
	
	public String getPostscriptFontName()
	{
		return mPostscriptFontName;
	}
	
	public short getxMin()
	{
		return mXMin;
	}

	public short getyMin()
	{
		return mYMin;
	}

	public short getxMax()
	{
		return mXMax;
	}

	public short getyMax()
	{
		return mYMax;
	}

	public short getMacAscent()
	{
		return mMacAscent;
	}
	
	public short getMacDescent()
	{
		return mMacDescent;
	}
	
	/**
	 * Adds every component of composite glyphs to the requested ids and returns them distinct and
	 * ascending, repeating while new ids appear. Example: 3 and 10, with 10 built from 4 and 7,
	 * give 3, 4, 7, 10, and a second pass adds nothing.
	 */
	protected int[] _getCompositeGlyph(int[] pn32UsedGlyphID) throws IOException
	{
		int nGlyphCount = pn32UsedGlyphID.length;
		int nCompositeGlyphCount = 0;
		
		int[] pn32CompositeGlyphID = new int[nGlyphCount*4];
		
		for (int i = 0; i < nGlyphCount; i++) {
			int nGlyphStartPos;
			if (mIndexToLocFormat == 0) {
				
				// Reads only the start offset of the glyph; numberOfContours is its first field.
				mLoca.setPosition(pn32UsedGlyphID[i] * 2);
				// short offsets are stored divided by 2
				nGlyphStartPos = mLoca.readUnsignedShort() * 2;
			} else {
				mLoca.setPosition(pn32UsedGlyphID[i] * 4);
				nGlyphStartPos = (int)mLoca.readUnsignedInt();
			}

			mGlyf.setPosition(nGlyphStartPos);
			short n16NumOfContours = mGlyf.readShort();

			// composite glyph
			if (n16NumOfContours == -1) {
				// skip MinX, MaxX, MinY, MaxY
				mGlyf.skip(8);
				
				int n32Flag;
				do {
					n32Flag = mGlyf.readUnsignedShort();
					
					int n32GlyphID = mGlyf.readUnsignedShort();
					if ((n32GlyphID >= 0) && (n32GlyphID <= mNumGlyphs)) {
						if (nCompositeGlyphCount == pn32CompositeGlyphID.length) {
							pn32CompositeGlyphID = Arrays.copyOf(pn32CompositeGlyphID, nCompositeGlyphCount * 2 + 1);
						}
						pn32CompositeGlyphID[nCompositeGlyphCount++] = n32GlyphID;
					}

					// arguments are two words or two bytes
					if ((n32Flag & ARG_1_AND_2_ARE_WORDS) == ARG_1_AND_2_ARE_WORDS) {
						mGlyf.skip(4);
					} else {
						mGlyf.skip(2);
					}

					if ((n32Flag & WE_HAVE_A_SCALE) == WE_HAVE_A_SCALE) {
						mGlyf.skip(2);
					} else if ((n32Flag & WE_HAVE_AN_X_AND_Y_SCALE) == WE_HAVE_AN_X_AND_Y_SCALE) {
						mGlyf.skip(4);
					} else if ((n32Flag & WE_HAVE_A_TWO_BY_TWO) == (WE_HAVE_A_TWO_BY_TWO)) {
						mGlyf.skip(8);
					}
				} while ((n32Flag & MORE_COMPONENTS) != 0);
			}
			
			// store original node
			if (nCompositeGlyphCount == pn32CompositeGlyphID.length) {
				pn32CompositeGlyphID = Arrays.copyOf(pn32CompositeGlyphID, nCompositeGlyphCount * 2 + 1);
			}
			pn32CompositeGlyphID[nCompositeGlyphCount++] = pn32UsedGlyphID[i];			
		}
		
		// Recursion ends once a pass adds nothing: the deduplicated result is then no longer than
		// its input.
		pn32CompositeGlyphID = Arrays.stream(pn32CompositeGlyphID, 0, nCompositeGlyphCount).distinct().sorted().toArray();
		// a component may be composite too: search again while new glyphs come in
		if (pn32CompositeGlyphID.length > nGlyphCount) {
			return _getCompositeGlyph(pn32CompositeGlyphID);
		}

		return pn32CompositeGlyphID;
	}

	public short getStrikeoutPosition()
	{
		return mStrikeoutPosition;
	}
	
	public short getStrikeoutThickness()
	{
		return mStrikeoutThickness;
	}
	
	public short getUnderlinePosition()
	{
		return mUnderlinePosition;
	}
	
	public short getUnderlineThickness()
	{
		return mUnderlineThickness;
	}
	
	public int getUnitsPerEM()
	{
		return mUnitsPerEm;
	}

	public short getTypoAscender()
	{
		return mTypoAscender;
	}

	public short getTypoDescender()
	{
		return mTypoDescender;
	}
	
	public short getTypoLineGap()
	{
		return mTypoLineGap;
	}
	
	public short getWinAscent()
	{
		return mWinAscent;
	}
	
	public short getWinDescent()
	{
		return mWinDescent;
	}
	
	public short getWinLineGap()
	{
		return mWinLineGap;
	}
	
	public short getFsSelection()
	{
		return mFsSelection;
	}
	
	public short getFirstCharIndex()
	{
		return mFirstCharIndex;
	}

	public short getLastCharIndex()
	{
		return mLastCharIndex;
	}
	
	/**
	 * Raw 16.16 fixed-point value as read from the post table.
	 */
	public int getItalicAngle()
	{
		return mItalicAngle;
	}
	
	/**
	 * Returns the internal array, one entry per language gathered from the name table.
	 */
	public String[] getFullFontNames()
	{
		return mFullFontNames;
	}

	public int getMacStyle()
	{
		return mMacStyle;
	}
	
	public String[] getFontFamilyNames()
	{
		return mFontFamilyNames;
	}


	/**
	 * Demo: loads a font file, maps six code points to glyphs, builds the subset and prints its
	 * size in bytes.
	 */
	public static void main(String[] args) throws Exception
	{
		CTrueTypeFont3 font = new CTrueTypeFont3();
		int[] glyphs = new int[6];
		
		
		font.init("D:\\temp\\sample\\malgun.ttf");
		
		glyphs[0] = font.getGlyphIndex(46041);
		glyphs[1] = font.getGlyphIndex(54644);
		glyphs[2] = font.getGlyphIndex(47932);
		glyphs[3] = font.getGlyphIndex(44284);
		glyphs[4] = font.getGlyphIndex(32);
		glyphs[5] = font.getGlyphIndex(48177);
		
		byte[] pb = font.getFontData(glyphs);
		System.out.println(pb.length);
	}
}
