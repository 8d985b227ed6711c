/*
 * Plain holders for the values CustomNotificationBuilder reads from a template, one class per
 * layout variant. The builder writes the package-private fields directly and then calls
 * checkForNullString before binding them into views.
 */
package com.mitevex.pushapps.customnotifications;

import org.json.JSONObject;

public class CustomNotificationTemplates {

	public static class MainPlusTwo {

		String mainTitle;

		String mainSubTitle;

		String mainPictureUrl;

		String bottomOnePictureUrl;
		String bottomOneTitle;

		String bottomTwoPictureUrl;
		String bottomTwoTitle;

		JSONObject mainAction;
		JSONObject bottomOneAction;
		JSONObject bottomTwoAction;

		public MainPlusTwo() {
		}

		/**
		 * Replaces null titles with "" so that views receive empty text; picture URLs and actions
		 * are left as they are, possibly null.
		 */
		public void checkForNullString() {
			if (mainTitle == null)
				mainTitle = "";
			if (mainSubTitle == null)
				mainSubTitle = "";
			if (bottomOneTitle == null)
				bottomOneTitle = "";
			if (bottomTwoTitle == null)
				bottomTwoTitle = "";
		}
	}

	/**
	 * Adds the third button's fields to the two-button holder.
	 */
	public static class MainPlusThree extends MainPlusTwo {

		String bottomThreePictureUrl;
		String bottomThreeTitle;

		JSONObject bottomThreeAction;

		/**
		 * Repeats the base checks instead of calling super, so a text field added to MainPlusTwo
		 * must also be added to each override.
		 */
		@Override
		public void checkForNullString() {
			if (mainTitle == null)
				mainTitle = "";
			if (mainSubTitle == null)
				mainSubTitle = "";
			if (bottomOneTitle == null)
				bottomOneTitle = "";
			if (bottomTwoTitle == null)
				bottomTwoTitle = "";
			if (bottomThreeTitle == null)
				bottomThreeTitle = "";
		}
	}
	
	/**
	 * Extends the two-button holder and adds its own third title plus three button subtitles.
	 */
	public static class MainPlusThreeTextOnly extends MainPlusTwo {

		String bottomOneSubtitle;
		String bottomTwoSubtitle;
		String bottomThreeTitle;
		String bottomThreeSubtitle;

		JSONObject bottomThreeAction;

		/**
		 * Also blanks all three subtitles, which the base class knows nothing about.
		 */
		@Override
		public void checkForNullString() {
			if (mainTitle == null)
				mainTitle = "";
			if (mainSubTitle == null)
				mainSubTitle = "";
			if (bottomOneTitle == null)
				bottomOneTitle = "";
			if (bottomTwoTitle == null)
				bottomTwoTitle = "";
			if (bottomThreeTitle == null)
				bottomThreeTitle = "";
			if (bottomOneSubtitle == null)
				bottomOneSubtitle = "";
			if (bottomTwoSubtitle == null)
				bottomTwoSubtitle = "";
			if (bottomThreeSubtitle == null)
				bottomThreeSubtitle = "";
		}
	}

}
