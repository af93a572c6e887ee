package com.draledex.jezpdf.builder.encryption;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * RC4 for the standard security handler. One instance keeps its keystream running from call to
 * call until setKey starts it again.
 */
public class CCryptoRC4 {
	private RC4Engine mEngine = new RC4Engine();

	public void setKey( byte[] key) {
		setKey( key, key.length);
	}

	public void setKey( byte[] key, int length) {
		mEngine.init( true, new KeyParameter( key, 0, length));
	}

	public void encrypt( byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {
		mEngine.processBytes( src, srcOffset, length, dest, destOffset);
	}
}
