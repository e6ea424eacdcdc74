/*
 * Accepts agent metric uploads for the "metrics" URI and forwards them to the DIS metric pipeline.
 * A request is first checked against the rollup window, and if it is too late it gets a success
 * reply and is logged without being queued. Otherwise the caller's account is looked up in the
 * metadata cache and the client type is taken from the Client-Id header. Both go with the request
 * to an adapter from the DIS injector.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.dis.DisInjectorHolder;
import com.appdynamics.dis.guice.MetricUploadAdapter;
import com.appdynamics.dis.metrics.ClientType;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.metric.query.MetricReceiverBean;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.base.Optional;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.MetricDataProtocolBufferRequest;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.MetricDataProtocolBufferRequestMapless;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.MetricDataBinaryRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.IMetricControllerDataRequest;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.METRIC_DATA)
public class MetricCollectorHandler extends AControllerAgentServletHandler<IMetricControllerDataRequest> {

    public MetricCollectorHandler(Context context) {
        super(context);
    }

    @Override
    public String getURIIdentifier() {
        return "metrics";
    }

	/**
	 * Though declared after the constructor, this initializer runs before the constructor body
	 * finishes, so the cache is set before any request.
	 */
	private final IMetadataCache metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
	

    @Override
    protected String getLoggerName() {
        return "com.appdynamics.AGENT.METRICS_UPLOAD";
    }

    // Early rejection path : there are cases where the packets are too delayed to even be enqueued - reject them there
    public static volatile boolean FAIL_FAST_FOR_SLOW_PACKETS = true;

    @Override
    protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, RequestReadException, ServerException {
        IMetricControllerDataRequest restRequest = this.getPayloadRequest();

        if (FAIL_FAST_FOR_SLOW_PACKETS) {
            long metricTimestamp = restRequest.getTimestamp().getTime();
            long currentTime = ClockUtils.getCurrentTime();
            // A late packet gets a success reply, not an error, and is logged with its machine,
            // node and timestamp before any account lookup.
            if (MetricReceiverBean.isRequestTimestampMissingRollupWindow(currentTime, metricTimestamp)) {
                IMetricControllerDataRequest metricDataResponse = this.getPayloadResponse();
                metricDataResponse.sendSuccessMessage(response, "Rejecting late packet", false);

                MetricReceiverBean.logLatePacketDetectedBeforeQueuing(restRequest.getMachine(), restRequest.getComponentNodeId(), metricTimestamp);
                return;
            }
        }

        ILogger logger = getLegacyLogger();
        final UserProto.User user = userAccMgr.getCurrentUserProto();
		AccountProto.Account account = metadataCache.getAccountByName(user.getAccountName());

        // getIntHeader gives -1 when the header is absent; that value, or a number ClientType does
        // not know, falls back to APM, so a request without the header counts as an APM client.
        final int clientId = request.getIntHeader("Client-Id");
        final ClientType clientType = ((clientId != -1) && (ClientType.forNumber(clientId) != null))
              ? ClientType.forNumber(clientId) : ClientType.APM;
        // A missing account or access key ends the request after a warning with no response
        // message written, leaving the client type computed above unused.
        if (account == null || account.getAccessKey() == null) {
            logger.warn("Could not find account key for agent on account:" + user.getAccountName());
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Received packet of size: " + request.getContentLength());
        }
        final Optional<Injector> injector = DisInjectorHolder.getInjector();
        // Without a DIS injector the packet is dropped, but the success message below is still
        // sent.
        if (injector.isPresent()) {
            final MetricUploadAdapter metricUploadAdapter = injector.get().getInstance(MetricUploadAdapter.class);
            metricUploadAdapter.process(user, account, clientType, restRequest);
        } else {
            logger.warn("ID000122: Metric packet dropped as DIS pipeline is not initialized");
        }

        IMetricControllerDataRequest metricDataResponse = this.getPayloadResponse();
        metricDataResponse.sendSuccessMessage(response, "Processed Metrics.", false);
    }

    @Override
    protected boolean doLicenseCheckOnValidation() {
        return true;
    }

    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling request to upload metrics. ";
    }

    @Override
    protected boolean isBinaryRequest() {
        return true;
    }

    @Override
    protected Class getRequestPayloadClass(HttpServletRequest request) {
        // Checked in order: the first protobuf check wins, then the mapless one, and anything else
        // is read as MetricDataBinaryRequest.
        if (isProtocolBufferRequest(request))
            return MetricDataProtocolBufferRequest.class;
        if (isProtocolBufferRequest2(request))
            return MetricDataProtocolBufferRequestMapless.class;
        else
            return MetricDataBinaryRequest.class;
    }

}
