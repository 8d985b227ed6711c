/*
 * Fills in the expanded view of an existing Notification from a JSON template carried in the push
 * Intent's "Template" extra. addBigContentView reads the template's "Id" and hands off to one of
 * three private builders. Each builder parses the same extra again into a
 * CustomNotificationTemplates holder and turns null texts into empty strings. It then binds text,
 * bitmaps and click targets into a RemoteViews whose layout and view ids are looked up by name.
 * Every clickable area gets a PendingIntent from createPendingIntentForButton that reopens
 * PushActivity with an action string naming the tapped area; the Notification is changed in place
 * and errors are logged, not thrown.
 */
package com.mitevex.pushapps.customnotifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.mitevex.pushapps.PushActivity;
import com.mitevex.pushapps.exceptions.CustomNotificationsMissingIdException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper: every member is static, and the public String fields are the key names shared
 * with the JSON payload and the Intent extras.
 */
public class CustomNotificationBuilder {
    
    /**
     * Values of the template's "Id" key, compared with String.equals; any other value leaves the
     * notification without a big view.
     */
    private static String MAIN_PLUS_TWO_WITH_IMAGES = "1";
    private static String MAIN_PLUS_THREE_WITH_IMAGES = "2";
    private static String MAIN_PLUS_THREE_TEXT_ONLY = "3";

    /**
     * Name of the Intent extra that holds the whole template as a JSON string; it is also copied
     * unchanged into every click Intent.
     */
    public static String TEMPLATE = "Template";
    
    /**
     * Top-level template keys; MainText and MainImage are read with getString, so the image-based
     * variants fail when either one is absent.
     */
    public static String ID = "Id";

    public static String MAIN_IMAGE = "MainImage";

    public static String MAIN_TEXT = "MainText";

    public static String MAIN_TITLE = "MainTitle";

    public static String MAIN_ACTION = "MainAction";

    /**
     * Key of the JSON array of bottom buttons; each element is an object read with the keys below.
     */
    public static String BUTTONS = "Buttons";

    public static String BUTTON_IMAGE = "Image";

    public static String BUTTON_TITLE = "Title";

    public static String BUTTON_TEXT = "Text";

    public static String BUTTON_ACTION = "Action";

    /**
     * Entry point: decides from the template's "Id" which layout to build, and does nothing when
     * the Intent carries no template.
     */
    public static void addBigContentView(Context ctx, Intent intent, Notification notification, int notificationIcon,
            String defaultTitle) {
        try {

            String template = intent.getStringExtra(TEMPLATE);

            String templateId = MAIN_PLUS_TWO_WITH_IMAGES;
            
            // Without a "Template" extra no builder runs, so the notification keeps only the views
            // it already had.
            if (template != null) {

                JSONObject jsonTemplate = new JSONObject(template);

                // getString throws JSONException when "Id" is missing; the catch below logs it and
                // no builder runs.
                templateId = jsonTemplate.getString(ID);

                if (templateId.equals(MAIN_PLUS_TWO_WITH_IMAGES)) {
                    addMainPlusTwoNotification(ctx, intent, notification, notificationIcon, defaultTitle);
                } else if (templateId.equals(MAIN_PLUS_THREE_WITH_IMAGES)) {
                    addMainPlusThreeNotification(ctx, intent, notification, notificationIcon, defaultTitle);
                } else if (templateId.equals(MAIN_PLUS_THREE_TEXT_ONLY)) {
                    addMainPlusThreeTextOnlyNotification(ctx, intent, notification, notificationIcon, defaultTitle);
                }
            }

        } catch (Exception e) {
            // Catches every exception, including runtime ones thrown inside the builders, so no
            // template error reaches the caller; the notification keeps whatever had been set
            // before the failure.
            Log.d("JSONException", e.toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void addMainPlusTwoNotification(Context ctx, Intent intent, Notification notification,
            int notificationIcon, String defaultTitle) {

        CustomNotificationTemplates.MainPlusTwo templates = new CustomNotificationTemplates.MainPlusTwo();

        // The caller has already checked that this extra is non-null and parses as JSON, so it is
        // parsed again here only to read the fields.
        String template = intent.getStringExtra(TEMPLATE);

        try {
            JSONObject jsonTemplate = new JSONObject(template);

            // "Buttons" is required even when empty; a missing array throws, and the early return
            // leaves the notification untouched.
            JSONArray buttonsJson = jsonTemplate.getJSONArray(BUTTONS);

            // isNull is true both for an absent key and for a JSON null, so either case falls back
            // to the caller's defaultTitle.
            if (jsonTemplate.isNull(MAIN_TITLE))
                templates.mainTitle = defaultTitle;
            else
                templates.mainTitle = jsonTemplate.getString(MAIN_TITLE);

            templates.mainSubTitle = jsonTemplate.getString(MAIN_TEXT);

            templates.mainPictureUrl = jsonTemplate.getString(MAIN_IMAGE);

            if (!jsonTemplate.isNull(MAIN_ACTION))
                templates.mainAction = jsonTemplate.getJSONObject(MAIN_ACTION);

            // Buttons are read only when the array has at least two entries; entries past the
            // second are ignored. With 0 or 1 entries all button fields stay null, and their
            // titles become "" later. A listed button without Image or Title throws and aborts the
            // whole template.
            if (buttonsJson.length() > 1) {

                templates.bottomOnePictureUrl = buttonsJson.getJSONObject(0).getString(BUTTON_IMAGE);

                templates.bottomTwoPictureUrl = buttonsJson.getJSONObject(1).getString(BUTTON_IMAGE);

                templates.bottomOneTitle = buttonsJson.getJSONObject(0).getString(BUTTON_TITLE);

                templates.bottomTwoTitle = buttonsJson.getJSONObject(1).getString(BUTTON_TITLE);

                if (!buttonsJson.getJSONObject(0).isNull(BUTTON_ACTION))
                    templates.bottomOneAction = buttonsJson.getJSONObject(0).getJSONObject(BUTTON_ACTION);

                if (!buttonsJson.getJSONObject(1).isNull(BUTTON_ACTION))
                    templates.bottomTwoAction = buttonsJson.getJSONObject(1).getJSONObject(BUTTON_ACTION);

            }

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            return;
        }

        // Must run before binding, so that RemoteViews receives "" rather than null for any title
        // that was not set.
        templates.checkForNullString();

        // Loaded once and reused both inside the big view and as the notification's largeIcon.
        Bitmap mainPicture = CustomNotificationUtils.bitmapFromUrl(templates.mainPictureUrl);

        RemoteViews expandedView = null;

        try {
            // The layout is found by resource name; if that lookup throws, expandedView stays null
            // and null is what gets assigned to bigContentView below.
            expandedView = new RemoteViews(ctx.getApplicationContext().getPackageName(), CustomNotificationUtils
                    .getIdentifier("custom_notification_main_plus_two", "layout", ctx));

            expandedView.setImageViewResource(CustomNotificationUtils.getIdentifier("notification_icon", "id", ctx),
                    notificationIcon);

            expandedView.setTextViewText(CustomNotificationUtils.getIdentifier("notification_title", "id", ctx),
                    templates.mainTitle);

            expandedView.setTextViewText(CustomNotificationUtils.getIdentifier("notification_subtitle", "id", ctx),
                    templates.mainSubTitle);

            expandedView.setImageViewBitmap(
                    CustomNotificationUtils.getIdentifier("notification_main_image_view", "id", ctx), mainPicture);

            expandedView.setTextViewText(
                    CustomNotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", ctx),
                    templates.bottomOneTitle);

            expandedView.setTextViewText(
                    CustomNotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", ctx),
                    templates.bottomTwoTitle);

            expandedView.setImageViewBitmap(
                    CustomNotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", ctx), CustomNotificationUtils
                            .bitmapFromUrl(templates.bottomOnePictureUrl));

            expandedView.setImageViewBitmap(
                    CustomNotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", ctx), CustomNotificationUtils
                            .bitmapFromUrl(templates.bottomTwoPictureUrl));

            // The header and the main image both report a main-layout click; position -1 keeps the
            // action string free of a suffix.
            expandedView.setOnClickPendingIntent(
                    CustomNotificationUtils.getIdentifier("notification_upper_layout", "id", ctx), createPendingIntentForButton(ctx, intent,
                            CustomNotificationButtonClick.CustomNotificationButtonClick_MainLayoutClick, -1));

            expandedView.setOnClickPendingIntent(
                    CustomNotificationUtils.getIdentifier("notification_main_image_view", "id", ctx), createPendingIntentForButton(ctx, intent,
                            CustomNotificationButtonClick.CustomNotificationButtonClick_MainLayoutClick, -1));

            // Positions 0 and 1 match the button indices in the JSON array and become the "_0" and
            // "_1" suffixes on the click action.
            expandedView.setOnClickPendingIntent(
                    CustomNotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", ctx), createPendingIntentForButton(ctx,
                            intent, CustomNotificationButtonClick.CustomNotificationButtonClick_ButtonClick, 0));

            expandedView.setOnClickPendingIntent(
                    CustomNotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", ctx), createPendingIntentForButton(
                            ctx, intent, CustomNotificationButtonClick.CustomNotificationButtonClick_ButtonClick, 1));

        } catch (CustomNotificationsMissingIdException e) {
            // A missing id skips every binding after it, while the ones already applied stay in
            // place, so the view can be partly filled.
            e.printStackTrace();
        }

        // largeIcon exists only from API 11 and bigContentView only from API 16; on older devices
        // these fields are never touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            notification.largeIcon = mainPicture;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            notification.bigContentView = expandedView;

    }

    /**
     * Same flow as the two-button variant, but with a third button, its image and its click
     * target, and a layout of its own.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void addMainPlusThreeNotification(Context ctx, Intent intent, Notification notification,
            int notificationIcon, String defaultTitle) {

        CustomNotificationTemplates.MainPlusThree templates = new CustomNotificationTemplates.MainPlusThree();

        String template = intent.getStringExtra(TEMPLATE);

        try {
            JSONObject jsonTemplate = new JSONObject(template);

            JSONArray buttonsJson = jsonTemplate.getJSONArray(BUTTONS);

            if (jsonTemplate.isNull(MAIN_TITLE))
                templates.mainTitle = defaultTitle;
            else
                templates.mainTitle = jsonTemplate.getString(MAIN_TITLE);

            templates.mainSubTitle = jsonTemplate.getString(MAIN_TEXT);

            templates.mainPictureUrl = jsonTemplate.getString(MAIN_IMAGE);

            if (!jsonTemplate.isNull(MAIN_ACTION))
                templates.mainAction = jsonTemplate.getJSONObject(MAIN_ACTION);

            // Needs at least three entries; with fewer, all three button titles end up "" and
            // their picture URLs stay null.
            if (buttonsJson.length() > 2) {

                templates.bottomOnePictureUrl = buttonsJson.getJSONObject(0).getString(BUTTON_IMAGE);

                templates.bottomTwoPictureUrl = buttonsJson.getJSONObject(1).getString(BUTTON_IMAGE);

                templates.bottomThreePictureUrl = buttonsJson.getJSONObject(2).getString(BUTTON_IMAGE);

                templates.bottomOneTitle = buttonsJson.getJSONObject(0).getString(BUTTON_TITLE);

                templates.bottomTwoTitle = buttonsJson.getJSONObject(1).getString(BUTTON_TITLE);

                templates.bottomThreeTitle = buttonsJson.getJSONObject(2).getString(BUTTON_TITLE);

                if (!buttonsJson.getJSONObject(0).isNull(BUTTON_ACTION))
                    templates.bottomOneAction = buttonsJson.getJSONObject(0).getJSONObject(BUTTON_ACTION);

                if (!buttonsJson.getJSONObject(1).isNull(BUTTON_ACTION))
                    templates.bottomTwoAction = buttonsJson.getJSONObject(1).getJSONObject(BUTTON_ACTION);

                if (!buttonsJson.getJSONObject(2).isNull(BUTTON_ACTION))
                    templates.bottomThreeAction = buttonsJson.getJSONObject(2).getJSONObject(BUTTON_ACTION);

            }

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            return;
        }

        templates.checkForNullString();

        // Loaded once and used both for the main image view and for largeIcon.
        Bitmap mainPicture = CustomNotificationUtils.bitmapFromUrl(templates.mainPictureUrl);

        RemoteViews expandedView = null;

        try {
            expandedView = new RemoteViews(ctx.getApplicationContext().getPackageName(), CustomNotificationUtils
                    .getIdentifier("custom_notification_main_plus_three", "layout", ctx));

            expandedView.setImageViewResource(CustomNotificationUtils.getIdentifier("notification_icon", "id", ctx),
                    notificationIcon);

            expandedView.setTextViewText(CustomNotificationUtils.getIdentifier("notification_title", "id", ctx),
                    templates.mainTitle);

            expandedView.setTextViewText(CustomNotificationUtils.getIdentifier("notification_subtitle", "id", ctx),
                    templates.mainSubTitle);

            expandedView.setImageViewBitmap(
                    CustomNotificationUtils.getIdentifier("notification_main_image_view", "id", ctx), mainPicture);

            expandedView.setTextViewText(
                    CustomNotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", ctx),
                    templates.bottomOneTitle);

            expandedView.setTextViewText(
                    CustomNotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", ctx),
                    templates.bottomTwoTitle);

            expandedView.setTextViewText(
                    CustomNotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", ctx),
                    templates.bottomThreeTitle);

            expandedView.setImageViewBitmap(
                    CustomNotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", ctx), CustomNotificationUtils
                            .bitmapFromUrl(templates.bottomOnePictureUrl));

            expandedView.setImageViewBitmap(
                    CustomNotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", ctx), CustomNotificationUtils
                            .bitmapFromUrl(templates.bottomTwoPictureUrl));

            expandedView.setImageViewBitmap(
                    CustomNotificationUtils.getIdentifier("notification_bottom_third_image_view", "id", ctx), CustomNotificationUtils
                            .bitmapFromUrl(templates.bottomThreePictureUrl));

            // As in the two-button layout, the header and the main image share the main-click
            // action with no position suffix.
            expandedView.setOnClickPendingIntent(
                    CustomNotificationUtils.getIdentifier("notification_upper_layout", "id", ctx), createPendingIntentForButton(ctx, intent,
                            CustomNotificationButtonClick.CustomNotificationButtonClick_MainLayoutClick, -1));

            expandedView.setOnClickPendingIntent(
                    CustomNotificationUtils.getIdentifier("notification_main_image_view", "id", ctx), createPendingIntentForButton(ctx, intent,
                            CustomNotificationButtonClick.CustomNotificationButtonClick_MainLayoutClick, -1));

            expandedView.setOnClickPendingIntent(
                    CustomNotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", ctx), createPendingIntentForButton(ctx,
                            intent, CustomNotificationButtonClick.CustomNotificationButtonClick_ButtonClick, 0));

            expandedView.setOnClickPendingIntent(
                    CustomNotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", ctx), createPendingIntentForButton(
                            ctx, intent, CustomNotificationButtonClick.CustomNotificationButtonClick_ButtonClick, 1));

            // The third button sends index 2, so its action ends in "_2".
            expandedView.setOnClickPendingIntent(
                    CustomNotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", ctx), createPendingIntentForButton(ctx,
                            intent, CustomNotificationButtonClick.CustomNotificationButtonClick_ButtonClick, 2));

        } catch (CustomNotificationsMissingIdException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            notification.largeIcon = mainPicture;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            notification.bigContentView = expandedView;

    }

    /**
     * Variant without images: each of the three buttons has a title and a "Text" subtitle, and no
     * bitmaps are loaded.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void addMainPlusThreeTextOnlyNotification(Context ctx, Intent intent, Notification notification,
            int notificationIcon, String defaultTitle) {

        CustomNotificationTemplates.MainPlusThreeTextOnly templates = new CustomNotificationTemplates.MainPlusThreeTextOnly();

        String template = intent.getStringExtra(TEMPLATE);

        try {
            JSONObject jsonTemplate = new JSONObject(template);

            JSONArray buttonsJson = jsonTemplate.getJSONArray(BUTTONS);

            if (jsonTemplate.isNull(MAIN_TITLE))
                templates.mainTitle = defaultTitle;
            else
                templates.mainTitle = jsonTemplate.getString(MAIN_TITLE);

            templates.mainSubTitle = jsonTemplate.getString(MAIN_TEXT);

            if (!jsonTemplate.isNull(MAIN_ACTION))
                templates.mainAction = jsonTemplate.getJSONObject(MAIN_ACTION);

            // Needs at least three entries, each with Title and Text; a missing key in any of the
            // first three throws and aborts the template.
            if (buttonsJson.length() > 2) {

                templates.bottomOneTitle = buttonsJson.getJSONObject(0).getString(BUTTON_TITLE);

                templates.bottomTwoTitle = buttonsJson.getJSONObject(1).getString(BUTTON_TITLE);

                templates.bottomThreeTitle = buttonsJson.getJSONObject(2).getString(BUTTON_TITLE);

                templates.bottomOneSubtitle = buttonsJson.getJSONObject(0).getString(BUTTON_TEXT);

                templates.bottomTwoSubtitle = buttonsJson.getJSONObject(1).getString(BUTTON_TEXT);

                templates.bottomThreeSubtitle = buttonsJson.getJSONObject(2).getString(BUTTON_TEXT);

                if (!buttonsJson.getJSONObject(0).isNull(BUTTON_ACTION))
                    templates.bottomOneAction = buttonsJson.getJSONObject(0).getJSONObject(BUTTON_ACTION);

                if (!buttonsJson.getJSONObject(1).isNull(BUTTON_ACTION))
                    templates.bottomTwoAction = buttonsJson.getJSONObject(1).getJSONObject(BUTTON_ACTION);

                if (!buttonsJson.getJSONObject(2).isNull(BUTTON_ACTION))
                    templates.bottomThreeAction = buttonsJson.getJSONObject(2).getJSONObject(BUTTON_ACTION);

            }

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            return;
        }

        // Unlike the other variants, this one also turns null subtitles into "" before binding.
        templates.checkForNullString();

        RemoteViews expandedView = null;

        try {
            expandedView = new RemoteViews(ctx.getApplicationContext().getPackageName(), CustomNotificationUtils
                    .getIdentifier("custom_notification_main_plus_three_text_only", "layout", ctx));

            expandedView.setImageViewResource(CustomNotificationUtils.getIdentifier("notification_icon", "id", ctx),
                    notificationIcon);

            expandedView.setTextViewText(CustomNotificationUtils.getIdentifier("notification_title", "id", ctx),
                    templates.mainTitle);

            expandedView.setTextViewText(CustomNotificationUtils.getIdentifier("notification_subtitle", "id", ctx),
                    templates.mainSubTitle);

            expandedView.setTextViewText(
                    CustomNotificationUtils.getIdentifier("notification_bottom_one_title", "id", ctx),
                    templates.bottomOneTitle);

            expandedView.setTextViewText(
                    CustomNotificationUtils.getIdentifier("notification_bottom_two_title", "id", ctx),
                    templates.bottomTwoTitle);

            expandedView.setTextViewText(
                    CustomNotificationUtils.getIdentifier("notification_bottom_three_title", "id", ctx),
                    templates.bottomThreeTitle);

            expandedView.setTextViewText(
                    CustomNotificationUtils.getIdentifier("notification_bottom_one_subtitle", "id", ctx),
                    templates.bottomOneSubtitle);

            expandedView.setTextViewText(
                    CustomNotificationUtils.getIdentifier("notification_bottom_two_subtitle", "id", ctx),
                    templates.bottomTwoSubtitle);

            expandedView.setTextViewText(
                    CustomNotificationUtils.getIdentifier("notification_bottom_three_subtitle", "id", ctx),
                    templates.bottomThreeSubtitle);

            // This layout has no main image, so the header is the only main-click target.
            expandedView.setOnClickPendingIntent(
                    CustomNotificationUtils.getIdentifier("notification_upper_layout", "id", ctx), createPendingIntentForButton(ctx, intent,
                            CustomNotificationButtonClick.CustomNotificationButtonClick_MainLayoutClick, -1));

            expandedView.setOnClickPendingIntent(
                    CustomNotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", ctx), createPendingIntentForButton(ctx,
                            intent, CustomNotificationButtonClick.CustomNotificationButtonClick_ButtonClick, 0));

            expandedView.setOnClickPendingIntent(
                    CustomNotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", ctx), createPendingIntentForButton(
                            ctx, intent, CustomNotificationButtonClick.CustomNotificationButtonClick_ButtonClick, 1));

            expandedView.setOnClickPendingIntent(
                    CustomNotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", ctx), createPendingIntentForButton(ctx,
                            intent, CustomNotificationButtonClick.CustomNotificationButtonClick_ButtonClick, 2));

        } catch (CustomNotificationsMissingIdException e) {
            e.printStackTrace();
        }

        // No largeIcon is set here because this template has no main picture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            notification.bigContentView = expandedView;
    }

    /**
     * Builds the Intent that reopens PushActivity when an area is tapped; clickAction plus an
     * optional "_position" suffix tells that activity which area it was.
     */
    private static PendingIntent createPendingIntentForButton(Context ctx, Intent intent, String clickAction,
            int position) {

        Intent buttonsClickedIntent = new Intent(ctx.getApplicationContext(), PushActivity.class);

        String action = clickAction;

        // -1 means the main area, which gets no suffix; for example clickAction "C" with position
        // 2 becomes "C_2".
        if (position != -1)
            action = action + "_" + position;

        buttonsClickedIntent.setAction(action);

        // Copies the notification id and the raw template so that PushActivity can find the tapped
        // button's data without any other state.
        buttonsClickedIntent.putExtra("notificationId", intent.getStringExtra("notificationId"));

        buttonsClickedIntent.putExtra(TEMPLATE, intent.getStringExtra(TEMPLATE));

        // All click intents of one notification share a request code, the hash of its id
        // (String.valueOf turns a missing id into "null"). They stay separate PendingIntents only
        // because their actions differ. With FLAG_UPDATE_CURRENT a later call with the same id and
        // action replaces the extras of the one already registered.
        return PendingIntent.getActivity(ctx, String.valueOf(intent.getStringExtra("notificationId")).hashCode(),
                buttonsClickedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
