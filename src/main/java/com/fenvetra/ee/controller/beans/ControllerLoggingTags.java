/*
 * String prefixes put at the front of log messages so that lines can be found by feature and
 * level, in the form feature, level, then the message.
 */
package com.fenvetra.ee.controller.beans;

/**
 * Holds constants only.
 */
public final class ControllerLoggingTags
{

    //<Feature>-<Level>-<Extra tag if any>: <Message>

    public static final String DEVMODEINFO =  "DEVELOPMENT_MODE_CONTROLLER_LOG:<INFO>: ";
    public static final String DEVMODEERROR =  "DEVELOPMENT_MODE_CONTROLLER_LOG:<ERROR>: ";

    public static final String BATCHIMPORTINFO =  "APPLICATION_BATCH_IMPORT_LOG:<INFO>: ";
    public static final String BATCHIMPORTERROR =  "APPLICATION_BATCH_IMPORT_LOG:<ERROR>: ";

    public static final String SEPCONFIGRESTAPIERROR =  "SEP_CONFIG_REST_API:<ERROR>: ";

    /**
     * Unlike the other pairs, the two stale-entity tags use different feature text for each level.
     */
    public static final String STALEENTITYINFO =  "STALE_ENTITY_INFO:<INFO>: ";
    public static final String STALEENTITYERROR =  "STALE_ENTITY_ERROR:<ERROR>: ";

    /**
     * Only an error-level tag exists for this feature.
     */
    public static final String METRICDUALWRITEERROR = "METRIC_DUAL_WRITE_LOG:<ERROR>: ";
}
