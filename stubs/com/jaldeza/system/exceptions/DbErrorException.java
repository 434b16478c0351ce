// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.exceptions;

/**
 * A failure while reading or writing the database.
 */
public class DbErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbErrorException(String message, Throwable cause) {
		super(message, cause);
	}
}
