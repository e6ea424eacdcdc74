/*
 * Builds a feature-and-limit profile for each AccountEdition constant and keeps one shared
 * instance per edition in a static map. The static initializer runs once, when the class is
 * initialised. It calls createAccountProfile for every enum value and stores each result, so
 * getReadOnlyAccountProfile only ever reads an already filled map. createAccountProfile can also
 * be called directly; it then returns a newly built profile that is not stored. All values are
 * hard-coded in one switch case per edition, so a direct call gives the same values as the cached
 * profile for that edition.
 */
package com.fenvetra.ee.controller;

import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AccountProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates an AccountProfile object for each account edition type and stores it.
 */
public class AccountProfileFactory {

    /**
     * Keyed by edition and written only by the static block below. Java's class-initialisation
     * rules make those writes visible to every thread that later uses the class, so lookups need
     * no locking as long as nothing else puts into the map. This field must stay declared above
     * the static block, because static initialisers run in source order and the block would
     * otherwise find the field still null.
     */
    private static Map<AccountEdition, AccountProfile> editionVsProfile = new HashMap<AccountEdition, AccountProfile>();

    /**
     * Minutes in one day (24 × 60 = 1440), used to express the AZURE_PRO_TRIAL retention in
     * minutes.
     */
    private static final int DAY_IN_MINUTES = 24 * 60;

    static {
        // values() lists every constant in declaration order, so after this loop the map holds
        // exactly one entry per edition. If createAccountProfile throws for any constant, for
        // example one added to the enum without a matching case, class initialisation fails with
        // ExceptionInInitializerError and every later use of this class fails too.
        AccountEdition[] accountEditions = AccountEdition.values();
        for (AccountEdition accountEdition : accountEditions) {
            // Each edition gets its own AccountProfile and its own agent-type array, so no two
            // cached profiles share an array.
            editionVsProfile.put(accountEdition, AccountProfileFactory.createAccountProfile(accountEdition));
        }
    }

    /**
     * Returns a read-only pre-fabricated AccountProfile for a given account edition.
     *
     * @param accountEdition Account edition. One of {@link com.fenvetra.ee.controller.api.constants.AccountEdition}
     * @return A read-only pre-fabricated AccountProfile
     */
    public static AccountProfile getReadOnlyAccountProfile(AccountEdition accountEdition) {

        // Returns the same cached instance on every call for a given edition, so a change made
        // through its setters would be seen by all later callers. Use createAccountProfile to get
        // a separate object that can be modified. A null edition finds no entry and yields null
        // rather than an exception.
        return editionVsProfile.get(accountEdition);
    }

    /**
     * Creates an AccountProfile object for a given AccountEdition.
     *
     * @param accountEdition Account edition; must not be null
     * @return the AccountProfile
     */
    public static AccountProfile createAccountProfile(AccountEdition accountEdition) {

        AccountProfile ap;
        // MAKE SURE YOU COVER ALL EDITIONS!
        if (accountEdition == null) {
            // Checked before any other step because dereferencing a null edition below would throw
            // a NullPointerException with no message; this check raises an IllegalStateException
            // that names the cause.
            throw new IllegalStateException("edition is null");
        }

        ap = new AccountProfile();
        // The profile holds the edition as the String from toString(), not as the enum constant.
        ap.setEdition(accountEdition.toString());

        // Every case calls the same list of setters, so a profile's contents depend only on its
        // edition. A property added to AccountProfile must be set in each case, or the editions
        // that skip it keep whatever AccountProfile initialises it to.
        switch (accountEdition) {
            case LITE:

                // 2 × 60 = 120 minutes, the same retention AZURE_LITE uses; the other editions use
                // either -1 or the AZURE_PRO_TRIAL figure.
                ap.setDataRetentionInMinutes(2 * 60);
                // Eight agent types, the same list that STANDARD, ENTERPRISE and ENTERPRISE_TRIAL
                // use; the Azure editions use shorter lists.
                ap.setAgentTypesSupported(new AgentType[]{AgentType.APP_AGENT, AgentType.DOT_NET_APP_AGENT, AgentType.DOT_NET_MACHINE_AGENT, AgentType.MACHINE_AGENT, AgentType.PHP_APP_AGENT, AgentType.PHP_MACHINE_AGENT, AgentType.NODEJS_APP_AGENT, AgentType.NODEJS_MACHINE_AGENT});
                ap.setAutomationEnabled(true);
                ap.setAzureAutoScalingEnabled(false);
                ap.setSystemsPanelEnabled(true);
                ap.setMemoryMonitoringEnabled(true);
                // LITE caps business transactions at 30, nodes at 5 and applications at 5, against
                // 50, -1 and -1 for STANDARD.
                ap.setBusinessTransactionLimit(30);
                ap.setNodeLimit(5);
                ap.setTransactionCorrelationEnabled(true);
                ap.setSnapshotsEnabled(true);
                ap.setSnapshotsWithFullCallGraphsEnabled(true);
                ap.setAutomaticSnapshotsForSlowAndErrorRequestsEnabled(true);
                ap.setSqlDiagnosticsEnabled(true);
                ap.setHardwareMonitoringEnabled(true);
                ap.setJvmMonitoringEnabled(true);
                ap.setClrMonitoringEnabled(true);
                ap.setEndUserExperienceMonitoringEnabled(true);
                ap.setBackendDetectionEnabled(true);
                ap.setErrorMonitoringEnabled(true);
                ap.setCustomDashboardsEnabled(true);
                ap.setReportingEnabled(true);
                ap.setBaselinesEnabled(true);
                ap.setAdvancedAnalysisEnabled(true);
                ap.setPoliciesEnabled(true);
                ap.setAlertingEnabled(true);
                ap.setInformationPointsEnabled(true);
                ap.setTopCallsEnabled(true);
                ap.setProblemsEnabled(true);
                ap.setInformationalEventsEnabled(true);
                ap.setMetricBrowserEnabled(true);
                ap.setDataCollectorsEnabled(true);
                ap.setCustomExitPointsEnabled(true);
                ap.setRestAPIEnabled(true);
                ap.setMaxApplications(5);
                // Every edition in this switch sets max policies to -1.
                ap.setMaxPolicies(-1);
                break;
            case STANDARD:
                // STANDARD differs from LITE only in data retention, business transaction limit,
                // node limit and max applications; every other property keeps the LITE value.
                ap.setDataRetentionInMinutes(-1);
                ap.setAgentTypesSupported(new AgentType[]{AgentType.APP_AGENT, AgentType.DOT_NET_APP_AGENT, AgentType.DOT_NET_MACHINE_AGENT, AgentType.MACHINE_AGENT, AgentType.PHP_APP_AGENT, AgentType.PHP_MACHINE_AGENT, AgentType.NODEJS_APP_AGENT, AgentType.NODEJS_MACHINE_AGENT});
                ap.setAutomationEnabled(true);
                ap.setAzureAutoScalingEnabled(false);
                ap.setSystemsPanelEnabled(true);
                ap.setMemoryMonitoringEnabled(true);
                ap.setBusinessTransactionLimit(50);
                ap.setNodeLimit(-1);
                ap.setTransactionCorrelationEnabled(true);
                ap.setSnapshotsEnabled(true);
                ap.setSnapshotsWithFullCallGraphsEnabled(true);
                ap.setAutomaticSnapshotsForSlowAndErrorRequestsEnabled(true);
                ap.setSqlDiagnosticsEnabled(true);
                ap.setHardwareMonitoringEnabled(true);
                ap.setJvmMonitoringEnabled(true);
                ap.setClrMonitoringEnabled(true);
                ap.setEndUserExperienceMonitoringEnabled(true);
                ap.setBackendDetectionEnabled(true);
                ap.setErrorMonitoringEnabled(true);
                ap.setCustomDashboardsEnabled(true);
                ap.setReportingEnabled(true);
                ap.setBaselinesEnabled(true);
                ap.setAdvancedAnalysisEnabled(true);
                ap.setPoliciesEnabled(true);
                ap.setAlertingEnabled(true);
                ap.setInformationPointsEnabled(true);
                ap.setTopCallsEnabled(true);
                ap.setProblemsEnabled(true);
                ap.setInformationalEventsEnabled(true);
                ap.setMetricBrowserEnabled(true);
                ap.setDataCollectorsEnabled(true);
                ap.setCustomExitPointsEnabled(true);
                ap.setRestAPIEnabled(true);
                ap.setMaxApplications(-1);
                ap.setMaxPolicies(-1);
                break;
            // ENTERPRISE sets exactly the same values as STANDARD, so the two profiles differ only
            // in the edition string.
            case ENTERPRISE:
                ap.setDataRetentionInMinutes(-1);
                ap.setAgentTypesSupported(new AgentType[]{AgentType.APP_AGENT, AgentType.DOT_NET_APP_AGENT, AgentType.DOT_NET_MACHINE_AGENT, AgentType.MACHINE_AGENT, AgentType.PHP_APP_AGENT, AgentType.PHP_MACHINE_AGENT, AgentType.NODEJS_APP_AGENT, AgentType.NODEJS_MACHINE_AGENT});
                ap.setAutomationEnabled(true);
                ap.setAzureAutoScalingEnabled(false);
                ap.setSystemsPanelEnabled(true);
                ap.setMemoryMonitoringEnabled(true);
                ap.setBusinessTransactionLimit(50);
                ap.setNodeLimit(-1);
                ap.setTransactionCorrelationEnabled(true);
                ap.setSnapshotsEnabled(true);
                ap.setSnapshotsWithFullCallGraphsEnabled(true);
                ap.setAutomaticSnapshotsForSlowAndErrorRequestsEnabled(true);
                ap.setSqlDiagnosticsEnabled(true);
                ap.setHardwareMonitoringEnabled(true);
                ap.setJvmMonitoringEnabled(true);
                ap.setClrMonitoringEnabled(true);
                ap.setEndUserExperienceMonitoringEnabled(true);
                ap.setBackendDetectionEnabled(true);
                ap.setErrorMonitoringEnabled(true);
                ap.setCustomDashboardsEnabled(true);
                ap.setReportingEnabled(true);
                ap.setBaselinesEnabled(true);
                ap.setAdvancedAnalysisEnabled(true);
                ap.setPoliciesEnabled(true);
                ap.setAlertingEnabled(true);
                ap.setInformationPointsEnabled(true);
                ap.setTopCallsEnabled(true);
                ap.setProblemsEnabled(true);
                ap.setInformationalEventsEnabled(true);
                ap.setMetricBrowserEnabled(true);
                ap.setDataCollectorsEnabled(true);
                ap.setCustomExitPointsEnabled(true);
                ap.setRestAPIEnabled(true);
                ap.setMaxApplications(-1);
                ap.setMaxPolicies(-1);
                break;
            // ENTERPRISE_TRIAL also repeats the STANDARD values; only the edition string tells it
            // apart from ENTERPRISE.
            case ENTERPRISE_TRIAL:
                ap.setDataRetentionInMinutes(-1);
                ap.setAgentTypesSupported(new AgentType[]{AgentType.APP_AGENT, AgentType.DOT_NET_APP_AGENT, AgentType.DOT_NET_MACHINE_AGENT, AgentType.MACHINE_AGENT, AgentType.PHP_APP_AGENT, AgentType.PHP_MACHINE_AGENT, AgentType.NODEJS_APP_AGENT, AgentType.NODEJS_MACHINE_AGENT});
                ap.setAutomationEnabled(true);
                ap.setAzureAutoScalingEnabled(false);
                ap.setSystemsPanelEnabled(true);
                ap.setMemoryMonitoringEnabled(true);
                ap.setBusinessTransactionLimit(50);
                ap.setNodeLimit(-1);
                ap.setTransactionCorrelationEnabled(true);
                ap.setSnapshotsEnabled(true);
                ap.setSnapshotsWithFullCallGraphsEnabled(true);
                ap.setAutomaticSnapshotsForSlowAndErrorRequestsEnabled(true);
                ap.setSqlDiagnosticsEnabled(true);
                ap.setHardwareMonitoringEnabled(true);
                ap.setJvmMonitoringEnabled(true);
                ap.setClrMonitoringEnabled(true);
                ap.setEndUserExperienceMonitoringEnabled(true);
                ap.setBackendDetectionEnabled(true);
                ap.setErrorMonitoringEnabled(true);
                ap.setCustomDashboardsEnabled(true);
                ap.setReportingEnabled(true);
                ap.setBaselinesEnabled(true);
                ap.setAdvancedAnalysisEnabled(true);
                ap.setPoliciesEnabled(true);
                ap.setAlertingEnabled(true);
                ap.setInformationPointsEnabled(true);
                ap.setTopCallsEnabled(true);
                ap.setProblemsEnabled(true);
                ap.setInformationalEventsEnabled(true);
                ap.setMetricBrowserEnabled(true);
                ap.setDataCollectorsEnabled(true);
                ap.setCustomExitPointsEnabled(true);
                ap.setRestAPIEnabled(true);
                ap.setMaxApplications(-1);
                ap.setMaxPolicies(-1);
                break;
            case AZURE_PRO_TRIAL:
                // 3 × 30 × 1440 = 129,600 minutes, that is 90 days of retention. This is the only
                // edition whose retention is counted in days.
                ap.setDataRetentionInMinutes(3 * 30 * DAY_IN_MINUTES);
                // Only the two .NET agent types, the same as AZURE_LITE.
                ap.setAgentTypesSupported(new AgentType[]{AgentType.DOT_NET_APP_AGENT, AgentType.DOT_NET_MACHINE_AGENT});
                ap.setAutomationEnabled(false);
                // The three Azure editions are the only ones with Azure auto-scaling on. All three
                // also turn off automation, memory monitoring, JVM monitoring and end-user
                // experience monitoring.
                ap.setAzureAutoScalingEnabled(true);
                ap.setSystemsPanelEnabled(true);
                ap.setMemoryMonitoringEnabled(false);
                ap.setBusinessTransactionLimit(50);
                // Node limit 50 here, where AZURE_PRO uses -1 and AZURE_LITE uses 5.
                ap.setNodeLimit(50);
                ap.setTransactionCorrelationEnabled(true);
                ap.setSnapshotsEnabled(true);
                ap.setSnapshotsWithFullCallGraphsEnabled(true);
                ap.setAutomaticSnapshotsForSlowAndErrorRequestsEnabled(true);
                ap.setSqlDiagnosticsEnabled(true);
                ap.setHardwareMonitoringEnabled(true);
                ap.setJvmMonitoringEnabled(false);
                ap.setClrMonitoringEnabled(true);
                ap.setEndUserExperienceMonitoringEnabled(false);
                ap.setBackendDetectionEnabled(true);
                ap.setErrorMonitoringEnabled(true);
                ap.setCustomDashboardsEnabled(true);
                ap.setReportingEnabled(true);
                ap.setBaselinesEnabled(true);
                ap.setAdvancedAnalysisEnabled(true);
                ap.setPoliciesEnabled(true);
                ap.setAlertingEnabled(true);
                ap.setInformationPointsEnabled(true);
                ap.setTopCallsEnabled(true);
                ap.setProblemsEnabled(true);
                ap.setInformationalEventsEnabled(true);
                ap.setMetricBrowserEnabled(true);
                ap.setDataCollectorsEnabled(true);
                ap.setCustomExitPointsEnabled(true);
                ap.setRestAPIEnabled(true);
                ap.setMaxApplications(5);
                ap.setMaxPolicies(-1);
                break;
            case AZURE_PRO:
                // AZURE_PRO repeats the AZURE_PRO_TRIAL values except for four properties:
                // retention (-1 instead of 129,600), the agent-type list, node limit (-1 instead
                // of 50) and max applications (-1 instead of 5).
                ap.setDataRetentionInMinutes(-1);
                // Adds APP_AGENT and MACHINE_AGENT to the two .NET types, four types in all, with
                // no PHP or Node.js agents.
                ap.setAgentTypesSupported(new AgentType[]{AgentType.APP_AGENT, AgentType.DOT_NET_APP_AGENT, AgentType.DOT_NET_MACHINE_AGENT, AgentType.MACHINE_AGENT});
                ap.setAutomationEnabled(false);
                ap.setAzureAutoScalingEnabled(true);
                ap.setSystemsPanelEnabled(true);
                ap.setMemoryMonitoringEnabled(false);
                ap.setBusinessTransactionLimit(50);
                ap.setNodeLimit(-1);
                ap.setTransactionCorrelationEnabled(true);
                ap.setSnapshotsEnabled(true);
                ap.setSnapshotsWithFullCallGraphsEnabled(true);
                ap.setAutomaticSnapshotsForSlowAndErrorRequestsEnabled(true);
                ap.setSqlDiagnosticsEnabled(true);
                ap.setHardwareMonitoringEnabled(true);
                ap.setJvmMonitoringEnabled(false);
                ap.setClrMonitoringEnabled(true);
                ap.setEndUserExperienceMonitoringEnabled(false);
                ap.setBackendDetectionEnabled(true);
                ap.setErrorMonitoringEnabled(true);
                ap.setCustomDashboardsEnabled(true);
                ap.setReportingEnabled(true);
                ap.setBaselinesEnabled(true);
                ap.setAdvancedAnalysisEnabled(true);
                ap.setPoliciesEnabled(true);
                ap.setAlertingEnabled(true);
                ap.setInformationPointsEnabled(true);
                ap.setTopCallsEnabled(true);
                ap.setProblemsEnabled(true);
                ap.setInformationalEventsEnabled(true);
                ap.setMetricBrowserEnabled(true);
                ap.setDataCollectorsEnabled(true);
                ap.setCustomExitPointsEnabled(true);
                ap.setRestAPIEnabled(true);
                ap.setMaxApplications(-1);
                ap.setMaxPolicies(-1);
                break;
            case AZURE_LITE:
                // AZURE_LITE keeps LITE's 120-minute retention and its 30/5/5 business
                // transaction, node and application limits, but disables more features than any
                // other edition.
                ap.setDataRetentionInMinutes(2 * 60);
                ap.setAgentTypesSupported(new AgentType[]{AgentType.DOT_NET_APP_AGENT, AgentType.DOT_NET_MACHINE_AGENT});
                ap.setAutomationEnabled(false);
                ap.setAzureAutoScalingEnabled(true);
                // AZURE_LITE is the only edition with the systems panel off, and also the only one
                // with transaction correlation off (set just below).
                ap.setSystemsPanelEnabled(false);
                ap.setMemoryMonitoringEnabled(false);
                ap.setBusinessTransactionLimit(30);
                ap.setNodeLimit(5);
                ap.setTransactionCorrelationEnabled(false);
                ap.setSnapshotsEnabled(true);
                ap.setSnapshotsWithFullCallGraphsEnabled(true);
                ap.setAutomaticSnapshotsForSlowAndErrorRequestsEnabled(true);
                ap.setSqlDiagnosticsEnabled(true);
                ap.setHardwareMonitoringEnabled(true);
                ap.setJvmMonitoringEnabled(false);
                ap.setClrMonitoringEnabled(true);
                ap.setEndUserExperienceMonitoringEnabled(false);
                ap.setBackendDetectionEnabled(true);
                ap.setErrorMonitoringEnabled(true);
                // From here on, custom dashboards, reporting, baselines, advanced analysis,
                // alerting, information points, problems, informational events, metric browser,
                // data collectors, custom exit points and the REST API are all off; policies and
                // top calls stay on.
                ap.setCustomDashboardsEnabled(false);
                ap.setReportingEnabled(false);
                ap.setBaselinesEnabled(false);
                ap.setAdvancedAnalysisEnabled(false);
                ap.setPoliciesEnabled(true);
                ap.setAlertingEnabled(false);
                ap.setInformationPointsEnabled(false);
                ap.setTopCallsEnabled(true);
                ap.setProblemsEnabled(false);
                ap.setInformationalEventsEnabled(false);
                ap.setMetricBrowserEnabled(false);
                ap.setDataCollectorsEnabled(false);
                ap.setCustomExitPointsEnabled(false);
                ap.setRestAPIEnabled(false);
                ap.setMaxApplications(5);
                ap.setMaxPolicies(-1);
                break;
            // Reached only for an edition with no case above. Because the static block builds a
            // profile for every constant, such an edition makes class initialisation fail rather
            // than leaving a gap in the map.
            default:
                throw new IllegalStateException();
        }

        // A new object on each call, so changing it does not affect the profiles cached in the
        // map.
        return ap;
    }
}
