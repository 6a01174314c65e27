/*
 * Fills an AppDatabaseItem from one app's JSON object, marks it installed and keys it by the given
 * package name.
 */
package com.appspot.swisscodemonkeys.apps.model;

import org.json.JSONException;
import org.json.JSONObject;

/* Parser component to handle app item json. */
public class AppItemParser {
    public static final String JSON_TIME = "time";
    public static final String JSON_TITLE = "title";
    public static final String JSON_DOWNLOADS = "dl";
    public static final String JSON_RATING = "r";
    public static final String JSON_RATING_COUNT = "rc";
    public static final String JSON_PRICE = "price";
    public static final String JSON_ASSET = "asset";
    public static final String JSON_SNIPPET = "snippet";


    /**
     * Title, downloads, rating, rating count and price are required. A missing or mistyped one
     * throws, wrapped in RuntimeException, and any fields set before it stay set on the item. Time
     * defaults to 0, asset to an empty string and snippet to null.
     */
    public static void convertFromJson(AppDatabaseItem item, String packageName, JSONObject jsonObject) {
        // Convert the JSON response to the proper db item objects.
        try {
            long time = jsonObject.optLong(JSON_TIME);
            item.setAppState(AppDatabaseItem.STATE_INSTALLED);
            item.setTime(time);
            item.setPackageName(packageName);
            item.setTitle(jsonObject.getString(JSON_TITLE));
            item.setDownloads(jsonObject.getString(JSON_DOWNLOADS));
            item.setRating(jsonObject.getDouble(JSON_RATING));
            item.setRatingCount(jsonObject.getInt(JSON_RATING_COUNT));
            item.setPrice(jsonObject.getString(JSON_PRICE));
            // Version is reset to 0 whatever the JSON holds.
            item.setVersion(0);
            item.setAssetId(jsonObject.optString(JSON_ASSET, ""));
            item.setSnippet(jsonObject.optString(JSON_SNIPPET, null));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
