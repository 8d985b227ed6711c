/*
 * Checks that asking for a resource the app lacks raises the checked exception, and that its
 * message names that resource.
 */
package com.mitevex.pushapps.customnotifications;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mitevex.pushapps.exceptions.CustomNotificationsMissingIdException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomNotificationUtilsTest {

	@Test
	public void getIdentifierThrowsNamingAResourceTheAppLacks() {
		CustomNotificationsMissingIdException e = assertThrows(CustomNotificationsMissingIdException.class,
				() -> CustomNotificationUtils.getIdentifier("no_such_layout", "layout", RuntimeEnvironment.getApplication()));

		// The message is also passed as the assertion text, so a failure prints what was thrown.
		assertTrue(e.getMessage(), e.getMessage().contains("no_such_layout"));
	}
}
