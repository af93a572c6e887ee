/*
 * Checks CByteFormat's ASCII output: floats keep two decimals when they have a fraction, as 0.5
 * gives "0.50", and none when whole, as 742.0 gives "742".
 */
package com.draledex.jezpdf.builder.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CByteFormatTest {
	private static String format(float f) {
		return new String(CByteFormat.format(f));
	}

	@Test
	void formatsIntegerAndFractionParts() {
		assertEquals("751.73", format(751.73f));
		assertEquals("0.50", format(0.5f));
		assertEquals("0.05", format(0.05f));
		assertEquals("742", format(742.0f));
		assertEquals("1234.50", format(1234.5f));
	}

	@Test
	void formatsNegativesAndValuesRoundingToZero() {
		assertEquals("-2.35", format(-2.346f));
		assertEquals("-40", format(-40f));
		// -0.004 rounds to zero and prints as "0", with no minus sign.
		assertEquals("0", format(-0.004f));
		assertEquals("0", format(0.001f));
		assertEquals("0", format(0f));
	}

	@Test
	void formatsIntegersOfNineAndTenDigits() {
		assertEquals("123456789", new String(CByteFormat.format(123456789)));
		assertEquals("-2147483647", new String(CByteFormat.format(-Integer.MAX_VALUE)));
	}
}
