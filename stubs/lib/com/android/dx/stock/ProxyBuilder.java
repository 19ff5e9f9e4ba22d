package com.android.dx.stock;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;

import static net.bytebuddy.matcher.ElementMatchers.isDeclaredBy;
import static net.bytebuddy.matcher.ElementMatchers.isFinal;
import static net.bytebuddy.matcher.ElementMatchers.not;

/**
 * Stands in for dexmaker's ProxyBuilder (com.linkedin.dexmaker), which writes Dalvik code at run time and so
 * can't run on the JVM. It keeps the members the app calls (forClass, dexCache, handler, build) and makes the
 * subclass with Byte Buddy: every overridable method the class declares goes to the handler.
 */
public final class ProxyBuilder<T> {
    private final Class<T> base;
    private InvocationHandler handler;

    private ProxyBuilder(Class<T> base) {
        this.base = base;
    }

    public static <T> ProxyBuilder<T> forClass(Class<T> base) {
        return new ProxyBuilder<>(base);
    }

    /** Dexmaker caches its generated dex files here; the JVM classes live in memory, so the folder is unused. */
    public ProxyBuilder<T> dexCache(File dir) {
        return this;
    }

    public ProxyBuilder<T> handler(InvocationHandler handler) {
        this.handler = handler;
        return this;
    }

    public T build() throws IOException {
        try {
            Class<? extends T> type = new ByteBuddy().subclass(base)
                    .method(isDeclaredBy(base).and(not(isFinal()))).intercept(InvocationHandlerAdapter.of(handler))
                    .make().load(base.getClassLoader(), ClassLoadingStrategy.Default.WRAPPER).getLoaded();
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }
}
