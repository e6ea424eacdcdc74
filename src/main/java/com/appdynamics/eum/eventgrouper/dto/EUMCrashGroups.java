package com.appdynamics.eum.eventgrouper.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A page of crash groups; totalCount counts all matching groups, not only those in the page.
 */
public class EUMCrashGroups implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<EUMCrashGroup> crashGroups;
    public int totalCount;
}
