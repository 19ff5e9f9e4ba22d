/*
 * Exercises Rectify's static pixel functions on tiny RGBA buffers built by px. The tests check
 * that neutral slider values return the input unchanged and that brightening raises a channel.
 * They also check that gray and full desaturation equalise channels, and that local binarization
 * turns a dark dot black and light paper white. Every call takes a source buffer, width, height,
 * an output buffer and, where given, a strength.
 */
package com.zalvobex.jolimark_inkjct.activity.file.scan.crop;

import com.brd.rectify.Rectify;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pixel rules of the filter page (RGBA bytes, 4 a pixel): neutral values, gray, black and white. */
public class ScanFilterRulesTest {
    /**
     * Packs RGB triples into RGBA with alpha 255; six values give two pixels and eight bytes.
     * Values above 127 wrap to negative bytes, so results are read back with & 255.
     */
    private static byte[] px(int... rgb) {
        byte[] b = new byte[rgb.length / 3 * 4];
        for (int i = 0, j = 0; i < rgb.length; i += 3, j += 4) {
            b[j] = (byte) rgb[i];
            b[j + 1] = (byte) rgb[i + 1];
            b[j + 2] = (byte) rgb[i + 2];
            b[j + 3] = (byte) 255;
        }
        return b;
    }

    @Test
    public void neutralSlidersLeaveThePixels() {
        byte[] src = px(200, 100, 50, 10, 20, 30);
        byte[] out = new byte[src.length];
        // 0, 50 and 50 are the neutral settings; later calls use out as both source and
        // destination, so the pixels pass through all three unchanged.
        Rectify.saturationImage(src, 2, 1, out, 0);
        Rectify.brightenImage(out, 2, 1, out, 50);
        Rectify.levelImage(out, 2, 1, out, 50);
        assertArrayEquals(src, out);
    }

    @Test
    public void brightenRaisesAndGrayEqualsChannels() {
        byte[] src = px(100, 100, 100, 200, 100, 50);
        byte[] out = new byte[src.length];
        Rectify.brightenImage(src, 2, 1, out, 100);
        // With brightness 100, a channel of 100 must come out above 200.
        assertTrue((out[0] & 255) > 200);
        Rectify.grayImage(src, 2, 1, out);
        // Bytes 4 to 6 are the second pixel (200, 100, 50), whose channels differ, so equality
        // shows the gray conversion.
        assertEquals(out[4], out[5]);
        assertEquals(out[5], out[6]);
        Rectify.saturationImage(src, 2, 1, out, -100);
        // Saturation -100 removes the colour, leaving red and blue of that pixel equal.
        assertEquals(out[4], out[6]);
    }

    @Test
    public void binarizationMakesDarkTextBlackAndPaperWhite() {
        int[] rgb = new int[8 * 8 * 3];
        java.util.Arrays.fill(rgb, 230);
        // The dark dot sits at row 3, column 3 of the 8x8 image, at index (3 * 8 + 3) * 3 among
        // the RGB values.
        rgb[(3 * 8 + 3) * 3] = rgb[(3 * 8 + 3) * 3 + 1] = rgb[(3 * 8 + 3) * 3 + 2] = 40;
        byte[] src = px(rgb);
        byte[] out = new byte[src.length];
        Rectify.localBinaryzation(src, 8, 8, out, 0.9);
        // The same pixel in RGBA starts at (3 * 8 + 3) * 4: the dot goes black, and the pale
        // corner pixel at index 0 goes white.
        assertEquals(0, out[(3 * 8 + 3) * 4] & 255);
        assertEquals(255, out[0] & 255);
    }
}
