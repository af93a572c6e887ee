/*
 * Encrypts byte arrays with AES in ECB mode and PKCS7 padding, using a 16-byte key derived from a
 * document ID string by repeated MD5.
 */
package com.draledex.jezpdf.builder.encryption;

import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;


public class CUdocDataEncryption {	
	private byte[] mEncKey = null;	
	
	public CUdocDataEncryption( String sDocID) throws Exception {
		// Registers the BouncyCastle provider, which is where the PKCS7Padding name used in
		// encrypt is resolved.
		Security.addProvider(new BouncyCastleProvider());			
		mEncKey = _create16byteKey( sDocID.getBytes());
	}
	
	/**
	 * Hashes the input with MD5 and rehashes the digest 50 times; the result is always 16 bytes,
	 * which is an AES-128 key.
	 */
	private byte[] _create16byteKey( byte[] input) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
		
        md5.update(input);
        byte[] pbOutput = md5.digest();
        
        for( int i = 0; i < 50; i++ ) {
            md5.reset();
            md5.update(pbOutput);
            pbOutput = md5.digest();
        }
        
        return pbOutput;
	}
	
	/**
	 * PKCS7 always adds padding, so 20 input bytes give 32 and 16 give 32; the same input always
	 * gives the same output.
	 */
	public byte[] encrypt( byte[] pb) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec( mEncKey, "AES");
		Cipher cipher = Cipher.getInstance( "AES/ECB/PKCS7Padding");
		
		cipher.init( Cipher.ENCRYPT_MODE, skeySpec);		
		return cipher.doFinal( pb);		
	}
}
