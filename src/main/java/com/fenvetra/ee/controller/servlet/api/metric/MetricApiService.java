package com.fenvetra.ee.controller.servlet.api.metric;

import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service for writing out metric data from the metric server to the client
 * in user's favorite format.
 */
public interface MetricApiService {
    /**
     * Returns the metric data for metric paths and stream them to the output stream identified
     * by the response object.
     *
     * @param request The http request.
     * @param response The http response.
     * @param timeRangeSpecifier Specifier for the time range for the metric data.
     * @param metricDefVsPath The metric path segments for each metric definition.
     * @throws IOException If any error occurs while writing data to the servlet output stream.
     * @throws ServerException When internal error occurs.
     */
    void getAndStreamMetricData(HttpServletRequest request, HttpServletResponse response,
                                TimeRangeSpecifier timeRangeSpecifier,
                                Map<MetricDefinition, List<String>> metricDefVsPath)
            throws IOException, ServerException;
}
