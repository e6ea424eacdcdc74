package com.appdynamics.dis.db;

import org.skife.jdbi.v2.DBI;

/**
 * jdbi 2 handles to the databases of the pipeline, one per data source cache type.
 */
public interface DBICache<T> {

    DBI getWithBackendIdResolution(String controllerPairId);

    DBI getWithOutBackendIdResolution(String controllerId);
}
