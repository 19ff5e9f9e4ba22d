/*
 * Contract for shaping a glyph list; the implementations shown rewrite the list in place.
 */
package app.text.shaping;

import app.text.Glyph;

import java.util.List;

public interface Shaper {
	void shape(List<Glyph> glyphs);
}
