// Replacement of the JDK 8 internal JAX-WS class that vapi.StringUtils calls (gone from Java 11 on): only capitalize.
package com.sun.xml.internal.ws.util;

public final class StringUtils {

	public static String capitalize(String name) {
		if (name == null || name.length() == 0)
			return name;
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
