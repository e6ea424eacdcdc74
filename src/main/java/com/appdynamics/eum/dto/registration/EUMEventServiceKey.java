/*
 * Pairs an account name with an event-service key string as a chainable Jackson DTO; unknown JSON
 * properties are ignored, and under default inclusion null fields are still written.
 */
package com.appdynamics.eum.dto.registration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMEventServiceKey {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.eventservice.key";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
            MEDIA_TYPE_JSON + ";v=2.0";
    public String accountName;
    public String eventServiceKey;
    
    public EUMEventServiceKey withAccountName(String value) {
        accountName = value;
        return this;
    }
    
    public EUMEventServiceKey withEventServiceKey(String value) {
        eventServiceKey = value;
        return this;
    }

    @Override
    public String toString() {
        // Quotes both values, so a missing one prints as 'null'.
        return "EUMEventServiceKey{" +
                "accountName='" + accountName + '\'' +
                ", eventServiceKey='" + eventServiceKey + '\'' +
                '}';
    }
}
