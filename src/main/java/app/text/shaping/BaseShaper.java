package app.text.shaping;

import app.text.Glyph;

import java.util.List;

abstract class BaseShaper implements Shaper {

	abstract List<String> getTriggers();

	/**
	 * Returns null when index is the last position.
	 */
	private Glyph nextOf(List<Glyph> glyphs, int index) {
		if (index + 1 < glyphs.size()) {
			return glyphs.get(index + 1);
		}
		else {
			return null;
		}
	}

	@Override
	public void shape(List<Glyph> glyphs) {
		for (int i = 0; i < glyphs.size(); i++) {

			Glyph current = glyphs.get(i);
			Glyph next = nextOf(glyphs, i);

			// ++i skips the glyph just moved, so a swapped pair is never swapped back.
			if (next != null && getTriggers().contains(next.chars)) {
				// replace first glyph with the second one and the second one with the first one
				// this is equivalent of changing the order of glyphs
				glyphs.set(i, next);
				glyphs.set(++i, current);
			}
		}
	}
}
