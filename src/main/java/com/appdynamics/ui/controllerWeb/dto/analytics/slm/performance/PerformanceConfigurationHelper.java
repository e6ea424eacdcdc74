/*
 * Builds fixed PerformanceConfiguration test fixtures. Every factory funnels into the builder
 * method that takes a time zone. That method sets each field to a constant, takes its metadata
 * from PerformanceConfigurationMetadataHelper and adds one exclusion period from
 * createTestExclusionPeriod. The overloads either build that builder at once or first set the
 * caller's metadata on it. The public builder methods let callers change further fields before
 * build().
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.analytics.shared.rest.dto.slm.performance.ExclusionPeriod;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfigurationMetadata;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class PerformanceConfigurationHelper {
  private static final ObjectMapper JSON_MAPPER = new ObjectMapper()
      .enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
      .registerModule(new JodaModule());

  public static PerformanceConfiguration createTestPerformanceConfiguration() {
    return createTestPerformanceConfigurationBuilder().build();
  }

  public static PerformanceConfiguration createTestPerformanceConfiguration(
      PerformanceConfigurationMetadata metadata) {
    // The caller's metadata is set after the default metadata the helper already supplied, so it
    // is the later of the two values given for that field.
    return createTestPerformanceConfigurationBuilder().metadata(metadata).build();
  }

  public static PerformanceConfiguration createTestPerformanceConfiguration(
      PerformanceConfigurationMetadata metadata, String timeZone) {
    return createTestPerformanceConfigurationBuilder(timeZone)
        .metadata(metadata)
        .build();
  }

  public static ExclusionPeriod createTestExclusionPeriod() {
    // Besides a fixed leading string, the arguments read as a UTC start time in compact ISO form,
    // a five-hour ISO 8601 duration and a weekly recurrence rule.
    return new ExclusionPeriod("12345","20130118T230000Z", "P0DT5H", "FREQ=WEEKLY");
  }

  public static PerformanceConfiguration.PerformanceConfigurationBuilder createTestPerformanceConfigurationBuilder() {
    // Defaults the zone to Joda's UTC zone in its string form, so fixtures built without a zone
    // use UTC.
    return createTestPerformanceConfigurationBuilder(DateTimeZone.UTC.toString());
  }

  public static PerformanceConfiguration.PerformanceConfigurationBuilder createTestPerformanceConfigurationBuilder(String timeZone) {
    String id = "123456";
    String accountName = "customer1";
    String configurationName = "Test Config";
    String eventType = "biz_txn_1";
    String eventField = "responseTime";
    String criteria = "application = 'Prod'";
    // BigDecimal keeps the scale of its string, so this value has scale 2 and equals() would not
    // match new BigDecimal("300.1"). The two percents below likewise keep scales 2 and 0.
    BigDecimal thresholdValue = new BigDecimal("300.10");
    String thresholdOperator = ">";
    BigDecimal normalThresholdPercent = new BigDecimal("99.52");
    BigDecimal warningThresholdPercent = new BigDecimal("92");
    // The start date comes from a UTC midnight converted with toLocalDate, so it is the same
    // calendar day whatever timeZone is passed in.
    DateTime dateTime = new DateTime(2016, 2, 10, 0, 0, 0, DateTimeZone.UTC);
    LocalDate startDate = dateTime.toLocalDate();
    PerformanceConfiguration.CompliancePeriod compliancePeriod = PerformanceConfiguration.CompliancePeriod.WEEKLY;
    boolean includeErrors = true;
    boolean active = true;

    PerformanceConfigurationMetadata metadata = PerformanceConfigurationMetadataHelper
        .createTestPerformanceConfigurationMetadata();

    return PerformanceConfiguration.builder()
        .id(id)
        .accountName(accountName)
        .configurationName(configurationName)
        .eventType(eventType)
        .eventField(eventField)
        .criteria(criteria)
        .thresholdValue(thresholdValue)
        .thresholdOperator(thresholdOperator)
        .normalThresholdPercent(normalThresholdPercent)
        .warningThresholdPercent(warningThresholdPercent)
        .startDate(startDate)
        .timeZone(timeZone)
        .compliancePeriod(compliancePeriod)
        .includeErrors(includeErrors)
        .active(active)
        .metadata(metadata)
        .exclusionPeriods(ImmutableList.of(createTestExclusionPeriod()));
  }


}
