/*
 * Reorders Bengali vowel signs in a glyph list so that each comes before the glyph it follows in
 * text. The two-part signs ো and ৌ are first split into ে followed by া or ৗ. The inherited pass
 * then swaps each glyph with a following ি, ে or ৈ. Example: ক ো becomes ক ে া, then ে ক া.
 */
package app.text.shaping;

import app.text.Glyph;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BengaliShaper extends BaseShaper {

	private static final String[] vowelSigns = { "\u09bf", "\u09c7", "\u09c8" }; // ি ে ৈ

	private final Map<Integer, int[]> glyphMetrics;
	private final Map<String, Glyph> glyphCache;

	public BengaliShaper(Map<Integer, int[]> glyphMetrics, Map<String, Glyph> glyphCache) {
		this.glyphMetrics = glyphMetrics;
		this.glyphCache = glyphCache;
	}

	private Glyph glyphFor(char ch) {
		Glyph glyph = glyphCache.get(String.valueOf(ch));
		if (glyph != null) return glyph;

		// Falls back to the metrics map keyed by code point; the character must be present in one
		// of the two maps.
		int[] values = glyphMetrics.get((int) ch);
		return new Glyph(values[0], values[1], String.valueOf(ch));
	}

	private void replaceAndInsert(int index, List<Glyph> glyphs, char a, char b) {
		Glyph glyphA = glyphFor(a);
		Glyph glyphB = glyphFor(b);

		glyphs.set(index, glyphA);
		// The list must be growable; each split adds one glyph, and the loop next visits the
		// inserted glyph, which matches neither split case.
		glyphs.add(index + 1, glyphB);
	}

	@Override
	public void shape(List<Glyph> glyphs) {
		for (int i = 0; i < glyphs.size(); i++) {
			Glyph g = glyphs.get(i);

			if (g.chars.equals("\u09cb")) { // ো
				replaceAndInsert(i, glyphs, (char)0x09c7, (char)0x09be); // ে + া
			} else if (g.chars.equals("\u09cc")) { // ৌ
				replaceAndInsert(i, glyphs, (char)0x09c7, (char)0x09d7); // ে + ৗ
			}
		}

		super.shape(glyphs);
	}

	@Override
	public List<String> getTriggers() {
		return Arrays.asList(vowelSigns);
	}
}
