package com.appdynamics.blitz.shared.avro;

import java.util.ArrayList;
import java.util.List;

/**
 * The liveness of the entities that reported one metric.
 */
public class MetricLiveness {

    private List<EntityLiveness> entityLivenesses = new ArrayList<>();

    public List<EntityLiveness> getEntityLivenesses() {
        return entityLivenesses;
    }

    public void setEntityLivenesses(List<EntityLiveness> entityLivenesses) {
        this.entityLivenesses = entityLivenesses;
    }
}
