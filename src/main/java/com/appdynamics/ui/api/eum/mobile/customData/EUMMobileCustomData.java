/*
 * Carries one row of mobile custom-data figures for a named mobile application as plain bean
 * properties, with a getter and setter per field and no logic of its own. Most numeric values sit
 * beside a matching MetricId field, so a row holds both a figure and the id of the metric it came
 * from. Rows are gathered into the customData array of EUMMobileCustomDataResults, which the UI
 * services return as JSON.
 */
package com.appdynamics.ui.api.eum.mobile.customData;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCustomData {

  /**
   * Identifying text for the row, stored exactly as given with no null or empty check.
   */
  private String name;
  private String mobileApplicationName;
  /**
   * A free-form String rather than an enum, so any value a caller sets is accepted and passed
   * through unchanged.
   */
  private String rowType;

  // Timers metric ids and values
  private long average;
  /**
   * Every numeric field is a primitive long, so an unset value or metric id reads as 0 and cannot
   * be told apart from a real zero.
   */
  private long averageMetricId;

  /**
   * dataPointsPerMinute pairs with dataPointsPerMinuteMetricId in the same value-then-id pattern
   * that the other metric pairs in the class follow.
   */
  private long dataPointsPerMinute;
  private long dataPointsPerMinuteMetricId;

  // Accumulators metric ids and value
  private long sum;
  /**
   * sum and sumMetricId are set independently, so nothing keeps them consistent if only one of
   * them is updated.
   */
  private long sumMetricId;
  private long invocationsPerMinute;
  private long invocationsPerMinuteMetricId;
  /**
   * totalInvocations and totalDataPoints are values with no metric id partner, unlike the
   * per-minute fields beside them.
   */
  private long totalInvocations;
  private long totalDataPoints;

  // InfoPoints metric ids and values
  private long insertionsPerMinute;
  /**
   * The insertions value and its id follow the same pairing, and are also set separately with no
   * link enforced between them.
   */
  private long insertionsPerMinuteMetricId;

  /**
   * The response-time-or-timer group holds an average plus four numbered slots, P0 through P3,
   * each with its own metric id; a fifth slot would need a new field pair and its four accessors.
   */
  private long responseTimeOrTimerAverage;
  private long responseTimeOrTimerAverageMetricId;

  private long responseTimeOrTimerP0;
  private long responseTimeOrTimerP0MetricId;

  private long responseTimeOrTimerP1;
  private long responseTimeOrTimerP1MetricId;

  private long responseTimeOrTimerP2;
  private long responseTimeOrTimerP2MetricId;

  private long responseTimeOrTimerP3;
  private long responseTimeOrTimerP3MetricId;

  /**
   * Accessors follow bean naming, so renaming one changes the property name that bean-based
   * serializers see, not just the Java API.
   */
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getMobileApplicationName() {
    return mobileApplicationName;
  }

  public void setMobileApplicationName(String mobileApplicationName) {
    this.mobileApplicationName = mobileApplicationName;
  }

  public String getRowType() {
    return rowType;
  }

  public void setRowType(String rowType) {
    this.rowType = rowType;
  }

  public long getAverage() {
    return average;
  }

  public void setAverage(long average) {
    this.average = average;
  }

  public long getAverageMetricId() {
    return averageMetricId;
  }

  public void setAverageMetricId(long averageMetricId) {
    this.averageMetricId = averageMetricId;
  }

  public long getDataPointsPerMinute() {
    return dataPointsPerMinute;
  }

  public void setDataPointsPerMinute(long dataPointsPerMinute) {
    this.dataPointsPerMinute = dataPointsPerMinute;
  }

  public long getDataPointsPerMinuteMetricId() {
    return dataPointsPerMinuteMetricId;
  }

  public void setDataPointsPerMinuteMetricId(long dataPointsPerMinuteMetricId) {
    this.dataPointsPerMinuteMetricId = dataPointsPerMinuteMetricId;
  }

  public long getSum() {
    return sum;
  }

  public void setSum(long sum) {
    this.sum = sum;
  }

  public long getSumMetricId() {
    return sumMetricId;
  }

  public void setSumMetricId(long sumMetricId) {
    this.sumMetricId = sumMetricId;
  }

  public long getInvocationsPerMinute() {
    return invocationsPerMinute;
  }

  public void setInvocationsPerMinute(long invocationsPerMinute) {
    this.invocationsPerMinute = invocationsPerMinute;
  }

  public long getInvocationsPerMinuteMetricId() {
    return invocationsPerMinuteMetricId;
  }

  public void setInvocationsPerMinuteMetricId(long invocationsPerMinuteMetricId) {
    this.invocationsPerMinuteMetricId = invocationsPerMinuteMetricId;
  }

  public long getInsertionsPerMinute() {
    return insertionsPerMinute;
  }

  public void setInsertionsPerMinute(long insertionsPerMinute) {
    this.insertionsPerMinute = insertionsPerMinute;
  }

  public long getTotalInvocations() {
    return totalInvocations;
  }

  public void setTotalInvocations(long totalInvocations) {
    this.totalInvocations = totalInvocations;
  }

  public long getTotalDataPoints() {
    return totalDataPoints;
  }

  public void setTotalDataPoints(long totalDataPoints) {
    this.totalDataPoints = totalDataPoints;
  }

  public long getInsertionsPerMinuteMetricId() {
    return insertionsPerMinuteMetricId;
  }

  public void setInsertionsPerMinuteMetricId(long insertionsPerMinuteMetricId) {
    this.insertionsPerMinuteMetricId = insertionsPerMinuteMetricId;
  }

  /**
   * Setters store any long, negative values included, with no validation.
   */
  public long getResponseTimeOrTimerAverage() {
    return responseTimeOrTimerAverage;
  }

  public void setResponseTimeOrTimerAverage(long responseTimeOrTimerAverage) {
    this.responseTimeOrTimerAverage = responseTimeOrTimerAverage;
  }

  public long getResponseTimeOrTimerAverageMetricId() {
    return responseTimeOrTimerAverageMetricId;
  }

  public void setResponseTimeOrTimerAverageMetricId(long responseTimeOrTimerAverageMetricId) {
    this.responseTimeOrTimerAverageMetricId = responseTimeOrTimerAverageMetricId;
  }

  public long getResponseTimeOrTimerP0() {
    return responseTimeOrTimerP0;
  }

  public void setResponseTimeOrTimerP0(long responseTimeOrTimerP0) {
    this.responseTimeOrTimerP0 = responseTimeOrTimerP0;
  }

  public long getResponseTimeOrTimerP0MetricId() {
    return responseTimeOrTimerP0MetricId;
  }

  public void setResponseTimeOrTimerP0MetricId(long responseTimeOrTimerP0MetricId) {
    this.responseTimeOrTimerP0MetricId = responseTimeOrTimerP0MetricId;
  }

  public long getResponseTimeOrTimerP1() {
    return responseTimeOrTimerP1;
  }

  public void setResponseTimeOrTimerP1(long responseTimeOrTimerP1) {
    this.responseTimeOrTimerP1 = responseTimeOrTimerP1;
  }

  public long getResponseTimeOrTimerP1MetricId() {
    return responseTimeOrTimerP1MetricId;
  }

  public void setResponseTimeOrTimerP1MetricId(long responseTimeOrTimerP1MetricId) {
    this.responseTimeOrTimerP1MetricId = responseTimeOrTimerP1MetricId;
  }

  public long getResponseTimeOrTimerP2() {
    return responseTimeOrTimerP2;
  }

  public void setResponseTimeOrTimerP2(long responseTimeOrTimerP2) {
    this.responseTimeOrTimerP2 = responseTimeOrTimerP2;
  }

  public long getResponseTimeOrTimerP2MetricId() {
    return responseTimeOrTimerP2MetricId;
  }

  public void setResponseTimeOrTimerP2MetricId(long responseTimeOrTimerP2MetricId) {
    this.responseTimeOrTimerP2MetricId = responseTimeOrTimerP2MetricId;
  }

  public long getResponseTimeOrTimerP3() {
    return responseTimeOrTimerP3;
  }

  public void setResponseTimeOrTimerP3(long responseTimeOrTimerP3) {
    this.responseTimeOrTimerP3 = responseTimeOrTimerP3;
  }

  public long getResponseTimeOrTimerP3MetricId() {
    return responseTimeOrTimerP3MetricId;
  }

  /**
   * This is the last accessor pair; the class defines no constructor, equals or hashCode, so
   * instances compare by identity and start with every field at its default.
   */
  public void setResponseTimeOrTimerP3MetricId(long responseTimeOrTimerP3MetricId) {
    this.responseTimeOrTimerP3MetricId = responseTimeOrTimerP3MetricId;
  }
}
