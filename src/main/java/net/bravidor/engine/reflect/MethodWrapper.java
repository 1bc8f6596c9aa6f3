/*
 * Wraps a possibly null method and makes it accessible; its invoke swallows every failure, so a
 * null result can mean a missing method, a thrown exception or a real null return.
 */
package net.bravidor.engine.reflect;

import java.lang.reflect.Method;

public final class MethodWrapper {

    public final Method method;
    public final boolean available;

    public MethodWrapper(Method method) {
        this.method = method;
        this.available = (method != null);
        if (method != null) method.setAccessible(true);
    }

    public final Object invoke(Object target, Object... args) {
        if (available) try {
            return method.invoke(target, args);
        } catch (Exception ignored) {
        }
        return null;
    }
}
