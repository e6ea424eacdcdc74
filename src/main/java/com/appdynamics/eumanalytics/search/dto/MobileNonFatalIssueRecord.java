/*
 * All fields are public with no getters, so callers read and write them directly, unlike the
 * getter-only records beside it. Boxed types such as Long, Integer and Boolean read null when
 * unset. The user data lists are raw List, so their elements are unchecked and need casts when
 * read.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.util.List;

public class MobileNonFatalIssueRecord extends Record {

    private static final long serialVersionUID = 1L;

    public String eventId;
    public String mobileAppName;
    public String platform;
    public String mobileAppVerion;
    public Long timestamp;
    public String deviceName;
    public String deviceModel;
    public String osVersion;
    public String geoCountry;
    public String geoRegion;
    public String carrier;
    public String connectionType;
    public String description;
    public String severity;
    public String symbolName;
    public String fileName;
    public Integer lineNumber;
    public Boolean symbolicatedDeobfuscated;
    public Long clientTime;
    public String groupId;
    public String eventType;
    public List userData;
    public List userDataLong;
    public List userDataBoolean;
    public List userDataDouble;
    public List userDataDate;
}
