package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.objects;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * <p>
 * Enumeration of the various different database objects that can be inspected
 * in a DB management console.
 * </p>
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum DBObject {
    /**
     * These constants are the keys of ObjectInspectorResult's map. Serialization writes them by
     * name, so renaming or removing one breaks older serialized data.
     */
    USERS,
    STORAGE,
    STORAGE_DRILLDOWN,
    STATISTICS,
    OBJECT_STATISTICS,
    SETTINGS,
    JOB_STATUS,
    ERROR_LOG,
    VARIABLES,
    WAITS,
    PARAMETERS,
    SERVER_SPECS,
    SERVER_SPECS2,
    EVENT_LOG,
    USAGE_STATS, //db usage statistics
    CONFIGURATION,
    CLUSTER,
    SHARDS,
    BUCKETS
}
