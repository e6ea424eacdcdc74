package com.appdynamics.dis.db;

import org.jdbi.v3.core.Jdbi;

/**
 * jdbi 3 handles to the databases of the pipeline, one per data source cache type.
 */
public interface DBI3Cache<T> {

    Jdbi getWithBackendIdResolution(String controllerPairId);

    Jdbi getWithOutBackendIdResolution(String controllerId);
}
