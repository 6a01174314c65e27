/*
 * Holds one app's record as a serializable bean: identity and version numbers, store listing
 * details, a state code and one packed int of flags. The boolean traits and a two-bit storage
 * preference all live in that one flags field. Each is read and written through bit masks, so a
 * setter for one trait leaves the others untouched. Free price, pending update and moveability are
 * computed from the stored fields on each call rather than cached.
 */
package com.appspot.swisscodemonkeys.apps.model;

import java.io.Serializable;

public class AppDatabaseItem implements Serializable {
    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 8155516056799586971L;
    private int id;
    private String packageName;
    private int version;
    private int latestVersion;
    private String latestVersionString;
    private long time;
    private long firstSeenTime;
    /**
     * Holds one of the STATE_ codes; a freshly constructed item has 0, which equals
     * STATE_INSTALLED.
     */
    private int appState;
    private String title;
    private String downloads;
    private String snippet;
    private int ratingCount;
    private double rating;
    private int rankSum;
    private int daysMeasured;
    private String price;
    private String assetId;
    private int size;
    /**
     * Bit field: bits 0 and 1 hold the storage preference, 0x04 external, 0x08 live wallpaper,
     * 0x10 widget, 0x20 ads, 0x40 forward locked. The masks don't overlap, so each trait is set or
     * cleared independently.
     */
    private int flags;
    /**
     * Compared with latestVersion in isUpdateAvailable; -1 suppresses update reports entirely,
     * while the default 0 suppresses nothing.
     */
    private int skipUpdatesVersion;
    private static final int FLAG_LIVE_WALLPAPER = 0x08;
    private static final int FLAG_WIDGET = 0x10;
    private static final int FLAG_ADS = 0x20;
    public static final int FLAG_EXTERNAL = 0x4;
    public static final int FLAG_FORWARD_LOCKED = 0x40;
    // lowest 2 bits
    public static final int STOREPREF_AUTO = 0;
    public static final int STOREPREF_INTERNAL_ONLY = 1;
    public static final int STOREPREF_EXTERNAL = 2;
    /**
     * Sits apart from the 0 to 3 state codes declared at the end of the class; all of them are
     * values for appState.
     */
    public static final int STATE_OFFERWALL = 10;

    public AppDatabaseItem() {
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }

    public long getTime() {
        return time;
    }

    public int getAppState() {
        return appState;
    }

    public void setAppState(int appState) {
        this.appState = appState;
    }

    public String getTitle() {
        return title;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getSnippet() {
        return snippet;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public double getRating() {
        return rating;
    }

    public int getRankSum() {
        return rankSum;
    }

    public int getDaysMeasured() {
        return daysMeasured;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setFirstSeenTime(long firstSeenTime) {
        this.firstSeenTime = firstSeenTime;
    }

    public long getFirstSeenTime() {
        return firstSeenTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setRankSum(int rankSum) {
        this.rankSum = rankSum;
    }

    public void setDaysMeasured(int daysMeasured) {
        this.daysMeasured = daysMeasured;
    }

    /**
     * A missing or empty price string counts as free; any non-empty string, even one reading zero,
     * counts as paid.
     */
    public boolean isFreeApp() {
        return price == null || price.length() == 0;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(int latestVersion) {
        this.latestVersion = latestVersion;
    }

    public boolean isWidget() {
        return (flags & FLAG_WIDGET) != 0;
    }

    /**
     * Sets or clears only the widget bit; each boolean flag setter below follows the same pattern.
     */
    public void setWidget(boolean widget) {
        if(widget) {
            flags |= FLAG_WIDGET;
        } else {
            flags &= ~FLAG_WIDGET;
        }
    }

    public boolean hasAds() {
        return (flags & FLAG_ADS) != 0;
    }

    public void setAds(boolean ads) {
        if(ads) {
            flags |= FLAG_ADS;
        } else {
            flags &= ~FLAG_ADS;
        }
    }

    public boolean isLiveWallpaper() {
        return (flags & FLAG_LIVE_WALLPAPER) != 0;
    }

    public void setLiveWallpaper(boolean liveWallpaper) {
        if(liveWallpaper) {
            flags |= FLAG_LIVE_WALLPAPER;
        } else {
            flags &= ~FLAG_LIVE_WALLPAPER;
        }
    }

    public int getStorePref() {
        // Return the lowest 2 bits. 0=auto, 1=internal, 2=external.
        return flags & 0x03;
    }

    /**
     * Values outside 0..2 are ignored without error, leaving flags unchanged. The mask 0xfffffffc
     * clears the two preference bits before OR-ing in the new value, e.g. flags 0x11 (widget,
     * internal only) with pref 2 gives 0x10 | 2 = 0x12.
     */
    public void setStorePref(int pref) {
        if(pref >= 0 && pref <= 2) {
            flags = (flags & 0xfffffffc) | pref;
        }
    }

    public boolean isExternal() {
        return (flags & FLAG_EXTERNAL) != 0;
    }

    public void setExternal(boolean external) {
        if(external) {
            flags |= FLAG_EXTERNAL;
        } else {
            flags &= ~FLAG_EXTERNAL;
        }
    }

    public boolean isForwardLocked() {
        return (flags & FLAG_FORWARD_LOCKED) != 0;
    }

    public void setForwardLocked(boolean forwardLocked) {
        if(forwardLocked) {
            flags |= FLAG_FORWARD_LOCKED;
        } else {
            flags &= ~FLAG_FORWARD_LOCKED;
        }
    }

    public String getLatestVersionString() {
        return latestVersionString;
    }

    public void setLatestVersionString(String latestVersionString) {
        this.latestVersionString = latestVersionString;
    }

    public int getSkipUpdatesVersion() {
        return skipUpdatesVersion;
    }
    public void setSkipUpdatesVersion(int skipUpdatesVersion) {
        this.skipUpdatesVersion = skipUpdatesVersion;
    }

    /**
     * Compares latest against the larger of the installed and skipped versions. Example: version
     * 5, skip 7, latest 7 gives 7 < 7, false; latest 8 gives true. A skip value of -1
     * short-circuits to false.
     */
    public boolean isUpdateAvailable() {
        return skipUpdatesVersion != -1 && Math.max(version, skipUpdatesVersion) < latestVersion;
    }

    /**
     * Movable unless the preference is internal-only or the forward-locked bit is set; auto and
     * external preferences both pass.
     */
    public boolean isMoveable() {
        return getStorePref() != STOREPREF_INTERNAL_ONLY && !isForwardLocked();
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Replaces every bit at once, including the storage preference, without the range check that
     * setStorePref applies.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Values for appState; STATE_INSTALLED is also what AppItemParser assigns when it fills an
     * item from JSON.
     */
    public static final int STATE_INSTALLED = 0;
    public static final int STATE_ADD = 1;
    public static final int STATE_REMOVE = 2;
    public static final int STATE_NOT_INSTALLED = 3;
}
