/*
 * Builds one fixed PerformanceConfigurationMetadata for tests, with both timestamps in UTC and the
 * same user id 1 as creator and last modifier.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfigurationMetadata;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PerformanceConfigurationMetadataHelper {
  private static final ObjectMapper JSON_MAPPER = new ObjectMapper()
      .enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
      .registerModule(new JodaModule());

  public static PerformanceConfigurationMetadata createTestPerformanceConfigurationMetadata() {

    DateTime creationTime = new DateTime(2016, 8, 5, 22, 15, 19, 0, DateTimeZone.UTC);
    // Parsed from an ISO string rather than built from fields, this lands exactly five days after
    // creationTime at the same time of day, both with zero milliseconds.
    DateTime lastModifiedTime = new DateTime("2016-08-10T22:15:19.000Z", DateTimeZone.UTC);
    Long createdBy = 1L;
    Long lastModifiedBy = 1L;

    return new PerformanceConfigurationMetadata(creationTime, lastModifiedTime, createdBy, lastModifiedBy);
  }

}
