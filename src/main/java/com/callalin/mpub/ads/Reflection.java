/*
 * Each helper looks the class up by name at call time. All but createInstance throw when the
 * class, member or constant is missing.
 */
package com.callalin.mpub.ads;

/** Calls into a vendor SDK by name, so the adapters need it only at run time. */
/* package private */ class Reflection {
    static Class<?> forName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    static Object readField(String className, String fieldName) throws Exception {
        // getField finds public fields only; the null target means the field must be static.
        return forName(className).getField(fieldName).get(null);
    }

    static Object readEnumConstants(String className, String name) throws Exception {
        for(Object constant : forName(className).getEnumConstants()) {
            // Compares with name() exactly, so case matters.
            if(((Enum<?>)constant).name().equals(name)) {
                return constant;
            }
        }
        throw new IllegalArgumentException(className + " has no constant " + name);
    }

    /** The new instance, or null when the class or constructor is missing or fails. */
    static Object createInstance(String className, Class<?>[] types, Object... args) {
        try {
            return forName(className).getConstructor(types).newInstance(args);
        }
        catch(Throwable e) {
            NXLog.e("Error when create instance : " + className + " " + e);
            return null;
        }
    }

    static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object... args) throws Exception {
        // Methods are found by their public signature; an exception thrown inside the target
        // arrives wrapped in InvocationTargetException.
        return forName(className).getMethod(methodName, types).invoke(null, args);
    }

    static Object invokeInstanceMethod(Object target, String methodName, Class<?>[] types, Object... args) throws Exception {
        // Looks the method up on the target's runtime class, so it must be public there.
        return target.getClass().getMethod(methodName, types).invoke(target, args);
    }
}
