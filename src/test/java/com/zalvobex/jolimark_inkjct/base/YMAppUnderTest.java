package com.zalvobex.jolimark_inkjct.base;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app under Robolectric (robolectric.properties names it): YMApp, plus what one JVM running many
 * tests needs: FileProvider keeps the roots of the first test's folders in a static cache, which
 * every later test's folders would miss, so each test's app starts with it empty.
 */
public class YMAppUnderTest extends YMApp {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
