package com.belvalix.wallpaper.color;

/**
 * Ad settings, bundled in the strings or fetched from the database node VC<app_versionCode>.
 */
public class AdConfig {
    public String adType;
    public String adKey;
    public long percentDevice;
    public long maxInADAllowed;
    public long inADInterval;
    public long maxInADAllowed2;
    public long applyForceAfter;
    public String rateOrAd;
    public String otherAppControl;
    public String publisherName;

    public AdConfig() {
    }
}
