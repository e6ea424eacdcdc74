/*
 * Pairs a regexp string with an int array of group numbers; both start null and are set and read
 * through plain accessors.
 */
package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

public class EUMCloudRegexGroupConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private int[] groups;
    private String regexp;

    /**
     * Stores the caller's array without copying it.
     */
    public void setGroups(int[] groups) {
        this.groups = groups;
    }

    public void setRegexp(String regexp) {
        this.regexp = regexp;
    }

    public String getRegexp() {
        return regexp;
    }

    public int[] getGroups() {
        return groups;
    }
}
