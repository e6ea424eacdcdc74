/*
 * Serializable event group record whose public fields are read directly.
 */
package com.appdynamics.eum.eventgrouper.dto;

import java.io.Serializable;

public class EUMEventGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed fields such as these timestamps and lineNumber may be null.
     */
    public Long firstSeenTimestamp;
    public Long lastSeenTimestamp;
    public String agentVersion;
    public String name;
    public String groupId;
    public String canonicalEventId;
    public String fileName;
    public Integer lineNumber;
    public String symbolName;
    public String runtime;
    public String severity;
    public String eventType;
    public String exceptionString;
    public String mobileAppVersion;
}
