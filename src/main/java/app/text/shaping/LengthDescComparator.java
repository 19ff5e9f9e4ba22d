/*
 * Orders strings longest first and breaks length ties with compareTo, so "abc" precedes "ab" and
 * "ab" precedes "ac".
 */
package app.text.shaping;

import java.util.Comparator;

public class LengthDescComparator implements Comparator<String> {
	@Override
	public int compare(String s1, String s2) {
		if (s2.length() > s1.length())
			return 1;
		else if (s1.length() > s2.length())
			return -1;
		else
			return s1.compareTo(s2);
	}
}
