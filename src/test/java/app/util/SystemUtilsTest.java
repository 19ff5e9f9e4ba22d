/*
 * Unit checks of SystemUtils without Robolectric: phone format, password strength, lenient integer
 * parsing and hex hashing, each with accepted and rejected inputs.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules and conversions that login, settings and the printer password rest on. */
public class SystemUtilsTest {

    @Test
    public void phoneIsMainlandMobile() {
        // 11 digits starting with 13 pass. Changing the second digit to 2, dropping a digit, or
        // passing null all fail, and null returns false instead of throwing.
        assertTrue(SystemUtils.isMatchingAnyFormat("13812345678"));
        assertFalse(SystemUtils.isMatchingAnyFormat("12812345678"));
        assertFalse(SystemUtils.isMatchingAnyFormat("1381234567"));
        assertFalse(SystemUtils.isMatchingAnyFormat(null));
    }

    @Test
    public void passwordNeedsEightToSixteenCharsOfTwoKinds() {
        // Letters with digits, or letters with symbols, pass at 8 characters. Letters alone fail,
        // as do 4 characters and 17 (one past 16).
        assertTrue(SystemUtils.matchesPattern("abcd1234"));
        assertTrue(SystemUtils.matchesPattern("abcd!@#$"));
        assertFalse(SystemUtils.matchesPattern("abcdefgh"));
        assertFalse(SystemUtils.matchesPattern("ab12"));
        assertFalse(SystemUtils.matchesPattern("abcd1234abcd12345"));
    }

    @Test
    public void parseIntSafeGivesZeroOnBadInput() {
        // Surrounding spaces are trimmed to give 42; a trailing letter or null gives 0 instead of
        // an exception.
        assertEquals(42, SystemUtils.parseIntSafe(" 42 "));
        assertEquals(0, SystemUtils.parseIntSafe("4x"));
        assertEquals(0, SystemUtils.parseIntSafe(null));
    }

    @Test
    public void hashIsLowercaseMd5OfUtf8() {
        // The hex output is lowercase; the second, non-ASCII input checks that the UTF-8 bytes are
        // hashed.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", SystemUtils.hashUtf8ToHex("123456"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", SystemUtils.hashUtf8ToHex("中文"));
    }
}
