/*
 * Holds one fully qualified permission name as a string constant inside the nested permission
 * class.
 */
package com.TelnoFen.node;

public final class Manifest {

	public static final class permission {
		public final static String JPUSH_MESSAGE = "com.TelnoFen.node.permission.JPUSH_MESSAGE";
	};
}
