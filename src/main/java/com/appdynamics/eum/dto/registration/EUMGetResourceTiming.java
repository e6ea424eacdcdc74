/*
 * Pairs an account name with a resource-timing flag as a chainable Jackson DTO, ignoring unknown
 * JSON properties on read.
 */
package com.appdynamics.eum.dto.registration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMGetResourceTiming {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.get.resourcetiming";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
    	    MEDIA_TYPE_JSON + ";v=2.0";
    public String accountName;
    /**
     * Boxed Boolean, so the flag has a third state, null, when never set; toString then prints
     * null.
     */
    public Boolean resourceTiming;
    public EUMGetResourceTiming withAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }
    /**
     * Accepts null as well as true and false, and stores it unchanged.
     */
    public EUMGetResourceTiming withResourceTiming(Boolean resourceTiming) {
        this.resourceTiming = resourceTiming;
        return this;
    }
    @Override
    public String toString() {
        return "EUMGetResourceTiming{" +
                "accountName=" + accountName +
                ", resourceTiming=" + resourceTiming +
                '}';
    }
    
    
}
