/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.mironor.quinielacaliente;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.mironor.quinielacaliente.permission.C2D_MESSAGE";
	}
}
