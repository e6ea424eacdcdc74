/*
 * Builds a fixed one-page result of performance configurations for tests, wrapping whatever list
 * the caller passes. The paging fields are constants, so the page figures never depend on the size
 * of that list.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.analytics.shared.rest.dto.slm.performance.PaginatedPerformanceConfigurations;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import java.util.List;

public class PaginatedPerformanceConfigurationsHelper {
  private static final ObjectMapper JSON_MAPPER = new ObjectMapper()
      .enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
      .registerModule(new JodaModule());

  public static PaginatedPerformanceConfigurations createTestPaginatedPerfConfigs
      (List<PerformanceConfiguration> performanceConfigurations){

    long totalResults       = 100;
    long offset             = 2;
    int limit               = 20;
    String next             = "http://localhost:9080/v1/slm/performance-configs?offset=22&limit=10";
    String prev             = "http://localhost:9080/v1/slm/performance-configs?offset=1&limit=10";

    // The page reports 100 total results, offset 2 and limit 20, plus next and previous page
    // links, and passes the caller's list through unchanged as the page content.
    return new PaginatedPerformanceConfigurations(100, 2, 20, "http://localhost:9080/v1/slm/performance-configs?offset=22&limit=10", "http://localhost:9080/v1/slm/performance-configs?offset=1&limit=10", performanceConfigurations);
  }


}
