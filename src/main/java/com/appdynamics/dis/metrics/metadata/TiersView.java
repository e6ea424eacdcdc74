/*
 * Finds one tier of a backend by id, as a Guava Optional.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.metrics.Tier;
import com.google.common.base.Optional;

public interface TiersView {

    Optional<Tier> findById(String backendId, int tierId);
}
