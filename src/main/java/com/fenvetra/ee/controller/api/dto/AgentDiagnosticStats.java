/*
 * Tree node of agent diagnostic stats built on AHeirarchialStats, so each node carries an entity
 * definition and children of this same type. It holds twenty PerformanceValue readings: app and
 * machine agent availability, counts of uploaded metrics, events and snapshots, counts rejected
 * for passing limits, for time skew, for invalid data or for license errors, and success and
 * failure counts for transaction and backend registration. Every reading is a plain field that
 * starts null, so a reader must allow for readings a producer never set.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import java.util.Collection;

/**
 * Binding the type parameter to this class makes getChildren return AgentDiagnosticStats[] with no
 * cast, so every child holds the same twenty readings.
 */
public class AgentDiagnosticStats extends AHeirarchialStats<AgentDiagnosticStats>
{
    private static final long serialVersionUID = 1L;

    /**
     * Each reading below is set on its own; none is computed from another, and no constructor
     * fills them.
     */
    private PerformanceValue appAgentAvailability;
    private PerformanceValue businessTransactionsExceedingLimit;
    private PerformanceValue machineAgentAvailability;
    private PerformanceValue numberOfApplicationInfrastructureChangesSent;
    /**
     * Backend registration is kept as a failed count and a successful count; nothing here checks
     * them against each other or against any total.
     */
    private PerformanceValue numberOfDiscoveredBackendsRegistrationFailed;
    private PerformanceValue numberOfDiscoveredBackendsSuccessfullyRegistered;
    /**
     * Event uploads give an accepted count plus two separate rejection counts, one for passing a
     * limit and one for time skew.
     */
    private PerformanceValue numberOfEventsExceedingLimit;
    private PerformanceValue numberOfEventsTimeSkewErrors;
    private PerformanceValue numberOfEventsUploaded;
    /**
     * Metric uploads have five readings: invalid metrics, license errors, requests over a limit,
     * time skew errors and the uploaded count.
     */
    private PerformanceValue numberOfMetricsUploadInvalidMetrics;
    private PerformanceValue numberOfMetricsUploadRequestLicenseErrors;
    private PerformanceValue numberOfMetricsUploadRequestsExceedingLimit;
    private PerformanceValue numberOfMetricsUploadRequestsTimeSkewErrors;
    private PerformanceValue numberOfMetricsUploaded;
    /**
     * Snapshot readings follow the same pattern as events, with an extra count for snapshots that
     * hold invalid data.
     */
    private PerformanceValue numberOfSnapshotsExceedingLimit;
    private PerformanceValue numberOfSnapshotsTimeSkewErrors;
    private PerformanceValue numberOfSnapshotsUploaded;
    private PerformanceValue numberOfSnapshotsWithInvalidData;
    private PerformanceValue numberOfTransactionsRegistrationFailed;
    private PerformanceValue numberOfTransactionsSuccessfullyRegistered;

    /**
     * Bridges the collection setter to the array setter through collectionToArray. A null
     * collection leaves the children null; otherwise the result is an array of the same size in
     * the collection's iteration order, so a list of three nodes gives a three-element
     * AgentDiagnosticStats array.
     */
    @Override
    public void setChildren(Collection<AgentDiagnosticStats> children)
    {
        setChildren(collectionToArray(children, AgentDiagnosticStats.class));
    }

    /**
     * Returns the stored reference, not a copy, so changes to the returned PerformanceValue show
     * in this node; every getter here works this way.
     */
    public PerformanceValue getAppAgentAvailability()
    {
        return appAgentAvailability;
    }

    /**
     * Stores the argument as given, null included, with no copy or check; each setter below does
     * the same.
     */
    public void setAppAgentAvailability(PerformanceValue appAgentAvailability)
    {
        this.appAgentAvailability = appAgentAvailability;
    }

    public PerformanceValue getBusinessTransactionsExceedingLimit()
    {
        return businessTransactionsExceedingLimit;
    }

    public void setBusinessTransactionsExceedingLimit(PerformanceValue businessTransactionsExceedingLimit)
    {
        this.businessTransactionsExceedingLimit = businessTransactionsExceedingLimit;
    }

    public PerformanceValue getMachineAgentAvailability()
    {
        return machineAgentAvailability;
    }

    public void setMachineAgentAvailability(PerformanceValue machineAgentAvailability)
    {
        this.machineAgentAvailability = machineAgentAvailability;
    }

    /**
     * Changes sent for application infrastructure form a single count, with no paired failure
     * reading like the registration fields have.
     */
    public PerformanceValue getNumberOfApplicationInfrastructureChangesSent()
    {
        return numberOfApplicationInfrastructureChangesSent;
    }

    public void setNumberOfApplicationInfrastructureChangesSent(PerformanceValue numberOfApplicationInfrastructureChangesSent)
    {
        this.numberOfApplicationInfrastructureChangesSent = numberOfApplicationInfrastructureChangesSent;
    }

    public PerformanceValue getNumberOfDiscoveredBackendsRegistrationFailed()
    {
        return numberOfDiscoveredBackendsRegistrationFailed;
    }

    public void setNumberOfDiscoveredBackendsRegistrationFailed(PerformanceValue numberOfDiscoveredBackendsRegistrationFailed)
    {
        this.numberOfDiscoveredBackendsRegistrationFailed = numberOfDiscoveredBackendsRegistrationFailed;
    }

    public PerformanceValue getNumberOfDiscoveredBackendsSuccessfullyRegistered()
    {
        return numberOfDiscoveredBackendsSuccessfullyRegistered;
    }

    public void setNumberOfDiscoveredBackendsSuccessfullyRegistered(PerformanceValue numberOfDiscoveredBackendsSuccessfullyRegistered)
    {
        this.numberOfDiscoveredBackendsSuccessfullyRegistered = numberOfDiscoveredBackendsSuccessfullyRegistered;
    }

    public PerformanceValue getNumberOfEventsExceedingLimit()
    {
        return numberOfEventsExceedingLimit;
    }

    public void setNumberOfEventsExceedingLimit(PerformanceValue numberOfEventsExceedingLimit)
    {
        this.numberOfEventsExceedingLimit = numberOfEventsExceedingLimit;
    }

    public PerformanceValue getNumberOfEventsTimeSkewErrors()
    {
        return numberOfEventsTimeSkewErrors;
    }

    public void setNumberOfEventsTimeSkewErrors(PerformanceValue numberOfEventsTimeSkewErrors)
    {
        this.numberOfEventsTimeSkewErrors = numberOfEventsTimeSkewErrors;
    }

    public PerformanceValue getNumberOfEventsUploaded()
    {
        return numberOfEventsUploaded;
    }

    public void setNumberOfEventsUploaded(PerformanceValue numberOfEventsUploaded)
    {
        this.numberOfEventsUploaded = numberOfEventsUploaded;
    }

    public PerformanceValue getNumberOfMetricsUploadInvalidMetrics()
    {
        return numberOfMetricsUploadInvalidMetrics;
    }

    public void setNumberOfMetricsUploadInvalidMetrics(PerformanceValue numberOfMetricsUploadInvalidMetrics)
    {
        this.numberOfMetricsUploadInvalidMetrics = numberOfMetricsUploadInvalidMetrics;
    }

    public PerformanceValue getNumberOfMetricsUploadRequestLicenseErrors()
    {
        return numberOfMetricsUploadRequestLicenseErrors;
    }

    public void setNumberOfMetricsUploadRequestLicenseErrors(PerformanceValue numberOfMetricsUploadRequestLicenseErrors)
    {
        this.numberOfMetricsUploadRequestLicenseErrors = numberOfMetricsUploadRequestLicenseErrors;
    }

    public PerformanceValue getNumberOfMetricsUploadRequestsExceedingLimit()
    {
        return numberOfMetricsUploadRequestsExceedingLimit;
    }

    public void setNumberOfMetricsUploadRequestsExceedingLimit(PerformanceValue numberOfMetricsUploadRequestsExceedingLimit)
    {
        this.numberOfMetricsUploadRequestsExceedingLimit = numberOfMetricsUploadRequestsExceedingLimit;
    }

    public PerformanceValue getNumberOfMetricsUploadRequestsTimeSkewErrors()
    {
        return numberOfMetricsUploadRequestsTimeSkewErrors;
    }

    public void setNumberOfMetricsUploadRequestsTimeSkewErrors(PerformanceValue numberOfMetricsUploadRequestsTimeSkewErrors)
    {
        this.numberOfMetricsUploadRequestsTimeSkewErrors = numberOfMetricsUploadRequestsTimeSkewErrors;
    }

    /**
     * The uploaded metric count stands alone and is not adjusted by the invalid, license, limit or
     * time skew counts above it.
     */
    public PerformanceValue getNumberOfMetricsUploaded()
    {
        return numberOfMetricsUploaded;
    }

    public void setNumberOfMetricsUploaded(PerformanceValue numberOfMetricsUploaded)
    {
        this.numberOfMetricsUploaded = numberOfMetricsUploaded;
    }

    public PerformanceValue getNumberOfSnapshotsExceedingLimit()
    {
        return numberOfSnapshotsExceedingLimit;
    }

    public void setNumberOfSnapshotsExceedingLimit(PerformanceValue numberOfSnapshotsExceedingLimit)
    {
        this.numberOfSnapshotsExceedingLimit = numberOfSnapshotsExceedingLimit;
    }

    public PerformanceValue getNumberOfSnapshotsTimeSkewErrors()
    {
        return numberOfSnapshotsTimeSkewErrors;
    }

    public void setNumberOfSnapshotsTimeSkewErrors(PerformanceValue numberOfSnapshotsTimeSkewErrors)
    {
        this.numberOfSnapshotsTimeSkewErrors = numberOfSnapshotsTimeSkewErrors;
    }

    /**
     * Uploaded snapshots are a reading of their own; the rejection counts around this one are
     * separate readings and are not subtracted from it.
     */
    public PerformanceValue getNumberOfSnapshotsUploaded()
    {
        return numberOfSnapshotsUploaded;
    }

    public void setNumberOfSnapshotsUploaded(PerformanceValue numberOfSnapshotsUploaded)
    {
        this.numberOfSnapshotsUploaded = numberOfSnapshotsUploaded;
    }

    public PerformanceValue getNumberOfSnapshotsWithInvalidData()
    {
        return numberOfSnapshotsWithInvalidData;
    }

    public void setNumberOfSnapshotsWithInvalidData(PerformanceValue numberOfSnapshotsWithInvalidData)
    {
        this.numberOfSnapshotsWithInvalidData = numberOfSnapshotsWithInvalidData;
    }

    public PerformanceValue getNumberOfTransactionsRegistrationFailed()
    {
        return numberOfTransactionsRegistrationFailed;
    }

    public void setNumberOfTransactionsRegistrationFailed(PerformanceValue numberOfTransactionsRegistrationFailed)
    {
        this.numberOfTransactionsRegistrationFailed = numberOfTransactionsRegistrationFailed;
    }

    /**
     * Successful and failed transaction registrations are separate readings, so a consumer that
     * wants the total must add the two itself.
     */
    public PerformanceValue getNumberOfTransactionsSuccessfullyRegistered()
    {
        return numberOfTransactionsSuccessfullyRegistered;
    }

    public void setNumberOfTransactionsSuccessfullyRegistered(PerformanceValue numberOfTransactionsSuccessfullyRegistered)
    {
        this.numberOfTransactionsSuccessfullyRegistered = numberOfTransactionsSuccessfullyRegistered;
    }
}
