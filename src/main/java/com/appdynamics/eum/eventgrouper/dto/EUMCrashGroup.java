/*
 * Serializable crash group record whose public fields are read and written directly.
 */
package com.appdynamics.eum.eventgrouper.dto;

import java.io.Serializable;

public class EUMCrashGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    public String runtime;
    public String crashGroupLocation;
    /**
     * Boxed, so a timestamp may be null when it is not set.
     */
    public Long firstSeenTimestamp;
    public Long lastSeenTimestamp;
    public String mobileAppVersion;
    /**
     * Ids of the crash groups this record covers.
     */
    public java.util.List<String> crashGroupIds;
    public String status;
    public String name;
    public String exceptionName;
    public String symbolName;
    public String fileName;
    public Integer lineNumber;
}
