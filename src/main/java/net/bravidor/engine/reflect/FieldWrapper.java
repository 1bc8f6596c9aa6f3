/*
 * Wraps a possibly null field, flags its presence in available, and makes it accessible for
 * reflective reads and writes.
 */
package net.bravidor.engine.reflect;

import java.lang.reflect.Field;

public class FieldWrapper {
    public final Field field;
    public final boolean available;

    public FieldWrapper(Field field) {
        this.field = field;
        this.available = (field != null);
        if (field != null) field.setAccessible(true);
    }
}
