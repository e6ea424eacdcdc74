/*
 * Receives agent snapshot uploads and either forwards them to the DIS snapshot pipeline or stores
 * them through the request segment writer, depending on a controller flag. The legacy path
 * validates the request and runs dev mode inspection. It then rejects the whole upload when the
 * writer reports overflow. Otherwise it runs four save steps in a fixed order, any of which can
 * end the chain after a time skew check fails, and finally sends the success message. The payload
 * class is chosen from the request format: one of two protocol buffer forms or the binary form.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.agent.api.AgentAPI;
import com.appdynamics.dis.DisInjectorHolder;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.snapshots.dis.guice.SnapshotsUploadAdapter;
import com.google.common.base.Optional;
import com.google.inject.Injector;
import com.google.protobuf.InvalidProtocolBufferException;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshot;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.request.IRequestSegmentDataWriter;
import com.fenvetra.ee.controller.beans.dbmon.SnapshotQueryMeasurementCollector;
import com.fenvetra.ee.controller.beans.manage.AgentDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.devmode.IDevModeManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.SnapshotDataProtocolBufferRequest;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.SnapshotDataProtocolBufferRequestMapless;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.SnapshotDataBinaryRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.ISnapshotControllerDataRequest;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@MappedContextualLoggingType(ContextualLoggingType.REQUEST_SEGMENT_DATA)
public class RequestSegmentDataHandler extends AControllerAgentServletHandler<ISnapshotControllerDataRequest>
{
    private static final Logger log = LoggerFactory.getLogger(RequestSegmentDataHandler.class);
    private final IMetadataCache metadataCache;
    /**
     * Minute count of the last full-storage error log. It is static, so it is shared by every
     * handler instance, and it starts at 0, so the first overflow is logged.
     */
    public static int lastFullError = 0;
    private final IRequestSegmentDataWriter reqDataWriter;
    private final IDevModeManagerInternal devModeManager;
    private SnapshotQueryMeasurementCollector snapshotQueryMeasurementCollector;
    private IConfigurationManagerInternal configurationManager;

    /**
     * The metadata cache, query collector and configuration manager come from the Guice injector
     * in GuiceEJBInjectorHolder, while the writer and dev mode manager come from the context's
     * global beans. All of them are resolved once per handler instance.
     */
    public RequestSegmentDataHandler(Context context)
    {
        super(context);

        metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);

        reqDataWriter = context.getGlobalBeanInstance(IRequestSegmentDataWriter.class);
        devModeManager = context.getGlobalBeanInstance(IDevModeManagerInternal.class);
        snapshotQueryMeasurementCollector = GuiceEJBInjectorHolder.getInjector().getInstance(SnapshotQueryMeasurementCollector.class);
        configurationManager = GuiceEJBInjectorHolder.getInjector().getInstance(IConfigurationManagerInternal.class);
    }


    public String getURIIdentifier()
    {
        return "snapshotdata";
    }

    /**
     * Replaces the default logger name with a fixed snapshot upload category.
     */
    @Override
    protected String getLoggerName() {
        return "com.appdynamics.AGENT.SNAPSHOTS_UPLOAD";
    }

    /**
     * The payload is read once, then the DIS flag alone picks the path. The machine id and legacy
     * logger are used only by the DIS path.
     */
    protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException, RequestReadException, ServerException
    {
        ILogger logger = getLegacyLogger();
        ISnapshotControllerDataRequest snapDataRequest = getPayloadRequest();
        final String machineId = snapDataRequest.getMachineId();
       if (ControllerFlags.getInstance().isDisSnapshotProcessingEnabled()) {
          disResponse(snapDataRequest, response, machineId, logger);
          return;
       }else {
            legacyResponse(snapDataRequest,response);
       }
    }

    /**
     * Validation runs first, then dev mode inspection, then the overflow check, so an overloaded
     * writer rejects the upload before any save step writes data. Each save step returns false
     * once it has stopped processing, and the method then returns without the success message.
     */
    private void legacyResponse(ISnapshotControllerDataRequest snapDataRequest, HttpServletResponse response)  throws ServerException, IOException{

        // A true result means the helper has already written the failure response.
        if (sendFailureResponseIfValidationFails(snapDataRequest, response, false, false))
        {
            return;
        }

        long componentNodeId = snapDataRequest.getComponentNodeId();

        // This runs before the overflow check, so dev mode still sees uploads that are then
        // rejected.
        inspectRequestSegmentDataForDevModeMonitoring(snapDataRequest);
        boolean overflowStatus = false;
        if (reqDataWriter.checkOverflow())
        {
            overflowStatus = true;
            // For a clock of 600,000 ms this gives 10. With lastFullError at 4 the gap is 6, which
            // exceeds 5, so the error is logged and lastFullError becomes 10. The next log then
            // needs a value of 16 or more.
            int curTimeMins = (int) (ClockUtils.getCurrentTime() / 60000); // milis -> min
            if (curTimeMins - lastFullError > 5)
            { // report richer error every 5 mins
                getContextualLogger().error(
                        "Request Segment Data storage is full,  rejecting new request segments from node: " + componentNodeId);
                lastFullError = curTimeMins;
            }
        }
        // The metric reports every snapshot in the rejected request; for example, 12 RSDs give a
        // value of 12.
        if (overflowStatus) {
            AgentDiagnosticMetricsReporter.getInstance().reportMetricValueForNode(
                    componentNodeId,
                    "Agent|Snapshot Upload|Snapshots Exceeding Limit",
                    getNumberOfSnapshots(snapDataRequest));

            writeErrorResponse(
                    response,
                    new InternalServerException(
                            "Could not Process Snapshots because system is overloaded."));
            return;
        }

        // The steps stop at the first false. Data already handed to the writer by an earlier step
        // stays written when a later step stops.
        if (saveSnapshotsAsRequestSegmentData(response, snapDataRequest) == false) return;
        if (saveRequestSegmentData(response, snapDataRequest) == false) return;
        if (saveProcessSnapshotData(response, snapDataRequest) == false) return;
        if (saveMachineSnapshotData(response, snapDataRequest) == false) return;

        ISnapshotControllerDataRequest binaryResponse = getPayloadResponse();
        binaryResponse.sendSuccessMessage(response, "Processed Snapshots.", false);

    }

    /**
     * Looks up the current user's account by name and checks for an account and an access key.
     * When both are present, the request goes to the SnapshotsUploadAdapter from the DIS injector,
     * or is dropped with a warning when that injector is absent, and a success message is sent in
     * both cases. Without them, only a warning is logged and this method writes no response.
     */
    private void disResponse(ISnapshotControllerDataRequest snapshotDataRequest, HttpServletResponse response,
                             String machineId, ILogger logger) throws ServerException, IOException {
        final UserProto.User user = userAccMgr.getCurrentUserProto();
        final AccountProto.Account account = metadataCache.getAccountByName(user.getAccountName());
        if (account != null && account.getAccessKey() != null) {
            final Optional<Injector> injector = DisInjectorHolder.getInjector();

            if (injector.isPresent()) {
                SnapshotsUploadAdapter snapshotsUploadAdapter = injector.get().getInstance(SnapshotsUploadAdapter.class);
                snapshotsUploadAdapter.process(user, account, machineId, snapshotDataRequest);
            } else {
                logger.warn("DIS0001: Snapshot packet dropped as DIS Snapshot pipeline is not initialized");
            }

            ISnapshotControllerDataRequest binaryResponse = getPayloadResponse();
            binaryResponse.sendSuccessMessage(response, "Processed Snapshots.", false);
        } else {
            logger.warn("DIS0036: Could not find account key for agent on account:" + user.getAccountName());
        }
    }


    /**
     * When RequestSegmentData is absent, the request is cast to SnapshotDataBinaryRequest and its
     * TransactionSnapshots are inspected instead. Any exception, including a failed cast, is
     * caught and only logged, so inspection never stops the upload.
     */
    private void inspectRequestSegmentDataForDevModeMonitoring(ISnapshotControllerDataRequest snapDataRequest) {
        try {
            if (snapDataRequest.getRequestSegmentData() != null) {
                devModeManager.inspectForDevModeMonitoring(snapDataRequest.getRequestSegmentData());
            } else {
                // dev mode for older agents
                Collection<TransactionSnapshot> snapshots = ((SnapshotDataBinaryRequest) snapDataRequest).getSnapshots();
                devModeManager.inspectForDevModeMonitoringForOlderAgents(snapshots);
            }
        } catch (Exception e) {
            log.error("DEVELOPMENT_MODE_CONTROLLER_LOG:<ERROR>: Exception while monitoring RSDs for Dev Mode. " + e.getMessage());
        }
    }

    /**
     * Returns the RSD count when present, otherwise the binary request's snapshot count, otherwise
     * 0. For example, a binary request with null snapshots gives 0.
     */
    private long getNumberOfSnapshots(ISnapshotControllerDataRequest snapDataRequest) {
        Collection<RequestSegmentData> requestSegmentData = snapDataRequest.getRequestSegmentData();
        if (requestSegmentData != null)
            return requestSegmentData.size();
        if (snapDataRequest instanceof SnapshotDataBinaryRequest) {
            Collection<TransactionSnapshot> snapshots = ((SnapshotDataBinaryRequest) snapDataRequest).getSnapshots();
            if (snapshots != null)
                return snapshots.size();
        }
        return 0;
    }

    /**
     * A request without an RSD collection succeeds with nothing done. Every segment is
     * skew-checked by its server start time before any is written, so one skewed segment rejects
     * the whole batch and counts one time skew error. Long.parseLong throws NumberFormatException
     * for a non-numeric machine id.
     */
    private boolean saveRequestSegmentData(final HttpServletResponse response,
                                           final ISnapshotControllerDataRequest snapDataRequest) throws IOException, ServerException
    {
        Collection<RequestSegmentData> segments = snapDataRequest.getRequestSegmentData();
        if (segments == null)
            return true;

        long componentNodeId = snapDataRequest.getComponentNodeId();
        long machineId = Long.parseLong(snapDataRequest.getMachineId());
        ILogger logger = getLegacyLogger();
        for (RequestSegmentData segment : segments)
        {
            long uploadTime = segment.getServerStartTime();
            if (checkTimeSkewFailure(uploadTime, componentNodeId, machineId, response))
            {
                AgentDiagnosticMetricsReporter.getInstance().reportMetricValueForNode(
                        componentNodeId,
                        "Agent|Snapshot Upload|Time skew Errors",
                        1);

                return false;
            }
        }

        reqDataWriter.addAll(segments, componentNodeId, machineId, logger);

        // Query measurements are collected only when DB monitoring snapshot capture is enabled and
        // the current account entity has an id. Otherwise the segments are still stored and the
        // method reports success.
        if (configurationManager.isDBmonSnapshotsCaptureEnabled()) {
            AccountEntity accountEntity = context.getGlobalBeanInstance(IAccountManagerInternal.class).getCurrentAccountEntity();
            if (accountEntity == null || accountEntity.getId() == null) {
                return true;
            }
            snapshotQueryMeasurementCollector.collect(segments, accountEntity.getId());
        }
        return true;
    }

    /**
     * A null or empty list counts as success. Each entry is skew-checked by its summary's server
     * start time and has its allocation flag corrected in the same pass. A skewed entry stops the
     * loop, so earlier entries may already have changed flags while nothing is written.
     */
    private boolean saveProcessSnapshotData(final HttpServletResponse response,
                                            final ISnapshotControllerDataRequest snapDataRequest) throws IOException, ServerException
    {
        Collection<ProcessSnapshotData> snapshotsData = snapDataRequest.getProcessSnapshotData();
        if (snapshotsData == null || snapshotsData.size() == 0)
            return true;

        long componentNodeId = snapDataRequest.getComponentNodeId();
        long machineId = Long.parseLong(snapDataRequest.getMachineId());
        ILogger logger = getLegacyLogger();
        for (ProcessSnapshotData snapshotData : snapshotsData)
        {
            long uploadTime = snapshotData.getProcessSnapshotDataSummary().getServerStartTime();
            if (checkTimeSkewFailure(uploadTime, componentNodeId, machineId, response))
            {
                AgentDiagnosticMetricsReporter.getInstance().reportMetricValueForNode(
                        componentNodeId,
                        "Agent|Process Snapshot Upload|Time skew Errors",
                        1);

                return false;
            }
            validateAllocationDataFlag(snapshotData);
        }

        reqDataWriter.addAllProcessSnapshots(snapshotsData, componentNodeId, machineId, logger);

        return true;
    }

    // Clears the deep-dive allocation flag when the snapshot carries no usable allocation data
    private void validateAllocationDataFlag(ProcessSnapshotData psd) {
        if ( psd.getProcessSnapshotDataSummary().isHasDeepDiveAllocationData() &&
             ( (psd.getAllocationData() == null) || (psd.getAllocationData().getCompressedData() == null) || (psd.getAllocationData().getOriginalLength() == 0)))
        {
            if ( log.isDebugEnabled() ) {
                log.debug("Received PSD guid[{}] with incorrect allocationData flag. Fixing to false.", psd.getProcessSnapshotDataSummary().getRequestGUID() );
            }
            psd.getProcessSnapshotDataSummary().setHasDeepDiveAllocationData(false);
        }
    }

    /**
     * Both an absent field (null) and unparseable bytes (empty list) end here as success with
     * nothing written. The skew check uses the summary's controller time and passes 0 as the node
     * id. On failure only a warning is logged and no diagnostic metric is reported.
     */
    private boolean saveMachineSnapshotData(final HttpServletResponse response, ISnapshotControllerDataRequest snapshotControllerDataRequest) throws IOException, ServerException
    {
        Collection<AgentAPI.MachineSnapshotData> snapshots = getMachineSnapshotData(snapshotControllerDataRequest);
        if (snapshots == null || snapshots.size() == 0)
            return true;

        long machineId = Long.parseLong(snapshotControllerDataRequest.getMachineId());
        ILogger logger = getLegacyLogger();
        for (AgentAPI.MachineSnapshotData snapshot : snapshots) {
            long uploadTime = snapshot.getMachineSnapshotDataSummary().getControllerTime();
            if (checkTimeSkewFailure(uploadTime, 0, machineId, response)) {
                log.warn("Machine Snapshot upload blocked for machine id: " + machineId + ", as its reporting a time well into the future.");
                return false;
            }
        }

        if (log.isDebugEnabled()) { log.debug("Processing machine snapshots for machineId: " + machineId + " no of snapshots: " + snapshots.size());}
        reqDataWriter.addAllMachineSnapshots(snapshots, machineId, logger);
        return true;
    }

    /**
     * Returns null when the request carries no machine snapshot bytes, an empty list when the
     * bytes do not parse as a MachineSnapshotDataList, and the parsed list otherwise.
     */
    private Collection<AgentAPI.MachineSnapshotData> getMachineSnapshotData(ISnapshotControllerDataRequest snapshotControllerDataRequest) {
        log.debug("Getting machine snapshots from the request.");
        final byte[] snapshotBytes = snapshotControllerDataRequest.getMachineSnapshotData();

        if (snapshotBytes == null) {
            log.debug("Machine snapshot is not present in the request.");
            return null;
        }

        AgentAPI.MachineSnapshotDataList snapshotList;
        try {
            snapshotList = AgentAPI.MachineSnapshotDataList.parseFrom(snapshotBytes);
        } catch (InvalidProtocolBufferException e) {
            log.error("Error while parsing protobuf bytes.", e);
            return Collections.emptyList();
        }
        return snapshotList.getMachineSnapshotDataListList();
    }

    /**
     * Applies only to SnapshotDataBinaryRequest payloads that carry snapshots; other requests
     * return true at once. Each TransactionSnapshot is skew-checked by its start time and wrapped
     * in a RequestSegmentData. The wrapped list is written only after every snapshot passes.
     */
    private boolean saveSnapshotsAsRequestSegmentData(final HttpServletResponse response,
                                                      final ISnapshotControllerDataRequest snapDataRequest) throws IOException, ServerException
    {
        if (!(snapDataRequest instanceof SnapshotDataBinaryRequest))
            return true;

        Collection<TransactionSnapshot> snapshots =
                ((SnapshotDataBinaryRequest) snapDataRequest).getSnapshots();

        if (snapshots == null)
            return true;

        long componentNodeId = snapDataRequest.getComponentNodeId();
        long machineId = Long.parseLong(snapDataRequest.getMachineId());

        Collection<RequestSegmentData> segments = new ArrayList<RequestSegmentData>(snapshots.size());

        // Check to see if the request exceeds the time skew
        ILogger logger = getLegacyLogger();
        for (TransactionSnapshot tsnap : snapshots)
        {
            long uploadTime = tsnap.getStartTime();
            if (checkTimeSkewFailure(uploadTime, componentNodeId, machineId, response))
            {
                AgentDiagnosticMetricsReporter.getInstance().reportMetricValueForNode(
                        componentNodeId,
                        "Agent|Snapshot Upload|Snapshots Exceeding Limit",
                        1);

                return false;
            }
            segments.add(new RequestSegmentData(tsnap));
        }

        reqDataWriter.addAll(segments, componentNodeId, machineId, logger);

        return true;
    }

    @Override
    protected String getRequestProcessFailureMessage()
    {
        return "Failed handling request to upload snapshots. ";
    }

    @Override
    protected boolean isBinaryRequest()
    {
        return true;
    }

    /**
     * isProtocolBufferRequest is tested first, so a request matching both checks gets the mapped
     * protobuf class. A request matching neither is read as binary.
     */
    @Override
    protected Class getRequestPayloadClass(HttpServletRequest request)
    {
        if (isProtocolBufferRequest(request))
            return SnapshotDataProtocolBufferRequest.class;
        else if (isProtocolBufferRequest2(request))
            return SnapshotDataProtocolBufferRequestMapless.class;
        else
            return SnapshotDataBinaryRequest.class;
    }

    @Override
    protected boolean doLicenseCheckOnValidation()
    {
        return true;
    }
}
