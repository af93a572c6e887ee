/*
 * Reads a TrueType font file, or one font inside a collection, and prepares it for subsetting.
 * _loadTable walks the table directory twice: once to size a buffer, then to parse metrics, names,
 * the cmap format 4 subtable and kerning into fields. In that second pass it copies head, maxp,
 * hmtx, hhea and kern into mPreBuiltFont, behind a header and a directory that reserve two
 * trailing entries. loca is kept in memory and glyf is only located, so getFontData can later
 * reopen the file, add composite components to the requested glyph IDs, rebuild glyf and loca for
 * just those glyphs and append them with their two directory entries. init must run before any
 * getter, lookup or getFontData call, since they all read fields it fills.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CDataRandomAccessStream;
import com.draledex.jezpdf.builder.io.RandomAccessFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CTrueTypeFont {

	/**
	 * Checks that the file exists, parses it from offset 0 and closes the handle in finally
	 * whether or not parsing fails; getFontData later reopens the file by mFilePath.
	 */
	public void init(String filePath) throws Exception {
		File file = new File(filePath);
		RandomAccessFile raf = null;

		if (!file.exists() ) {			
			throw new Exception("Can not load " + filePath + " file");
		}

		try {
			mBaseOffset = 0;
			mFilePath = filePath;
			raf = new RandomAccessFile(file, "r");
			_loadTable(raf);
		} finally {
			if ( raf != null )
				raf.close();
		}
	}
	
	/**
	 * Used for fonts inside a collection: the caller has already seeked raf to offset, which
	 * _loadTable needs because it reads the table count from the current position, and the caller
	 * owns and closes raf.
	 */
	private void init(String filePath, RandomAccessFile raf, long offset) throws Exception {
		mBaseOffset = offset;
		mFilePath = filePath;
		_loadTable(raf);
	}

	protected void _loadTable(RandomAccessFile raf) throws Exception {

		// The 12-byte offset table is copied unchanged to the start of the output; only its table
		// count is rewritten at the end.
		byte[] trueTypeHeader = new byte[12];
		byte[] buffer = null; //스택 적게 쓰려고 heap에 한 번만 선언한다.
		CDataRandomAccessStream fontData = new CDataRandomAccessStream(); //output

		// Reads numTables at the current position, then seeks back to mBaseOffset to copy the
		// whole header, so on entry the position must be at the font's start.
		raf.skipBytes(4/*dwVersion*/);
		mNumTables = raf.readUnsignedShort();
		raf.seek(mBaseOffset);
		raf.read(trueTypeHeader);
		int totalDataBytes = 0;
		//table directory
		//loca, glyf, head, maxp, hmtx, kern, hhea
		int essentialTable = 0;
		int i;
		// First pass only sizes the output: it counts the seven tables the output will list and
		// sums the lengths of the five copied here; loca and glyf get directory slots, but their
		// bytes are added later in getFontData.
		for ( i=0; i<mNumTables; i++ ) {
			long tag = raf.readUnsignedInt();
			raf.readUnsignedInt();//checkSum
			raf.readUnsignedInt();//offset
			long length = raf.readUnsignedInt();
			
			if ( tag == n32LocaTag || tag == n32GlyfTag ) {//loca와 glyf
				essentialTable++;
			} else if ( tag == n32HeadTag ||
				 	    tag == n32MaxpTag ||
				 	    tag == n32HmtxTag ||
				 	    tag == n32KernTag ||
				 	    tag == n32HheaTag ) {
				essentialTable++;
				totalDataBytes += length;
			}
		}
		// Header plus one 16-byte directory entry per listed table; with all seven present, 7 * 16
		// + 12 = 124, where the first copied table's data begins.
		int tableDataOffset = essentialTable * 16 + 12;
		//fontData 버퍼 확보
		fontData.init(new byte[tableDataOffset + totalDataBytes]);
		//tag없는 가상 폰트 헤더 작성
		fontData.writeBytes(trueTypeHeader);
		// Rewinds to the first directory entry for the second pass.
		raf.seek(mBaseOffset+12);

		//1. 테이블 복사
		for ( i=0; i<mNumTables; i++ ) {
			long tag = raf.readUnsignedInt();
			long checkSum = raf.readUnsignedInt();
			long offset = raf.readUnsignedInt();
			long length = raf.readUnsignedInt();

			// cmap is parsed into the lookup fields but not copied into the output.
			if ( tag == n32CmapTag ) {// cmp 테이블에서 차례로 [2] platformID  [2]encodingID [4]offset
				raf.setRange(offset, length);
				_loadEncodingFormat4(raf);
				raf.restore(); //seek position
			} else if ( tag == n32HeadTag ) { //head 데이터 복사
				raf.setRange(offset, length);
				_loadHeadTable(raf);
				// After parsing, rewinds within the table range so the full table bytes are
				// copied, not just the part left after parsing.
				raf.seek(0);
				// buffer only grows, so it may be longer than length; the writes below take only
				// length bytes.
				if ( buffer == null || buffer.length < length )
					buffer = new byte[(int)length];
				raf.read(buffer);
				raf.restore();
				//table info 작성
				fontData.writeInt((int)tag);
				fontData.writeInt((int)checkSum);
				fontData.writeInt(tableDataOffset);
				fontData.writeInt((int)length);
				//table data 작성
				int pos = fontData.getPosition();
				// The directory entry goes at the saved position and the data at tableDataOffset;
				// restoring pos keeps entries packed after the header and data packed after the
				// directory.
				fontData.setPosition(tableDataOffset);
				fontData.writeBytes(buffer, 0, (int)length);
				fontData.setPosition(pos);
				// Advances by length with no padding, so the next table's data follows directly.
				tableDataOffset += (int)length;
			} else if ( tag == n32LocaTag ) {
				raf.setRange(offset, length);
				// loca is kept whole in memory because _getCompositeGlyph, _makeGlyfTable and
				// _makeLocaTable index it by glyph ID, and its size sets the size of the rebuilt
				// loca.
				mLoca = new byte[(int)length];
				raf.read(mLoca);
				raf.restore();
			} else if ( tag == n32GlyfTag ) {
				// Only where glyf lies is stored; its bytes are read glyph by glyph in
				// getFontData.
				mGlyfOffset = offset;
				mGlyfLength = length;
			} else if ( tag == n32NameTag ) {
				raf.setRange(offset, length);
				_loadNameTable(raf);
				raf.restore();
			} else if ( tag == n32MaxpTag ) { //maxp 데이터 복사
				raf.setRange(offset, length);
				_loadMaxpTable(raf);
				raf.seek(0);
				if ( buffer == null || buffer.length < length )
					buffer = new byte[(int)length];
				raf.read(buffer);
				raf.restore();
				//table info 작성
				fontData.writeInt((int)tag);
				fontData.writeInt((int)checkSum);
				fontData.writeInt(tableDataOffset);
				fontData.writeInt((int)length);
				//table data 작성
				int pos = fontData.getPosition();
				fontData.setPosition(tableDataOffset);
				fontData.writeBytes(buffer, 0, (int)length);
				fontData.setPosition(pos);
				tableDataOffset += (int)length;
			} else if ( tag == n32HmtxTag ) {
				raf.setRange(offset, length);
				if ( buffer == null || buffer.length < length )
					buffer = new byte[(int)length];
				raf.read(buffer);
				raf.restore();
				//table info 작성
				fontData.writeInt((int)tag);
				fontData.writeInt((int)checkSum);
				fontData.writeInt(tableDataOffset);
				fontData.writeInt((int)length);
				//table data 작성
				int pos = fontData.getPosition();
				fontData.setPosition(tableDataOffset);
				fontData.writeBytes(buffer, 0, (int)length);
				fontData.setPosition(pos);
				//
				mHorMetric = new CDataRandomAccessStream();
				mHorMetric.init(buffer);
				buffer = null;
				tableDataOffset += (int)length;
			} else if ( tag == n32HheaTag ) {
				raf.setRange(offset, length);
				_loadHheaTable(raf);
				raf.seek(0);
				if ( buffer == null || buffer.length < length )
					buffer = new byte[(int)length];
				raf.read(buffer);
				raf.restore();
				//table info 작성
				fontData.writeInt((int)tag);
				fontData.writeInt((int)checkSum);
				fontData.writeInt(tableDataOffset);
				fontData.writeInt((int)length);
				//table data 작성
				int pos = fontData.getPosition();
				fontData.setPosition(tableDataOffset);
				fontData.writeBytes(buffer, 0, (int)length);
				fontData.setPosition(pos);
				tableDataOffset += (int)length;
			} else if ( tag == n32KernTag ) {
				raf.setRange(offset, length);
				_loadKernTable(raf);
				raf.seek(0);
				if ( buffer == null || buffer.length < length )
					buffer = new byte[(int)length];
				raf.read(buffer);
				raf.restore();
				//table info 작성
				fontData.writeInt((int)tag);
				fontData.writeInt((int)checkSum);
				fontData.writeInt(tableDataOffset);
				fontData.writeInt((int)length);
				//table data 작성
				int pos = fontData.getPosition();
				fontData.setPosition(tableDataOffset);
				fontData.writeBytes(buffer, 0, (int)length);
				fontData.setPosition(pos);
				tableDataOffset += (int)length;
			} else if ( tag == n32OS2Tag ) {
				// OS/2 and post are read with absolute seeks to the directory offset rather than
				// through setRange, then the directory position is restored so the loop reads the
				// next entry.
				long curPos = raf.getFilePointer();
				raf.seek(offset);
				raf.skipBytes(26); //version ~ ySuperscriptYOffset : 26바이트
				mStrikeoutThickness = raf.readShort();
				mStrikeoutPosition = raf.readShort();
				raf.skipBytes(2 /*sFamilyClass*/+ 10 /*panose*/+ 16 /*ulUnicodeRange*/+ 4 /*achVendID*/);
				mFsSelection = raf.readShort();
				mFirstCharIndex = raf.readShort();
				mLastCharIndex = raf.readShort();
				mTypoAscender = raf.readShort();
				mTypoDescender = raf.readShort();
				mTypoLineGap = raf.readShort();
				mWinAscent = raf.readShort();
				mWinDescent = raf.readShort();
				raf.seek(curPos);
			} else if ( tag == n32PostTag ) {
				long curPos = raf.getFilePointer();
				raf.seek(offset);
				raf.skipBytes(4);//dwVersion
				// italicAngle is a 32-bit fixed-point value kept raw, so 16.16 scaling is left to
				// callers.
				mItalicAngle = raf.readInt();
				mUnderlinePosition = raf.readShort();
				mUnderlineThickness = raf.readShort();
				raf.seek(curPos);
			}
		}
		// Extra gap the Win metrics leave beyond the typo metrics, clamped at zero below; example:
		// typoLineGap 90, winAscent 1000, winDescent 300, typoAscender 800, typoDescender -200
		// gives 90 - (1300 - 1000) = -210, clamped to 0, so mWinLineGap equals mMacLineGap. This
		// runs after the loop, so hhea and OS/2 are both read whatever their directory order.
		short externalLeading = (short) (mTypoLineGap - ((mWinAscent + mWinDescent) - (mTypoAscender - mTypoDescender)));
		externalLeading = (short) Math.max(0, externalLeading);
		mWinLineGap = (short) (mMacLineGap + externalLeading);
		//테이블 수 작성
		fontData.setPosition(4);
		fontData.writeShort((short) essentialTable);
		//
		mPreBuiltFont = fontData.getStream();
	}
	
	
	/**
	 * Binary search over mKernPair, which must be ascending for a match to be found; returns 0
	 * when no kern table was loaded or the pair is absent.
	 */
	public int getKerning(int unicode1, int unicode2) {

		if ( mKernPair == null )
			return 0;

		// Packs the first value into the high 16 bits and the second into the low 16, the same
		// layout as the 32-bit word _loadKernTable reads per pair; example: (1, 2) gives
		// 0x00010002.
		int kernPair = (unicode1 << 16) | (unicode2 & 0xFFFF);
		
		int nLeft = 0;
		int nRight = mNumKernPairs-1;
		
		while ( nLeft <= nRight ) {
			int nCenter = (nLeft + nRight)/2;
			if ( kernPair == mKernPair[nCenter] )
				return mKernValue[nCenter];
			else if ( kernPair >= mKernPair[nCenter] )
				nLeft = nCenter+1;
			else if  ( nCenter == 0 )
				break;
			else
				nRight = nCenter-1;
		}
		
		return 0;
	}

	
	/**
	 * Collects pairs from the kept subtables into mKernPair and mKernValue, appending each
	 * subtable's pairs after those already loaded and growing both arrays by copying.
	 */
	private void _loadKernTable(RandomAccessFile raf) throws IOException {
		mNumKernPairs = 0;

		raf.skipBytes(2 );//wVersion
		int nNumTables = raf.readUnsignedShort();
		int subTableLength = 0;
		for ( int k=0; k<nNumTables; k++ ) {
			long subTableOffset = raf.getFilePointer();
			raf.skipBytes(2);//wVersion
			subTableLength = raf.readUnsignedShort();
			int coverage = raf.readUnsignedShort();
			// The mask ignores only bit 3, so a subtable is kept when bit 0 is set and every other
			// bit, format byte included, is zero.
			if ( (coverage & 0xFFF7) == 0x0001 ) {
				int pairs = raf.readUnsignedShort();
				int[] temp;
				if ( mKernPair != null ) {
					temp = mKernPair;
					mKernPair = new int[mNumKernPairs + pairs];
					System.arraycopy(temp, 0, mKernPair, 0, mNumKernPairs);
					temp = mKernValue;
					mKernValue = new int[mNumKernPairs + pairs];
					System.arraycopy(temp, 0, mKernValue, 0, mNumKernPairs);
				} else {
					mKernPair = new int[pairs];
					mKernValue = new int[pairs];
				}
				
				raf.skipBytes(6);//searchRange + entrySelector + rangeShift
				for ( int j=0; j<pairs; j++ ) {
					// Each pair is read as one 32-bit word holding left and right together,
					// followed by a signed 16-bit value.
					mKernPair[mNumKernPairs] = raf.readInt();
					mKernValue[mNumKernPairs] = raf.readShort();
					mNumKernPairs++;
				}
			}
			// Seeks past the subtable by its declared length, so skipped or partly read subtables
			// do not misalign the next one.
			raf.seek(subTableOffset + subTableLength);
		}
		
	}

	/**
	 * Scans the cmap encoding records for platform 3 with encoding 0 or 1 whose subtable is format
	 * 4, loads its segment arrays into fields and stops at the first match; mPlatformID and
	 * mEncodingID hold the last record read, which is the matched one on success.
	 */
	protected void _loadEncodingFormat4(RandomAccessFile raf) throws IOException {
		int formatType ;
		short numOfEncodingTable = 0;

		raf.skipBytes(2); //skip the table version number
		numOfEncodingTable = raf.readShort();

		for ( int k=0; k<numOfEncodingTable; k++ ) {
			mPlatformID = raf.readUnsignedShort(); //0=Unicode, 1=Macintosh, 2=ISO [Deprecated], 3=Microsoft
			mEncodingID = raf.readUnsignedShort();
			long offset = raf.readUnsignedInt();
			
			if ( mPlatformID == 3 && (mEncodingID==0 || mEncodingID==1) ) { //request 'Microsoft > Symbol or Unicode'
				long pos = raf.getFilePointer();
				// Subtable offsets count from the cmap start, which the caller's setRange makes
				// the seek origin; pos is saved so the scan can return to the record list when the
				// format is not 4.
				raf.seek(offset);
				formatType = raf.readUnsignedShort();
				if ( formatType == 4 ) {
					//sub table 헤더 
					raf.skipBytes(4); // length:2 ,language:2
					int segCountX2 = raf.readUnsignedShort();
					// segCountX2 stores twice the segment count; example: 40 gives 20 segments.
					mSegCount = segCountX2 / 2;
					raf.skipBytes(6);//searchRange + entrySelector + rangeShift
					mEndCount = new int[mSegCount];
					int i;
					for ( i=0; i<mSegCount; i++ ) {
						mEndCount[i] = raf.readUnsignedShort();
					}
					raf.skipBytes(2);//reserve
					mStartCount = new int[mSegCount];
					for ( i=0; i<mSegCount; i++ ) {
						mStartCount[i] = raf.readUnsignedShort();
					}
					mIdDelta = new int[mSegCount];
					for ( i=0; i<mSegCount; i++ ) {
						// idDelta is read unsigned; adding it and masking with 0xFFFF in
						// _getGlyphIndexByFormat4 gives the same result as signed addition modulo
						// 65536.
						mIdDelta[i] = raf.readUnsignedShort();
					}
					mIdRangeOffset = new int[mSegCount];
					for ( i=0; i<mSegCount; i++ ) {
						mIdRangeOffset[i] = raf.readUnsignedShort();
					}
					i = 0;
					// glyphIdArray takes every remaining 16-bit word in the range, since the
					// subtable does not store its length.
					mGlyphIdArray = new int[(int) (raf.remainBytes()/2)];
					while(i < mGlyphIdArray.length){
						mGlyphIdArray[i] = raf.readUnsignedShort();
						i++;
					}
					return;
				}
				raf.seek(pos);
			}
		}
	}

	/**
	 * Reads unitsPerEm, the bounding box, macStyle and indexToLocFormat at fixed offsets;
	 * indexToLocFormat 0 means loca holds 16-bit offsets divided by 2, and any other value is
	 * treated as 32-bit offsets.
	 */
	protected void _loadHeadTable(RandomAccessFile raf) throws IOException {
		raf.skipBytes(4 /*dwVersion*/+ 4 /*dwFontRevision*/+ 4 /*dwChecksumAdjustment*/+ 4 /*dwMagicNumber*/+ 2 /*wFlags*/);
		mUnitsPerEm = raf.readUnsignedShort();
		raf.skipBytes(8 /*created*/+ 8 /*modified*/);
		mXMin = raf.readShort();
		mYMin = raf.readShort();
		mXMax = raf.readShort();
		mYMax = raf.readShort();
		mMacStyle = raf.readUnsignedShort();
		raf.skipBytes(2 /*wLowestRecPPEM*/+ 2 /*wFontDirectionHint*/);
		mIndexToLocFormat = raf.readShort();
	}

	/**
	 * Reads the three Mac line metrics, then skips 24 bytes to reach numberOfHMetrics at byte 34
	 * of the table.
	 */
	protected void _loadHheaTable(RandomAccessFile raf) throws IOException {
		raf.skipBytes(4 /*dwVersion*/);
		mMacAscent = raf.readShort();
		mMacDescent = raf.readShort();
		mMacLineGap = raf.readShort();
		raf.skipBytes(2 /*advanceWidthMax*/+ 2 /*minLeftSideBearing*/+ 2
				/* minRightSideBearing */+ 2 /*xMaxExtent*/+ 2 /*caretSlopeRise*/+
				  2 /*caretSlopeRun*/+ 2 /*caretOffset*/+ 8 /*reserved*/+ 2);//metricDataFormat 까지
		mNumberOfHMetrics = raf.readUnsignedShort();
	}

	/**
	 * numGlyphs bounds the component IDs accepted in _getCompositeGlyph and sets how many loca
	 * entries _makeLocaTable fills.
	 */
	protected void _loadMaxpTable(RandomAccessFile raf) throws IOException {
		raf.skipBytes(4);//dwVersion
		mNumGlyphs = raf.readUnsignedShort();
	}

	/**
	 * Groups names from platform 3 with encoding 0 or 1 by languageID in a String[7]: slot 0 holds
	 * the language ID as text and slots 1 to 6 hold the string for that name ID. The group for
	 * 1033, or else the first group, gets defaults and supplies the PostScript name; every group
	 * supplies one family name and one full name.
	 */
	protected void _loadNameTable(RandomAccessFile raf) throws IOException {
		byte[] pb = null;
		List<String[]> langList = new ArrayList<String[]>();
		String[] names = null;

		raf.skipBytes(2 /*wFormatSelector*/);
		int numOfNameRec = raf.readUnsignedShort();
		int storageOffset = raf.readUnsignedShort();
		
		mPostscriptFontName = "";
		for ( int i=0; i<numOfNameRec; i++ ) {
			int platformID = raf.readUnsignedShort();
			// Each name record is 12 bytes: after platformID, 10 remain, and after encodingID, 8.
			if ( platformID != 3 /* PLATFORM_ID_MICROSOFT */ ) {
				raf.skipBytes(10);
				continue;
			}
			int encodingID = raf.readUnsignedShort();
			if ( encodingID!=0 && encodingID!=1 ) {
				raf.skipBytes(8);//languageID + nameID + length(2) + offset(2)
				continue;
			}
			int languageID = raf.readUnsignedShort();
			String langID = Integer.toString(languageID);
			boolean isFound = false;
			// Linear search over the groups seen so far; a repeated languageID reuses its array,
			// so a later record with the same nameID overwrites the earlier string.
			for ( int k=0; k<langList.size(); k++ ) {
				names = langList.get(k);
				if ( names[0].compareTo(langID) == 0 ) {
					isFound = true;
					break;
				}
			}
			if ( isFound == false ) {
				names = new String[7];
				names[0] = langID;
				langList.add(names);
			}
			int nameID = raf.readUnsignedShort();
			/* 1:fontfamily, 2:styl, 3:quaify, 4:full, 6:"ps" */
			int strLen = raf.readUnsignedShort();
			int offset = raf.readUnsignedShort();
			
			// Name IDs 0, 5 and 7 are skipped before reading; other IDs above 6 are read but not
			// stored.
			if ( nameID == 0 || nameID == 5 || nameID == 7 )
				continue;

			long pos = raf.getFilePointer();
			// String offsets count from storageOffset, which itself counts from the table start;
			// pos returns the read to the next record.
			raf.seek(storageOffset + offset);
			if ( pb == null || pb.length < strLen ) {
				pb = new byte[strLen];
			}
			raf.read(pb, 0, strLen);
			raf.seek(pos);

			// Java's UTF-16 charset decodes as big-endian when there is no byte order mark.
			if ( nameID == 1) { //1:fontfamily, 2:style, 3:qualify, 4:full,
								//5:version, 6: ps name, 7:tm
				names[1] = new String(pb, 0, strLen, "UTF-16");
			} else if ( nameID == 2 ) {
				names[2] = new String(pb, 0, strLen, "UTF-16");
			} else if ( nameID == 3 ) {
				names[3] = new String(pb, 0, strLen, "UTF-16");
			} else if ( nameID == 4 ) {
				names[4] = new String(pb, 0, strLen, "UTF-16");
			} else if ( nameID == 6 ) {
				names[6] = new String(pb, 0, strLen, "UTF-16");
			}
		}

		boolean isFound = false;
		for ( int i=0; i<langList.size(); i++ ) {
			names = langList.get(i);
			if ( names[0].compareTo("1033") == 0 ) {//english
				isFound = true;
				break;
			}
		}
		if ( isFound == false ) {
			names = langList.get(0);
		}

		// Defaults fill only the chosen group; example: family Sample with style Bold and no other
		// names makes slot 3, slot 4 and the PostScript name all Sample Bold, while style Regular
		// makes slot 4 just Sample.
		if ( names[2] == null )
			names[2] = "";
		
		if ( names[3] == null ) {//디폴트 형식 : family + style
			names[3] = names[1] + " " + names[2];
			names[3] = names[3].trim();
		}
		if ( names[4] == null ) {
			if ( names[2].compareTo("Regular") == 0 ) {
				names[4] = names[1];//full name
			} else {
				names[4] = names[1] + " " + names[2];
				names[4] = names[4].trim();
			}
		}
		if ( names[6] == null ) {
			names[6] = names[3];
		}
		mPostscriptFontName = names[6];
		//1. xxx, 2. xxx Regular
		mFullFontNames = new String[langList.size()];
		mFontFamilyNames = new String[langList.size()];
		for ( int i=0; i<langList.size(); i++ ) {
			names = langList.get(i);

			mFontFamilyNames[i] = names[1];

			if ( names[2] == null || names[2].length() < 1 ) {// no style 
				mFullFontNames[i] = mFontFamilyNames[i] + " Regular";
			} else {
				mFullFontNames[i] = mFontFamilyNames[i] + " " + names[2];
			}
		}
	}
	
	/**
	 * Uses the first segment whose start..end range holds the code; returns 0 when no segment
	 * does, or when the glyphIdArray entry is 0 or out of bounds.
	 */
	protected int _getGlyphIndexByFormat4(int unicode) {
		int glyphIndex = 0, nIndex, i;
		
		for ( i=0; i<mSegCount; i++ ) {
			if ( mStartCount[i] <= unicode && unicode <= mEndCount[i] ) {
				if ( mIdRangeOffset[i] != 0 ) {
					// idRangeOffset counts bytes from its own slot, and glyphIdArray follows the
					// segCount idRangeOffset slots, so halving it and subtracting segCount - i
					// gives a glyphIdArray index; example: segCount 4, i 1, idRangeOffset 8 gives
					// 4 + 1 - 4 = 1, then add unicode - start.
					nIndex = mIdRangeOffset[i] / 2 + i - mSegCount;
					nIndex += (unicode - mStartCount[i]);
					if ( nIndex >= 0 && nIndex < mGlyphIdArray.length && mGlyphIdArray[nIndex] != 0 )
						glyphIndex = (mGlyphIdArray[nIndex] + mIdDelta[i]) & 0xFFFF;
				} else {  
					// Direct mapping; example: code 65 with idDelta 65507 gives (65 + 65507) &
					// 0xFFFF = 36.
					glyphIndex = (unicode + mIdDelta[i]) & 0xFFFF;
				}
				break;
			}
		}
		return glyphIndex;
	}

	/**
	 * For a platform 3, encoding 0 cmap, codes below 256 are moved into the 0xF000 range before
	 * lookup; example: 0x41 becomes 0xF041.
	 */
	public int getGlyphIndex(int unicode) {
		if ( mPlatformID == 3 /* PLATFORM_ID_MICROSOFT */ ) {
			if ( mEncodingID == 0 /* ENC_ID_UNDEFINED */ ) {
				if ( unicode < 256 )
					unicode |= 0xF000;
			}
		}

		return _getGlyphIndexByFormat4(unicode);
	}

	/**
	 * Returns a CByteArray whose mSize is the valid length; mData is pbReusableBuffer, and may be
	 * longer than mSize, when that buffer was large enough, and getMaxFontSize gives a size for
	 * allocating one.
	 */
	public CByteArray getFontData(int[] usedGlyphID, byte[] pbReusableBuffer) throws Exception {

		CDataRandomAccessStream dras = new CDataRandomAccessStream();
		RandomAccessFile raf = null;
		CDataRandomAccessStream locaStream = new CDataRandomAccessStream();
		try {
			raf = new RandomAccessFile(mFilePath, "r");
			// loca offsets count from the glyf start, so this range lets them be used directly as
			// seek positions.
			raf.setRange(mGlyfOffset, mGlyfLength);
			locaStream.init(mLoca);
	
			// The expanded list is sorted and free of duplicates, which _makeLocaTable relies on
			// when filling the gaps between IDs.
			usedGlyphID = _getCompositeGlyph(raf, locaStream, usedGlyphID);
			// One slot more than glyphs, to hold the end offset of the last glyph.
			int[] glyphPos = new int[usedGlyphID.length+1];
			CByteArray glyf = _makeGlyfTable(raf, locaStream, usedGlyphID, glyphPos);
			byte[] loca = _makeLocaTable(usedGlyphID, glyphPos);

			//========================================================
			// 데이터 합치기
			//========================================================
			CByteArray result = new CByteArray();
			result.mSize = mPreBuiltFont.length + glyf.mSize + loca.length;
			if ( pbReusableBuffer != null && pbReusableBuffer.length >= result.mSize ) {
				result.mData = pbReusableBuffer;
				dras.init(pbReusableBuffer);
			} else {
				result.mData = new byte[result.mSize];
				dras.init(result.mData);
			}
			//1. 기본 데이터 작성
			dras.writeBytes(mPreBuiltFont);
			//2. loca 작성
			dras.writeBytes(loca);
			//3. glyf 작성
			dras.writeBytes(glyf.mData, 0, glyf.mSize);

			//태그 설정
			dras.setPosition(4);
			int numOfTable = dras.readUnsignedShort();
			// loca and glyf take the last two reserved directory slots; example: 7 tables gives 12
			// + 5 * 16 = 92 for loca and 108 for glyf, ending at 124 where the copied table data
			// starts.
			int offset = 12 + (numOfTable - 2)* 16;
			dras.setPosition(offset);

			//loca 체크섬 계산 및 작성
			int checkSum = (int) _calcTableChecksum(loca);
			dras.writeInt((int)n32LocaTag);
			dras.writeInt(checkSum);
			// loca follows mPreBuiltFont directly and glyf follows loca.
			dras.writeInt(mPreBuiltFont.length);
			dras.writeInt(loca.length);
			//체크섬 계산 및 작성
			checkSum = (int) _calcTableChecksum(glyf.mData, 0, glyf.mSize);
			dras.writeInt((int)n32GlyfTag);
			dras.writeInt(checkSum);
			dras.writeInt(mPreBuiltFont.length + loca.length);
			dras.writeInt(glyf.mSize);

			return result;

		} finally {
			if ( raf != null )
				raf.close();
		}
	}

	protected long _calcTableChecksum(byte[] b) {
		return _calcTableChecksum(b, 0, b.length);
	}
	
	/**
	 * Adds big-endian unsigned 32-bit words, then shifts any 1 to 3 trailing bytes into the high
	 * bytes of one last word; example: 6 bytes give one full word plus byte 4 shifted by 24 and
	 * byte 5 by 16. The sum may exceed 32 bits, and callers keep the low 32.
	 */
	protected long _calcTableChecksum(byte[] b, int offset, int length) {

		long lSum = 0;
		CDataRandomAccessStream dis = new CDataRandomAccessStream();

		/*
		 * Checksum is the sum of a table computed as a series of unsigned 32-bit longs.
		 * Calculate the checksum simply by treating the table as a series of unsigned
		 * 32-bit longs and adding them.
		 */
		dis.init(b, offset, length);
		while ( dis.remaining() >= 4 ) {
			lSum += dis.readUnsignedInt();
		}
		// a length that is not a multiple of 4 is summed as if padded with zeros
		for ( int shift=24; dis.hasRemaining(); shift-=8 ) {
			lSum += (long) dis.readUnsignedByte() << shift;
		}

		return lSum;
	}

	/**
	 * Copies each listed glyph's bytes, in list order, into a new glyf and records in glyphPos
	 * each glyph's new start and, in the last slot, the end, scaled like the font's loca; example
	 * in the short format with lengths 40, 0 and 24: glyphPos becomes 0, 20, 20, 32.
	 */
	protected CByteArray _makeGlyfTable(RandomAccessFile glyfTable, CDataRandomAccessStream locaStream, int[] usedGlyphID, int[] glyphPos) throws Exception {

		CByteArray info = new CByteArray();
		BufferedByteArrayOutputStream baos = new BufferedByteArrayOutputStream(80*1024);

		byte[] glyfData = null;

		int totalGlyphLength = 0;
		//glyph count + 1 개 만큼의 offset 을 잘 설정 한다. (마지막 offset 은 glyph out of count)
		for ( int i=0; i<usedGlyphID.length; i++ ) {

			int startPos;
			int glyphLength;
			if ( mIndexToLocFormat == 0 ) {
				// The (short) cast keeps the low 16 bits, which is all a short loca entry holds.
				glyphPos[i] = (short) (totalGlyphLength >> 1);
				int index = usedGlyphID[i] * 2;
				locaStream.setPosition(index);
				// Reading the next entry gives the glyph's end, so loca must hold numGlyphs + 1
				// entries and every listed ID must be below numGlyphs.
				int curPos = locaStream.readUnsignedShort();
				int nextPos = locaStream.readUnsignedShort();
				// short loca stores offsets divided by 2
				startPos = curPos * 2;
				glyphLength = (nextPos - curPos) * 2;
			} else {
				glyphPos[i] = totalGlyphLength;
				int index = usedGlyphID[i] * 4;
				locaStream.setPosition(index);
				int curPos = locaStream.readInt();
				int nextPos = locaStream.readInt();
				startPos = curPos;
				glyphLength = nextPos - curPos;
			}

			// An empty glyph copies nothing but still gets a start equal to the next glyph's
			// start.
			if ( glyphLength != 0 ) {

				if ( glyfData == null || glyfData.length < glyphLength ) {
					glyfData = new byte[glyphLength];
				}

				glyfTable.seek(startPos);
				glyfTable.read(glyfData, 0, glyphLength);
				baos.write(glyfData, 0, glyphLength);
			}

			totalGlyphLength += glyphLength;
		}
		if ( mIndexToLocFormat == 0 ) {
			glyphPos[usedGlyphID.length] = (short) (totalGlyphLength >> 1);
		} else {
			glyphPos[usedGlyphID.length] = totalGlyphLength;
		}

		info.mData = baos.toByteArray();
		info.mSize = (int) baos.size();

		baos.close();

		return info;
	}
	//loca is 0 index table.
	protected byte[] _makeLocaTable(int[] usedGlyphID, int[] glyphPos) throws Exception {

		// Builds a loca the same size as the original and indexed by original glyph ID, so glyph
		// IDs stay valid and unlisted IDs become empty; the list must be non-empty and ascending.
		// Example, long format, IDs 0 and 3 with lengths 40 and 24: glyphPos 0, 40, 64 gives
		// entries 0, 40, 40, 40, 64, then 64 through index numGlyphs, so glyphs 1 and 2 are empty.
		byte[] pb = new byte[mLoca.length];
		CDataRandomAccessStream dras = new CDataRandomAccessStream();
		dras.init(pb);

		if ( mIndexToLocFormat == 0 ) {
			int i;
			// Entries before the first listed ID stay 0 from the new array, and glyphPos[0] is 0,
			// so those glyphs are empty.
			for ( i=0; i<usedGlyphID.length-1; i++ ) {
				int glyphIndex = usedGlyphID[i];
				dras.setPosition(glyphIndex * 2);
				dras.writeShort((short) glyphPos[i]);
				dras.writeShort((short) glyphPos[i + 1]);
	
				int nextGlyphIndex = usedGlyphID[i + 1];
				// Fills positions glyphIndex + 2 through nextGlyphIndex with this glyph's end; the
				// last of these is rewritten with the same value by the next iteration.
				for ( int k=glyphIndex+1; k<nextGlyphIndex; k++ ) {
					dras.writeShort((short) glyphPos[i + 1]);
				}
			}
			
			// After the loop, i is the last list index, so i + 1 is the end slot of glyphPos.
			int glyphIndex = usedGlyphID[usedGlyphID.length - 1];
			dras.setPosition(glyphIndex * 2);
			dras.writeShort((short) glyphPos[i]);
			dras.writeShort((short) glyphPos[i + 1]);
	
			// Every ID after the last listed one, up to the final entry at index numGlyphs, gets
			// the end offset.
			for ( int k=glyphIndex+1; k<mNumGlyphs; k++ ) {
				dras.writeShort((short) glyphPos[i + 1]);
			}
		} else {
			int i;
			for ( i=0; i<usedGlyphID.length-1; i++ ) {
				int glyphIndex = usedGlyphID[i];
				dras.setPosition(glyphIndex * 4);
				dras.writeInt(glyphPos[i]);
				dras.writeInt(glyphPos[i + 1]);
	
				int nextGlyphIndex = usedGlyphID[i + 1];
				for ( int k=glyphIndex+1; k<nextGlyphIndex; k++ ) {
					dras.writeInt(glyphPos[i + 1]);
				}
			}
	
			int glyphIndex = usedGlyphID[usedGlyphID.length - 1];
			dras.setPosition(glyphIndex * 4);
			dras.writeInt(glyphPos[i]);
			dras.writeInt(glyphPos[i + 1]);
	
			for ( int k=glyphIndex+1; k<mNumGlyphs; k++ ) {
				dras.writeInt(glyphPos[i + 1]);
			}
		}

		return pb;
	}

	/**
	 * hmtx holds numberOfHMetrics records of 4 bytes with the advance width first; glyphs at or
	 * past that count reuse the last record's advance. Example: numberOfHMetrics 100 and glyph 150
	 * read at byte 99 * 4 = 396.
	 */
	public short getGlyphWidth(int nGlyphIndex) {

		int nIndex;
		if ( mNumGlyphs > mNumberOfHMetrics ) {
			if ( nGlyphIndex >= mNumberOfHMetrics ) {
				nIndex = (mNumberOfHMetrics-1)<<2;
			} else {
				nIndex = nGlyphIndex<<2;
			}
		} else {
			nIndex = nGlyphIndex<<2;
		}
		mHorMetric.setPosition(nIndex);
		return mHorMetric.readShort();
	}

	public String getPostscriptFontName() {
		return mPostscriptFontName;
	}

	public short getxMin() {
		return mXMin;
	}

	public short getyMin() {
		return mYMin;
	}

	public short getxMax() {
		return mXMax;
	}

	public short getyMax() {
		return mYMax;
	}

	public short getMacAscent() {
		return mMacAscent;
	}

	public short getMacDescent() {
		return mMacDescent;
	}

	/**
	 * Returns the given IDs plus the component IDs of any composite glyph, sorted and free of
	 * duplicates, and repeats while the set grows so that composite components are expanded too;
	 * example: 5 and 9, where 9 combines 3 and 4, gives 3, 4, 5, 9 on the first pass, and the
	 * second pass finds nothing new and returns that.
	 */
	protected int[] _getCompositeGlyph(RandomAccessFile glyfTable, CDataRandomAccessStream locaStream, int[] usedGlyphID) throws Exception {

		int glyphCount = usedGlyphID.length;
		int compositeGlyphCount = 0;
		// Starts with room for four entries per glyph and grows to 2n + 1 when full; the + 1 lets
		// an empty array grow.
		int[] compositeGlyphID = new int[glyphCount * 4];

		int flag, glyphID;
		short numOfContours;

		int glyphStartPos;
		for ( int i=0; i<glyphCount; i++ ) {

			if ( mIndexToLocFormat == 0 ) {
				locaStream.setPosition(usedGlyphID[i] * 2);
				glyphStartPos = locaStream.readUnsignedShort() * 2; // short loca stores offsets divided by 2
			} else {
				locaStream.setPosition(usedGlyphID[i] * 4);
				glyphStartPos = (int) locaStream.readUnsignedInt();//unsigned integer
			}
			glyfTable.seek(glyphStartPos);

			numOfContours = glyfTable.readShort();
			// Only numberOfContours -1 is treated as composite; for any other glyph only the glyph
			// itself is recorded.
			if ( numOfContours == -1 ) { //composite
				glyfTable.skipBytes(2 /*xMin*/+ 2 /*yMin*/+ 2 /*xMax*/+ 2 /*yMax*/);
				do {

					flag = glyfTable.readUnsignedShort();
					glyphID = glyfTable.readUnsignedShort();
					if ( glyphID >= 0 && glyphID < mNumGlyphs ) {
						if ( compositeGlyphCount == compositeGlyphID.length )
							compositeGlyphID = Arrays.copyOf(compositeGlyphID, compositeGlyphID.length * 2 + 1);
						compositeGlyphID[compositeGlyphCount++] = glyphID;
					}

					// Skips the two arguments, either two words or two bytes, then the optional
					// transform of one, two or four 2-byte values, to reach the next component
					// record.
					if ( (flag & ARG_1_AND_2_ARE_WORDS) == ARG_1_AND_2_ARE_WORDS ) {
						glyfTable.skipBytes(4);
					} else {
						glyfTable.skipBytes(2);
					}

					if ( (flag & WE_HAVE_A_SCALE) == WE_HAVE_A_SCALE ) {
						glyfTable.skipBytes(2);
					} else if ( (flag & WE_HAVE_AN_X_AND_Y_SCALE) == WE_HAVE_AN_X_AND_Y_SCALE ) {
						glyfTable.skipBytes(4);
					} else if ( (flag & WE_HAVE_A_TWO_BY_TWO) == WE_HAVE_A_TWO_BY_TWO ) {
						glyfTable.skipBytes(8);
					}

				} while ( (flag & MORE_COMPONENTS) != 0 );
			}
			if ( compositeGlyphCount == compositeGlyphID.length )
				compositeGlyphID = Arrays.copyOf(compositeGlyphID, compositeGlyphID.length * 2 + 1);
			compositeGlyphID[compositeGlyphCount++] = usedGlyphID[i];
		}

		int[] finalCompositeGlyphID = Arrays.stream(compositeGlyphID, 0, compositeGlyphCount).distinct().sorted().toArray();
		// a component may be composite too: search again while new glyphs come in
		if ( finalCompositeGlyphID.length > glyphCount )
			return _getCompositeGlyph(glyfTable, locaStream, finalCompositeGlyphID);

		return finalCompositeGlyphID;
	}

	public short getStrikeoutPosition() {
		return mStrikeoutPosition;
	}

	public short getStrikeoutThickness() {
		return mStrikeoutThickness;
	}

	public short getUnderlinePosition() {
		return mUnderlinePosition;
	}

	public short getUnderlineThickness() {
		return mUnderlineThickness;
	}

	public int getUnitsPerEM() {
		return mUnitsPerEm;
	}

	public short getTypoAscender() {
		return mTypoAscender;
	}

	public short getTypoDescender() {
		return mTypoDescender;
	}

	public short getTypoLineGap() {
		return mTypoLineGap;
	}

	public short getWinAscent() {
		return mWinAscent;
	}

	public short getWinDescent() {
		return mWinDescent;
	}

	public short getWinLineGap() {
		return mWinLineGap;
	}

	public short getFsSelection() {
		return mFsSelection;
	}

	public short getFirstCharIndex() {
		return mFirstCharIndex;
	}

	public short getLastCharIndex() {
		return mLastCharIndex;
	}

	public int getItalicAngle() {
		return mItalicAngle;
	}

	public String[] getFullFontNames() {
		return mFullFontNames;
	}

	public int getMacStyle() {
		return mMacStyle;
	}

	public String[] getFontFamilyNames() {
		return mFontFamilyNames;
	}

	/**
	 * Reads a collection header of tag, version, font count and one 32-bit offset per font, then
	 * loads each font from its offset through the shared handle. The position is restored after
	 * each font so the next offset is read, and every font keeps the collection path for
	 * getFontData.
	 */
	public static CTrueTypeFont[] splitTrueTypeCollectionFile(String absolutePath) throws Exception {
		CTrueTypeFont[] ttfs = null;
		RandomAccessFile raf = null;

		try {
			raf = new RandomAccessFile(absolutePath, "r");
			raf.skipBytes(4);//TTC tag
			raf.skipBytes(4);//version
			long numFonts = raf.readUnsignedInt();
			List<CTrueTypeFont> fonts = new ArrayList<CTrueTypeFont>();
			for ( long i=0; i<numFonts; i++ ) {
				CTrueTypeFont ttf = new CTrueTypeFont();
				long offset = raf.readUnsignedInt();
				long curPos = raf.getFilePointer();
				raf.seek(offset);
				ttf.init(absolutePath, raf, offset);
				raf.seek(curPos);
				fonts.add(ttf);
			}
			ttfs = fonts.toArray(new CTrueTypeFont[fonts.size()]);

		} finally {
			if ( raf != null )
				raf.close();
		}
		return ttfs;
	}
	
	/**
	 * Size for the pbReusableBuffer passed to getFontData: the rebuilt loca has the original
	 * loca's length, and the rebuilt glyf copies glyph bytes out of the original glyf; a fixed
	 * margin of 30 is added.
	 */
	public long getMaxFontSize() {
		return mPreBuiltFont.length + mLoca.length + mGlyfLength + 30;
	}

	/**
	 * Header, a directory with slots reserved for loca and glyf, and the copied table data; built
	 * once by _loadTable and reused as the start of every subset.
	 */
	protected byte[] mPreBuiltFont;
	protected String mFilePath;
	protected long mBaseOffset; //TrueTypeCollection 지원을 위해서, 0이 기본 파일의 시작이다. 
	protected int mNumTables;
	/**
	 * 0 selects 16-bit halved loca offsets and any other value 32-bit offsets, in every loca read
	 * and write.
	 */
	protected short mIndexToLocFormat;
	protected int mUnitsPerEm;
	protected short mXMin;
	protected short mYMin;
	protected short mXMax;
	protected short mYMax;
	protected int mMacStyle;
	protected int mNumberOfHMetrics;
	protected short mMacAscent;
	protected short mMacDescent;
	protected short mMacLineGap;
	/**
	 * Reads the copied hmtx bytes for getGlyphWidth.
	 */
	protected CDataRandomAccessStream mHorMetric;
	protected int mNumGlyphs;
	protected String mPostscriptFontName;
	protected String [] mFullFontNames;
	protected String [] mFontFamilyNames;
	/**
	 * Platform and encoding of the cmap record last read; getGlyphIndex checks them for the 0xF000
	 * remap.
	 */
	protected int mPlatformID;
	protected int mEncodingID;
	/**
	 * Per-segment arrays of the format 4 subtable, each of length mSegCount and indexed together;
	 * mGlyphIdArray holds the rest of the cmap range.
	 */
	protected int    mSegCount;
	protected int [] mStartCount;
	protected int [] mEndCount;
	protected int [] mIdRangeOffset;
	protected int [] mGlyphIdArray;
	protected int [] mIdDelta;
	protected short mStrikeoutThickness;
	protected short mStrikeoutPosition;
	protected short mTypoAscender;
	protected short mTypoDescender;
	protected short mTypoLineGap;
	protected short mWinAscent;
	protected short mWinDescent;
	protected short mWinLineGap;
	protected short mFsSelection;
	protected short mFirstCharIndex;
	protected short mLastCharIndex;
	/**
	 * Parallel arrays of packed pair keys and their kerning values, of which mNumKernPairs entries
	 * are used.
	 */
	protected int [] mKernPair;
	protected int [] mKernValue;
	protected int mNumKernPairs;
	protected int mItalicAngle;
	protected short mUnderlinePosition;
	protected short mUnderlineThickness;
	
	/**
	 * Raw original loca bytes, indexed by glyph ID.
	 */
	private byte[] mLoca;
	/**
	 * Where glyf lies, taken from the directory and used to set the read range in getFontData.
	 */
	private long mGlyfOffset;
	private long mGlyfLength;
	
	
	/**
	 * Tags are compared with the unsigned 32-bit value read from each directory entry, which is
	 * why the constants are longs.
	 */
	protected static final long n32LocaTag = 0x6C6F6361L;
	protected static final long n32HeadTag = 0x68656164L;
	protected static final long n32CmapTag = 0x636D6170L;

	protected static final long n32GlyfTag = 0x676c7966L;
	protected static final long n32NameTag = 0x6e616d65L;
	protected static final long n32MaxpTag = 0x6d617870L;
	protected static final long n32HheaTag = 0x68686561L;
	protected static final long n32HmtxTag = 0x686d7478L;
	protected static final long n32EBDTTag = 0x45424454L;
	protected static final long n32EBLCTag = 0x45424c43L;
	protected static final long n32EBSCTag = 0x45425343L;
	protected static final long n32GaspTag = 0x67617370L;
	protected static final long n32DsigTag = 0x44534947L;
	protected static final long n32LtshTag = 0x4c545348L;
	protected static final long n32PcltTag = 0x50434c54L;
	protected static final long n32VdmxTag = 0x56444d58L;
	protected static final long n32Cvt_Tag = 0x63767420L;
	protected static final long n32PrepTag = 0x70726570L;
	protected static final long n32HdmxTag = 0x68646d78L;
	protected static final long n32OS2Tag  = 0x4f532f32L;
	protected static final long n32FpgmTag = 0x6670676dL;
	protected static final long n32PostTag = 0x706f7374L;
	protected static final long n32KernTag = 0x6b65726eL;

	protected static final long n32GSUBTag = 0x47535542L;
	protected static final long n32HanYTag = 0x48616e59L;

	protected static final long n32MortTag = 0x6d6f7274L;
	protected static final long n32VheaTag = 0x76686561L;
	protected static final long n32VmtxTag = 0x766d7478L;

	/* Glyph data flag */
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
	 * Loads a font from a local path and builds a subset holding glyph IDs 0 and 636, discarding
	 * the result.
	 */
	public static void main(String[] args) throws Exception {
		CTrueTypeFont ttf = new CTrueTypeFont();
		ttf.init("c:/temp/malgun.ttf");
		int[] usedGlyphID = new int[2];
		usedGlyphID[0] = 0;
		usedGlyphID[1] = 636;
		ttf.getFontData(usedGlyphID, null);
		
	}
}
