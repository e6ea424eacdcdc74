package com.fenvetra.ee.rest.controller.request.spi.controller;

import com.fenvetra.ee.controller.api.dto.RawMetricData;
import com.fenvetra.ee.rest.controller.request.spi.IAgentRequest;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentRequest;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Metric values uploaded by an agent for one minute.
 */
public interface IMetricControllerDataRequest extends IControllerRequest, IAgentRequest, IAppAgentRequest
{
    String getAccessKey();

    String getAccountKey();

    /**
     * @return the id of the machine of the agent
     */
    long getMachine();

    /**
     * @return the minute the values are for
     */
    Date getTimestamp();

    List<RawMetricData> getMetrics();

    void sendSuccessMessage(HttpServletResponse response, String message, boolean log) throws IOException;
}
