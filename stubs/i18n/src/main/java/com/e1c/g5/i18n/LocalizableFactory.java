// Stand-in for a class of the host runtime, which can't be had.
package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;

/**
 * Creates an implementation of a {@link Localizable} interface.
 */
public final class LocalizableFactory {

    private LocalizableFactory() {
    }

    /**
     * Each method returns its {@link RuString} text formatted with the call's arguments.
     */
    public static Object create(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> MessageFormat.format(method.getAnnotation(RuString.class).value(), args));
    }
}
