/*
 * Encrypts PDF objects with RC4, derives its keys with MD5 from an owner and a user password, and
 * writes its settings as a dictionary object. init stores the password bytes and calls
 * _setPassword, which picks key size, revision and permissions, then runs _computeIDString,
 * _computeOwnerPassword and _computeUserPassword in that order. Each step feeds the next through
 * the shared fields mID, mEncryptedOwnerPassword and mKeyData. encrypt derives a per-object key
 * from mKeyData, so init must run before any encrypt or write call.
 */
package com.draledex.jezpdf.builder.encryption;

import com.draledex.jezpdf.builder.CBuiltInBytes;
import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CArrayListInt;
import com.draledex.jezpdf.builder.util.CByteFormat;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class CStandardEncrytion extends CPDFEncrypt {
	private static final int MAX_KEY_LEN = 16;
	/**
	 * Length of every padded password and of the stored O and U entries.
	 */
	private static final int MAX_STR_LEN = 32;
	private static final int MAX_PWD_LEN = 128;
	
	public static final int RC4_40BITS = 40;
	public static final int RC4_128BITS = 128;

	/**
	 * All of these permission constants are negative as ints, which decides the revision in
	 * _setPassword.
	 */
	public static final int AUTH_R2_ALL = 0xFFFFFFFC;
	public static final int AUTH_R2_NONE = 0xFFFFFFC0;
	public static final int AUTH_R2_NO_PRINT = 0xFFFFFFF8;
	public static final int AUTH_R2_NO_CHANGE = 0xFFFFFFF4;
	public static final int AUTH_R2_NO_COPY_EXTRACT = 0xFFFFFFEC;
	public static final int AUTH_R2_NO_ADD_COMMENT = 0xFFFFFFDC;
	
	public static final int AUTH_R3_NONE = 0xFFFFF0C0;
	public static final int AUTH_R3_FOR_VISUALLY_IMPAIRED = 0xFFFFF2C0;
	public static final int AUTH_R3_ALLOW_COPY_EXTRACTION = 0xFFFFF0D0;
	public static final int AUTH_R3_LOWPRINT = 0xFFFFF0C4;
	public static final int AUTH_R3_ALLPRINT = 0xFFFFF8C4;
	public static final int AUTH_R3_ONLY_DOCUMENT_ASSEMBLY = 0xFFFFF8C0;
	public static final int AUTH_R3_ONLY_FORMFIELD = 0xFFFFF1C0;
	public static final int AUTH_R3_COMMENT_FORMFIELD = 0xFFFFF1E0;
	public static final int AUTH_R3_GENERAL_EDITING = 0xFFFFF1E8;
	
	private String mEncryptionKey;
	private byte[] mEncryptkey;
	private int mAlgorithm;
	private int mRevision;
	private int mKeySize;
	private int mPermission;

	private byte[] mOwnerPassword;
	private byte[] mUserPassword;
	private byte[] mEncryptedUserPassword;
	private byte[] mEncryptedOwnerPassword;
	/**
	 * Document key of mKeySize bytes set by _computeEncryptionKey; every per-object key in encrypt
	 * starts from it.
	 */
	private byte[] mKeyData;
	
	/**
	 * Filled with 16 random bytes by _computeIDString and hashed into the document key and, in
	 * revision 3, into the U entry.
	 */
	private byte[] mID = new byte[16];

	/**
	 * Fixed 32-byte table that _padPassword appends after short passwords and that revision 2
	 * encrypts as the U entry.
	 */
	private static final byte[] m_pbPaddingBytes; 
	static {
	    m_pbPaddingBytes = new byte[MAX_STR_LEN];

		m_pbPaddingBytes[0] = 0x28;
		m_pbPaddingBytes[1] = (byte)0xBF;
		m_pbPaddingBytes[2] = 0x4E;
		m_pbPaddingBytes[3] = 0x5E;
		m_pbPaddingBytes[4] = 0x4E;

		m_pbPaddingBytes[5] = 0x75;
		m_pbPaddingBytes[6] = (byte)0x8A;
		m_pbPaddingBytes[7] = 0x41;
		m_pbPaddingBytes[8] = 0x64;
		m_pbPaddingBytes[10] = 0x4E;
		m_pbPaddingBytes[11] = 0x56;
		m_pbPaddingBytes[12] = (byte)0xFF;
		m_pbPaddingBytes[13] = (byte)0xFA;
		m_pbPaddingBytes[14] = 0x01;
		m_pbPaddingBytes[15] = 0x08;
		m_pbPaddingBytes[16] = 0x2E;
		m_pbPaddingBytes[17] = 0x2E;
		m_pbPaddingBytes[19] = (byte)0xB6;
		m_pbPaddingBytes[20] = (byte)0xD0;
		m_pbPaddingBytes[21] = 0x68;
		m_pbPaddingBytes[22] = 0x3E;
		m_pbPaddingBytes[23] = (byte)0x80;
		m_pbPaddingBytes[24] = 0x2F;
		m_pbPaddingBytes[25] = 0x0C;
		m_pbPaddingBytes[26] = (byte)0xA9;
		m_pbPaddingBytes[27] = (byte)0xFE;
		m_pbPaddingBytes[28] = 0x64;
		m_pbPaddingBytes[29] = 0x53;
		m_pbPaddingBytes[30] = 0x69;
		m_pbPaddingBytes[31] = 0x7A;
	}

	public CStandardEncrytion( CArrayListInt objectOffset, CPDFEncrypt enc) {
		super( objectOffset, enc);

        // The O and U entries are always 32 bytes and write escapes them in full.
        mEncryptedUserPassword = new byte[MAX_STR_LEN];
        mEncryptedOwnerPassword = new byte[MAX_STR_LEN];
	}

	/**
	 * String.getBytes uses the platform default charset, so the same non-ASCII password can give
	 * different bytes on different platforms.
	 */
	public void init( String ownerPassword, String userPassword, int bits, int perm) throws NoSuchAlgorithmException {
		mOwnerPassword = ownerPassword.getBytes();
		mUserPassword = userPassword.getBytes();
		
		_setPassword( bits, perm);
	}
	
	/**
	 * Always returns 32 bytes: a 3-byte password keeps its 3 bytes followed by the first 29 table
	 * bytes, an empty one gives the table itself, and anything past 32 bytes is dropped.
	 */
	protected byte[] _padPassword( byte[] src) {
        int len = src.length;
		byte[] dest = new byte[MAX_STR_LEN];

        if (len > MAX_STR_LEN) {
            len = MAX_STR_LEN;
        }
        
        System.arraycopy(src, 0, dest, 0, len);
        System.arraycopy(m_pbPaddingBytes, 0, dest, len, MAX_STR_LEN - len);
        
        return dest;
	}
	
	/**
	 * Fills mID with 16 random bytes and stores them in mDocID as hex, two characters per byte, 32
	 * characters in all.
	 */
	protected void _computeIDString() throws NoSuchAlgorithmException {
    	SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
    	byte[] b;
    	StringBuffer sb = new StringBuffer();

    	random.setSeed(System.currentTimeMillis());
		random.nextBytes(mID);		
		
		for( int i = 0; i < mID.length; i++) {
			b = CByteFormat.formatHex( mID[i]);
			sb.append( (char)b[0]);
			sb.append( (char)b[1]);			
		}

		mDocID = sb.toString();
	}
	
	/**
	 * Builds the 32-byte O entry: MD5 of the padded owner password keys RC4, which encrypts the
	 * padded user password.
	 */
	protected void _computeOwnerPassword() throws NoSuchAlgorithmException {
		byte[] paddedPassword;
		
		// With an empty owner password the user password stands in, so both passwords open with
		// the same key.
		if( mOwnerPassword.length < 1)
			paddedPassword = _padPassword( mUserPassword);
		else
			paddedPassword = _padPassword( mOwnerPassword);
		
		MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(paddedPassword);
        byte[] md5Hash = digest.digest();
        
        // Revision 3 rehashes the digest 50 more times before it is used as a key.
        if (mRevision == 3) {
            for (int i = 0; i < 50; i++) {
                digest.reset();
                digest.update(md5Hash);
                md5Hash = digest.digest();
            }
        }

        CCryptoRC4 rc4 = new CCryptoRC4();
        rc4.setKey(md5Hash, mKeySize);
        
        paddedPassword = _padPassword( mUserPassword);
        byte[] output = new byte[MAX_STR_LEN];

        rc4.encrypt(paddedPassword, 0, output, 0, paddedPassword.length);        
        
        // Revision 3 runs 19 more RC4 passes; in pass i every key byte is the digest byte XOR i,
        // so pass 1 flips only the lowest bit.
        if (mRevision == 3) {
            byte[] input = new byte[output.length];
            byte[] key = new byte[mKeySize];
            for (int i = 1; i <= 0x13; i++) {
                for (int j = 0; j < mKeySize; j++) {
                    key[j] = (byte) (md5Hash[j] ^ i);
                }
                rc4 = new CCryptoRC4();
                rc4.setKey(key, mKeySize);
                // Copying to input first keeps each pass from reading and writing the same array.
                System.arraycopy(output, 0, input, 0, output.length);
                rc4.encrypt(input, 0, output, 0, input.length);
            }
        }
        
        System.arraycopy(output, 0, mEncryptedOwnerPassword, 0, output.length);
	}
	
	/**
	 * Derives mKeyData from MD5 over the padded user password, the O entry, the permission bytes
	 * and mID, so the O entry and mID must already be set.
	 */
	protected void _computeEncryptionKey() throws NoSuchAlgorithmException {
		byte[] in_buf = new byte[4];
        byte[] paddedPassword = _padPassword( mUserPassword);
		
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(paddedPassword);
        digest.update( mEncryptedOwnerPassword);
        
        // Permissions are hashed low byte first: 0xFFFFFFFC becomes FC FF FF FF.
        in_buf[0] = (byte)(mPermission & 0xFF);
        in_buf[1] = (byte)((mPermission >> 8) & 0xFF);
        in_buf[2] = (byte)((mPermission >> 16) & 0xFF);
        in_buf[3] = (byte)((mPermission >> 24) & 0xFF);

        digest.update(in_buf);
        
        digest.update(mID);
        
        byte[] md5hash = digest.digest();
        
        if( mRevision == 3) {
            int i;
            for( i = 0; i < 50; i++) {
                digest.reset();
                digest.update(md5hash);
                md5hash = digest.digest();
            }
        }
        
        // Only the first mKeySize bytes of the 16-byte digest are kept, e.g. 5 bytes for a 40-bit
        // key.
        mKeyData = new byte[mKeySize];
        System.arraycopy(md5hash, 0, mKeyData, 0, mKeySize);
	}
	
	/**
	 * Builds the U entry from the document key, which it computes first.
	 */
	protected void _computeUserPassword() throws NoSuchAlgorithmException {
		CCryptoRC4 rc4 = new CCryptoRC4();
		MessageDigest md5 = MessageDigest.getInstance("MD5");
	
		_computeEncryptionKey();
		
        byte[] output = new byte[MAX_STR_LEN];        
        
		switch( mRevision) {
			// Revision 2 encrypts the whole padding table with the document key.
			case 2 :
				rc4.setKey( mKeyData, mKeySize);
				rc4.encrypt( m_pbPaddingBytes, 0, output, 0, m_pbPaddingBytes.length);
				
		        System.arraycopy(output, 0, mEncryptedUserPassword, 0, output.length);
				break;
			// Revision 3 encrypts the 16-byte MD5 of the padding table and mID, then runs 19
			// XOR-keyed passes as the O entry does.
			case 3 :
				md5.update(m_pbPaddingBytes);
				md5.update(mID);

                byte[] md5Hash = md5.digest();
                
				rc4.setKey( mKeyData, mKeySize);
                rc4.encrypt(md5Hash, 0, output, 0, md5Hash.length);

				int j;
                byte[] input = new byte[output.length];
				
	            for( int i = 1; i <= 19; i++) {
	                byte[] key = new byte [ mKeySize];
	
	                for( j = 0; j < mKeySize; j++)
	                    key[j] = (byte) (mKeyData[j] ^ i);
	
                    rc4 = new CCryptoRC4();
                    rc4.setKey( key, mKeySize);
                    
                    System.arraycopy(output, 0, input, 0, 16);
                    rc4.encrypt(input, 0, output, 0, 16);
	            }

				// Only the first 16 bytes are computed; bytes 16 to 31 are copied from the O
				// entry, which therefore must be built first.
				System.arraycopy(output, 0, mEncryptedUserPassword, 0, 16);
				System.arraycopy(mEncryptedOwnerPassword, 16, mEncryptedUserPassword, 16, 16);
				break;
		}
	}
	
	/**
	 * Example: 40 bits gives a 5-byte key and algorithm 1, and since every AUTH constant is
	 * negative and so below 256, revision 2; 128 bits gives a 16-byte key, algorithm 2 and
	 * revision 3.
	 */
	public void _setPassword( int bits, int perm) throws NoSuchAlgorithmException {
		StringBuffer sb = new StringBuffer();
		byte[] b;
		
		mKeySize = bits / 8;
		mAlgorithm = mKeySize == 5 ? 1 : 2;
		mPermission = perm;		
		mRevision = mAlgorithm == 1 && mPermission < 256 ? 2 : 3;
		// Revision 3 forces the upper 20 bits of the permission value to one.
		if( mRevision == 3)
			mPermission |= 0xFFFFF000;
		
        // Order matters: the key hashes mID and the O entry, and the revision 3 U entry copies
        // half of O.
        _computeIDString();
        _computeOwnerPassword();
        _computeUserPassword();
        
		for( int i = 0; i < mKeyData.length; i++) {
			b = CByteFormat.formatHex( mKeyData[i]);
			sb.append( b[0]); 
			sb.append( b[1]);
		}
		mEncryptionKey = sb.toString();
	}

	/**
	 * The object key is MD5 over mKeyData followed by the low three bytes of objectID and the low
	 * two bytes of genID, each low byte first.
	 */
	public byte[] encrypt( byte[] src, int offset, int length, int objectID, int genID, byte[] dest) throws Exception {
		
        byte[] input = new byte[mKeySize + 5];
		MessageDigest digest = MessageDigest.getInstance("MD5");
        CCryptoRC4 rc4 = new CCryptoRC4();

        System.arraycopy( mKeyData, 0, input, 0, mKeySize);
        
        input[mKeySize] = (byte)(objectID & 0xFF);
        input[mKeySize + 1] = (byte)((objectID >> 8) & 0xFF);
        input[mKeySize + 2] = (byte)((objectID >> 16) & 0xFF);
        input[mKeySize + 3] = (byte)(genID & 0xFF);
        input[mKeySize + 4] = (byte)((genID >> 8) & 0xFF);

        digest.update(input);
        byte[] md5 = digest.digest();

        // The RC4 key is mKeySize + 5 bytes of the digest, so 10 bytes for a 5-byte key, while a
        // 16-byte key passes the whole digest.
        if (mKeySize > 10)
            rc4.setKey(md5);
        else
            rc4.setKey( md5, mKeySize + 5);
        
        // Output is the same length as the input; dest is reused when it is long enough, and the
        // result always starts at index 0.
        mLastEncryptedDataSize = length;
        if( dest == null || dest.length < mLastEncryptedDataSize)
        	dest = new byte[mLastEncryptedDataSize];

        rc4.encrypt(src, offset, dest, 0, length);
        return dest;
	}
	
	/**
	 * Writes this object as a dictionary with the filter, revision, algorithm, permission, key
	 * length in bits and the escaped O and U entries.
	 */
	public void write( BufferedByteArrayOutputStream os, CTextOutputStream tos) throws IOException {
		int nObjectID = getObjectID();
		
		// Records where this object starts in the stream; the table is indexed by object number
		// minus one.
		mObjectOffset.set( nObjectID - 1, (int) os.size());
		
		tos.write( nObjectID);
		os.write( CBuiltInBytes._0_obj);
		os.write( CBuiltInBytes.BEGIN_DICTIONARY);

		os.write( CBuiltInBytes.Filter);
		os.write( CBuiltInBytes.Standard);
		os.write( CBuiltInBytes.R);
		os.write( ' ');
		tos.write( mRevision);
		
		os.write( CBuiltInBytes.V);
		os.write( ' ');
		tos.write( mAlgorithm);

		os.write( CBuiltInBytes.P);
		os.write( ' ');
		tos.write( mPermission);
		
		os.write( CBuiltInBytes.Length);
		os.write( ' ');
		// Key bytes are written as bits: 5 becomes 40, 16 becomes 128.
		tos.write( mKeySize * 8);
		
		os.write( CBuiltInBytes.O);
		os.write( '(');
		tos.write( escapeBytes( mEncryptedOwnerPassword, 0, mEncryptedOwnerPassword.length));
		os.write( ')');

		os.write( CBuiltInBytes.U);
		os.write( '(');
		tos.write( escapeBytes( mEncryptedUserPassword, 0, mEncryptedUserPassword.length));
		os.write( ')');
		
		os.write( CBuiltInBytes.END_DICTIONARY);
		os.write( '\n');
		os.write( CBuiltInBytes.endobj);
	}
}
