/*
 * Robolectric tests for the tap path of a template 2 custom notification. A push is rendered into
 * its expanded view, and one area is clicked. The test checks that the click starts PushActivity
 * with that area's action. That intent then drives a real PushActivity. With a launcher activity
 * present, it must open the launcher with the same action and push extras, then finish. With no
 * launcher, it must only finish.
 */
package com.mitevex.pushapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.FrameLayout;

import com.mitevex.pushapps.customnotifications.CustomNotificationBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {

	/**
	 * Template 2 push with a main title and text, three titled buttons (the first with an action
	 * URL), and empty image strings.
	 */
	private static final String TEMPLATE = "{\"Id\":\"2\",\"MainTitle\":\"Sale\",\"MainText\":\"Offers\",\"MainImage\":\"\","
			+ "\"Buttons\":[{\"Image\":\"\",\"Title\":\"Shoes\",\"Action\":{\"Url\":\"shop://shoes\"}},"
			+ "{\"Image\":\"\",\"Title\":\"Bags\"},{\"Image\":\"\",\"Title\":\"Hats\"}]}";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Shows a template 2 push with that notificationId, and returns its expanded view. */
	private View show(String notificationId) {
		Intent push = new Intent().putExtra("notificationId", notificationId).putExtra(CustomNotificationBuilder.TEMPLATE,
				TEMPLATE);
		Notification notification = new Notification.Builder(app).setSmallIcon(android.R.drawable.ic_dialog_info).build();
		CustomNotificationBuilder.addBigContentView(app, push, notification, android.R.drawable.ic_dialog_info, "Shop");
		// Inflates the RemoteViews into a real view tree so its click handlers can be triggered.
		return notification.bigContentView.apply(app, new FrameLayout(app));
	}

	/** Taps the view of that id in an expanded view, and returns the intent it started. */
	private Intent tap(View view, String id) {
		// The id is looked up by name at runtime. performClick returns true only if a click
		// listener ran, so the assert proves the area is clickable. The shadow then reports the
		// activity that the click started.
		assertTrue(view.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName())).performClick());
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Shorthand for tapping a fresh push whose notificationId is 42.
	 */
	private Intent tap(String id) {
		return tap(show("42"), id);
	}

	@Test
	public void tapOpensTheAppWithTheAreasActionAndThePushExtras() {
		// Registers a MAIN/LAUNCHER activity so getLaunchIntentForPackage has something to return;
		// without it PushActivity would start nothing.
		ComponentName launcher = new ComponentName(app, "com.mitevex.pushapps.ShopActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

		// Each row pairs a tapped view id with its expected action. The upper area maps to the
		// main-layout action. The second button maps to the button action with the suffix _1.
		String[][] taps = { { "notification_upper_layout", "CustomNotificationButtonClick_MainLayoutClick" },
				{ "notification_bottom_layout_second_layout", "CustomNotificationButtonClick_ButtonClick_1" } };
		for (String[] tap : taps) {
			Intent tapIntent = tap(tap[0]);
			assertEquals(PushActivity.class.getName(), tapIntent.getComponent().getClassName());
			assertEquals(tap[1], tapIntent.getAction());

			// Runs PushActivity with the exact intent the tap produced.
			PushActivity activity = Robolectric.buildActivity(PushActivity.class, tapIntent).create().get();
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(launcher, opened.getComponent());
			assertEquals(tap[1], opened.getAction());
			// The push extras must survive both hops, first the tap intent and then the relaunch.
			assertEquals("42", opened.getStringExtra("notificationId"));
			assertEquals(TEMPLATE, opened.getStringExtra(CustomNotificationBuilder.TEMPLATE));
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void tapOnAnOlderPushKeepsItsOwnExtras() {
		// Two pushes are rendered before the older one is tapped. Its tap must still carry
		// notificationId 41, so a later push must not replace the extras that an earlier push's
		// tap delivers.
		View older = show("41");
		show("42");

		assertEquals("41", tap(older, "notification_bottom_layout_first_layout").getStringExtra("notificationId"));
	}

	@Test
	public void withoutALaunchActivityTheTapOnlyFinishes() {
		// No launcher activity is registered in this test, so the launch intent is null and the
		// activity starts nothing.
		PushActivity activity = Robolectric.buildActivity(PushActivity.class, tap("notification_main_image_view")).create()
				.get();

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
}
