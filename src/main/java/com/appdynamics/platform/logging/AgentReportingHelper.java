package com.appdynamics.platform.logging;

import com.appdynamics.apm.appagent.api.AgentDelegate;
import com.appdynamics.sdk.ADAppAgent;
import com.appdynamics.sdk.NullADAppAgent;
import com.appdynamics.sdk.ReflectiveADAppAgent;
import com.google.common.annotations.VisibleForTesting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper to determine if AppDAgent metric capability is available. If/then control to reports metrics.
 */
public final class AgentReportingHelper {

  private AgentReportingHelper(){}

  private static final String AGENT_ENTRY_POINT_CLASS_NAME = "com.fenvetra.ee.agent.appagent.AgentEntryPoint";
  private static final String AGENT_DELEGATE_CLASS_NAME = "com.appdynamics.apm.appagent.api.AgentDelegate";
  private static final Logger logger = LoggerFactory.getLogger(AgentReportingHelper.class);

  private static ADAppAgent apdAgent;

  /**
   * Volatile so that a flag set by setAppDAgent is seen by other threads.
   */
  private static volatile boolean reportMetrics = false;

  static {
    // Runs once, when the class loads, so the result reflects the classpath at that moment and is
    // not checked again.
    init();
  }

  private static void init() {
    try {
      // Both classes must load for reporting to be enabled. If either one is missing, a no-op
      // agent is installed and the flag stays false.
      Class.forName(AGENT_ENTRY_POINT_CLASS_NAME);
      Class.forName(AGENT_DELEGATE_CLASS_NAME); // this one is super required
      logger.info("ID000212 Metric Reporting Enabled : "+ AGENT_ENTRY_POINT_CLASS_NAME + " class exists!");
    } catch (ClassNotFoundException cnfe){
      logger.info("ID000212 Metric Reporting Disabled : "+ AGENT_ENTRY_POINT_CLASS_NAME + " ClassNotFound!");
      // set flag to no-op
      reportMetrics = false;
      // assign no op agent
      apdAgent = new NullADAppAgent();
      return;
    }

    // set flag to enabled
    reportMetrics = true;

    //Create the AppD Agent
    try {
      // If the connection fails, apdAgent stays null while reportMetrics is already true, so the
      // report methods fall back to the AgentDelegate publisher.
      apdAgent = new ReflectiveADAppAgent(logger::error);
    } catch (ReflectiveADAppAgent.AgentConnectionException e){
      logger.info("ID000212 ReflectiveADAppAgent reporting disabled: " + e.toString());
    }
  }

  public static boolean enabled() {
    return reportMetrics;
  }

  /**
   * Report Average metric to Controller.
   *
   * @param name  name of metric
   * @param value value
   */
  public static void reportAverageMetric(String name, long value) {
    if (enabled()){
      if (apdAgent != null){
        apdAgent.reportAverageMetric(name, value);
      } else {
        AgentDelegate.getMetricAndEventPublisher().reportAverageMetric(name, value);
      }
    }
  }

  /**
   * Report Sum metric to Controller.
   *
   * @param name  name of metric
   * @param value value
   */
  public static void reportCountMetric(String name, long value) {
    if(enabled()){
      if (apdAgent != null){
        apdAgent.reportCountMetric(name, value);
      } else {
        // The publisher has no count call, so the count is reported as a sum metric.
        AgentDelegate.getMetricAndEventPublisher().reportSumMetric(name, value);
      }
    }
  }

  /**
   * Report Observed metric to Controller.
   *
   * @param name  name of metric
   * @param value value
   */
  public static void reportObservedMetric(String name, long value) {
    if(enabled()){
      if (apdAgent != null){
        apdAgent.reportObservedMetric(name, value);
      } else {
        AgentDelegate.getMetricAndEventPublisher().reportObservedMetric(name, value);
      }
    }
  }

  /**
   * Hook to test enable the report and mock the apdAgent. Only called from tests.
   *
   * @param mockAgent agent to use
   */
  @VisibleForTesting
  public static void setAppDAgent(ADAppAgent mockAgent) {
    // Turns reporting on whatever the classpath check found.
    reportMetrics = true;
    apdAgent = mockAgent;
  }


}
