/*
 * Holds a possibly null constructor, records whether one was supplied, and makes it accessible so
 * non-public constructors can be called through it.
 */
package net.bravidor.engine.reflect;

import java.lang.reflect.Constructor;

public class ConstructorWrapper {
    public final Constructor constructor;
    public final boolean available;

    public ConstructorWrapper(Constructor constructor) {
        this.constructor = constructor;
        this.available = (constructor != null);
        if (constructor != null) constructor.setAccessible(true);
    }
}
