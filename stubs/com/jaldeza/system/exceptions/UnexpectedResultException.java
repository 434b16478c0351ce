// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.exceptions;

/**
 * A query gave a result that its caller cannot use.
 */
public class UnexpectedResultException extends Exception {

	private static final long serialVersionUID = 1L;
}
