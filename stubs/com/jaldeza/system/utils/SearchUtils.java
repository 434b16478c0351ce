// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.utils;

public final class SearchUtils {

	private SearchUtils() {
	}

	/**
	 * The text trimmed and in upper case, or null when it is null or blank.
	 */
	public static String trimToNULL_Upper(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		return text.trim().toUpperCase();
	}
}
