/*
 * Wraps a list of EUMCrashGroup objects together with a total count, and Jackson reads and writes
 * both through the public fields. Nothing in this class ties totalCount to crashGroups.size(), so
 * the two are set independently. toString prints each element through its own toString.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import javax.validation.constraints.Min;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMCrashGroups {

    public static final String MEDIA_TYPE = "application/vnd.appd.eum.crash.groups";
    public static final String MEDIA_TYPE_JSON = MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_2_0 = MEDIA_TYPE_JSON + ";v=2.0";
    public static final String MEDIA_TYPE_JSON_VERSION_2_1 = MEDIA_TYPE_JSON + ";v=2.1";
    public static final String MEDIA_TYPE_JSON_VERSION_2_2 = MEDIA_TYPE_JSON + ";v=2.2";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON + ";v=2.3";

    /**
     * Bean Validation rejects a negative count when the object is validated. Because totalCount is
     * a primitive int, a payload that omits it is read as 0, which passes the check.
     */
    @Min(0)
    public int totalCount;
    public List<EUMCrashGroup> crashGroups;

    public EUMCrashGroups() {
    }

    public EUMCrashGroups withTotalCount(int totalCount) {
        this.totalCount = totalCount;
        return this;
    }

    public EUMCrashGroups withCrashGroups(List<EUMCrashGroup> crashGroups) {
        this.crashGroups = crashGroups;
        return this;
    }

    @Override
    public String toString() {
        return "EUMCrashGroups{" +
            "totalCount=" + totalCount +
            ", crashGroups=" + crashGroups +
            '}';
    }
}
