/*
 * Groups one resource timing capture into five parts. It holds a summary of the time span, the
 * array of per-resource entries, a count per resource type keyed by string, domain entries keyed
 * by string and a TimingComponent breakdown. All fields are exposed through getters only.
 */
package com.appdynamics.eumcloud.browserevent.dto;

import java.io.Serializable;
import java.util.Map;

public class EUMCloudEventResTimeSnapshot implements Serializable {

    private static final long serialVersionUID = 1L;

    private EUMCloudEventResTimeSummary summary;
    private EUMCloudEventResTimeResource[] resources;
    /**
     * The counts are boxed Integers, so looking up a type that is not in the map returns null
     * rather than 0.
     */
    private Map<String,Integer> resourceTypeCount;
    private Map<String,EUMCloudEventResTimeDomain> domains;
    private TimingComponent timingComponent;

    public EUMCloudEventResTimeSummary getSummary() {
        return summary;
    }

    /**
     * Returns the stored array, so element changes made by a caller show up in this snapshot.
     */
    public EUMCloudEventResTimeResource[] getResources() {
        return resources;
    }

    public Map<String,Integer> getResourceTypeCount() {
        return resourceTypeCount;
    }

    public Map<String,EUMCloudEventResTimeDomain> getDomains() {
        return domains;
    }

    public TimingComponent getTimingComponent() {
        return timingComponent;
    }
}
