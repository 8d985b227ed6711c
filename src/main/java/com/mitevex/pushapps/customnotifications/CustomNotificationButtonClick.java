/*
 * Holds the action strings that tell which area of a custom notification was tapped.
 */
package com.mitevex.pushapps.customnotifications;

public class CustomNotificationButtonClick {

	public static final String CustomNotificationButtonClick_MainLayoutClick = "CustomNotificationButtonClick_MainLayoutClick";

	public static final String CustomNotificationButtonClick_ButtonClick = "CustomNotificationButtonClick_ButtonClick";
}
