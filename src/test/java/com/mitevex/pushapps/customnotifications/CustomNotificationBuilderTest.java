/*
 * Robolectric tests of how CustomNotificationBuilder.addBigContentView turns a template JSON extra
 * into a notification's expanded view. A local HTTP server supplies solid-colour PNGs, so each
 * picture can be identified by the colour of one pixel. Each test builds a push, checks the
 * expanded view's layout resource, and inflates it into the view field. It then reads texts and
 * images by id name, so apply must run before any lookup. Missing or invalid templates must leave
 * the notification untouched.
 */
package com.mitevex.pushapps.customnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class CustomNotificationBuilderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * Set by apply() and read by find(); it is null until apply runs.
	 */
	private View view;

	/** Serves /RRGGBB.png as a picture of that colour; any other path is 404. */
	@Before
	public void startPictureServer() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back. Backlog 0 selects the
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Only six lowercase hex digits plus .png are served, so a request for missing.png
			// gets a 404 and exercises the failed-download path.
			if (!path.matches("/[0-9a-f]{6}\\.png")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			// A 4x4 bitmap filled with the requested colour; for example, /00ff00.png gives pure
			// green. The PNG's byte count is sent as the content length.
			Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.parseColor("#" + path.substring(1, 7)));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopPictureServer() {
		server.stop(0);
	}

	private String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	/**
	 * Template 1 carries no MainTitle and is expected to show Shop, which is set both here and as
	 * the name passed to addBigContentView.
	 */
	private Notification push(String template) {
		Notification notification = new Notification.Builder(app).setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle("Shop").build();
		push(template, notification);
		return notification;
	}

	private void push(String template, Notification notification) {
		Intent intent = new Intent().putExtra("notificationId", "42");
		// With a null template the TEMPLATE extra is left off entirely, which covers the
		// missing-extra case.
		if (template != null)
			intent.putExtra(CustomNotificationBuilder.TEMPLATE, template);
		CustomNotificationBuilder.addBigContentView(app, intent, notification, android.R.drawable.ic_dialog_info, "Shop");
	}

	private void apply(Notification notification, String layout) {
		RemoteViews expanded = notification.bigContentView;
		// Checks which layout was chosen before inflating, then stores the inflated tree for
		// find().
		assertEquals(app.getResources().getIdentifier(layout, "layout", app.getPackageName()), expanded.getLayoutId());
		view = expanded.apply(app, new FrameLayout(app));
	}

	private View find(String id) {
		return view.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
	}

	private String text(String id) {
		return ((TextView) find(id)).getText().toString();
	}

	private Bitmap picture(String id) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) find(id)).getDrawable();
		// An ImageView with nothing set has a null drawable, which is reported as no picture.
		return drawable == null ? null : drawable.getBitmap();
	}

	/** A null colour: no picture. */
	private void assertColour(String colour, Bitmap picture) {
		if (colour == null) {
			assertNull(picture);
		} else {
			assertNotNull(picture);
			// Every pixel has the same colour, so the top-left pixel shows which image was loaded.
			assertEquals(Color.parseColor("#" + colour), picture.getPixel(0, 0));
		}
	}

	private void assertMain(Notification notification, String title, String subtitle, String colour) {
		assertEquals(title, text("notification_title"));
		assertEquals(subtitle, text("notification_subtitle"));
		assertColour(colour, picture("notification_main_image_view"));
		// The main picture is expected both inside the view and as the notification's large icon.
		assertColour(colour, notification.largeIcon);
	}

	private void assertButton(String place, String title, String colour) {
		// Ids follow the pattern notification_bottom_<place>_..., where place is first, second or
		// third.
		assertEquals(title, text("notification_bottom_" + place + "_text_view"));
		assertColour(colour, picture("notification_bottom_" + place + "_image_view"));
	}

	@Test
	public void templateOneShowsMainPictureAndTwoButtons() {
		// Each button uses a distinct colour, which shows that every image lands in its own slot.
		Notification notification = push("{\"Id\":\"1\",\"MainText\":\"Two offers\",\"MainImage\":\"" + url("ff0000.png")
				+ "\",\"Buttons\":[{\"Image\":\"" + url("00ff00.png") + "\",\"Title\":\"Shoes\"},{\"Image\":\""
				+ url("0000ff.png") + "\",\"Title\":\"Bags\",\"Action\":{\"Url\":\"shop://bags\"}}]}");

		apply(notification, "custom_notification_main_plus_two");
		assertMain(notification, "Shop", "Two offers", "ff0000");
		assertButton("first", "Shoes", "00ff00");
		assertButton("second", "Bags", "0000ff");
	}

	@Test
	public void templateTwoShowsMainPictureAndThreeButtons() {
		Notification notification = push("{\"Id\":\"2\",\"MainTitle\":\"Sale\",\"MainText\":\"Three offers\",\"MainImage\":\""
				+ url("ff0000.png") + "\",\"Buttons\":[{\"Image\":\"" + url("00ff00.png") + "\",\"Title\":\"Shoes\"},"
				+ "{\"Image\":\"" + url("0000ff.png") + "\",\"Title\":\"Bags\"},{\"Image\":\"" + url("ffff00.png")
				+ "\",\"Title\":\"Hats\"}]}");

		apply(notification, "custom_notification_main_plus_three");
		assertMain(notification, "Sale", "Three offers", "ff0000");
		assertButton("first", "Shoes", "00ff00");
		assertButton("second", "Bags", "0000ff");
		assertButton("third", "Hats", "ffff00");
	}

	@Test
	public void templateThreeShowsThreeTextButtons() {
		// Template 3 is text only, so the server is unused and each button carries a Title and a
		// Text.
		Notification notification = push("{\"Id\":\"3\",\"MainTitle\":\"News\",\"MainText\":\"Today\",\"Buttons\":["
				+ "{\"Title\":\"Sport\",\"Text\":\"Cup final\"},{\"Title\":\"Weather\",\"Text\":\"Sunny\"},"
				+ "{\"Title\":\"Markets\",\"Text\":\"Up\"}]}");

		apply(notification, "custom_notification_main_plus_three_text_only");
		assertEquals("News", text("notification_title"));
		assertEquals("Today", text("notification_subtitle"));
		assertEquals("Sport", text("notification_bottom_one_title"));
		assertEquals("Cup final", text("notification_bottom_one_subtitle"));
		assertEquals("Weather", text("notification_bottom_two_title"));
		assertEquals("Sunny", text("notification_bottom_two_subtitle"));
		assertEquals("Markets", text("notification_bottom_three_title"));
		assertEquals("Up", text("notification_bottom_three_subtitle"));
	}

	@Test
	public void wrongTemplatesLeaveTheNotificationAsItWas() {
		// The cases are: no template extra, an unknown Id of 9, text that is not JSON, and
		// template 1 without Buttons.
		String[] templates = { null, "{\"Id\":\"9\",\"MainText\":\"x\",\"Buttons\":[]}", "not json",
				"{\"Id\":\"1\",\"MainText\":\"x\",\"MainImage\":\"\"}" };
		for (String template : templates) {
			Notification notification = new Notification.Builder(app).build();
			RemoteViews before = notification.bigContentView;
			push(template, notification);
			// The template string serves as the assertion message to name the failing case.
			// assertSame demands the very same RemoteViews object.
			assertSame(template, before, notification.bigContentView);
			assertNull(template, notification.largeIcon);
		}
	}

	@Test
	public void missingPictureAndButtonsLeaveThemEmpty() {
		// The main image URL returns 404, and only one of the three buttons is supplied.
		Notification notification = push("{\"Id\":\"2\",\"MainTitle\":\"Sale\",\"MainText\":\"Offers\",\"MainImage\":\""
				+ url("missing.png") + "\",\"Buttons\":[{\"Image\":\"" + url("00ff00.png") + "\",\"Title\":\"Shoes\"}]}");

		apply(notification, "custom_notification_main_plus_three");
		assertMain(notification, "Sale", "Offers", null);
		// Even the one supplied button is expected blank, so a button list shorter than the
		// template needs fills no buttons.
		for (String button : new String[] { "first", "second", "third" })
			assertButton(button, "", null);
	}
}
