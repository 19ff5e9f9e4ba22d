package app.text;

/**
 * One glyph of a shaped run: its glyph code in the font, its advance width, and the text it
 * stands for (the metrics come from the font's cmap as {code, width} per character).
 */
public class Glyph {

    public final int code;
    public final int width;
    public final String chars;

    public Glyph(int code, int width, String chars) {
        this.code = code;
        this.width = width;
        this.chars = chars;
    }

    @Override
    public String toString() {
        return "Glyph{" + code + "," + width + "," + chars + "}";
    }
}
