package com.appdynamics.blitz.shared.avro;

import java.util.List;

public interface EntityLiveness {

    List<Long> getAppIds();

    List<Long> getTierIds();

    List<Long> getNodeIds();

    Object getTimestamp();

    boolean getLiveness();
}
