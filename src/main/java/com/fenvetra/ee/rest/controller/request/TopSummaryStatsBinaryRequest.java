/*
 * Carries an agent's top summary statistics upload, exposed through the controller-side interface.
 * It holds a component node id and a collection of items in the inherited payload map. The node id
 * is written as a string and read back as a long, and the item getter never returns null. The
 * host/port constructor targets the inherited url plus "/topsummarystats".
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.controller.ITopSummaryStatsControllerRequest;
import com.fenvetra.ee.util.logging.ILogger;
import java.util.ArrayList;
import java.util.Collection;
import javax.servlet.http.HttpServletRequest;

/**
 * Top summary statistics uploaded by an agent (binary form).
 */
public class TopSummaryStatsBinaryRequest extends ABinaryControllerRequest implements ITopSummaryStatsControllerRequest
{
    public static final String TOPSUMMARYSTATSBINARYREQUEST_URL_SUFFIX = "topsummarystats";

    private static final String COMPONENT_NODE_ID_KEY = "component-node-id";
    private static final String ITEMS_KEY = "top-summary-stats-items";

    public TopSummaryStatsBinaryRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public TopSummaryStatsBinaryRequest(ILogger logger)
    {
        super(logger);
    }

    public TopSummaryStatsBinaryRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        this.url += "/" + TOPSUMMARYSTATSBINARYREQUEST_URL_SUFFIX;
    }

    @Override
    protected String getName()
    {
        return "TopSummaryStatsBinaryRequest";
    }

    @Override
    public long getComponentNodeId()
    {
        Object id = payload.get(COMPONENT_NODE_ID_KEY);
        // Parses the stored text: "42" yields 42, an absent key yields 0, and non-numeric text
        // throws NumberFormatException.
        return id == null ? 0L : Long.parseLong(id.toString());
    }

    public void setComponentNodeId(String componentNodeId)
    {
        // Stored as the caller's string and parsed only on read, so a bad value fails in
        // getComponentNodeId, not here.
        payload.put(COMPONENT_NODE_ID_KEY, componentNodeId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<TopSummaryStatsItem> getTopSummaryStatsItems()
    {
        Collection<TopSummaryStatsItem> items = (Collection<TopSummaryStatsItem>) payload.get(ITEMS_KEY);
        // When the key is absent, a new empty list is returned but not stored, so adding to it
        // does not change the request.
        return items == null ? new ArrayList<TopSummaryStatsItem>() : items;
    }

    public void setTopSummaryStatsItems(Collection<TopSummaryStatsItem> items)
    {
        // Copies into an ArrayList so the caller's collection is not shared; a null collection
        // throws NullPointerException.
        payload.put(ITEMS_KEY, new ArrayList<>(items));
    }
}
