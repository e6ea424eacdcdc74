/*
 * An edge to the milestone named destinationMilestoneName. timeMillis is a boxed Long, so it can
 * be null rather than 0.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap;

import java.io.Serializable;

public class OutgoingEdge implements Serializable {

    private static final long serialVersionUID = 1L;

    private String destinationMilestoneName;
    private Long timeMillis;

    public String getDestinationMilestoneName() {
        return destinationMilestoneName;
    }

    public Long getTimeMillis() {
        return timeMillis;
    }
}
