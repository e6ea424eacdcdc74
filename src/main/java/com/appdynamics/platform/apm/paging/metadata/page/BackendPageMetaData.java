/*
 * Sets up the backends page metadata: each page field is mapped to a display-name or KPI domain
 * column, and each extended BT metric type is mapped to the page fields it feeds, so a caller can
 * ask which fields need a metric type and check them against the requested columns.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.column.GeneralDomainColumn;
import com.appdynamics.platform.apm.paging.metadata.column.KeyPerformanceIndicatorColumn;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.IMetricType;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsFields;
import com.fenvetra.ee.controller.entity.BTMetricExtendedType;

/**
 * Metadata Map related to backend page {@link com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsFields}
  */
@Singleton
public class BackendPageMetaData extends PageMetadata<AllBackendsFields, IMetricType> {

    @Override
    protected void initializeMetadata() {

        //Setup field to backend column mapping
        registerFieldToBackendDomain(AllBackendsFields.NAME, GeneralDomainColumn.DISPLAY_NAME);
        // CALLS and CALLS_PER_MIN map to different KPI constants that share one metric type, so
        // their canonical names match.
        registerFieldToBackendDomain(AllBackendsFields.CALLS, KeyPerformanceIndicatorColumn.NUMBER_OF_CALLS);
        registerFieldToBackendDomain(AllBackendsFields.CALLS_PER_MIN, KeyPerformanceIndicatorColumn.CALLS_PER_MINUTE);
        registerFieldToBackendDomain(AllBackendsFields.ERRORS, KeyPerformanceIndicatorColumn.NUMBER_OF_ERRORS);
        registerFieldToBackendDomain(AllBackendsFields.ERRORS_PER_MIN, KeyPerformanceIndicatorColumn.ERRORS_PER_MINUTE);
        registerFieldToBackendDomain(AllBackendsFields.RESPONSE_TIME,KeyPerformanceIndicatorColumn.AVERAGE_RESPONSE_TIME);

        //Setup metric type to fields mapping
        addFieldsToBackendType(BTMetricExtendedType.CALLS_PER_MINUTE,AllBackendsFields.CALLS,AllBackendsFields.CALLS_PER_MIN);
        addFieldsToBackendType(BTMetricExtendedType.AVERAGE_RESPONSE_TIME, AllBackendsFields.RESPONSE_TIME);
        // With result columns [NAME, ERRORS], shouldFetchResultColumns(columns,
        // getMappedFields(ERRORS_PER_MINUTE)) finds ERRORS in {ERRORS, ERRORS_PER_MIN} and returns
        // true; NAME alone gives false.
        addFieldsToBackendType(BTMetricExtendedType.ERRORS_PER_MINUTE, AllBackendsFields.ERRORS, AllBackendsFields.ERRORS_PER_MIN);
    }

    }
