package com.appdynamics.blitz.shared.avro;

import java.util.List;

public interface MetricLiveness {

    List<EntityLiveness> getEntityLivenesses();
}
