/*
 * Checked exception raised when a named resource cannot be found in the app package.
 */
package com.mitevex.pushapps.exceptions;

public class CustomNotificationsMissingIdException extends Exception {

	public CustomNotificationsMissingIdException(String message) {
		super(message);
	}
}
