/*
 * Checked exception for a rejected login; the server's fault is kept as its cause.
 */
package com.ca.arcflash.ha.vmwaremanager;

public class InvalidLoginException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidLoginException(String message, Throwable cause) {
		super(message, cause);
	}
}
