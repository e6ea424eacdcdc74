/*
 * Builds metadata for the all-applications page: initializeMetadata, called from the base
 * constructor, maps page fields to name, incident-count and KPI columns, and this constructor then
 * fills a separate field-to-BT-metric-type map read by getBTMetricType. No backend type index is
 * filled here, so the base lookups by type return null.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.column.GeneralDomainColumn;
import com.appdynamics.platform.apm.paging.metadata.column.IncidentCountDomainColumn;
import com.appdynamics.platform.apm.paging.metadata.column.KeyPerformanceIndicatorColumn;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.pages.applications.AllApplicationsFields;
import com.fenvetra.ee.controller.entity.BTMetricType;

import java.util.HashMap;
import java.util.Map;

@Singleton
public class ApplicationPageMetadata extends PageMetadata<AllApplicationsFields,Enum>
{

    //Map to store BT metric fields with their corresponding BT metric types.
    private final Map<AllApplicationsFields, BTMetricType> fieldToBtMetricTypeMap = new HashMap<AllApplicationsFields,BTMetricType>();


    /**
     * The map is filled here and not in initializeMetadata because the base constructor calls that
     * hook before this class's field initializers run, while fieldToBtMetricTypeMap is still null.
     */
    public ApplicationPageMetadata()
    {
        setFieldToBTMetricTypeMapping();
    }

    @Override
    protected void initializeMetadata()
    {
        initializeFieldToBackendDomain();

    }

    private void initializeFieldToBackendDomain()
    {
        registerFieldToBackendDomain(AllApplicationsFields.NAME, GeneralDomainColumn.NAME);
        // The three health fields all resolve to the critical incident count column, so each
        // yields the canonical name "critical_count".
        registerFieldToBackendDomain(AllApplicationsFields.APP_OVERALL_HEALTH,IncidentCountDomainColumn.INCIDENT_CRITICAL_COUNT);
        registerFieldToBackendDomain(AllApplicationsFields.BT_HEALTH,IncidentCountDomainColumn.INCIDENT_CRITICAL_COUNT);
        registerFieldToBackendDomain(AllApplicationsFields.NODE_HEALTH,IncidentCountDomainColumn.INCIDENT_CRITICAL_COUNT);
        registerFieldToBackendDomain(AllApplicationsFields.CALLS_PER_MINUTE,KeyPerformanceIndicatorColumn.CALLS_PER_MINUTE);
        registerFieldToBackendDomain(AllApplicationsFields.AVERAGE_RESPONSE_TIME,KeyPerformanceIndicatorColumn.AVERAGE_RESPONSE_TIME);
        registerFieldToBackendDomain(AllApplicationsFields.ERRORS,KeyPerformanceIndicatorColumn.NUMBER_OF_ERRORS);
        registerFieldToBackendDomain(AllApplicationsFields.ERRORS_PER_MINUTE, KeyPerformanceIndicatorColumn.ERRORS_PER_MINUTE);
        registerFieldToBackendDomain(AllApplicationsFields.ERROR_PERCENT,KeyPerformanceIndicatorColumn.ERRORS_PERCENTAGE);
    }

    private void setFieldToBTMetricTypeMapping()
    {
        // CALLS appears only here and not in the domain column map, so
        // getMappedDomainColumn(CALLS) returns null while getBTMetricType(CALLS) returns
        // CALLS_PER_MINUTE; ERRORS, ERRORS_PER_MINUTE and ERROR_PERCENT all give
        // ERRORS_PER_MINUTE.
        fieldToBtMetricTypeMap.put(AllApplicationsFields.AVERAGE_RESPONSE_TIME, BTMetricType.AVERAGE_RESPONSE_TIME);
        fieldToBtMetricTypeMap.put(AllApplicationsFields.CALLS,BTMetricType.CALLS_PER_MINUTE);
        fieldToBtMetricTypeMap.put(AllApplicationsFields.CALLS_PER_MINUTE,BTMetricType.CALLS_PER_MINUTE);
        fieldToBtMetricTypeMap.put(AllApplicationsFields.ERRORS_PER_MINUTE,BTMetricType.ERRORS_PER_MINUTE);
        fieldToBtMetricTypeMap.put(AllApplicationsFields.ERROR_PERCENT,BTMetricType.ERRORS_PER_MINUTE);
        fieldToBtMetricTypeMap.put(AllApplicationsFields.ERRORS,BTMetricType.ERRORS_PER_MINUTE);
    }

    /*
     * Search for BT metric type for a given page field.
     */
    public BTMetricType getBTMetricType(AllApplicationsFields field)
    {
        // Returns null for any field not listed above, e.g. NAME or BT_HEALTH.
        return fieldToBtMetricTypeMap.get(field);
    }
}
