/*
 * Extends the common session fields with agent id, referrer, carrier, the session's browser
 * records and custom user data. User data is split into a general list plus long, boolean, double
 * and date lists. Each holds UserData entries whose value is an untyped Object, so the list an
 * entry sits in is what tells a reader which kind of value to expect.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.util.List;

public class WebSessionRecord extends WebSessionRecordBase {

    private static final long serialVersionUID = 1L;

    private String agentId;
    private String referrer;
    private String geoCarrier;
    private List<BrowserRecord> browserRecords;
    private List<UserData> userData;
    private List<UserData> userDataLong;
    private List<UserData> userDataBoolean;
    private List<UserData> userDataDouble;
    private List<UserData> userDataDate;

    public String getAgentId() {
        return agentId;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getGeoCarrier() {
        return geoCarrier;
    }

    public List<BrowserRecord> getBrowserRecords() {
        return browserRecords;
    }

    public List<UserData> getUserData() {
        return userData;
    }

    public List<UserData> getUserDataLong() {
        return userDataLong;
    }

    public List<UserData> getUserDataBoolean() {
        return userDataBoolean;
    }

    public List<UserData> getUserDataDouble() {
        return userDataDouble;
    }

    public List<UserData> getUserDataDate() {
        return userDataDate;
    }
}
