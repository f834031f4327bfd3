/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.drarara.util;

public final class UtilityException extends Exception {
	private static final long serialVersionUID = 1L;

	public UtilityException(String msg) {
		super(msg);
	}
}
