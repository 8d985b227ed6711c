/*
 * Helpers for custom notifications: turning a resource name into its id, and downloading an image
 * URL into a bitmap.
 */
package com.mitevex.pushapps.customnotifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.mitevex.pushapps.exceptions.CustomNotificationsMissingIdException;

import java.io.InputStream;
import java.net.URL;

public class CustomNotificationUtils {

	public static int getIdentifier(String name, String type, Context ctx) throws CustomNotificationsMissingIdException {
		String packageName = ctx.getApplicationContext().getPackageName();

		int id = ctx.getResources().getIdentifier(name, type, packageName);

		// Resources.getIdentifier returns 0 for an unknown resource, so zero becomes an exception
		// naming the type, name and package.
		if (id == 0)
			throw new CustomNotificationsMissingIdException("Missing " + type + " " + name + " in " + packageName);

		return id;
	}

	public static Bitmap bitmapFromUrl(String url) {
		if (url == null || url.length() == 0)
			return null;

		try {
			InputStream input = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} catch (Exception e) {
			Log.d("bitmapFromUrl", e.toString());
			return null;
		}
	}
}
