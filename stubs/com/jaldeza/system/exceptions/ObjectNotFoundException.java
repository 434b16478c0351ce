// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.exceptions;

/**
 * An object that was asked for does not exist.
 */
public class ObjectNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;
}
