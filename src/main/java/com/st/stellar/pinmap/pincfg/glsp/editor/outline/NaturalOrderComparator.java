package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import java.util.Comparator;

/**
 * Compares names the way people read them: a run of digits inside a name compares by its value, so
 * "pa2" sorts before "pa10"; all other characters compare one by one.
 */
public class NaturalOrderComparator implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		int i = 0;
		int j = 0;
		// The loop stops at the end of the shorter name. The characters left over are compared
		// below.
		while (i < a.length() && j < b.length()) {
			if (Character.isDigit(a.charAt(i)) && Character.isDigit(b.charAt(j))) {
				int endA = endOfDigits(a, i);
				int endB = endOfDigits(b, j);
				String numberA = withoutLeadingZeros(a.substring(i, endA));
				// Digit runs are compared as text, so runs of any length never overflow. For
				// example, "007" becomes "7".
				String numberB = withoutLeadingZeros(b.substring(j, endB));
				// The longer number (without leading zeros) is the greater one; equal lengths
				// compare digit by digit.
				int result = numberA.length() != numberB.length() ? numberA.length() - numberB.length()
						: numberA.compareTo(numberB);
				if (result != 0) {
					return result;
				}
				i = endA;
				j = endB;
			} else {
				if (a.charAt(i) != b.charAt(j)) {
					return a.charAt(i) - b.charAt(j);
				}
				i++;
				j++;
			}
		}
		// The name with more characters left is greater, so "pa1" sorts before "pa1b". "a01" and
		// "a1" tie here, and compareTo then puts "a01" first.
		int result = (a.length() - i) - (b.length() - j);
		// Names equal by value ("a01", "a1") still get a fixed order.
		return result != 0 ? result : a.compareTo(b);
	}

	private static int endOfDigits(String s, int start) {
		int end = start;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		return end;
	}

	private static String withoutLeadingZeros(String digits) {
		int start = 0;
		// The last digit is always kept, so "000" becomes "0" rather than the empty string.
		while (start < digits.length() - 1 && digits.charAt(start) == '0') {
			start++;
		}
		return digits.substring(start);
	}
}
