/*
 * Serializable list of event groups.
 */
package com.appdynamics.eum.eventgrouper.dto;

import java.io.Serializable;
import java.util.List;

public class EUMEventGroups implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<EUMEventGroup> eventGroups;
}
