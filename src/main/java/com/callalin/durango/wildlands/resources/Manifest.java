package com.callalin.durango.wildlands.resources;

/**
 * Holds the same permission string as com.callalin.durango.wildlands.Manifest.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.callalin.durango.wildlands.permission.C2D_MESSAGE";
    }
}
