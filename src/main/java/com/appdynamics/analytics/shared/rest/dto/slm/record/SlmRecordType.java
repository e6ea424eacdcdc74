/*
 * Says which kind of period a record covers: reporting or compliance.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.record;

public enum SlmRecordType {
    REPORTING_PERIOD,
    COMPLIANCE_PERIOD
}
