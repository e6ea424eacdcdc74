/*
 * Carries a registered app's name and key plus an account-validity flag as a chainable Jackson
 * DTO; unknown JSON properties are ignored on read.
 */
package com.appdynamics.eum.dto.registration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMRegisteredApplication {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.registered.app";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
    	MEDIA_TYPE_JSON + ";v=2.0";
    public String appName;
    public String appKey;
    /**
     * Primitive boolean, so it is false when never set or absent from incoming JSON, and it can
     * never be null.
     */
    public boolean isValidAccount;
    
    public EUMRegisteredApplication withAppName(String value) {
        appName = value;
        return this;
    }
    
    public EUMRegisteredApplication withAppKey(String value) {
        appKey = value;
        return this;
    }
    
    public EUMRegisteredApplication withIsValidAccount(boolean value) {
        isValidAccount = value;
        return this;
    }
    
    @Override
    public String toString() {
        // Name and key are quoted but the flag is not, for example
        // EUMRegisteredApplication{appName='x', appKey='y', isValidAccount=true}.
        return "EUMRegisteredApplication{" +
                "appName='"         + appName         + '\'' +
                ", appKey='"        + appKey          + '\'' +
                ", isValidAccount=" + isValidAccount  +
                '}';
    }
}
