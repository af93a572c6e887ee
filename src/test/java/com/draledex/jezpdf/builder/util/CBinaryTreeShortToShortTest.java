package com.draledex.jezpdf.builder.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CBinaryTreeShortToShortTest {
	@Test
	void countsMoreKeysThanAShortHolds() throws Exception {
		CBinaryTreeShortToShort oTree = new CBinaryTreeShortToShort();
		// An odd step visits distinct keys in a scattered order, so the tree stays shallow.
		for (int i = 0; i < 40000; i++)
			oTree.insert((short) (i * 40503), (short) i);
		assertEquals(40000, oTree.size());
		assertEquals(40000, oTree.keys().length);
		assertEquals(12345, oTree.get((short) (12345 * 40503)));
	}
}
