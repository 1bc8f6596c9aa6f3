/*
 * Looks up classes and methods by name without throwing. forName returns null on failure, and
 * findMethod returns a wrapper that falls back to the shared NO_METHOD sentinel, whose available
 * flag is false.
 */
package net.bravidor.engine.reflect;

public final class Reflection {

    public static final MethodWrapper NO_METHOD = new MethodWrapper(null);
    public static final FieldWrapper NO_FIELD = new FieldWrapper(null);
    public static final ConstructorWrapper NO_CONSTRUCTOR = new ConstructorWrapper(null);

    public static Class forName(String className) {
        try {
            return Class.forName(className);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Checks methods declared on clazz itself, then only those on its direct superclass; methods
     * declared further up, and any failed lookup, yield NO_METHOD.
     */
    public static MethodWrapper findMethod(Class clazz, String methodName, Class... types) {
        if (clazz != null) {
            try {
                return new MethodWrapper(clazz.getDeclaredMethod(methodName, types));
            } catch (Exception ignored) {
            }
            // fall back to the direct superclass
            try {
                if (clazz != Object.class) {
                    final Class superClazz = clazz.getSuperclass();
                    return new MethodWrapper(superClazz.getDeclaredMethod(methodName, types));
                }
            } catch (Exception ignored) {
            }
        }
        return NO_METHOD;
    }
}
