/*
 * Exposes one permission name as a constant in Manifest.permission.
 */
package com.callalin.npaccount;

public final class Manifest {
	public static final class permission {
	    public static final String C2D_MESSAGE = "com.callalin.durango.wildlands.permission.C2D_MESSAGE";
	}
}
