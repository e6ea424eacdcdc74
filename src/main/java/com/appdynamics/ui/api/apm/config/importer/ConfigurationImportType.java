package com.appdynamics.ui.api.apm.config.importer;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Each supported configuration file being imported is associated with a specific type of entity such as 'backend configuration',
 * 'application component configuration', etc. which specifies the exact purpose of the configuration.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum ConfigurationImportType {
    /**
     * The configuration entity applies to the application being imported
     */
    CONFIGURATION,
    /**
     * Agent configurations
     */
    AGENT_CONFIGURATIONS,
    /**
     * Types travel as strings from getConfigurationTypesInFile and as enum values in importTypes.
     * Renaming a constant therefore changes what clients send and receive.
     */
    DATA_GATHERER_CONFIGS,
    ENTRY_MATCH_POINT_CONFIGURATIONS,
    TASKS,
    WORKFLOWS,
    APPLICATION_COMPONENTS,
    BUSINESS_TRANSACTION_GROUPS,
    BACKEND_MATCH_POINT_CONFIGURATIONS,
    METRIC_BASELINES,
    INFO_POINT_GATHERER_CONFIG,
    HEALTH_RULES,
    DEPLOY_WORKFLOW,
    EUM_CLOUD_CONFIG,
    ANALYTICS_DYNAMIC_SERVICE_CONFIGS,
    MDS_CONFIG,
    MDS_BACKEND_CONFIG
}
