package app.base.common.util;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a file name into a key for name sorting: Chinese characters become their pinyin
 * (e.g. "文件" -> "wen jian"), other text is kept, so names sort alphabetically across scripts.
 */
public class SortKeyConverter {

    private static SortKeyConverter instance;
    private final Map<String, String> cache = new HashMap<>();
    private Object transliterator;

    private SortKeyConverter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
    }

    public static synchronized SortKeyConverter getInstance() {
        if (instance == null) {
            instance = new SortKeyConverter();
        }
        return instance;
    }

    /** The sort key of {@code text}; "" for null. */
    public synchronized String toSortKey(String text) {
        if (text == null) {
            return "";
        }
        String key = cache.get(text);
        if (key == null) {
            key = transliterator == null ? text
                    : ((android.icu.text.Transliterator) transliterator).transliterate(text);
            cache.put(text, key);
        }
        return key;
    }
}
