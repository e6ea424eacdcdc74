/*
 * A mobile application's config entry that adds three strings (internal name, platform and info
 * points) to AAppConfigObject, plus a static helper that builds a display name from the first two.
 */
package com.fenvetra.ee.controller.api.dto;

public class MobileApplication extends AAppConfigObject
{
    private static final long serialVersionUID = 1L;

    private String infoPoints;
    private String internalName;
    private String platform;

    /**
     * The fallback display name, e.g. "com.example.Shop (Android)".
     */
    public static String generateDefaultDisplayName(String platform, String internalName)
    {
        // Plain concatenation turns a null part into the text "null", so a null platform gives
        // "app (null)".
        return internalName + " (" + platform + ")";
    }

    public String getInfoPoints()
    {
        return infoPoints;
    }

    public void setInfoPoints(String infoPoints)
    {
        this.infoPoints = infoPoints;
    }

    public String getInternalName()
    {
        return internalName;
    }

    public void setInternalName(String internalName)
    {
        this.internalName = internalName;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }
}
