/*
 * Accepts agent uploads of top summary stats and decodes them as one of three payload classes
 * chosen from the request. The items that pass a per-item time-skew check go to the globally
 * shared writer bean. _handleRequest reads the controller flag first; when the flag is off, the
 * payload is never read and a skipped message is still sent as a success. When it is on,
 * saveTopSummaryStats filters and writes the items, and its boolean decides whether the success
 * message is sent at all.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.request.ITopSummaryStatsWriter;
import com.fenvetra.ee.controller.beans.manage.AgentDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.TopSummaryStatsProtocolBufferRequest;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.TopSummaryStatsProtocolBufferRequestMapless;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.TopSummaryStatsBinaryRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.ITopSummaryStatsControllerRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.TOP_SUMMARY_STATS)
public class TopSummaryStatsHandler extends AControllerAgentServletHandler<ITopSummaryStatsControllerRequest> {

    /**
     * Fetched once in the constructor from the context's global beans and used for every request
     * this handler serves.
     */
    private final ITopSummaryStatsWriter topSummaryStatsWriter;

    public TopSummaryStatsHandler(Context context) {
        super(context);
        topSummaryStatsWriter = context.getGlobalBeanInstance(ITopSummaryStatsWriter.class);
    }

    @Override
    public String getURIIdentifier() {
        return "topsummarystats";
    }

    @Override
    protected String getLoggerName() {
        return "com.appdynamics.AGENT.TOP_SUMMARY_STATS_UPLOAD";
    }

    @Override
    protected void _handleRequest(final String uri, final HttpServletRequest request,
            final HttpServletResponse servletResponse)
            throws IOException, RequestReadException, ServerException {

        String completionMessage;
        // The flag is checked on each request rather than once in the constructor.
        if (ControllerFlags.getInstance().isTopSummaryStatsEnabled()) {
            ITopSummaryStatsControllerRequest tssControllerRequest = getPayloadRequest();
            // A false result ends the request here with no success message; that happens when the
            // item collection is non-null but no item survives the skew check.
            if (!saveTopSummaryStats(servletResponse, tssControllerRequest)) {
                return;
            }
            completionMessage = "Processed TopSummaryStats.";
        } else {
            completionMessage = "Skipped Processing TopSummaryStats (Disabled).";
        }
        getPayloadResponse().sendSuccessMessage(servletResponse, completionMessage, false);

    }

    private boolean saveTopSummaryStats(HttpServletResponse response,
            ITopSummaryStatsControllerRequest tssControllerRequest) throws IOException, ServerException {
        boolean result;
        Collection<TopSummaryStatsItem> topSummaryStatsItems = tssControllerRequest.getTopSummaryStatsItems();
        // A null collection counts as success, so the caller still sends the processed message; an
        // empty but non-null collection instead reaches the size check below and yields false.
        if (topSummaryStatsItems == null) {
            return true;
        }

        long componentNodeId = tssControllerRequest.getComponentNodeId();
        // Long.parseLong throws NumberFormatException if the machine id is null or not a decimal
        // long, which aborts the whole upload before any item is checked.
        long machineId = Long.parseLong(tssControllerRequest.getMachineId());
        result = true;
        Collection<TopSummaryStatsItem> tssList = new ArrayList<TopSummaryStatsItem>(topSummaryStatsItems.size());
        ILogger logger = getLegacyLogger();

        // Each skewed item adds one to the node's skew-error metric and is dropped. For example,
        // three items with two skewed report 1 twice and write one item; with all three skewed,
        // nothing is written and false is returned.
        for (TopSummaryStatsItem tssItem : topSummaryStatsItems) {
            long uploadTime = tssItem.getStartTime();
            if (checkTimeSkewFailure(uploadTime, componentNodeId, machineId, response)) {
                AgentDiagnosticMetricsReporter.getInstance().
                        reportMetricValueForNode(componentNodeId, "Agent|TopSummaryStats Upload|TopSummaryStats Time skew Errors", 1L);
                //No point continuing to next step
                continue;
            }
            tssList.add(tssItem);
        }
        //Check if any received tssItems are not time skewed
        if (tssList.size() > 0) {
            // Only the filtered list is written, in a single call, together with the node id,
            // machine id and legacy logger.
            topSummaryStatsWriter.addAll(tssList, componentNodeId, machineId, logger);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling request to upload Top Summary Stats. ";
    }

    @Override
    protected boolean isBinaryRequest() {
        return true;
    }

    @Override
    protected Class getRequestPayloadClass(HttpServletRequest request) {
        // If both protocol buffer checks would match, the first one wins; any other request falls
        // back to the binary request class.
        if (isProtocolBufferRequest(request)) {
            return TopSummaryStatsProtocolBufferRequest.class;
        } else if (isProtocolBufferRequest2(request)) {
            return TopSummaryStatsProtocolBufferRequestMapless.class;
        }
        return TopSummaryStatsBinaryRequest.class;
    }
}
