/*
 * Event group ids to query. A Set drops duplicate ids.
 */
package com.appdynamics.eum.eventgrouper.dto;

import java.io.Serializable;

public class EUMEventGroupsQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    public java.util.Set<String> ids;
}
