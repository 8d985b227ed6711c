package com.mitevex.pushapps.exceptions;

public class CustomNotificationsMissindIdException extends Exception {

	public CustomNotificationsMissindIdException(String message) {
		super(message);
	}
}
