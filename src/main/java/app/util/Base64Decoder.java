/*
 * Decodes standard Base64 text into bytes. decodeTo reads groups of four characters, packs their
 * 6-bit values into 24 bits and writes up to three bytes to the stream. decode collects those
 * bytes into an array.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * BASE64解码类
 */

public class Base64Decoder {
    private static final char ENCODING_TABLE[] =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();


    /**
     * Maps one character to its 6-bit value. '=' counts as 0 so a padded group still packs, and
     * any other character throws.
     */
    private static int decodeChar(char c) {
        if (c >= 'A' && c <= 'Z') return c - 'A';
        else if (c >= 'a' && c <= 'z') return c - 'a' + 26;
        else if (c >= '0' && c <= '9') return c - '0' + 26 + 26;
        else switch (c) {
                case '+':
                    return 62;
                case '/':
                    return 63;
                case '=':
                    return 0;
                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
    }


    private static void decodeTo(String s, OutputStream out) throws IOException {

        int index = 0;

        int length = s.length();

        // Whitespace and control characters are skipped only between groups. The four characters
        // of a group must be contiguous, and a group cut short at the end makes charAt throw.
        while (true) {

            // 跳过空白字符
            while (index < length && s.charAt(index) <= ' ') {

                index++;

            }

            // Empty or all-whitespace input ends here with no bytes written.
            if (index == length) {

                break;

            }

            // 每4个字符解码为3个字节
            int tri = (decodeChar(s.charAt(index)) << 18)
                    + (decodeChar(s.charAt(index + 1)) << 12)
                    + (decodeChar(s.charAt(index + 2)) << 6)
                    + decodeChar(s.charAt(index + 3));

            // Example: AQID maps to 0, 16, 8, 3, so tri is 16<<12 + 8<<6 + 3 = 0x010203 and bytes
            // 1, 2, 3 are written.
            out.write((tri >> 16) & 0xff);

            // Padding in the third place yields one byte (AQ== writes only 1), and padding in the
            // fourth yields two. Either case ends decoding, so any text after a padded group is
            // ignored.
            if (s.charAt(index + 2) == '=') {

                break;

            }

            out.write((tri >> 8) & 0xff);

            if (s.charAt(index + 3) == '=') {

                break;

            }

            out.write(tri & 0xff);

            index += 4;

        }

    }


    public static byte[] decode(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {

            decodeTo(s, bos);
        } catch (IOException e) {

            // Writes to a ByteArrayOutputStream do not fail, so this only converts the declared
            // checked exception into an unchecked one.
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try {

            bos.close();
        } catch (IOException ex) {

            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }

}
