/*
 * Works with the controller's sim metric browser for one application. One method fetches the
 * browser item at a given metric path with a GET whose application id and encoded path travel as
 * query parameters. The other asks the controller to refresh its cache for an application with a
 * POST. Both go through the inherited read methods relative to the metricbrowser service URL, and
 * they share no state besides the logger.
 */
package com.appdynamics.restuiserviceclient.sim;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.sim.controller.rest.metricbrowser.SimMetricBrowserItemDto;
import com.fasterxml.jackson.core.type.TypeReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimMetricBrowserServiceClient extends AControllerRestServiceClient
{
    private static final Logger logger = LoggerFactory.getLogger(SimMetricBrowserServiceClient.class);

    public SimMetricBrowserServiceClient(ControllerInfo controllerInfo)
    {
        super(controllerInfo);
    }

    @Override
    public String getBaseUrl()
    {
        return "";
    }

    @Override
    public String getServiceUrl()
    {
        return "sim/v2/user/metricbrowser";
    }

    public SimMetricBrowserItemDto getMetricBrowserItemOfPath(long appId, String path)
    {
        logger.debug("AppId: " + appId + " Path: " + path);
        // Null becomes empty so the query never reads path=null; the path is URL-encoded as UTF-8,
        // e.g. ?appId=7&path= for a null path.
        path = path == null ? "" : path;
        String encodedPath;
        try
        {
            encodedPath = URLEncoder.encode(path, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this branch is not expected to run; it is
            // rethrown unchecked so callers need not handle the checked exception.
            throw new IllegalStateException(e);
        }
        // The relative path starts with "?", so only query parameters follow the service URL. For
        // example, appId 7 and path Overall/CPU give ?appId=7&path=Overall%2FCPU. The appId is a
        // long and needs no encoding.
        SimMetricBrowserItemDto simMetricBrowserItemDto = (SimMetricBrowserItemDto) readGetUrl("?appId=" + appId + "&path=" + encodedPath, new TypeReference<SimMetricBrowserItemDto>() {
        });
        logger.debug("SimMetricBrowserItemDto: " + simMetricBrowserItemDto);
        return simMetricBrowserItemDto;
    }

    public void refreshCacheForApp(long appId)
    {
        logger.debug("AppId: " + appId);
        // appId travels in the query string, the body is null and no response is read.
        readPostUrl("refreshCache?appId=" + appId, null, null);
        // This is reached only when readPostUrl returns normally, because any exception it throws
        // leaves the method first.
        logger.debug("Refresh Cache For App Success");
    }
}
