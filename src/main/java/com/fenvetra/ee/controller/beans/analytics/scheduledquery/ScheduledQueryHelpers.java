/*
 * Converts the data table returned for one scheduled-query metric into a metric observation, and
 * derives metric configurations from scheduled queries. A table is accepted only if it has exactly
 * one column, one row and an aggregation type. A "stats" aggregation must hold an array in its
 * single cell, and any other aggregation must hold a single value. The query text used is the
 * transformed query when it is non-empty; otherwise it is the original.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

import com.appdynamics.analytics.framework.adql.results.frame.DataElement;
import com.appdynamics.analytics.framework.adql.results.frame.DataRow;
import com.appdynamics.analytics.framework.adql.results.frame.DataTable;
import com.appdynamics.analytics.framework.adql.results.frame.ScalarDataElement;
import com.appdynamics.analytics.metrics.api.dto.MetricConfiguration;
import com.appdynamics.analytics.metrics.api.dto.MetricIdentifier;
import com.appdynamics.analytics.scheduledquery.MetricObservation;
import com.fenvetra.ee.controller.entity.AnalyticsScheduledQueryEntity;

import java.util.Iterator;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ScheduledQueryHelpers
{
  private static final Logger log = LoggerFactory.getLogger(ScheduledQueryHelpers.class);

  static Optional<MetricObservation> toMetricObservation(final DataTable dataTable) {
    if (!isValidResponse(dataTable)) {
      return Optional.empty();
    }
    // Calling get is safe here because isValidResponse has already checked that the aggregation
    // type is present.
    final String aggregation = dataTable.getColumn(0).getColumnHeader().getAggregationType().get();
    if (aggregation.equals("stats")) {
      final Iterator<DataElement> elements = dataTable.getRows().get(0).getColumnValue(0).asArray().elements()
          .iterator();
      final Number[] numbers = new Number[5];
      int index = 0;
      while (elements.hasNext()) {
        // A sixth element rejects the whole result rather than being dropped.
        if (index >= 5) {
          log.info("Stats result had more than 5 elements, the next was: " + elements.next());
          return Optional.empty();
        }
        final ScalarDataElement scalarDataElement = elements.next().asScalarDataElement();
        if (!scalarDataElement.isNumeric()) {
          return Optional.empty();
        }
        // A numeric element that yields no number is stored as 0.
        numbers[index] = scalarDataElement.asNumber().orElse(0);
        index++;
      }
      // The fifth element goes first: elements a, b, c, d, e give MetricObservation(e, a, b, c,
      // d). With fewer than five elements, the missing slots stay null.
      return Optional.of(new MetricObservation(numbers[4], numbers[0], numbers[1], numbers[2], numbers[3]));
    } else {
      // Any result that is not "stats" is read as a single scalar from the only row and column.
      final DataRow dataRow = dataTable.getRows().get(0);
      final ScalarDataElement scalarDataElement = dataRow.getColumnValue(0).asScalarDataElement();
      if (!scalarDataElement.isNumeric()) {
        return Optional.empty();
      }
      return Optional
          .of(new MetricObservation(scalarDataElement.asNumber().orElse(0)));
    }
  }

  static boolean isValidResponse(final DataTable dataTable) {
    if (dataTable.getColumnHeaders().size() != 1) {
      return false;
    }
    if (dataTable.getRows().size() != 1) {
      return false;
    }
    final Optional<String> optAggregation = dataTable.getColumn(0).getColumnHeader().getAggregationType();
    if (optAggregation.isPresent()) {
      return isValidAggregation(dataTable, optAggregation.get());
    }
    return false;
  }

  private static boolean isValidAggregation(final DataTable dataTable, final String aggregation) {
    if (aggregation.equals("stats")) {
      // For "stats", only the array shape is checked here; element count and element types are
      // checked during conversion.
      if (!dataTable.getRows().get(0).getColumnValue(0).isArray()) {
        return false;
      }
    } else if (dataTable.getRows().get(0).size() != 1) {
      return false;
    }
    return true;
  }

  static String getAdqlQuery(final AnalyticsScheduledQueryEntity scheduledQuery) {
    if (StringUtils.isEmpty(scheduledQuery.getOptTransformedQueryString())) {
      return scheduledQuery.getQueryString();
    } else {
      return scheduledQuery.getOptTransformedQueryString();
    }
  }

  static String getAdqlQuery(final AnalyticsScheduledQuery scheduledQuery) {
    if (StringUtils.isEmpty(scheduledQuery.getOptTransformedQueryString())) {
      return scheduledQuery.getQueryString();
    } else {
      return scheduledQuery.getOptTransformedQueryString();
    }
  }

  static MetricConfiguration queryToMetricConfig(final AnalyticsScheduledQuery query) {
    return new MetricConfiguration(queryToMetricId(query), getAdqlQuery(query));
  }

  static MetricIdentifier queryToMetricId(final AnalyticsScheduledQuery query) {
    // Only the first of the query's metric ids is used.
    return new MetricIdentifier(query.getAccountName(), query.getMetricIds().get(0));
  }
}
